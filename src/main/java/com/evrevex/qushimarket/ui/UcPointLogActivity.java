/*
 * Pages through the user's point history in a pull-to-refresh list, ten entries per request.
 * loadData sends pageIndex and pageSize, appends the returned "point_log" array to mList, and uses
 * "totalcount" to build a PageUtil whose totalPage limits later load-more requests. onLoadMore and
 * onRefresh act after AppConfig.REFRESH_TIME through a Handler. Refresh returns to page 1 and
 * discards the list and adapter; load-more advances pageIndex and lets the success path update the
 * existing adapter. isRefresh and isLoadMore tell the shared callbacks which list completion call
 * to make.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.evrevex.qushimarket.adapter.PointListLogAdapter;
import com.evrevex.qushimarket.model.PointLogModel;
import com.evrevex.qushimarket.ui.empty.EmptyLayout;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.PageUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;
import com.evrevex.qushimarket.view.pullview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class UcPointLogActivity extends BaseActivity implements
		PullToRefreshListView.OnRefreshListener, PullToRefreshListView.OnLoadMoreListener {
	private AbTitleBar mAbTitleBar;
	/**
	 * Rebuilt after every successful load; onLoadMore reads its totalPage, so it is only set once
	 * a first page has arrived.
	 */
	private PageUtil mPageUtil;
	/**
	 * The 1-based page of the latest request; a failed load-more steps it back so the same page is
	 * asked for again.
	 */
	private int pageIndex = 1;
	private final int pageSize = 10;
	private int totalcount = 0;
	private String mJson;
	/**
	 * Keeps every page loaded so far; the adapter is built over this same list, so adding to it
	 * and calling refreshData shows new rows without a new adapter.
	 */
	private List<PointLogModel> mList = new ArrayList<PointLogModel>();
	private PullToRefreshListView mListView;
	private EmptyLayout mEmptyLayout;
	private PointListLogAdapter mAdapter;

	/**
	 * Set by onRefresh and cleared in the callbacks once onRefreshComplete has been called.
	 */
	private boolean isRefresh = false;// 是否刷新
	/**
	 * Set by onLoadMore just before loadData; it chooses the in-place adapter update and the
	 * onLoadMoreComplete call.
	 */
	private boolean isLoadMore = false;// 是否加载
	private boolean isMore = true;// 是否还有更多
	private boolean isLoading = false;// 标记是否正在加载

	private int user_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user_id = AbSharedUtil.getUserId(mContext);
		this.setAbContentView(R.layout.acty_common);
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("积分详情");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		View rightViewSearch = mInflater
				.inflate(R.layout.btn_right_search, null);
		mAbTitleBar.addRightView(rightViewSearch);
		ImageView IvSearch = (ImageView) rightViewSearch
				.findViewById(R.id.btnSearch);
		IvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				UcPointLogActivity.this.startActivity(intent);
				UcPointLogActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// The order matters: views are looked up, the progress dialog is shown, and only then is
		// page 1 requested, so the callbacks find the list and the dialog ready.
		findViewById();
		initData();
		loadData();

	}

	@Override
	protected void findViewById() {
		mEmptyLayout = (EmptyLayout) findViewById(R.id.error_layout);
		mListView = (PullToRefreshListView) this.findViewById(R.id.list_view);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
	}

	@Override
	protected void initData() {
		MyCustomDialog.showProgressDialog(this, "正在加载...");
	}

	private void loadData() {
		isLoading = true;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", "" + user_id);
		// For example, the third page sends page_index=3 and page_size=10.
		params.addQueryStringParameter("page_index", "" + pageIndex);
		params.addQueryStringParameter("page_size", "" + pageSize);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(3);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10/api/app/users.ashx?action=point_log", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyCustomDialog.hideProgressDialog();
				// 回答不是 JSON（网关的网页、空正文）：同请求失败
				if (!JSON.isValidObject(responseInfo.result)) {
					onFailure(null, responseInfo.result);
					return;
				}
				// The empty or error overlay is hidden first; it is shown again below only when
				// the total is zero.
				mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
				mJson = JSONObject.parseObject(responseInfo.result).getString(
						"point_log");

				// totalcount is the size of the whole history across all pages, not the number of
				// rows in this answer.
				totalcount = JSONObject.parseObject(responseInfo.result)
						.getInteger("totalcount");
				List<PointLogModel> temp = JSON.parseArray(mJson,
						PointLogModel.class);

				// Built from the current page, the page size and the total, so later load-more
				// requests are compared against the newest total.
				mPageUtil = new PageUtil(pageIndex, pageSize, totalcount);
				// A zero total adds nothing and switches the overlay to NODATA instead of setting
				// an adapter.
				if (totalcount != 0) {
					mList.addAll(temp);
					// A load-more with an adapter already in place updates it and closes the
					// footer; the first load or a refresh sets a fresh adapter over mList and
					// closes any pending refresh.
					if (mAdapter != null && isLoadMore) {
						isLoadMore = false;
						mAdapter.refreshData();
						mListView.onLoadMoreComplete();
					} else {
						if (isRefresh) {
							isRefresh = false;
							mListView.onRefreshComplete();
						}
						mAdapter = new PointListLogAdapter(mContext, mList);
						mListView.setAdapter(mAdapter);
					}
				} else {
					isMore = false;
					// 无数据
					mEmptyLayout.setErrorType(EmptyLayout.NODATA);
				}

				isLoading = false;
			}

			@Override
			public void onFailure(HttpException e, String s) {
				MyCustomDialog.hideProgressDialog();
				AbToastUtil.showToast(UcPointLogActivity.this.mContext, UcPointLogActivity.this
						.getString(R.string.net_error));
				// 网络错误
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
				if (isLoadMore) {
					isLoadMore = false;
					// Undoes the increment from onLoadMore: if page 3 fails, pageIndex goes back
					// to 2, and the next pull asks for page 3 again.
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
		// 启动Handler，延时后调用
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// For example, with totalPage 3 and pageIndex 3, the index becomes 4, which is
				// over the limit, so the footer is marked finished and no request is sent.
				pageIndex++;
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
		// Clearing mAdapter makes the success path build a new adapter and call onRefreshComplete,
		// because isRefresh is set; the list is emptied first so page 1 is not added to the old
		// rows.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				isRefresh = true;
				pageIndex = 1;
				mAdapter = null;
				mList.clear();
				mListView.setAdapter(null);
				mListView.onLoadRefreshComplete();
				loadData();
			}
		}.sendEmptyMessageDelayed(0, AppConfig.REFRESH_TIME);
	}

}
