/*
 * Shows the friends the signed-in user has invited, as a grid filled by one request. onCreate
 * reads the user id, builds the title bar with a search button, finds the grid and empty layout,
 * shows a progress dialog and starts loadData. The callback hides the dialog, parses
 * good_friend_list into a new list and sets a fresh adapter over it, or shows NODATA when that key
 * is missing; network errors and non-JSON replies show NETWORK_ERROR with a toast. Nothing here
 * reloads the list, so it is fetched once per creation of the screen.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.ProfitGoodFriendAdapter;
import com.evrevex.qushimarket.model.GoodsFriendModel;
import com.evrevex.qushimarket.ui.empty.EmptyLayout;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;

import java.util.ArrayList;
import java.util.List;

public class UcGoodsFriendActivity extends BaseActivity {

    private GridView gv_friend;
    private ProfitGoodFriendAdapter mAdapter;
    private EmptyLayout mEmptyLayout;
    private AbTitleBar mAbTitleBar;
    private String mJson;
    /**
     * Replaced by the parsed list in the callback rather than appended to.
     */
    private List<GoodsFriendModel> mList = new ArrayList<GoodsFriendModel>();
    private int user_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_goodfriend);
        // Read once and sent as the only request parameter.
        user_id = AbSharedUtil.getUserId(mContext);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("已邀请到的好友");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        View rightViewSearch = mInflater.inflate(
                R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);
        ImageView IvSearch = (ImageView) rightViewSearch
                .findViewById(R.id.btnSearch);
        IvSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext,SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        // Views must exist before loadData, because its callback fills the grid or the empty
        // layout; initData shows the dialog the callback hides.
        findViewById();
        initData();
        loadData();
    }

    @Override
    protected void findViewById() {
        mEmptyLayout = (EmptyLayout) findViewById(R.id.error_layout);
        gv_friend = (GridView) findViewById(R.id.gv_friend);
    }

    @Override
    protected void initData() {
        MyCustomDialog.showProgressDialog(this, "正在加载...");
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        // No paging parameters are sent, so the whole friend list arrives in one reply.
        params.addQueryStringParameter("user_id", user_id + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(3);
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/users.ashx?action=goods_friend", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyCustomDialog.hideProgressDialog();
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    onFailure(null, responseInfo.result);
                    return;
                }
                // getString yields null when the reply has no good_friend_list key.
                mJson = JSONObject.parseObject(responseInfo.result).getString("good_friend_list");
                mList = JSON.parseArray(mJson, GoodsFriendModel.class);
                // Only an absent key shows NODATA; an empty array such as [] still sets an adapter
                // with no items, leaving the grid blank.
                if (mJson != null) {
                    mAdapter = new ProfitGoodFriendAdapter(mContext, mList);
                    gv_friend.setAdapter(mAdapter);
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                // Also reached from onSuccess with a null exception when the reply is not a JSON
                // object.
                MyCustomDialog.hideProgressDialog();
                AbToastUtil.showToast(mContext, getString(R.string.net_error));
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        });
    }
}
