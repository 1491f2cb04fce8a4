/*
 * Lets a logged-in user move part of their profit into their balance. The current profit comes
 * from the launching intent's "money" extra and is shown as a label. Tapping submit posts the
 * typed amount with the stored user id. A reply that is not JSON is handled like a network
 * failure; otherwise the status in the nested "success" object picks a toast, and on success the
 * server's text replaces the shown profit. user_id is reread on every resume, so a login finished
 * in the login screen is seen before the next submit.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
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
import com.evrevex.qushimarket.AppConfig;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.HideSoftInput;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.ClearEditText;
import com.evrevex.qushimarket.view.MyCustomDialog;

public class UcProfitToAmountActivity extends BaseActivity implements View.OnClickListener {

    private AbTitleBar mAbTitleBar;
    private TextView tv_money, submit;
    private ClearEditText ed_amount;
    /**
     * 0 means no user is logged in; while it is 0, submitInfo opens the login screen instead of
     * sending anything.
     */
    private int user_id = 0;

    /**
     * Profit handed in by the caller; it is only displayed, and the typed amount is never compared
     * with it.
     */
    private double _mAmount = 0;
    /**
     * Status from the last reply: 1 clears the field and updates the shown profit, while 2 and 3
     * only toast the server's text.
     */
    private int mStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_toamount);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("收益转成余额");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);
        ImageView IvSearch = (ImageView) rightViewSearch.findViewById(R.id.btnSearch);
        IvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        user_id = AbSharedUtil.getUserId(mContext);
        // Must run before initData, because initData writes into tv_money, which this call looks
        // up.
        findViewById();
        initData();
    }

    @Override
    protected void findViewById() {
        tv_money = (TextView) findViewById(R.id.tv_money);
        ed_amount = (ClearEditText) findViewById(R.id.ed_amount);
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Falls back to 0 when the extra is missing, so the label then ends in 0.0.
        _mAmount = getIntent().getDoubleExtra("money", 0);
        tv_money.setText("当前收益（元）:" + _mAmount);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rereading here picks up a user id stored by the login screen after submitInfo sent the
        // user there.
        user_id = AbSharedUtil.getUserId(mContext);
    }

    private void submitInfo() {
        if (user_id == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            // No request is sent on this path; the user must tap submit again after logging in,
            // once onResume has refreshed user_id.
            startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
            overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
        } else {
            // Trimming makes a field holding only spaces count as empty, which leads to the toast
            // in the else branch.
            String amount = ed_amount.getText().toString().trim();
            if (amount != null && !"".equals(amount)) {
                MyCustomDialog.showProgressDialog(this, "正在提交...");
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", user_id + "");
                // The amount goes out as the typed text with no numeric parsing here, so its
                // format is checked only by the server.
                params.addBodyParameter("profit", amount + "");

                final HttpUtils httpUtils = new HttpUtils();
                // An expiry of 0 keeps this reply from being served from the HTTP cache on a
                // repeated submit.
                httpUtils.configDefaultHttpCacheExpiry(0);
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1/api/app/users.ashx?action=profit_amount", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Hidden before the reply is inspected so the dialog closes on every path,
                        // including the hand-off to onFailure.
                        MyCustomDialog.hideProgressDialog();
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)) {
                            // Both arguments are ignored by onFailure, so a non-JSON body just
                            // produces the network-error toast.
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        JSONObject resultObject = JSONObject.parseObject(responseInfo.result);
                        // The status object is stored as a JSON string under "success" and parsed
                        // into StatusModel in a second step.
                        String json = resultObject.getString("success");
                        StatusModel model = JSON.parseObject(json, StatusModel.class);
                        mStatus = model.getStatus();
                        // Status values other than 1, 2 and 3 match no case and give the user no
                        // feedback.
                        switch (mStatus) {
                            case 1:
                                ed_amount.setText("");
                                // The new profit text comes from the server rather than being
                                // computed here; _mAmount keeps its old value.
                                tv_money.setText("当前收益（元）:" + model.getText());
                                AbToastUtil.showToast(mContext, "收益转成余额成功");
                                break;

                            case 2:
                                AbToastUtil.showToast(mContext, model.getText());
                                break;

                            case 3:
                                AbToastUtil.showToast(mContext, model.getText());
                                break;
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        MyCustomDialog.hideProgressDialog();
                        AbToastUtil.showToast(UcProfitToAmountActivity.this, getString(R.string.net_error));
                    }
                });
            } else {
                AbToastUtil.showToast(this, "转成余额不能为空");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit view registers this activity as its click listener, so other ids reach
        // the empty default.
        switch (v.getId()) {
            case R.id.submit:
                submitInfo();
                break;

            default:
                break;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Checked only on ACTION_DOWN, so one tap hides the keyboard once; the event always goes
        // on to super, so the touched view still gets it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HideSoftInput.isShouldHideInput(v, event)) {
                HideSoftInput.hideSoftInput(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
