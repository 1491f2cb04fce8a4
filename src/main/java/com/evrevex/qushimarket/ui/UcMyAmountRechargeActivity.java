/*
 * Lets a logged-in user top up their balance through one of two payment methods. initData shows
 * the balance passed in by the caller, and the radio group listener stores the chosen method in
 * payment_id. A tap on submit runs submitInfo, which checks login, amount and method in that
 * order, then posts user_id, amount and payment_id. When a reply has status 1, the activity hands
 * the reply's pay object to the screen for the chosen method and finishes itself; other statuses
 * only show the server's message. The user id is read again in onResume, so returning from the
 * login screen takes effect.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.evrevex.qushimarket.model.PayModel;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.HideSoftInput;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.ClearEditText;
import com.evrevex.qushimarket.view.MyCustomDialog;

/**
 * 我的 - 余额充值
 */
public class UcMyAmountRechargeActivity extends BaseActivity implements View.OnClickListener {

    private AbTitleBar mAbTitleBar;
    private ClearEditText ed_amount;
    private TextView tv_money;
    private TextView submit;
    private RadioButton pay_alipay,pay_wx;
    private RadioGroup pay_group;

    /**
     * Zero means not logged in; submitInfo then opens the login screen instead of posting.
     */
    private int user_id = 0;
    private double _mAmount = 0.00;
    private int mStatus=0;
    /**
     * Stays 0 until the user picks a method. pay_alipay sets 3 and pay_wx sets 4, and after a
     * successful reply the same numbers choose the next screen.
     */
    private int payment_id=0;//用户选择支付的方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_recharge);
        // 设置顶栏
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("余额充值");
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
        user_id= AbSharedUtil.getUserId(mContext);//获取用户id
        findViewById();
        initData();
    }

    @Override
    protected void findViewById() {
        tv_money=(TextView)findViewById(R.id.tv_money);
        ed_amount=(ClearEditText)findViewById(R.id.ed_amount);
        pay_group = (RadioGroup)findViewById(R.id.pay_group);
        pay_alipay=(RadioButton)findViewById(R.id.pay_alipay);
        pay_wx=(RadioButton)findViewById(R.id.pay_wx);
        pay_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // These are two separate checks; only one can match. A checked id that matches
                // neither leaves the earlier value in place.
                if (R.id.pay_alipay == checkedId) {
                    payment_id = 3;
                }
                if (R.id.pay_wx == checkedId) {
                    payment_id = 4;
                }
            }

        });

        submit= (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // Read in initData rather than onCreate. It runs after findViewById, so tv_money already
        // exists. A missing extra shows as 0.0.
        _mAmount = getIntent().getDoubleExtra("amount", 0);
        tv_money.setText("当前余额（元）:" + _mAmount);


    }
    @Override
    protected void onResume() {
        super.onResume();
        // Read again after the login screen returns, so the next submit sees the new id instead of
        // the 0 captured in onCreate.
        user_id = AbSharedUtil.getUserId(mContext);

    }
    /*
  * 提交充值申请
  * */
    private void submitInfo() {

        // 如果没有登录，跳到登录界面
        if(user_id==0){
            startActivityForResult(new Intent(mContext, LoginActivity.class), AppConfig.LOGIN_SUCCESS_CODE);
            overridePendingTransition(R.anim.push_buttom_in,R.anim.push_buttom_out);

        }else{
            String amount=ed_amount.getText().toString().trim();
            // The empty check decides here. A blank or spaces-only entry gets the empty-amount
            // toast before the payment method is checked.
            if(amount!=null&&!"".equals(amount)) {
                // With an amount typed but no method chosen, no request is sent and no dialog is
                // shown.
                if (payment_id==0){
                    AbToastUtil.showToast(this, "请选择支付方式");
                }else {
                    MyCustomDialog.showProgressDialog(this, "正在提交...");
                    // 提交申请
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("user_id", user_id + "");
                    params.addBodyParameter("amount", amount+"");//充值金额
                    // Sent as the number set by the radio group, 3 or 4, as a string.
                    params.addBodyParameter("payment_id", payment_id+"");//支付方式
                    HttpUtils httpUtils=new HttpUtils();
                    // An expiry of zero stops the library's cache from answering this POST with a
                    // stored reply.
                    httpUtils.configDefaultHttpCacheExpiry(0);
                    httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/api/app/users.ashx?action=amount_recharge", params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The dialog is hidden before any parsing, so every outcome below
                            // leaves the form usable.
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

                            String json= JSONObject.parseObject(responseInfo.result).getString("success");
                            // json转实体类
                            StatusModel model= JSON.parseObject(json,StatusModel.class);
                            // The pay object is read from the same reply as success and bound to
                            // PayModel. It is put into the bundle as a Parcelable, so it can reach
                            // the payment screen.
                            String mjson= JSONObject.parseObject(responseInfo.result).getString("pay");
                            PayModel payModel= JSON.parseObject(mjson,PayModel.class);
                            Bundle bundle = new Bundle();
                            // The status decides the outcome. The pay data is parsed before this,
                            // whatever the status.
                            mStatus=model.getStatus();
                            switch (mStatus) {
                                case 1:
                                    AbToastUtil.showToast(mContext,model.getText());
                                    // Example: with pay_alipay checked, payment_id is 3, so the
                                    // pay object goes to AliPayRechargeActivity under the key pay.
                                    // finish removes this form, so pressing back on the payment
                                    // screen does not return to it.
                                    if (payment_id == 3){
                                        Intent intent_paysucceed = new Intent(UcMyAmountRechargeActivity.this, AliPayRechargeActivity.class);
                                        bundle.putParcelable("pay", payModel);
                                        intent_paysucceed.putExtras(bundle);
                                        startActivity(intent_paysucceed);
                                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                        finish();
                                    } else if(payment_id==4) {
                                        Intent intent_paysucceed = new Intent(UcMyAmountRechargeActivity.this, WxPayRechargeActivity.class);
                                        bundle.putParcelable("pay", payModel);
                                        intent_paysucceed.putExtras(bundle);
                                        startActivity(intent_paysucceed);
                                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                        finish();
                                    }
                                    break;
                                // Statuses 2 and 3 only show the server's text and keep the form
                                // as it was; other codes do nothing.
                                case 2:
                                    AbToastUtil.showToast(mContext,model.getText());
                                    break;
                                case 3:
                                    AbToastUtil.showToast(mContext,model.getText());
                                    break;
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            MyCustomDialog.hideProgressDialog();
                            AbToastUtil.showToast(UcMyAmountRechargeActivity.this, getString(R.string.net_error));
                        }
                    });
                }
            }else {
                AbToastUtil.showToast(this, "充值金额不能为空");
            }


        }

    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener, so other ids fall through.
        switch (v.getId()){
            // 提交充值申请
            case R.id.submit:
                submitInfo();
                break;
        }
    }
    /*
     * 点击屏幕其他位置隐藏键盘
     * */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // On each finger-down, the helper uses the focused view and the touch point to decide
            // whether to close the keyboard. The event is still passed on below, so taps on the
            // radio buttons and submit still work.
            if (HideSoftInput.isShouldHideInput(v, ev)) {
                HideSoftInput.hideSoftInput(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }


}
