/*
 * Logs the user in with a phone number and password, or forwards to registration or password
 * reset. submitLogin checks that both trimmed fields are non-empty, posts them, and reads the
 * success object of the JSON reply as a StatusModel. On status 1 the text is the numeric user id.
 * It is stored with the user name in the user-info preferences and copied into UserFragment's
 * static fields before the screen returns RESULT_OK. Touches outside the focused input hide the
 * soft keyboard.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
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
import com.evrevex.qushimarket.fragment.UserFragment;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.HideSoftInput;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.ClearEditText;
import com.evrevex.qushimarket.view.MyCustomDialog;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for RegisterActivity; a RESULT_OK from it means the user is already logged in.
     */
    private static final int REQUEST_REGISTER = 1;

    private AbTitleBar mAbTitleBar;
    private ClearEditText login_name, login_password;
    private TextView login, register_link, forget_password;
    private String user_name, user_pwd;
    private SharedPreferences sp;
    private int mStatus;// 登录状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_login);

        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("登录");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);

        // The same preferences file the login reply is written to; opened once here because the
        // reply handler uses sp.
        sp = getSharedPreferences(AppConfig.SHARED_PATH_USERINFO, MODE_PRIVATE);
        findViewById();
    }

    @Override
    protected void findViewById() {
        login_name = (ClearEditText) findViewById(R.id.username);
        login_password = (ClearEditText) findViewById(R.id.password);
        login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(this);
        register_link = (TextView) findViewById(R.id.register_link);
        register_link.setOnClickListener(this);
        forget_password = (TextView) findViewById(R.id.forget_password);
        forget_password.setOnClickListener(this);
    }

    /**
     * Nothing to load on start, and onCreate does not call it.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:// 登录
                submitLogin();
                break;
            case R.id.register_link:// 注册，注册成功即已登录
                startActivityForResult(new Intent(mContext, RegisterActivity.class), REQUEST_REGISTER);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.forget_password:// 忘记密码
                startActivity(new Intent(mContext, ResetPwdActivity.class));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            // Passes the registration result on to whoever started this screen, so a caller
            // waiting for login also accepts a completed registration.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * 登录
     */
    private void submitLogin() {
        user_name = login_name.getText().toString().trim();
        user_pwd = login_password.getText().toString().trim();

        // After trim, a field of only spaces becomes "" and is rejected here.
        if (user_name == null || "".equals(user_name)) {
            AbToastUtil.showToast(this, "手机号码不能为空");
            return;
        }
        if (user_pwd == null || "".equals(user_pwd)) {
            AbToastUtil.showToast(this, "登录密码不能为空");
            return;
        }
        MyCustomDialog.showProgressDialog(this, "正在登录...");
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_name", user_name);
        params.addBodyParameter("password", user_pwd);

        HttpUtils httpUtils = new HttpUtils();
        String sendUrl = "http://203.0.113.10/api/app/users.ashx?action=login";
        httpUtils.send(HttpRequest.HttpMethod.POST, sendUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyCustomDialog.hideProgressDialog();
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    // Runs this callback's onFailure with no exception, so a gateway page or an
                    // empty body is shown as a network error.
                    onFailure(null, responseInfo.result);
                    return;
                }
                String json = JSONObject.parseObject(responseInfo.result).getString("success");
                // If the reply has no success member, json is null and statusModel comes back
                // null, which falls to the generic failure toast below.
                StatusModel statusModel = JSON.parseObject(json, StatusModel.class);
                if (statusModel != null) {
                    mStatus = statusModel.getStatus();
                    switch (mStatus) {
                        case 1:
                            AbToastUtil.showToast(mContext, "登录成功！");
                            // 把登录成功的用户信息保存sp
                            SharedPreferences.Editor ed = sp.edit();
                            // On success the text holds the user id as digits, so "42" is stored
                            // as 42; text that is not a number makes parseInt throw.
                            ed.putInt(AppConfig.SHARED_USER_ID, Integer.parseInt(statusModel.getText()));
                            ed.putString(AppConfig.SHARED_USER_NAME, user_name);
                            // commit writes synchronously, so the id is saved before the screen
                            // closes.
                            ed.commit();

                            // Writes straight into UserFragment's static fields so the fragment
                            // holds the same user name and id as the preferences.
                            UserFragment.isRefresh = false;
                            UserFragment.username = user_name;
                            UserFragment.user_id = Integer.parseInt(statusModel.getText());
                            // 登录成功后返回上页
                            setResult(RESULT_OK, new Intent());
                            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                            finish();
                            break;
                        default:
                            // For any status other than 1 the server's text is the message shown,
                            // and the screen stays open.
                            AbToastUtil.showToast(mContext, statusModel.getText());
                            break;
                    }
                } else {
                    AbToastUtil.showToast(mContext, "对不起，登录失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MyCustomDialog.hideProgressDialog();
                AbToastUtil.showToast(mContext, getString(R.string.net_error));
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, so the keyboard is hidden once per touch. The event is
        // still passed to super so taps keep working.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HideSoftInput.isShouldHideInput(v, ev)) {
                HideSoftInput.hideSoftInput(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
