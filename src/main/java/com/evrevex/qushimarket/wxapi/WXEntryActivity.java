package com.evrevex.qushimarket.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 
 * 微信分享成功跳转界面.
 * 
 */
public class WXEntryActivity extends WXCallbackActivity {

}
