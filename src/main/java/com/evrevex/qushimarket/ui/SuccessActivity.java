/*
 * Shows the payment-success screen from a PayModel passed in the starting intent under the "pay"
 * key. onCreate sets up the title bar with a search button, reads the model, binds the views, then
 * fills the receiver name, address and paid amount from it. Both buttons leave for another screen
 * and finish this one: one opens order details for the model's order id, the other returns to
 * MainActivity.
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

/**
 * Description:支付成功页面
 */
public class SuccessActivity extends BaseActivity implements View.OnClickListener {
    private TextView package_receiver;//收件人
    private TextView receiver_mobile;//联系电话
    private TextView real_price;//实付金额
    private TextView address;//收货地址
    private TextView order_detail;//查看订单
    private TextView shopping;//继续购物
    private PayModel payModel;
    private AbTitleBar mAbTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_success);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("支付成功");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        // The search button lives in an inflated layout added to the right of the title bar;
        // tapping it opens SearchActivity and leaves this page on the stack.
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
        // Read before findViewById and initData, because initData dereferences payModel; a missing
        // "pay" extra leaves it null.
        payModel = getIntent().getParcelableExtra("pay");
        findViewById();
        initData();
    }

    @Override
    protected void findViewById() {
        shopping = (TextView) findViewById(R.id.shopping);
        shopping.setOnClickListener(this);
        order_detail = (TextView) findViewById(R.id.order_detail);
        order_detail.setOnClickListener(this);
        package_receiver = (TextView) findViewById(R.id.package_receiver);
        real_price = (TextView) findViewById(R.id.real_price);
        address = (TextView) findViewById(R.id.address);
    }

    @Override
    protected void initData() {
        package_receiver.setText("收货人：" + payModel.getAccept_name());
        address.setText("收货地址：" + payModel.getAddress());
        // The amount is shown exactly as getReal_amount returns it, with a yuan sign prepended and
        // no formatting applied here.
        real_price.setText("¥" + payModel.getReal_amount());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_detail://查看订单
                Intent intent = new Intent(this, UcOrderDetailActivity.class);
                intent.putExtra("order_id", payModel.getOrder_id());
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                // Finishing after starting the next screen removes this page, so Back from order
                // details does not come back to the success screen.
                finish();
                break;
            case R.id.shopping://继续购物
                Intent intent2 = new Intent(this, MainActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
                break;
        }
    }
}
