package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/*
 * Stand-in for the Umeng social SDK's WeChat callback screen (share service), which the app's
 * wxapi.WXEntryActivity extends. Nothing is shared through the stand-ins, so there is no result to hand on:
 * the screen closes at once.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Umeng's class passes the intent to its WeChat handler first.
        finish();
    }
}
