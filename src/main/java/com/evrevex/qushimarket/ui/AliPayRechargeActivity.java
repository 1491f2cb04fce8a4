/*
 * Reuses the parent's Alipay flow and changes only the title, the number label and the success
 * screen, whose intent carries no pay extra.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * 支付宝充值余额：与支付订单相同，只是标题、单号和支付成功后的页面不同
 */
public class AliPayRechargeActivity extends AliPayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitleText("支付宝充值");
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs after super.initData so this label replaces the one the parent set.
        order_no.setText("充值单号：" + payModel.getOrder_no());
    }

    @Override
    protected Intent successIntent() {
        return new Intent(this, SuccessRechargeActivity.class);
    }
}
