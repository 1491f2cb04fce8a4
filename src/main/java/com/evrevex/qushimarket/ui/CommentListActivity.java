/*
 * Shows one product's comments in a pull-to-refresh list that loads page by page from the server.
 * loadData requests the current pageIndex and appends the results to mList. It uses the isLoadMore
 * and isRefresh flags to decide whether to refresh the existing adapter or build a new one.
 * onLoadMore advances the page while totalPage from PageUtil allows; onRefresh resets to page 1
 * and loads again. Both act after an AppConfig.REFRESH_TIME delay.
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
import com.evrevex.qushimarket.adapter.CommentListAdapter;
import com.evrevex.qushimarket.model.CommentModel;
import com.evrevex.qushimarket.ui.empty.EmptyLayout;
import com.evrevex.qushimarket.util.PageUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;
import com.evrevex.qushimarket.view.pullview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论查看查看页
 * 
 */
public class CommentListActivity extends BaseActivity implements
		PullToRefreshListView.OnRefreshListener,
		PullToRefreshListView.OnLoadMoreListener {
	private PullToRefreshListView mListView;
	private CommentListAdapter mAdapter;
	private AbTitleBar mAbTitleBar;
	private EmptyLayout mEmptyLayout;
	
	private String mJson;
	/**
	 * 1-based page number sent as page_index; it goes up on load-more, back down on a failed
	 * load-more, and resets to 1 on refresh.
	 */
	private int pageIndex = 1;
	private final int pageSize = 10;
	/**
	 * Total comment count from the last reply; 0 switches the screen to the no-data state.
	 */
	private int totalcount = 0;
	/**
	 * Rebuilt after each successful reply; onLoadMore compares pageIndex against its totalPage.
	 */
	private PageUtil mPageUtil;
	private List<CommentModel> mList = new ArrayList<CommentModel>();

	/**
	 * Set just before a pull-down reload, so the reply can end the refresh animation.
	 */
	private boolean isRefresh = false;
	/**
	 * Set just before a load-more, so the reply can refresh the adapter instead of replacing it.
	 */
	private boolean isLoadMore = false;
	private boolean isMore = true;
	private boolean isLoading = false;
	
	private int article_id=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.acty_common);
		// 标题栏
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("商品评论");
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
		mAbTitleBar.addRightView(rightViewSearch);
		ImageView IvSearch = (ImageView)rightViewSearch.findViewById(R.id.btnSearch);
		IvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,SearchActivity.class);
		        startActivity(intent);
		        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		
		// Product whose comments are listed; 0 if the caller passed no "article_id" extra.
		article_id=getIntent().getIntExtra("article_id", 0);

		findViewById();
		initData();
		loadData();
	}

	@Override
	protected void findViewById() {
		mEmptyLayout = (EmptyLayout) this.findViewById(R.id.error_layout);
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
		params.addQueryStringParameter("article_id", ""+article_id);
		params.addQueryStringParameter("page_index",""+pageIndex);
		params.addQueryStringParameter("page_size",pageSize + "");
		HttpUtils httpUtils = new HttpUtils();
		// Replies may be served from the xUtils cache for this short expiry.
		httpUtils.configDefaultHttpCacheExpiry(3);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10/api/app/goods.ashx?action=goods_comment", params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				   MyCustomDialog.hideProgressDialog();
				   // 回答不是 JSON（网关的网页、空正文）：同请求失败
				   if (!JSON.isValidObject(responseInfo.result)) {
				   	onFailure(null, responseInfo.result);
				   	return;
				   }
				   mJson = JSONObject.parseObject(responseInfo.result).getString("comment_list");
				   // Every reply repeats the total count, so PageUtil is rebuilt from the latest
				   // figure.
				   totalcount = JSONObject.parseObject(responseInfo.result).getInteger("totalcount");
				   List<CommentModel> temp = JSON.parseArray(mJson,CommentModel.class);
				   mPageUtil = new PageUtil(pageIndex, pageSize, totalcount);
					if (totalcount != 0) {
						mList.addAll(temp);
						// 判断等于null的时候,即表示为第一次加载
						if (mAdapter != null && isLoadMore) {
							isLoadMore = false;
							mAdapter.refreshData();//刷新界面
							// 通知listView刷新数据完毕；
							mListView.onLoadMoreComplete();
						} else {
							// 如果等于True说明是下拉刷新出来的数据
							if (isRefresh) {
								isRefresh = false;
								mListView.onRefreshComplete();// 通知listView刷新数据完毕；
							}
							// On the first load or a refresh, the adapter is null, so a new one is
							// built over mList.
							mAdapter = new CommentListAdapter(mContext, mList);
							mListView.setAdapter(mAdapter);
						}
					} else {
						isMore = false;
						mEmptyLayout.setErrorType(EmptyLayout.NODATA);// 无数据
					}
					isLoading = false;
			  }
			@Override
		    public void onFailure(HttpException error, String msg) {
				  MyCustomDialog.hideProgressDialog();
				  mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);// 网络错误
				  if (isLoadMore) {
					  isLoadMore = false;
					  // Steps the page back so the next load-more asks for the same page again.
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

	// 上拉加载
	@Override
	public void onLoadMore() {
		// The page advance runs after a REFRESH_TIME delay on this Handler, not immediately inside
		// the callback.
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				pageIndex++;
				// Past the last page, no request is sent and the list is told loading is finished.
				if (pageIndex <= mPageUtil.totalPage) {
					isLoadMore = true;
					loadData();
				} else {
					isMore = false;
					// 通知listView, 已经加载完啦；
					mListView.onLoadFinishComplete();
				}
			};
		}.sendEmptyMessageDelayed(0, AppConfig.REFRESH_TIME);
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Everything is reset before loading: page 1, no adapter, an empty list, and a
				// detached ListView. The reply then takes the new-adapter path.
				isRefresh = true;
				pageIndex = 1;
				mAdapter = null;
				mList.clear();
				mListView.setAdapter(null);
				mListView.onLoadRefreshComplete();
				loadData();
			};
		}.sendEmptyMessageDelayed(0, AppConfig.REFRESH_TIME);
	}
}
