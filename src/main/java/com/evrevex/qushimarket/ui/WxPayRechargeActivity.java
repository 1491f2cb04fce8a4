/*
 * Reuses the order-payment screen for a balance recharge. super.onCreate already runs this class's
 * initData, so the relabelled number is in place before the title is replaced.
 */
package com.evrevex.qushimarket.ui;

import android.os.Bundle;

/**
 * 微信充值余额：与支付订单相同，只是标题和单号不同（支付结果由微信回到 wxapi.WXPayEntryActivity 显示）
 */
public class WxPayRechargeActivity extends WxPayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitleText("微信充值");
    }

    @Override
    protected void initData() {
        super.initData();
        order_no.setText("充值单号：" + payModel.getOrder_no());
    }
}
