/*
 * Lists the signed-in user's orders with kind_id 2 from the orders_list endpoint, ten per page,
 * inside a pull-to-refresh list. Resume, pull-down refresh and load-more each set pageIndex and,
 * for the gestures, the isRefresh or isLoadMore flag, then call loadData. Its callback appends the
 * page to mList and either refreshes the current adapter or creates a new one, using the flags to
 * finish the matching list animation. A failed load-more steps pageIndex back so the same page is
 * requested next time. Row taps open the detail screen for that order.
 */
package com.evrevex.qushimarket.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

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
import com.evrevex.qushimarket.adapter.OrdersListAdapter;
import com.evrevex.qushimarket.fragment.BaseFragment;
import com.evrevex.qushimarket.model.OrderListModel;
import com.evrevex.qushimarket.ui.UcOrderDetailActivity;
import com.evrevex.qushimarket.ui.empty.EmptyLayout;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.PageUtil;
import com.evrevex.qushimarket.view.MyCustomDialog;
import com.evrevex.qushimarket.view.pullview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 配货中
 */
public class SendOrderFragment extends BaseFragment implements
		PullToRefreshListView.OnRefreshListener,
		PullToRefreshListView.OnLoadMoreListener {
	private Activity mActivity;
	private PullToRefreshListView mListView;
	private EmptyLayout mEmptyLayout;
	/**
	 * Page number sent as page_index, starting at 1; reset by onResume and onRefresh and advanced
	 * by onLoadMore before it calls loadData.
	 */
	private int pageIndex = 1;
	private final int pageSize = 10;
	private String mJson;
	private int totalcount = 0;
	/**
	 * Recreated after each successful response from that response's totalcount; onLoadMore
	 * compares pageIndex with its totalPage and reads it only after a page has loaded.
	 */
	private PageUtil mPageUtil;
	/**
	 * Shared with the adapter and only ever appended to by loadData's callback, so every path that
	 * restarts at page 1 clears it first.
	 */
	private List<OrderListModel> mList = new ArrayList<>();
	private boolean isRefresh = false;// 是否刷新
	private boolean isLoadMore = false;// 是否是加载更多
	private OrdersListAdapter mAdapter;
	private boolean isMore = true;
	private boolean isLoading = false;
	private int user_id = 0;
	private OrderListModel ordersModel;
	/**
	 * Row button callback; it reads the order at position in mList and the clicked view id but
	 * starts no action.
	 */
	private OrdersListAdapter.OnItemButtonListener mListener = new OrdersListAdapter.OnItemButtonListener() {
		@Override
		public void onItemClick(int position, View v) {
			ordersModel = mList.get(position);
			ordersModel.getId();
			v.getId();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.frag_order_list;
	}

	@Override
	protected void getFindViewById(View view) {
		mActivity = getActivity();
		user_id = AbSharedUtil.getUserId(mActivity);
		mEmptyLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
		mListView = (PullToRefreshListView) view.findViewById(R.id.refresh_lv);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mListView.setOnItemClickListener(new ListItemClickListener());
	}

	@Override
	protected void initData() {
		MyCustomDialog.showProgressDialog(mActivity, "正在加载...");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without this clear, the page 1 fetched on every resume would be appended after the rows
		// already shown.
		if (mList.size() > 0) {
			mList.clear();
			mListView.setAdapter(null);
		}
		pageIndex = 1;
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		isLoading = true;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", "" + user_id);
		params.addQueryStringParameter("page_index", "" + pageIndex);
		params.addQueryStringParameter("page_size", "" + pageSize);
		// The server chooses the order list by kind_id; this fragment always sends 2.
		params.addQueryStringParameter("kind_id", "2");
		HttpUtils httpUtils = new HttpUtils();
		// Only the default cache expiry is configured; the current-request expiry is left as
		// HttpUtils sets it.
		httpUtils.configDefaultHttpCacheExpiry(3);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/orders.ashx?action=orders_list",
				params, new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 回答不是 JSON 或没有 totalcount（网关的网页、空正文）：同请求失败
						if (!JSON.isValidObject(responseInfo.result)
								|| JSONObject.parseObject(responseInfo.result).getInteger("totalcount") == null) {
							// A body that is not a JSON object, or has no totalcount, goes through
							// onFailure with a null exception, so it gets the same toast, error
							// layout and page rollback as a network error.
							onFailure(null, responseInfo.result);
							return;
						}
						MyCustomDialog.hideProgressDialog();
						mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
						mJson = JSONObject.parseObject(
								responseInfo.result).getString("orders_list");
						totalcount = JSONObject.parseObject(
								responseInfo.result).getInteger("totalcount");
						List<OrderListModel> temp = JSON.parseArray(mJson,
								OrderListModel.class);
						mPageUtil = new PageUtil(pageIndex, pageSize,
								totalcount);
						// When the server reports zero orders, the page is not appended and the
						// no-data layout shows its message instead of the list.
						if (totalcount != 0) {
							mList.addAll(temp);
// 是否加载更多
							if (mAdapter != null && isLoadMore) {
								isLoadMore = false;
								mAdapter.refreshData();
								mListView.onLoadMoreComplete();
							} else {
// 是否刷新
								if (isRefresh) {
									isRefresh = false;
									mListView.onRefreshComplete();
								}
								mAdapter = new OrdersListAdapter(mActivity,
										mList, mListener);
								mListView.setAdapter(mAdapter);
							}
						} else {
							isMore = false;
							mEmptyLayout
									.setErrorType(EmptyLayout.NODATA);
							mEmptyLayout.setNoDataContent("暂无订单");
						}
						isLoading = false;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyCustomDialog.hideProgressDialog();
						// Every failure, including a body rejected in onSuccess, shows the
						// network-error toast before the error layout.
						AbToastUtil.showToast(mActivity,
								mActivity.getString(R.string.net_error));
						mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
						if (isLoadMore) {
							isLoadMore = false;
							// Undoes onLoadMore's increment: if page 3 fails, pageIndex goes back
							// to 2 and the next load-more retries 3.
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
		// Deferred by AppConfig.REFRESH_TIME through a Handler before the page is advanced and
		// requested.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				pageIndex++;
				// Once pageIndex exceeds totalPage no request is made and the list is told loading
				// is finished; pageIndex is left one past the last page.
				if (pageIndex <= mPageUtil.totalPage) {
					isLoadMore = true;
					loadData();
				} else {
					isMore = false;
					mListView.onLoadFinishComplete();
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, AppConfig.REFRESH_TIME);

	}

	@Override
	public void onRefresh() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				isRefresh = true;
				pageIndex = 1;
				// Dropping the adapter and clearing mList before the request means the response is
				// shown as a fresh page 1 rather than appended.
				mAdapter = null;
				mList.clear();
				mListView.setAdapter(null);
				mListView.onLoadRefreshComplete();
				loadData();
			}
		};
		handler.sendEmptyMessageDelayed(0, AppConfig.REFRESH_TIME);
	}

	private class ListItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list view's positions are one ahead of mList, so position 1 maps to index 0.
			ordersModel = mList.get(position - 1);
			Intent intent = new Intent(mActivity, UcOrderDetailActivity.class);
			// The detail screen reads the order from the order_id extra.
			intent.putExtra("order_id", ordersModel.getId());
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

}
