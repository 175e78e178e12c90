// Stand-in for the share SDK's WXCallbackActivity (WeChat's callback screen): there is no WeChat
// here, so it has nothing to handle and finishes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
