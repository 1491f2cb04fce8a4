/*
 * Shows a static order-submitted screen whose only action is a continue-shopping button. onCreate
 * configures the title bar and binds that button; it reads no intent data and does not call
 * initData, so nothing else is filled in.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.view.AbTitleBar;

/**
 * Description:提交订单成功页面
 */
public class SuccessOrderActivity extends BaseActivity implements View.OnClickListener {
    private TextView shopping;//继续购物
    private AbTitleBar mAbTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_success_order);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("提交成功");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        findViewById();
    }

    @Override
    protected void findViewById() {
        // This activity is the button's click listener, and its onClick below handles the tap.
        shopping = (TextView) findViewById(R.id.shopping);
        shopping.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Unlike the payment screen, this page is not finished, so Back from GoodsListActivity
            // returns here.
            case R.id.shopping://继续购物
                Intent intent = new Intent(this, GoodsListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }
}
