/*
 * Lets a logged-in user request a withdrawal from their balance. The caller passes the current
 * balance and a bank flag as intent extras, and onCreate reads them before findViewById so the
 * balance label can show them. A tap on submit runs submitInfo, which checks login, the bank flag
 * and the typed amount, then posts user_id and amount to the server. The callback hides the
 * progress dialog, parses the reply's success object, and either updates the balance label or
 * shows the server's message. The user id is read again in onResume, so a login made in between is
 * picked up.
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

/**
 * 我的 - 余额提现
 */
public class UcMyAmountCashActivity extends BaseActivity implements View.OnClickListener {

    private AbTitleBar mAbTitleBar;
    private ClearEditText ed_amount;
    private TextView tv_money;
    private TextView submit;

    /**
     * Zero means no logged-in user; submitInfo then opens the login screen instead of posting.
     */
    private int user_id = 0;
    /**
     * Balance passed in by the caller; it is only shown in the label and is never sent to the
     * server.
     */
    private double _mAmount = 0.00;
    /**
     * Status code from the last reply; it is set and read only inside the success callback.
     */
    private int mStatus = 0;
    /**
     * Bank flag from the intent, 0 when the extra is absent; only the value 2 lets a withdrawal be
     * posted.
     */
    private int is_bank = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_cash);
        // 设置顶栏
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("余额提现");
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
        user_id = AbSharedUtil.getUserId(mContext);//获取用户id
        // 获取传递过来的数据
        is_bank = getIntent().getIntExtra("is_bank", 0);
        // Must be read before findViewById, which writes it into the label. A missing extra shows
        // as 0.0, and 12.5 shows as 12.5 because the double is concatenated as it is.
        _mAmount = getIntent().getDoubleExtra("amount", 0);
        findViewById();
        initData();

    }

    @Override
    protected void findViewById() {
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_money.setText("当前余额（元）:" + _mAmount);
        ed_amount = (ClearEditText) findViewById(R.id.ed_amount);

        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again here because onResume runs after the login screen returns, so the next submit
        // sees the new id instead of the 0 captured in onCreate.
        user_id = AbSharedUtil.getUserId(mContext);

    }
    /*
* 提交提现申请
* */
    private void submitInfo() {

        // 如果没有登录，跳到登录界面
        if (user_id == 0) {
            startActivityForResult(new Intent(mContext, LoginActivity.class), AppConfig.LOGIN_SUCCESS_CODE);
            overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
        } else {
            // Any value other than 2, including the default 0, stops here with a toast and sends
            // no request.
            if (is_bank!=2){
                AbToastUtil.showToast(this, "请先去个人信息绑定银行信息，并通过审核才能提现。");
            }else {
                // Trimmed, so an entry of only spaces counts as empty; the text is sent without
                // parsing, so checking its format is left to the server.
                String amount = ed_amount.getText().toString().trim();
                if (amount != null && !"".equals(amount)) {
                    MyCustomDialog.showProgressDialog(this, "正在提交...");
                    // 提交申请
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("user_id", user_id + "");
                    params.addBodyParameter("amount", amount + "");//提现金额
                    HttpUtils httpUtils = new HttpUtils();
                    // An expiry of zero stops the library's cache from answering this POST with a
                    // stored reply.
                    httpUtils.configDefaultHttpCacheExpiry(0);
                    httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/api/app/users.ashx?action=amount_cash", params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The dialog is hidden first, so every outcome below leaves the screen
                            // usable.
                            MyCustomDialog.hideProgressDialog();
                            // 回答不是 JSON 或没有 success（网关的网页、空正文）：同请求失败
                            if (!JSON.isValidObject(responseInfo.result)
                                    || JSONObject.parseObject(responseInfo.result).getJSONObject("success") == null) {
                                // A body that is not a JSON object, or that has no success object,
                                // goes to onFailure with a null exception, so the user sees the
                                // network-error toast.
                                onFailure(null, responseInfo.result);
                                return;
                            }

                            // The reply is parsed again to take success as text, which is then
                            // bound to StatusModel for its status and text.
                            String json = JSONObject.parseObject(responseInfo.result).getString("success");
                            // json转实体类
                            StatusModel model = JSON.parseObject(json, StatusModel.class);
                            mStatus = model.getStatus();
                            switch (mStatus) {
                                case 1:
                                    // On status 1 the server's text becomes the shown balance. The
                                    // input is cleared, so a second tap gets the empty-amount
                                    // toast instead of sending the same amount again.
                                    tv_money.setText("当前余额（元）:" + model.getText());
                                    ed_amount.setText("");
                                    AbToastUtil.showToast(mContext, "申请成功了");
                                    break;
                                // Statuses 2 and 3 only show the server's text; any other status
                                // passes through the switch with no message, and the dialog is
                                // already hidden.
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
                            AbToastUtil.showToast(UcMyAmountCashActivity.this, getString(R.string.net_error));
                        }
                    });
                } else {
                    AbToastUtil.showToast(this, "提现金额不能为空");
                }
            }


        }

    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener, so other ids fall through.
        switch (v.getId()) {
            // 提交提现申请
            case R.id.submit:
                submitInfo();
                break;
        }
    }

    /*
     * 点击屏幕其他位置隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // On each finger-down, the helper uses the focused view and the touch point to decide
            // whether to close the keyboard. The event is still passed on below, so normal click
            // handling is unchanged.
            if (HideSoftInput.isShouldHideInput(v, ev)) {
                HideSoftInput.hideSoftInput(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }


}
