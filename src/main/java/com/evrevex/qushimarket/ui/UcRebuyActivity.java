/*
 * Shows a paged, pull-to-refresh list of goods the user bought before; tapping an item opens its
 * detail page. loadData fetches page pageIndex of pageSize items and appends it to mList.
 * onRefresh resets to page 1 with an empty list and no adapter, while onLoadMore moves pageIndex
 * forward up to the page count from PageUtil. isRefresh and isLoadMore tell the shared callback
 * which completion to signal to the list view, and a failed load-more undoes its page step.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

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
import com.evrevex.qushimarket.adapter.RebuyListAdapter;
import com.evrevex.qushimarket.model.GoodsModel;
import com.evrevex.qushimarket.ui.empty.EmptyLayout;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.PageUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;
import com.evrevex.qushimarket.view.pullview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 再次购买
 */
public class UcRebuyActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener, PullToRefreshListView.OnLoadMoreListener {

    private AbTitleBar mAbTitleBar;
    private PullToRefreshListView mListView;
    private EmptyLayout mEmptyLayout;

    /**
     * One-based page sent as page_index; onLoadMore raises it, onRefresh resets it to 1, and a
     * failed load-more lowers it again.
     */
    private int pageIndex = 1;
    private final int pageSize = 10;

    private String mJson;
    /**
     * Item total reported by the server; with pageIndex and pageSize it builds mPageUtil, whose
     * totalPage bounds onLoadMore.
     */
    private int totalcount = 0;
    private PageUtil mPageUtil;
    /**
     * Holds every loaded page in order; adapters are built over this same list, so after
     * appending, refreshData is enough to show the new rows.
     */
    private List<GoodsModel> mList = new ArrayList<GoodsModel>();
    private RebuyListAdapter mAdapter;

    /**
     * Set before loadData by onRefresh or onLoadMore, and cleared by the callback once it has told
     * the list view that loading is complete.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private boolean isMore = true;
    private boolean isLoading = false;

    private int user_id = 0;

    /**
     * Item from the most recent tap, read to pass its id to the detail screen.
     */
    private GoodsModel goodsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_common);
        user_id = AbSharedUtil.getUserId(mContext);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.rebuy_title);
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
        // initData has already opened the progress dialog; both callbacks of this first request
        // close it.
        loadData();
    }

    @Override
    protected void findViewById() {
        mEmptyLayout = (EmptyLayout) findViewById(R.id.error_layout);
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mListView.setOnItemClickListener(new ListItemClickListener());
    }

    @Override
    protected void initData() {
        MyCustomDialog.showProgressDialog(this, "正在加载...");
    }

    private void loadData() {
        isLoading = true;

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", user_id + "");
        params.addQueryStringParameter("page_index", pageIndex + "");
        params.addQueryStringParameter("page_size", pageSize + "");

        final HttpUtils httpUtils = new HttpUtils();
        // xUtils counts this expiry in milliseconds, so a repeated page request is nearly always
        // fetched fresh.
        httpUtils.configDefaultHttpCacheExpiry(3);
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.1/api/app/goods.ashx?action=good_history_list", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyCustomDialog.hideProgressDialog();
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    onFailure(null, responseInfo.result);
                    return;
                }
                // Clears any earlier empty or error layout once a reply has proved to be JSON.
                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                JSONObject resultObject = JSONObject.parseObject(responseInfo.result);
                mJson = resultObject.getString("goods_list");
                totalcount = resultObject.getInteger("totalcount");
                List<GoodsModel> temp = JSON.parseArray(mJson, GoodsModel.class);
                mPageUtil = new PageUtil(pageIndex, pageSize, totalcount);
                // A total of 0 means the user has no history, so the no-data layout is shown and
                // the list is left as it was.
                if (totalcount != 0) {
                    mList.addAll(temp);
                    // On load-more with an existing adapter, the adapter is only notified; on a
                    // first load or after a refresh (which nulled the adapter) a new adapter is
                    // built over mList.
                    if (mAdapter != null && isLoadMore) {
                        isLoadMore = false;
                        mAdapter.refreshData();
                        mListView.onLoadMoreComplete();
                    } else {
                        if (isRefresh) {
                            isRefresh = false;
                            mListView.onRefreshComplete();
                        }
                        mAdapter = new RebuyListAdapter(mContext, mList);
                        mListView.setAdapter(mAdapter);
                    }
                } else {
                    isMore = false;
                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                }
                isLoading = false;
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MyCustomDialog.hideProgressDialog();
                AbToastUtil.showToast(mContext, getString(R.string.net_error));
                // The network-error layout is shown even when earlier pages are already listed.
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                if (isLoadMore) {
                    isLoadMore = false;
                    // Undoes the step taken in onLoadMore, so the next pull asks for the same page
                    // again.
                    pageIndex--;
                    mListView.onLoadMoreComplete();
                }
                if (isRefresh) {
                    isRefresh = false;
                    mListView.onRefreshComplete();
                }
                isLoading = false;
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The Handler is created on the UI thread, and the AppConfig.REFRESH_TIME delay holds off
        // the request before the page step is applied there.
        new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                pageIndex++;
                // Example: with totalPage 3 and page 3 shown, pageIndex becomes 4, no request is
                // sent, and the list view is told that loading is finished.
                if (pageIndex <= mPageUtil.totalPage) {
                    isLoadMore = true;
                    loadData();
                } else {
                    isMore = false;
                    mListView.onLoadFinishComplete();
                }

            }
        }.sendEmptyMessageDelayed(0, AppConfig.REFRESH_TIME);
    }

    @Override
    public void onRefresh() {
        new Handler() {
            public void handleMessage(Message msg) {
                isRefresh = true;
                pageIndex = 1;
                // Dropping the adapter and rows first makes the success callback take the
                // new-adapter branch, so page 1 is not appended after stale rows.
                mAdapter = null;
                mList.clear();
                mListView.setAdapter(null);
                mListView.onLoadRefreshComplete();
                loadData();
            }
        }.sendEmptyMessageDelayed(0, AppConfig.REFRESH_TIME);
    }


    private class ListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts one because the list view reports the first entry of mList at position 1.
            goodsModel = mList.get(position - 1);
            Intent intent = new Intent(mContext, GoodsDetailActivity.class);
            intent.putExtra("goods_id", goodsModel.getId());
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
