/*
 * Runs a two-step password reset: the first panel takes a phone number and an SMS code, and the
 * second takes a new password twice. getMobileCode asks the server to text a code. verifyUserName
 * posts the number and code; on status 1 it keeps the reply text in mUsername and swaps layout_one
 * for layout_two. submitPwd then posts that mUsername with the new password and, on status 1,
 * swaps the panels back. submitPwd depends on verifyUserName having succeeded first, because
 * mUsername is only assigned there. A reply that is not valid JSON goes to the same network-error
 * toast as a failed request.
 */
package com.evrevex.qushimarket.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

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
 * 忘记密码
 *
 */
public class ResetPwdActivity extends BaseActivity implements
        View.OnClickListener {

    private AbTitleBar mAbTitleBar;
    private ClearEditText mobile;
    private ClearEditText mobile_code;
    private Button next_step;
    private ClearEditText register_password;
    private ClearEditText register_repeat_password;
    private Button submit_find;
    /**
     * Read from shared preferences in onCreate and sent as a form field with the verification
     * request only.
     */
    private int user_id;
    /**
     * Holds the status from the latest verification or submission reply; in both handlers only 1
     * moves the screen to the other step.
     */
    private int mStatus = 0;
    /**
     * Null until a verification reply with status 1 arrives; submitPwd sends it as "username".
     */
    private String mUsername;
    /**
     * Only one of layout_one and layout_two is meant to be visible; the reply handlers toggle the
     * pair together.
     */
    private LinearLayout layout_one;
    private LinearLayout layout_two;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_reset_pwd);
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(R.string.forget_password);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        // Loaded before any click can happen, so verifyUserName always finds it set.
        user_id = AbSharedUtil.getUserId(mContext);
        findViewById();
    }

    @Override
    protected void findViewById() {
        mobile = (ClearEditText) findViewById(R.id.mobile);
        mobile_code = (ClearEditText) findViewById(R.id.mobile_code);
        findViewById(R.id.get_code).setOnClickListener(this);
        next_step = (Button) findViewById(R.id.next_step);
        next_step.setOnClickListener(this);
        register_password = (ClearEditText) findViewById(R.id.register_password);
        register_repeat_password = (ClearEditText) findViewById(R.id.register_repeat_password);
        submit_find = (Button) findViewById(R.id.submit_find);
        submit_find.setOnClickListener(this);
        layout_one = (LinearLayout) findViewById(R.id.layout_one);
        layout_two = (LinearLayout) findViewById(R.id.layout_two);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Routes each of the three registered buttons to its request; any other view id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.get_code:// 获取验证码
                getMobileCode();
                break;
            case R.id.next_step:
                verifyUserName();
                break;
            case R.id.submit_find:
                submitPwd();
                break;
            default:
                break;
        }
    }

    /**
     * 获取短信验证码（同注册页，send_verify_sms_code）
     */
    private void getMobileCode() {
        String _mobile = mobile.getText().toString().trim();
        // Only the format is checked here; unlike verifyUserName there is no separate empty-field
        // message and no progress dialog.
        if (!AbStrUtil.isMobileNo(_mobile)) {
            AbToastUtil.showToast(this, "手机号码格式不正确");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", _mobile);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.10/api/app/users.ashx?action=send_verify_sms_code",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 回答不是 JSON 或没有 success（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)
                                || JSONObject.parseObject(responseInfo.result).getJSONObject("success") == null) {
                            // Calling the callback's own onFailure with a null error reuses the
                            // network-error toast; the error argument is not read there.
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        String mJSON = JSONObject.parseObject(responseInfo.result).getString("success");
                        // The status text is shown whatever status value the server returned.
                        AbToastUtil.showToast(mContext, JSON.parseObject(mJSON, StatusModel.class).getText());
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        AbToastUtil.showToast(mContext, getString(R.string.net_error));
                    }
                });
    }

    private void verifyUserName() {
        String _mobile = mobile.getText().toString().trim();
        String _mobile_code = mobile_code.getText().toString().trim();

        // The checks run in order and stop at the first failure, so an empty number never reaches
        // the format test.
        if (_mobile == null || "".equals(_mobile)) {
            AbToastUtil.showToast(this, "手机号码不能为空");
        } else if (AbStrUtil.isMobileNo(_mobile) == false) {
            AbToastUtil.showToast(this, "手机号码格式不正确");
        } else if (_mobile_code == null || "".equals(_mobile_code)) {
            AbToastUtil.showToast(this, "短信验证码不能为空");
        } else {
            // Shown before the asynchronous request; both callbacks hide it, so every reply path
            // closes it.
            MyCustomDialog.showProgressDialog(this, "请稍等...");
            RequestParams params = new RequestParams();
            // Concatenation turns the int into form text, e.g. 0 becomes "0".
            params.addBodyParameter("user_id", "" + user_id);
            params.addBodyParameter("mobile", _mobile);
            params.addBodyParameter("mobile_code", _mobile_code);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "http://203.0.113.10/api/app/users.ashx?action=verify_useruame",
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Hidden before validation so the dialog also closes when the reply is
                            // routed to onFailure.
                            MyCustomDialog.hideProgressDialog();
                            // 回答不是 JSON 或没有 success（网关的网页、空正文）：同请求失败
                            if (!JSON.isValidObject(responseInfo.result)
                                    || JSONObject.parseObject(responseInfo.result).getJSONObject("success") == null) {
                                onFailure(null, responseInfo.result);
                                return;
                            }
                            JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result);
                            //获取String
                            String mJSON = jsonObj.getString("success");
                            StatusModel statusModel = JSON.parseObject(mJSON, StatusModel.class); // 获取对象
                            mStatus = statusModel.getStatus();
                            // Status values other than 1 and 2 give the user no feedback.
                            switch (mStatus) {
                                case 1:// 验证成功,跳转输入新密码
                                    mUsername = statusModel.getText();
                                    // Clearing step one's fields means a later return to that
                                    // panel starts empty.
                                    mobile.setText("");
                                    mobile_code.setText("");
                                    layout_one.setVisibility(View.GONE);
                                    layout_two.setVisibility(View.VISIBLE);
                                    break;

                                case 2:
                                    AbToastUtil.showToast(mContext, statusModel.getText());
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyCustomDialog.hideProgressDialog();
                            AbToastUtil.showToast(mContext,
                                    getString(R.string.net_error));
                        }
                    });
        }
    }


    private void submitPwd() {
        // Both inputs are trimmed, so "abc " and "abc" count as equal and a spaces-only entry
        // counts as empty.
        String pwd = register_password.getText().toString().trim();
        String pwd2 = register_repeat_password.getText().toString().trim();
        if (pwd == null || "".equals(pwd)) {
            AbToastUtil.showToast(this, "密码不能为空");
        } else if (pwd2 == null || "".equals(pwd2)) {
            AbToastUtil.showToast(this, "确认密码不能为空");
        } else if (!pwd.equals(pwd2)) {
            AbToastUtil.showToast(this, "两次密码不同");
        } else {
            // Same dialog pattern as verifyUserName: every callback path hides it.
            MyCustomDialog.showProgressDialog(this, "请稍等...");
            RequestParams params = new RequestParams();
            // If this step is reached without a status-1 verification, mUsername is still null
            // here.
            params.addBodyParameter("username", mUsername);
            params.addBodyParameter("password", pwd);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "http://203.0.113.10/api/app/users.ashx?action=verify_useruame",
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyCustomDialog.hideProgressDialog();
                            // 回答不是 JSON（网关的网页、空正文）：同请求失败
                            if (!JSON.isValidObject(responseInfo.result)) {
                                onFailure(null, responseInfo.result);
                                return;
                            }
                            JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result);
                            //获取String
                            String mJSON = jsonObj.getString("success");
                            StatusModel statusModel = JSON.parseObject(mJSON, StatusModel.class); // 获取对象

                            if (statusModel != null) {
                                mStatus = statusModel.getStatus();

						    /*验证修改密码状态是否成功*/
                                switch (mStatus) {
                                    case 1:// 修改成功，返回第一步
                                        AbToastUtil.showToast(mContext, statusModel.getText());
                                        // The password fields are cleared and the view returns to
                                        // step one, ready for another reset.
                                        register_password.setText("");
                                        register_repeat_password.setText("");
                                        layout_one.setVisibility(View.VISIBLE);
                                        layout_two.setVisibility(View.GONE);
                                        break;
                                }
                            } else {
                                AbToastUtil.showToast(mContext, "对不起，修改密码失败");
                            }
                        }
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyCustomDialog.hideProgressDialog();
                            AbToastUtil.showToast(mContext,
                                    getString(R.string.net_error));
                        }
                    });
        }
    }

    /**
     * On each touch-down, the keyboard of the focused view is hidden when HideSoftInput decides
     * the touch is outside it. The event is still passed to super, so the touched control handles
     * it as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击任意地方， 关闭软键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HideSoftInput.isShouldHideInput(v, ev)) {
                HideSoftInput.hideSoftInput(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
