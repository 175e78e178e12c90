/*
 * Binds comment rows, each with its replies in a nested list, and lets the user reply to another
 * user's comment from a dialog at the bottom of the screen. Tapping a row's reply button stores
 * that comment's id, type and article id in fields, then showEdit opens the dialog. Its send
 * button reads those fields and the stored login name and password, encrypts them through
 * setConvert, and posts the reply with ok_Http. A success code makes ok_Https refetch the comments
 * and swap them in through upDate.
 */
package com.obsatro.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obsatro.application.MyApplication;
import com.obsatro.cheping.R;
import com.obsatro.http.Http;
import com.obsatro.http.HttpManager;
import com.obsatro.http.RsaJiami;
import com.obsatro.model.Comment;
import com.obsatro.model.MyChild;
import com.obsatro.model.MyComment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.okhttp.Request;

import java.util.List;

import org.json.JSONException;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> list;
	/**
	 * Reassigned on every getView call, so it only refers to the holder of the row being bound at
	 * that moment.
	 */
	ViewHolder vh = null;
	private SharedPreferences sp;
	private Dialog dialog;
	private EditText contents;
	private ListAdapter adapter;
	/**
	 * id2, type and article are set by the last tapped reply button and read when send is pressed,
	 * so the reply always goes to the most recently tapped row.
	 */
	private String id2;
	private String name;
	private String password;
	private String type;
	private String article;
	private View layout;
	private String content1;

	public CommentAdapter(Context context, List<Comment> list) {
		this.context = context;
		this.list = list;
		// The "login" file holds "name", which decides which rows are the user's own, and
		// "usernames" and "userpasswords", which are sent with a reply.
		sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	/**
	 * Keeps the passed list without copying it and redraws; ok_Https calls this with the refetched
	 * comments.
	 */
	public void upDate(List<Comment> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null, and getItemId returns 0; rows are read straight from list by position
		// instead.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup view) {
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.comment_item, null);
			vh.lv1 = (ListView) convertView.findViewById(R.id.lv_comment);
			vh.image = (ImageView) convertView.findViewById(R.id.comment_pic);
			vh.name = (TextView) convertView
					.findViewById(R.id.comment_username);
			vh.time = (TextView) convertView.findViewById(R.id.comment_time);
			vh.huifu = (TextView) convertView.findViewById(R.id.huifu);
			vh.content = (TextView) convertView
					.findViewById(R.id.comment_contents);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(context));
		ImageLoader.getInstance().displayImage(list.get(position).getAvatar(),
				vh.image, MyApplication.getOptions());
		vh.name.setText(list.get(position).getUsername());
		vh.time.setText(list.get(position).getTime());
		vh.content.setText(list.get(position).getContent());
		String username = sp.getString("name", "");
		// Hides the reply button on the user's own comments; INVISIBLE keeps its space so the row
		// layout does not shift, and the else branch restores it on recycled rows.
		if (list.get(position).getUsername().equals(username)) {
			vh.huifu.setVisibility(View.INVISIBLE);
		} else {
			vh.huifu.setVisibility(View.VISIBLE);
		}
		List<MyChild> child = list.get(position).getChild();
		// A recycled row may still show an earlier row's nested list, so both branches set
		// visibility; the replies get a new ListAdapter on each bind.
		if (child != null) {
			adapter = new ListAdapter(context, child);
			vh.lv1.setAdapter(adapter);
			vh.lv1.setVisibility(View.VISIBLE);
		} else {
			vh.lv1.setVisibility(View.GONE);
		}

		vh.huifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// position is final, so each listener reads its own row; the ids are copied into
				// fields only when the button is tapped.
				id2 = list.get(position).getId();
				type = list.get(position).getType_id();
				article = list.get(position).getArticle_id();
				showEdit();
			}
		});

		return convertView;
	}

	@SuppressLint("NewApi") public void showEdit() {
		// 自定义对话框布局(主要是与键盘关联)
		layout = View.inflate(context, R.layout.mydialog, null);
		// 创建对话框
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		// 设置对话框内容
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		// 对话框显示在底部
		window.setGravity(Gravity.BOTTOM);
		// 宽度铺满
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		// 设置输入法显示模式
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
		// The input and the send button come from the layout inflated in this call, so each
		// showEdit makes a new dialog with empty input.
		contents = (EditText) layout.findViewById(R.id.content_huifu);
		Button send = (Button) layout.findViewById(R.id.huifu_comment);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The reply text is only trimmed; it is not encrypted like the other values but is
				// URI-encoded in ok_Http. Name and password are read at send time, so a login made
				// after the list appeared is used.
				content1 = contents.getText().toString().trim();
				name = sp.getString("usernames", "");
				password = sp.getString("userpasswords", "");
				ok_Http(setConvert(id2), setConvert(name), setConvert(password),
						setConvert(type), setConvert(article), content1);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Expects id, name, password, type_id and article_id already passed through setConvert, since
	 * they are appended as they are; Http.url(context) is added at the very end.
	 */
	public void ok_Http(String id, final String name, final String password,
			final String type_id, final String article_id, String content) {
		StringBuffer sb = new StringBuffer(
				"http://www.appsite.example/apps.php?action=ReviewAnswer");
		sb.append("&id=");
		sb.append(id);
		sb.append("&name=");
		sb.append(name);
		sb.append("&password=");
		sb.append(password);
		sb.append("&type_id=");
		sb.append(type_id);
		sb.append("&article_id=");
		sb.append(article_id);
		sb.append("&contents=");
		sb.append(Uri.encode(content));
		HttpManager.getAsyn(sb.toString() + Http.url(context),
				new HttpManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) throws JSONException {
						Gson gson = new Gson();
						MyComment json = gson.fromJson(response, MyComment.class);
						// Code "1" means the reply was accepted, and the list is refetched with an
						// empty k and state, using the same encrypted name, password, type and
						// article. Code "0" shows a log-in prompt; any other code does nothing.
						if (json.getCode().equals("1")) {
							ok_Https("", name, password, type_id, article_id,
									"");
						} else {
							if (json.getCode().equals("0")) {
								Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT)
										.show();
								CommentAdapter.this.notifyDataSetChanged();
							}
						}
					}
				});
	}

	/**
	 * Encrypts with the public key, then escapes the three characters that would break a query
	 * string; "+" needs the regex escape because replaceAll takes a pattern. For example,
	 * "ab+c/d=" becomes "ab%2Bc%2Fd%3D".
	 */
	private String setConvert(String name) {
		return RsaJiami.encryptByPublic(name).replaceAll("/", "%2F").replaceAll("\\+", "%2B")
				.replaceAll("=", "%3D");
	}

	/**
	 * Fetches the comments for one article; on code "1" the returned list replaces the current
	 * one, and on any other code the list stays as it is.
	 */
	public void ok_Https(String k, final String name, final String password,
			final String type_id, final String article_id, String state) {
		StringBuffer sb = new StringBuffer(
				"http://www.appsite.example/apps.php?action=reciew");
		sb.append("&k=");
		sb.append(k);
		sb.append("&name=");
		sb.append(name);
		sb.append("&password=");
		sb.append(password);
		sb.append("&type_id=");
		sb.append(type_id);
		sb.append("&article_id=");
		sb.append(article_id);
		sb.append("&state=");
		sb.append(state);
		HttpManager.getAsyn(sb.toString() + Http.url(context),
				new HttpManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) throws JSONException {
						System.out.println(response);
						Gson gson = new Gson();
						MyComment json = gson.fromJson(response, MyComment.class);
						if (json.getCode().equals("1")) {
							// This local list shadows the field; upDate stores it and redraws.
							List<Comment> list = json.getList();
							CommentAdapter.this.upDate(list);
						}
					}
				});
	}

	/**
	 * Created once per inflated row and kept in the view's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView image;
		TextView name;
		TextView time;
		TextView huifu;
		TextView content;
		ListView lv1;
	}
}
