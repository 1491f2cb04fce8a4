/*
 * Shows the user's balance and links to recharge, withdrawal and the transaction log. The progress
 * dialog is shown once, when the screen is created. The balance is fetched on every onResume after
 * a fresh read of the stored user id, so the figure refreshes when the user comes back from
 * recharging or withdrawing. The fetched amount and bank flag are kept in fields and handed to the
 * recharge and withdrawal screens as intent extras.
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
import com.evrevex.qushimarket.model.UserModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;

/**
 * 我的 - 我的余额（充值 / 提现 / 收支明细）
 */
public class UcMyAmountActivity extends BaseActivity implements View.OnClickListener {

    private AbTitleBar mAbTitleBar;
    private TextView tv_money;
    private TextView recharge, cash, amount_log;

    private int user_id = 0;
    /**
     * Last balance read from the server. It stays 0.0 until a reply parses, and it is the value
     * the next screens receive.
     */
    private double _mAmount = 0.00;
    /**
     * Flag from the user record, passed unchanged to the withdrawal screen.
     */
    private int is_bank = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_my_amount);
        // 设置顶栏
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("我的余额");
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
        findViewById();
        initData();
    }

    @Override
    protected void findViewById() {
        tv_money = (TextView) findViewById(R.id.tv_money);
        recharge = (TextView) findViewById(R.id.recharge);
        recharge.setOnClickListener(this);
        cash = (TextView) findViewById(R.id.cash);
        cash.setOnClickListener(this);
        amount_log = (TextView) findViewById(R.id.amount_log);
        amount_log.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Shown only here, before the first load from onResume; later reloads from onResume run
        // without showing it.
        MyCustomDialog.showProgressDialog(this, "正在加载...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a login change made on another screen is picked up when
        // this one comes back.
        user_id = AbSharedUtil.getUserId(mContext);
        loadData();
    }

    /**
     * 读取余额
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", "" + user_id);
        HttpUtils httpUtils = new HttpUtils();
        // Both the default and the per-request cache expiry are set to zero, so a cached reply is
        // not reused for this GET.
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/users.ashx?action=user", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyCustomDialog.hideProgressDialog();
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    onFailure(null, responseInfo.result);
                    return;
                }
                // The user record sits under "userinfo" and is parsed again from its string form.
                String json = JSONObject.parseObject(responseInfo.result).getString("userinfo");
                UserModel model = JSON.parseObject(json, UserModel.class);
                // A null model leaves the stored fields and the shown amount unchanged.
                if (model != null) {
                    _mAmount = model.getAmount();
                    is_bank = model.getIs_bank();
                    // A double joined to a string prints in Java's default form: 12.5 shows as
                    // ¥12.5 and 100 as ¥100.0.
                    tv_money.setText("¥" + _mAmount);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge:// 充值
                Intent intent = new Intent(this, UcMyAmountRechargeActivity.class);
                // The balance goes as a double extra; it is 0.0 if no reply has arrived yet.
                intent.putExtra("amount", _mAmount);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.cash:// 提现
                Intent intent2 = new Intent(this, UcMyAmountCashActivity.class);
                intent2.putExtra("is_bank", is_bank);
                intent2.putExtra("amount", _mAmount);
                startActivity(intent2);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.amount_log:// 收支明细
                // The log screen gets no extras.
                Intent intent3 = new Intent(this, UcMyAmountLogActivity.class);
                startActivity(intent3);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }
}
