/*
 * Shows the order number and amount of the PayModel passed in as "pay", then on tap builds an
 * Alipay order string and hands it to PayTask. onCreate must read payModel before calling
 * findViewById and initData, because initData dereferences it. On a paid result the activity opens
 * the screen from successIntent and closes itself; otherwise it shows an inline failure line and a
 * toast so the user can tap again. order_no, payModel, initData and successIntent are protected so
 * the recharge subclass can change the label and the follow-up screen.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.PayModel;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;

/**
 * 支付宝支付订单
 */
public class AliPayActivity extends BaseActivity implements View.OnClickListener {

    private AbTitleBar mAbTitleBar;
    protected TextView order_no;
    private TextView real_price, pay_result, submit;
    protected PayModel payModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_pay);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("支付宝支付");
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
        // Read before initData, which calls payModel getters; if the extra is missing, payModel is
        // null and initData throws.
        payModel = getIntent().getParcelableExtra("pay");
        findViewById();
        initData();
    }

    @Override
    protected void findViewById() {
        order_no = (TextView) findViewById(R.id.order_no);
        real_price = (TextView) findViewById(R.id.real_price);
        pay_result = (TextView) findViewById(R.id.pay_result);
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
        switch (view.getId()) {
            case R.id.submit:// 确认支付
                aliPay();
                break;
        }
    }

    /**
     * 调起支付宝支付订单
     */
    private void aliPay() {
        // Each value is wrapped in double quotes and the pairs are joined with &. For example,
        // order number 123, title A, remark B and price 9.9 give
        // out_trade_no="123"&subject="A"&body="B"&total_fee="9.9". total_fee comes from price,
        // while the screen shows real_amount.
        String orderInfo = "out_trade_no=\"" + payModel.getOrder_no() + "\"&subject=\"" + payModel.getTitle()
                + "\"&body=\"" + payModel.getRemark() + "\"&total_fee=\"" + payModel.getPrice() + "\"";
        String result = new PayTask(this).pay(orderInfo, true);
        if (PayTask.PAID.equals(result)) {
            startActivity(successIntent());
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            finish();
        } else {
            pay_result.setVisibility(View.VISIBLE);
            pay_result.setText("支付失败，请重新支付");
            AbToastUtil.showToast(mContext, "支付失败");
        }
    }

    /**
     * 支付成功后打开的页面
     */
    protected Intent successIntent() {
        // Passes payModel on under the same "pay" key the pay screens read, so the success screen
        // gets the same order.
        Intent intent = new Intent(this, SuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("pay", payModel);
        intent.putExtras(bundle);
        return intent;
    }
}
