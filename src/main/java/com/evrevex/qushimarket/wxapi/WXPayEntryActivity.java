/*
 * Screen that receives a WeChat payment result. onCreate and onNewIntent hand each incoming intent
 * to the SDK client, which calls back onResp with an error code. onResp logs the code, shows a
 * toast for the outcome and closes the screen on failure or cancel. The shopping link opens the
 * goods list and finishes this screen, so it does not stay on the back stack.
 */
package com.evrevex.qushimarket.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.ui.BaseActivity;
import com.evrevex.qushimarket.ui.GoodsListActivity;
import com.evrevex.qushimarket.util.AbLogUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
	private AbTitleBar mAbTitleBar;
	private TextView shopping;
	Intent intent = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.wx_pay_result);
    	
    	// The client must exist before handleIntent, which parses the launching intent and calls
    	// onResp on this handler.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);

    	mAbTitleBar = this.getTitleBar();
    	mAbTitleBar.setTitleText("支付成功");
    	mAbTitleBar.setLogo(R.drawable.button_selector_back);
    	mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
    	mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
    	shopping=(TextView)findViewById(R.id.shopping);
    	
    	shopping.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				intent = new Intent(WXPayEntryActivity.this, GoodsListActivity.class);
				startActivity(intent);
				WXPayEntryActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				finish();
			}
		});
	}
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new result, then dispatches
		// it because the reused activity skips onCreate.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		AbLogUtil.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// Only 0, -1 and -2 are handled; any other code is just logged, and 0 keeps the screen
		// open.
		switch (resp.errCode) {
		case 0:
			AbToastUtil.showToast(this, "用户支付成功");
			break;
		case -1:
			finish();
			AbToastUtil.showToast(this, "用户支付发生错误");
			break;
		case -2:
			finish();
			AbToastUtil.showToast(this, "用户取消支付");
			break;
		}
	}
	

	@Override
	protected void findViewById() {
	}

	@Override
	protected void initData() {
	}

}
