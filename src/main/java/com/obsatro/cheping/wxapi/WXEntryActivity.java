/*
 * Hosts WeChat callbacks by extending the Umeng social library's WXCallbackActivity, adding
 * nothing.
 */
package com.obsatro.cheping.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
