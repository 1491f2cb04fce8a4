/*
 * Shows an order number and amount from the PayModel extra and, on confirm, hands a payment
 * request to the WeChat SDK. onCreate reads the extra and registers the app with the SDK before
 * the views are bound, so both are ready before the first tap. The fields that initData uses are
 * protected so a subclass can relabel them.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.PayModel;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付订单（支付结果由微信回到 wxapi.WXPayEntryActivity 显示）
 */
public class WxPayActivity extends BaseActivity implements View.OnClickListener {

    private static final String APP_ID = "YOUR_WX_APP_ID";

    private AbTitleBar mAbTitleBar;
    protected TextView order_no;
    private TextView real_price, submit;
    /**
     * Filled from the "pay" Parcelable extra; initData dereferences it, so every caller must
     * supply it.
     */
    protected PayModel payModel;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_pay);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("微信支付");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);
        ImageView IvSearch = (ImageView) rightViewSearch.findViewById(R.id.btnSearch);
        IvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        payModel = getIntent().getParcelableExtra("pay");
        // Registration happens once per screen, before any request can go through api.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);
        findViewById();
        initData();
    }

    @Override
    protected void findViewById() {
        order_no = (TextView) findViewById(R.id.order_no);
        real_price = (TextView) findViewById(R.id.real_price);
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        order_no.setText("订单号：" + payModel.getOrder_no());
        real_price.setText("¥" + payModel.getReal_amount());
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is handled; other ids do nothing.
        switch (view.getId()) {
            case R.id.submit:// 确认支付
                wxPay();
                break;
        }
    }

    /**
     * 调起微信支付订单
     */
    private void wxPay() {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        // The order number is sent as the prepay id.
        req.prepayId = payModel.getOrder_no();
        req.packageValue = "Sign=WXPay";
        // Seconds since the epoch as text; integer division drops the milliseconds, so 5999 ms
        // gives "5".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        api.sendReq(req);
    }
}
