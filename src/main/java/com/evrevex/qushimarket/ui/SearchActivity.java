/*
 * Builds a search screen that loads keyword tags into a TagView and a horizontal list of suggested
 * goods, and also takes a typed keyword. Tapping a tag or the search action opens
 * GoodsListActivity with a "keyword" extra; tapping a suggested item opens GoodsDetailActivity
 * with that item's id. getTags fills the tags array that the tag listener reads, and loadData
 * replaces mlistLike, which the item listener indexes. onCreate binds the views before initData
 * and loadData, because both use them.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.GoodsLikeAdapter;
import com.evrevex.qushimarket.model.GoodsModel;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.HideSoftInput;
import com.evrevex.qushimarket.view.tagview.OnTagClickListener;
import com.evrevex.qushimarket.view.tagview.Tag;
import com.evrevex.qushimarket.view.tagview.TagView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back_view;
    private TextView action;
    private EditText search_view;
    private RecyclerView recyclerView;
    /**
     * Replaced as a whole on each load; the item listener reads it by adapter position, so it must
     * be the same list the adapter was built with.
     */
    private List<GoodsModel> mlistLike = new ArrayList<GoodsModel>();
    private String mSearch = "";
    private String mTags = "";
    private TagView tagView;
    /**
     * Starts empty, so taps on tags before the tag list loads match no index and open nothing.
     */
    private String[] tags = new String[]{};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_search);
        findViewById();
        initData();
        this.loadData();
    }

    @Override
    protected void findViewById() {
        back_view = (LinearLayout) findViewById(R.id.back_view);
        back_view.setOnClickListener(this);
        action = (TextView) findViewById(R.id.action);
        action.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //创建默认的线性LayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        //设置RecyclerView布局方式
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        search_view = (EditText) findViewById(R.id.search_view);
        tagView = (TagView) findViewById(R.id.tagview);
    }

    @Override
    protected void initData() {
        getTags();
        tagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                // The loop starts the activity at most once: with 3 tags and position 1, only i ==
                // 1 matches and one screen opens. A position outside the array opens nothing.
                for (int i = 0; i < tags.length; i++) {
                    if (i == position) {
                        // The keyword comes from the tapped Tag's own text, not from
                        // tags[position].
                        mTags = tag.text;
                        Intent intent = new Intent(SearchActivity.this, GoodsListActivity.class);
                        intent.putExtra("keyword", mTags);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                }
            }
        });
    }

    // 从网络加载数据
    private void getTags() {
        HttpUtils httpUtils = new HttpUtils();
        // A cache lifetime of 0 is set so the tag list is fetched again rather than served from
        // the HTTP cache.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/goods.ashx?action=goods_key", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    // Here onFailure is empty, so a malformed tag reply is silently ignored and no
                    // tags are added.
                    onFailure(null, responseInfo.result);
                    return;
                }
                JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result);
                //获取String
                String mJSON = jsonObj.getString("key_list");
                // The "key_list" value is parsed as a plain string array and handed straight to
                // the TagView.
                tags = JSON.parseObject(mJSON, String[].class); // 获取对象
                tagView.addTags(tags);
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });

    }


    private void loadData() {
        HttpUtils httpUtils = new HttpUtils();
        //数据缓存有效期1毫秒
        httpUtils.configCurrentHttpCacheExpiry(1);
        // Runs in parallel with getTags; the two replies may arrive in either order, since each
        // updates its own view.
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/goods.ashx?action=goods_like", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    onFailure(null, responseInfo.result);
                    return;
                }
                JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(responseInfo.result);
                //获取String
                String mJSONObject = jsonObj.getString("goods_list");
                // fastjson returns null for a missing "goods_list", which skips the adapter setup
                // below.
                mlistLike = JSON.parseArray(mJSONObject, GoodsModel.class);
                if (mlistLike != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter is built for every load rather than refreshing an existing
                    // one.
                    GoodsLikeAdapter mAdapter = new GoodsLikeAdapter(SearchActivity.this, mlistLike);
                    recyclerView.setAdapter(mAdapter);
                    //添加点击事件
                    mAdapter.setOnItemClickListener(new GoodsLikeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            GoodsModel model = mlistLike.get(position);
                            Intent intent = new Intent(SearchActivity.this, GoodsDetailActivity.class);
                            intent.putExtra("goods_id", model.getId());
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Unlike the tag request, a failure here shows the network-error toast.
                AbToastUtil.showToast(mContext, getString(R.string.net_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                break;
            case R.id.action:
                // The text is not trimmed, so a keyword of only spaces passes the emptiness check
                // and is sent.
                mSearch = search_view.getText().toString();
                if (TextUtils.isEmpty(mSearch)) {
                    AbToastUtil.showToast(mContext, "请输入搜索关键词");
                } else {
                    Intent intent = new Intent(this, GoodsListActivity.class);
                    intent.putExtra("keyword", mSearch);
                    // No transition animation is applied here, unlike the tag and goods taps.
                    startActivity(intent);
                }
                break;

        }
    }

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
