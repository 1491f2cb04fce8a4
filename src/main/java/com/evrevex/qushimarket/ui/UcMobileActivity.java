/*
 * Binds a phone number to the stored user in two steps. The get-code button validates the number,
 * starts a 60-second countdown that locks the button, and posts the number to the SMS endpoint.
 * The submit button validates the number and the code and posts them with the user id to the bind
 * endpoint. Both requests use xUtils callbacks and the shared progress dialog, and both unwrap the
 * reply's "success" member into a StatusModel whose status decides the outcome. A touch outside
 * the focused field hides the keyboard.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbStrUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.HideSoftInput;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.ClearEditText;
import com.evrevex.qushimarket.view.MyCustomDialog;

/**
 * 我的 - 绑定手机
 */
public class UcMobileActivity extends BaseActivity implements View.OnClickListener {

    private AbTitleBar mAbTitleBar;
    private ClearEditText mobile, mobile_code;
    private TextView get_code, submit;
    /**
     * A new timer is made by each getMobileCode call, and the callbacks cancel whichever timer was
     * started last.
     */
    private TimeCount time;

    /**
     * Read once in onCreate; it is 0 when no user id was stored.
     */
    private int user_id = 0;
    /**
     * Status from the most recent reply; each callback overwrites it before reading it.
     */
    private int mStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_mobile);
        // 设置顶栏
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("绑定手机");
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
        findViewById();
        initData();
    }

    @Override
    protected void findViewById() {
        mobile = (ClearEditText) findViewById(R.id.mobile);
        mobile_code = (ClearEditText) findViewById(R.id.mobile_code);
        get_code = (TextView) findViewById(R.id.get_code);
        get_code.setOnClickListener(this);
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:// 获取验证码
                // Trimmed, so spaces before or after the number do not fail the format check.
                String _mobile = mobile.getText().toString().trim();
                if ("".equals(_mobile)) {
                    AbToastUtil.showToast(this, "手机号码不能为空");
                    return;
                }
                // 验证手机号格式
                if (!AbStrUtil.isMobileNo(_mobile)) {
                    AbToastUtil.showToast(this, "手机号码格式不正确");
                    return;
                }
                getMobileCode(_mobile);
                break;
            case R.id.submit:// 绑定手机
                submitInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void getMobileCode(String _mobile) {
        // The countdown starts before the request is sent, and its first tick locks the button, so
        // a second tap cannot send another SMS while this one is pending.
        time = new TimeCount(60000, 1000);
        time.start();
        MyCustomDialog.showProgressDialog(this, "发送中...");
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", _mobile);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/api/app/users.ashx?action=send_verify_sms_code", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyCustomDialog.hideProgressDialog();
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    onFailure(null, responseInfo.result);
                    return;
                }
                // The reply holds the status object under "success"; it is taken out as a string
                // and parsed again into StatusModel.
                String json = JSONObject.parseObject(responseInfo.result).getString("success");
                StatusModel model = JSON.parseObject(json, StatusModel.class);
                mStatus = model.getStatus();
                // Status 1 or 3 leaves the countdown running so the button stays locked; any other
                // status unlocks it at once.
                switch (mStatus) {
                    case 1:
                    case 3:// 已发送，倒计时结束后可重新获取
                        AbToastUtil.showToast(mContext, model.getText());
                        break;
                    default:
                        // cancel() does not call onFinish, so it is called by hand to restore the
                        // label and make the button clickable again.
                        time.cancel();
                        time.onFinish();
                        AbToastUtil.showToast(mContext, model.getText());
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MyCustomDialog.hideProgressDialog();
                time.cancel();
                time.onFinish();
                AbToastUtil.showToast(mContext, getString(R.string.net_error));
            }
        });
    }

    /**
     * 提交绑定
     */
    private void submitInfo() {
        String _mobile = mobile.getText().toString().trim();
        String _code = mobile_code.getText().toString().trim();
        // The checks run in order: empty number, bad number format, empty code. The first failure
        // shows a toast and nothing is sent.
        if ("".equals(_mobile)) {
            AbToastUtil.showToast(this, "手机号码不能为空");
            return;
        }
        if (!AbStrUtil.isMobileNo(_mobile)) {
            AbToastUtil.showToast(this, "手机号码格式不正确");
            return;
        }
        if ("".equals(_code)) {
            AbToastUtil.showToast(this, "短信验证码不能为空");
            return;
        }
        MyCustomDialog.showProgressDialog(this, "正在提交...");
        RequestParams params = new RequestParams();
        // The id is sent as text, so an absent login goes to the server as "0".
        params.addBodyParameter("user_id", user_id + "");
        params.addBodyParameter("mobile", _mobile);
        params.addBodyParameter("code", _code);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/api/app/users.ashx?action=bind_mobile", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyCustomDialog.hideProgressDialog();
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    onFailure(null, responseInfo.result);
                    return;
                }
                String json = JSONObject.parseObject(responseInfo.result).getString("success");
                StatusModel model = JSON.parseObject(json, StatusModel.class);
                mStatus = model.getStatus();
                AbToastUtil.showToast(mContext, model.getText());
                // Only status 1 closes the screen; on any other status the server's text is shown
                // and the user can correct the input.
                if (mStatus == 1) {
                    // 绑定成功，返回我的页面
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MyCustomDialog.hideProgressDialog();
                AbToastUtil.showToast(mContext, getString(R.string.net_error));
            }
        });
    }

    /**
     * Drives the get-code button. Each tick locks the button and shows the whole seconds left, and
     * the finish restores the label and unlocks it.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            get_code.setText("获取验证码");
            get_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            get_code.setClickable(false);
            // Integer division drops the fraction, so 59400 ms left shows as 59 seconds.
            get_code.setText("重新获取(" + millisUntilFinished / 1000 + "秒)");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first press of a touch is checked, so moves and releases pass straight through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HideSoftInput.isShouldHideInput(v, ev)) {
                HideSoftInput.hideSoftInput(v.getWindowToken(), this);
            }
        }
        // The event is always passed on, so the tapped view still receives it after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev);
    }
}
