/*
 * Pays an order from the account balance. It shows the order number and amount from the "pay"
 * PayModel, and on tap posts user_id and order_id to the balance pay action. The reply is parsed
 * as JSON and its success object read as a StatusModel; status 1 opens SuccessActivity with the
 * same PayModel and closes this screen. Any other status shows the server's text and leaves the
 * screen open for another try. Network errors and non-JSON replies show the generic network error.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.PayModel;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;

/**
 * 余额支付订单
 */
public class BalancePayActivity extends BaseActivity implements View.OnClickListener {

    private AbTitleBar mAbTitleBar;
    private TextView order_no, real_price, submit;
    private PayModel payModel;
    /**
     * Starts at 0 and is replaced in onCreate by the stored user id; whatever value is there is
     * sent as is.
     */
    private int user_id = 0;
    /**
     * Last status from the server; only read inside the reply handler.
     */
    private int mStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_pay);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("余额支付");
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
        user_id = AbSharedUtil.getUserId(mContext);
        payModel = getIntent().getParcelableExtra("pay");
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
        switch (view.getId()) {
            case R.id.submit:// 确认支付
                balancePay();
                break;
        }
    }

    /**
     * 用余额支付订单
     */
    private void balancePay() {
        // Shown before the request and hidden first in both callbacks, so every ending path
        // removes it.
        MyCustomDialog.showProgressDialog(this, "正在支付...");
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id + "");
        params.addBodyParameter("order_id", payModel.getOrder_id() + "");
        HttpUtils httpUtils = new HttpUtils();
        // Sets the default cache expiry to 0 so no reply is kept for reuse by a later pay request.
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/api/app/orders.ashx?action=balance_pay", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyCustomDialog.hideProgressDialog();
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    // Calls this callback's own onFailure with no exception, so the dialog is
                    // hidden again and the generic network error is shown.
                    onFailure(null, responseInfo.result);
                    return;
                }
                // Takes the success member as text and parses it again into StatusModel. A reply
                // whose success object has status 1 and text "ok" gives model.getStatus() == 1.
                String json = JSONObject.parseObject(responseInfo.result).getString("success");
                StatusModel model = JSON.parseObject(json, StatusModel.class);
                mStatus = model.getStatus();
                switch (mStatus) {
                    case 1:// 支付成功
                        AbToastUtil.showToast(mContext, model.getText());
                        Intent intent = new Intent(BalancePayActivity.this, SuccessActivity.class);
                        Bundle bundle = new Bundle();
                        // Reuses the "pay" key so SuccessActivity reads the same order.
                        bundle.putParcelable("pay", payModel);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        finish();
                        break;
                    default:// 余额不足等
                        // The server's text is shown unchanged and the screen stays open, so the
                        // user can try again.
                        AbToastUtil.showToast(mContext, model.getText());
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MyCustomDialog.hideProgressDialog();
                // Also reached for non-JSON replies through the call above, with e null.
                AbToastUtil.showToast(mContext, getString(R.string.net_error));
            }
        });
    }
}
