/*
 * Shows the user's earnings summary and routes to the detail, friends, invite and transfer
 * screens. onCreate binds the views, reads user_id once and opens a progress dialog. Each onResume
 * calls loadData, whose callback closes the dialog and stores two parsed objects: the earnings
 * figures in model and a transfer status in statusModel. The click handler reads those fields, so
 * the invite and transfer actions do nothing until a load has stored them.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.evrevex.qushimarket.model.ProfitModel;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;

public class UcProfitActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_money;//总收益额
    private TextView tv_pre_money;//总返利
    private TextView tv_to_money;//可转账额度
    private TextView tv_profit_detail;//收益明细
    private TextView tv_profit_to_money;//转给账号 or 申请账号
    private RelativeLayout good_friends;
    private RelativeLayout invite_friends;
    /**
     * Earnings parsed from the ProfitModel key. It also supplies the salt for the invite screen
     * and the total for the transfer screen.
     */
    private ProfitModel model;
    /**
     * Parsed from the success key; its status decides what tapping the transfer item does.
     */
    private StatusModel statusModel;
    /**
     * Read once in onCreate and not refreshed on resume.
     */
    private int user_id=0;
    private AbTitleBar mAbTitleBar;
    private TextView zhuanprofit;//转给余额
    private TextView total_friend;//共邀请多少人
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_profit);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.coupon_add_title);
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
        findViewById();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the figures refresh after returning from the transfer or
        // other screens.
        loadData();
    }

    @Override
    protected void findViewById() {
        tv_money = (TextView)findViewById(R.id.tv_money);
        tv_pre_money = (TextView)findViewById(R.id.tv_pre_money);
        tv_to_money = (TextView)findViewById(R.id.tv_to_money);
        tv_profit_detail = (TextView)findViewById(R.id.tv_profit_detail);
        tv_profit_detail.setOnClickListener(this);
        tv_profit_to_money = (TextView)findViewById(R.id.tv_profit_to_money);
        tv_profit_to_money.setOnClickListener(this);
        good_friends = (RelativeLayout)findViewById(R.id.good_friends);
        good_friends.setOnClickListener(this);
        invite_friends = (RelativeLayout)findViewById(R.id.invite_friends);
        invite_friends.setOnClickListener(this);
        zhuanprofit = (TextView)findViewById(R.id.zhuanprofit);
        total_friend = (TextView)findViewById(R.id.total_friend);
    }

    @Override
    protected void initData() {
        // Opened here and closed by either loadData callback. onResume always follows onCreate, so
        // the first load closes it.
        MyCustomDialog.showProgressDialog(this, "正在加载...");
    }

    private void loadData(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", ""+user_id);
        HttpUtils httpUtils = new HttpUtils();
        //设置http缓存失效为0
        httpUtils.configDefaultHttpCacheExpiry(0);
        // Zero cache expiry forces a fresh server read each time.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/users.ashx?action=ProfitModel", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyCustomDialog.hideProgressDialog();
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    // A non-JSON body goes to onFailure, which shows the network error toast; the
                    // dialog is already closed by then.
                    onFailure(null, responseInfo.result);
                    return;
                }
                // Both objects come from the same body, which is parsed once for each key.
                String mJson = JSONObject.parseObject(responseInfo.result).getString("ProfitModel");
                model = JSON.parseObject(mJson, ProfitModel.class);
                String mJsonStatus = JSONObject.parseObject(responseInfo.result).getString("success");
                statusModel = JSON.parseObject(mJsonStatus, StatusModel.class);
                // Only model guards the view updates; statusModel is stored regardless and checked
                // later by the click handler.
                if (model!=null){
                    // Each figure is turned into text by string concatenation before being shown.
                    tv_pre_money.setText(model.getPre_money()+"");
                    tv_money.setText(model.getTotal_money()+"");
                    zhuanprofit.setText(model.getZhuanprofit()+"");
                    tv_to_money.setText(model.getKezhuanmoney()+"");
                    // For example, a count of 3 displays as 共邀请(3) 人.
                    total_friend.setText("共邀请("+model.getTotalFriends()+") 人");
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
        switch(v.getId()){
            case R.id.tv_profit_detail:
                Intent intent = new Intent(this, UcProfitLogActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.good_friends:
                Intent intent2 = new Intent(this, UcGoodsFriendActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.invite_friends:
                // The invite screen needs the salt from a loaded model, so the tap is ignored
                // before the first successful load.
                if (model == null) break; // 收益还没加载到
                Intent intent3 = new Intent(this, UcInviteFriendActivity.class);
                intent3.putExtra("salt", model.getSalt());
                startActivity(intent3);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.tv_profit_to_money:
                if (statusModel == null) break; // 收益还没加载到
                // Status 0 and 1 show the server text and make the item unclickable, and nothing
                // in this class makes it clickable again. Status 2 opens the transfer screen. Any
                // other value does nothing.
                switch (statusModel.getStatus()){
                    case 0:
                        AbToastUtil.showToast(mContext,statusModel.getText());
                        tv_profit_to_money.setClickable(false);
                        break;

                    case 1:
                        AbToastUtil.showToast(mContext,statusModel.getText());
                        tv_profit_to_money.setClickable(false);
                        break;

                    case 2:
                        Intent intent4 = new Intent(this,UcProfitToAmountActivity.class);
                        // Passes getTotal_money, the same figure shown in tv_money, as the money
                        // extra.
                        intent4.putExtra("money",model.getTotal_money());
                        startActivity(intent4);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        break;
                }

                break;
        }
    }
}
