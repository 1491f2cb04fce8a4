/*
 * Collects free-text feedback and posts it to the server. The submit button routes through onClick
 * to submitFeedback, which rejects empty input, shows a progress dialog and sends the text as a
 * POST body field. The asynchronous callback hides the dialog and unwraps the status object from
 * the response. It then either clears the input on success or shows the server's message; a
 * network error or a non-JSON reply shows a generic network-error toast. Touches outside the
 * focused input hide the soft keyboard.
 */
package com.evrevex.qushimarket.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.HideSoftInput;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private AbTitleBar mAbTitleBar;
    /**
     * Set from each successful response; the initial 0 matches none of the handled cases.
     */
    private int mStatus = 0; // 请求状态码
    private EditText feedback_name;
    private Button feedback_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_feedback);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.set_feedback);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        // Views are looked up before listeners are attached, because setListener uses the submit
        // button found here.
        findViewById();
        setListener();
    }

    @Override
    protected void findViewById() {
        feedback_name = (EditText) findViewById(R.id.feedback_name_edit);
        feedback_submit = (Button) findViewById(R.id.feedback_submit);
    }

    private void setListener() {
        feedback_submit.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit:
                submitFeedback();
                break;
            default:
                break;
        }
    }

    private void submitFeedback() {
        // Leading and trailing whitespace is removed first, so input made only of spaces counts as
        // empty and is rejected below.
        String content = feedback_name.getText().toString().trim();
        if (content != null && !"".equals(content)) {
            MyCustomDialog.showProgressDialog(this, "正在提交...");
            RequestParams params = new RequestParams();
            params.addBodyParameter("content", content);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/api/app/setting.ashx?action=feedback", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyCustomDialog.hideProgressDialog();
                    // 回答不是 JSON（网关的网页、空正文）：同请求失败
                    if (!JSON.isValidObject(responseInfo.result)) {
                        // Reuses the failure path with no exception, so a malformed reply hides
                        // the dialog and shows the same network-error toast as a failed request.
                        onFailure(null, responseInfo.result);
                        return;
                    }
                    // The value under "success" is read back as JSON text and parsed a second time
                    // into a StatusModel, so the status object sits one level inside the reply.
                    String json = (JSONObject.parseObject(responseInfo.result).getString("success"));
                    StatusModel statusModel = JSON.parseObject(json, StatusModel.class);
                    mStatus = statusModel.getStatus();
                    switch (mStatus) {
                        case 1:// 成功
                            // Clearing the field only on success keeps the user's text when the
                            // server reports failure.
                            feedback_name.setText("");
                            AbToastUtil.showToast(mContext, statusModel.getText());
                            break;
                        case 2:// 失败
                            AbToastUtil.showToast(mContext, statusModel.getText());
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    MyCustomDialog.hideProgressDialog();
                    AbToastUtil.showToast(mContext, getString(R.string.net_error));
                }
            });

        } else {
            AbToastUtil.showToast(FeedBackActivity.this,"内容不能为空");
        }

    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press that starts a gesture is checked, and the event is always passed on to
        // the superclass so normal touch handling still runs.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HideSoftInput.isShouldHideInput(v, ev)) {
                HideSoftInput.hideSoftInput(v.getWindowToken(), FeedBackActivity.this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
