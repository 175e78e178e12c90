/*
 * Builds a search screen that pairs server-supplied hot words in a grid with a local history list
 * read from the SQLite table in_order. Hot-word and history taps put their text in the field and
 * fire the field's search action, so every search goes through one listener that opens
 * ContentActivity and records the text. The data list is shared by selectList, insertData, the
 * history adapter and the clear button. The database opened in onCreate stays open until onDestroy
 * closes it.
 */
package com.obsatro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsatro.adapter.GridAdapter;
import com.obsatro.adapter.MyAdapter;
import com.obsatro.cheping.R;
import com.obsatro.http.FileCache;
import com.obsatro.http.Http;
import com.obsatro.http.HttpManager;
import com.obsatro.http.HttpManager.ResultCallback;
import com.obsatro.http.MyHelper;
import com.obsatro.model.History;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SearchActivity extends Activity implements OnClickListener {
	private EditText search;
	private TextView cancle;
	private GridView gv;
	private MyAdapter myAdapter;
	/**
	 * Backs the history list; it is emptied before each reload because selectList only appends to
	 * it.
	 */
	private List<String> data = new ArrayList<String>();
	private SQLiteDatabase database;
	private ListView lv;
	private TextView th;
	private TextView clear;
	private ImageView delete;
	private SharedPreferences sp;
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchActivity");
		MobclickAgent.onPause(this);
	}
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		MyHelper helper = new MyHelper(this, "cheping", null, 1);
		// Opened before initView, whose selectList call queries it at once; onDestroy closes it.
		database = helper.getWritableDatabase();
		// Must run before the colouring below, since it assigns cancle, th and clear.
		initView();
		sp = getSharedPreferences("night", MODE_PRIVATE);
		String type = sp.getString("day", "");
		// Only "1" selects dark colours; the light branch sets text colours but leaves the
		// background as the layout defines it.
		if (type.equals("1")) {
			findViewById(R.id.searc_screen).setBackgroundColor(Color.DKGRAY);
			cancle.setTextColor(Color.LTGRAY);
			th.setTextColor(Color.LTGRAY);
			clear.setTextColor(Color.LTGRAY);
		}else{
			cancle.setTextColor(Color.BLACK);
			th.setTextColor(Color.BLACK);
			clear.setTextColor(Color.BLACK);
		}
		
	}
	public void initView() {
		search = (EditText) findViewById(R.id.search_id);
		cancle = (TextView) findViewById(R.id.cancle_id);
		gv = (GridView) findViewById(R.id.gv);
		lv = (ListView) findViewById(R.id.lv);
		th = (TextView) findViewById(R.id.th);
		clear = (TextView) findViewById(R.id.clear_lishi);
		delete = (ImageView) findViewById(R.id.delete);
		// Cleared before selectList appends rows, so the list starts from the table's contents
		// alone.
		data.clear();
		selectList();
		// Hot words are requested only when FileCache.isNetwork reports a connection; otherwise a
		// toast appears and the grid stays empty, while the local history still loads.
		if (FileCache.isNetwork(this)) {
			okHttp();
		}else{
			Toast.makeText(this, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
		}
		
		cancle.setOnClickListener(this);
		clear.setOnClickListener(this);
		delete.setOnClickListener(this);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String edit = search.getText().toString().trim();
				// Non-empty text reveals the history list and the delete icon and hides th;
				// emptying the field hides only the delete icon, so the list stays visible.
				if (!edit.equals("")) {
					lv.setVisibility(View.VISIBLE);
					th.setVisibility(View.GONE);
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// the keyboard's search key (or a hot word, a history row) opens the results of the whole
		// text and keeps it in the history, not every keystroke
		search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String edit = search.getText().toString().trim();
				if (!edit.equals("")) {
					Intent intent = new Intent(SearchActivity.this,
							ContentActivity.class);
					intent.putExtra("content", edit);
					startActivity(intent);
					insertData(edit);
				}
				// Returns true in every case, so the editor action is consumed even when the text
				// is empty and nothing opens.
				return true;
			}
		});

	}

	/**
	 * Adds edit to in_order only when no row with that title exists, then rebuilds data and the
	 * adapter from the table; e.g. searching "abc" twice leaves one row, and the second call only
	 * reloads.
	 */
	private void insertData(String edit) {
		data.clear();
		Cursor cursor = database.rawQuery(
				"select * from in_order where title = ?",
				new String[] { edit });
		if (!cursor.moveToNext()) {
			// The first column gets null and the title goes in the second.
			database.execSQL("insert into in_order values(null,?)",
					new Object[] { edit });
		}
		cursor.close();
		selectList();

	}

	public void okHttp() {
		HttpManager.getAsyn("http://www.carapp.example/apps.php?action=key" + Http.url(this),
				new ResultCallback<String>() {
					// Kept as a field so the item listener can map a tapped position back to the
					// parsed hot word.
					private List<History> list;

					// Failures are ignored: the grid keeps no adapter and shows nothing.
					@Override
					public void onError(Request request, Exception e) {

					}
					@Override
					public void onResponse(String response)
							throws JSONException {
						Gson gson = new Gson();
						list = gson.fromJson(response,
								new TypeToken<List<History>>() {
								}.getType());
						GridAdapter adapter = new GridAdapter(
								SearchActivity.this, list);
						gv.setAdapter(adapter);
						gv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								String title = list.get(position).getTitle();
								search.setText(title);
								// Fires the editor action listener, which opens ContentActivity
								// and calls insertData; the insertData call that follows then
								// finds the row and only reloads the list.
								search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
								insertData(title);
							}
						});

					}

				});

	}

	/**
	 * Reads every title from in_order and appends it to data; th is hidden as soon as one row
	 * exists, while an empty table leaves th as it was.
	 */
	private void selectList() {

		Cursor cursor = database.rawQuery("select * from in_order", null);
		while (cursor.moveToNext()) {
			String title = cursor
					.getString(cursor.getColumnIndex("title"));
			th.setVisibility(View.GONE);
			data.add(title);

		}
		cursor.close();
		// A new adapter and listener are set on every call, so the list reflects the rows just
		// read.
		myAdapter = new MyAdapter(this, data);
		lv.setAdapter(myAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A history tap goes through the same editor action, which adds no row because the
				// title is already stored.
				String title = data.get(position);
				search.setText(title);
				search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancle_id :
				finish();
				break;
			case R.id.clear_lishi :
				// Empties the table and the shared list, pushes the empty list to the adapter, and
				// swaps the list for th.
				database.execSQL("delete from in_order");
				data.clear();
				myAdapter.update(data);
				lv.setVisibility(View.GONE);
				th.setVisibility(View.VISIBLE);
				break;
			case R.id.delete :
				// Deletes from the start of the text up to the cursor, e.g. "abcd" with the cursor
				// at 2 leaves "cd"; onResume puts the cursor at the end, so by default the whole
				// text goes.
				int index = search.getSelectionStart();
				Editable editable = search.getText();
				editable.delete(0, index);
				break;

		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchActivity");
		MobclickAgent.onResume(this);
		// 将光标移至最后
		Editable b = search.getText();
		search.setSelection(b.length());
	}
}
