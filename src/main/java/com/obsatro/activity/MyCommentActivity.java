/*
 * Puts two MyCommentFragment pages in one container, told apart by the "name" argument ("评论" or
 * "回复"). The RadioGroup switches between them by showing one and hiding the other rather than
 * replacing them, so each page keeps its state while hidden. The comment page is visible first.
 */
package com.obsatro.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.obsatro.application.MyApplication;
import com.obsatro.cheping.R;
import com.obsatro.fragment.MyCommentFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的评论:评论与回复两页
 */
public class MyCommentActivity extends FragmentActivity {
	// 我的评论
	private MyCommentFragment comment;
	// 回复我的
	private MyCommentFragment reply;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 页面由Fragment统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycomment_activity);
		MyApplication.getInstance().addActivity(this); // 添加该Activity到列表

		comment = newPage("评论");
		reply = newPage("回复");
		// Both pages are added once, in one transaction with reply hidden; the tab listener only
		// shows and hides, so it relies on both already being added.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.mycomment_content, comment)
				.add(R.id.mycomment_content, reply).hide(reply).commit();

		RadioGroup tabs = (RadioGroup) findViewById(R.id.mycomment_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than mycomment_mine shows the reply page.
				if (checkedId == R.id.mycomment_mine) {
					getSupportFragmentManager().beginTransaction()
							.show(comment).hide(reply).commit();
				} else {
					getSupportFragmentManager().beginTransaction()
							.show(reply).hide(comment).commit();
				}
			}
		});
		findViewById(R.id.mycomment_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyCommentActivity.this.finish();
					}
				});

		// day为1代表夜间模式
		SharedPreferences sp2 = getSharedPreferences("night", MODE_PRIVATE);
		if (sp2.getString("day", "").equals("1")) {
			findViewById(R.id.mycomment_screen).setBackgroundColor(Color.DKGRAY);
		} else {
			findViewById(R.id.mycomment_screen).setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * 一页,参数name区分评论与回复
	 */
	private MyCommentFragment newPage(String name) {
		// The name goes in the arguments Bundle, so the fragment can read it from getArguments in
		// its own lifecycle.
		MyCommentFragment f = new MyCommentFragment();
		Bundle args = new Bundle();
		args.putString("name", name);
		f.setArguments(args);
		return f;
	}
}
