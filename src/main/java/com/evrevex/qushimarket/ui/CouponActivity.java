/*
 * Shows the coupon screen by loading its layout into the base activity's content area; its
 * view-lookup and data hooks do nothing.
 */
package com.evrevex.qushimarket.ui;

import android.os.Bundle;

import com.evrevex.qushimarket.R;

public class CouponActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_coupon);
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData() {

    }
}
