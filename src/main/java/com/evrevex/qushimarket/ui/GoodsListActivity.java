/*
 * Shows a paged, sortable and filterable list of goods fetched over HTTP as JSON, and lets the
 * user add items to the cart from the list. onCreate binds the views, shows a progress dialog,
 * then starts two requests: loadData for the goods page and loadCategoryData for the filter
 * drawer's category tree. Sort buttons, the filter drawer's confirm button and the list/grid
 * toggle all go through newLoadData, which resets paging and calls loadData again. Pull-to-refresh
 * and load-more share loadData, and the isRefresh and isLoadMore flags tell its callbacks which
 * list completion call to make.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.evrevex.qushimarket.AppConfig;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.GoodsListAdapter;
import com.evrevex.qushimarket.adapter.GoodsListCategoryAdapter;
import com.evrevex.qushimarket.adapter.GoodsListCategoryTwoAdapter;
import com.evrevex.qushimarket.model.CategoryModel;
import com.evrevex.qushimarket.model.GoodsModel;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.ui.empty.EmptyLayout;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.PageUtil;
import com.evrevex.qushimarket.view.MyCustomDialog;
import com.evrevex.qushimarket.view.pullview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * All server replies arrive on xUtils callbacks, which update views directly. Paging state lives
 * in pageIndex, mList and mPageUtil, and every path that starts a new result set resets them
 * before calling loadData.
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshListView.OnRefreshListener, PullToRefreshListView.OnLoadMoreListener {

    private LinearLayout back_view, layout_filter;
    private TextView search_view, badge_shopcart;
    private ImageView iv_voice, iv_change_view, result_shopcart;
    private TextView multiple, mPrice, mSales;

    private GoodsModel goodsModel;

    private EmptyLayout mEmptyLayout;
    private PullToRefreshListView mListView;

    private GoodsListAdapter mAdapter;
    /**
     * category_id starts from the launching intent and is replaced when a second-level category is
     * picked. pageIndex is 1-based and moves by one per load-more. totalcount is copied from each
     * goods reply and gives the no-results case when it is 0.
     */
    private int category_id = 0, pageIndex = 1, totalcount = 0;
    /**
     * Sent as page_size and passed to PageUtil, so it controls both the request and the page count
     * used to stop load-more.
     */
    private final int pageSize = 10;

    /**
     * Rebuilt on every successful goods reply. onLoadMore reads its totalPage, so load-more relies
     * on at least one reply having succeeded first.
     */
    private PageUtil mPageUtil;

    /**
     * Holds every page loaded so far. Replies are appended here, and the refresh and new-load
     * paths clear it.
     */
    private List<GoodsModel> mList = new ArrayList<>();
    private String mJson;
    /**
     * isRefresh and isLoadMore are set by the pull gestures before loadData. The callbacks read
     * them to pick the matching completion call and then clear them. isLoading is true from the
     * start of loadData until either callback finishes.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private boolean isMore = true;
    private boolean isLoading = false;
    /**
     * 0 or 1, toggled by iv_change_view and passed to GoodsListAdapter's constructor, so a change
     * needs a new adapter and therefore a reload.
     */
    private int change_view = 0;
    /**
     * Sent as orderby. The three sort buttons each toggle between their own pair of values: 0/1,
     * 2/3 and 4/5.
     */
    private int mOrderBy = 0;
    /**
     * Sent as sprice and eprice. They stay "0" until the drawer's sure button copies the EditText
     * contents in, which can be empty strings.
     */
    private String _sprice = "0", _eprice = "0";


    private GoodsListCategoryAdapter mCategoryAdapter;
    private GoodsListCategoryTwoAdapter mCategorySecondAdapter;
    /**
     * Second-level categories of the last first-level row tapped. ListCateTwoItemClickListener
     * indexes into it, so it must match the adapter shown in category_two_lv.
     */
    private List<CategoryModel.CategoryTwoModel> mListTwo = new ArrayList<>();
    private String cate_name = "";
    /**
     * cate_name is the title of the picked second-level category. action_cate will only close the
     * category panel once it is non-empty, and reset clears it.
     */
    private int cate_id = 0;

    private DrawerLayout mDrawerLayout;
    private RelativeLayout rightLayout;
    private TextView brand, price, category;
    private LinearLayout layout_wrap, layout_category, layout_price, layout_brand;
    private ListView brand_lv, category_one_lv, category_two_lv;
    private LinearLayout layout_price_info, cate_layout;
    private LinearLayout back_view_price, back_view_cate, back_view_f;
    private TextView action_price, action_cate, reset, sure;
    private EditText sprice, eprice;

    /**
     * Stays null until the category request succeeds. Until then category_one_lv has no adapter,
     * so its item listener cannot fire.
     */
    private List<CategoryModel> mCateList;

    private String mKeyword = "";

    /**
     * 0 means not logged in. The cart button and add-to-cart both send the user to LoginActivity
     * in that case.
     */
    private int user_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_goods_list);
        // The user id is read before loadData so it goes into the first request. onResume reads it
        // again after a possible login.
        user_id = AbSharedUtil.getUserId(mContext);
        category_id = getIntent().getIntExtra("category_id", 0);
        mKeyword = getIntent().getStringExtra("keyword");
        // Views must be bound before initData and the two requests, because the request callbacks
        // write to mEmptyLayout, mListView and badge_shopcart.
        findViewById();
        initData();
        loadData();
        loadCategoryData();
    }


    @Override
    protected void findViewById() {

        // mListView reports pull-down to onRefresh and pull-up to onLoadMore. Row taps go to
        // ListItemClickListener, and the cart button inside each row goes to mListener through the
        // adapter.
        mEmptyLayout = (EmptyLayout) findViewById(R.id.error_layout);
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mListView.setOnItemClickListener(new ListItemClickListener());

        // 搜索栏
        back_view = (LinearLayout) findViewById(R.id.back_view);
        back_view.setOnClickListener(this);
        search_view = (TextView) findViewById(R.id.search_view);
        search_view.setOnClickListener(this);
        iv_voice = (ImageView) findViewById(R.id.iv_voice);
        iv_voice.setOnClickListener(this);

        iv_change_view = (ImageView) findViewById(R.id.iv_change_view);
        iv_change_view.setOnClickListener(this);

        // 排序条
        multiple = (TextView) findViewById(R.id.tv_multiple);
        multiple.setOnClickListener(this);
        mPrice = (TextView) findViewById(R.id.tv_price);
        mPrice.setOnClickListener(this);
        mSales = (TextView) findViewById(R.id.tv_sales);
        mSales.setOnClickListener(this);
        layout_filter = (LinearLayout) findViewById(R.id.layout_filter);
        layout_filter.setOnClickListener(this);

        // 右侧弹出
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        brand = (TextView) findViewById(R.id.brand);
        price = (TextView) findViewById(R.id.price);
        category = (TextView) findViewById(R.id.categroy);

        rightLayout = (RelativeLayout) findViewById(R.id.right);

        layout_wrap = (LinearLayout) findViewById(R.id.layout_wrap);
        layout_category = (LinearLayout) findViewById(R.id.layout_categroy);
        layout_category.setOnClickListener(this);
        layout_price = (LinearLayout) findViewById(R.id.layout_price);
        layout_price.setOnClickListener(this);
        layout_brand = (LinearLayout) findViewById(R.id.layout_brand);
        layout_brand.setOnClickListener(this);

        // These lists are looked up inside the drawer's right-hand layout rather than the whole
        // window.
        brand_lv = (ListView) rightLayout.findViewById(R.id.brand_lv);
        brand_lv.setOnItemClickListener(new ListBrandItemClickListener());

        layout_price_info = (LinearLayout) findViewById(R.id.layout_price_info);

        category_one_lv = (ListView) rightLayout.findViewById(R.id.category_one_lv);
        category_one_lv.setOnItemClickListener(new ListCateOneItemClickListener());

        category_two_lv = (ListView) rightLayout.findViewById(R.id.category_two_lv);
        category_two_lv.setOnItemClickListener(new ListCateTwoItemClickListener());

        result_shopcart = (ImageView) findViewById(R.id.result_shopcart);
        result_shopcart.setOnClickListener(this);
        badge_shopcart = (TextView) findViewById(R.id.tv_badge_shopcart);

        cate_layout = (LinearLayout) findViewById(R.id.cate_layout);

        back_view_price = (LinearLayout) findViewById(R.id.back_view_price);
        back_view_price.setOnClickListener(this);
        action_price = (TextView) findViewById(R.id.action_price);
        action_price.setOnClickListener(this);
        sprice = (EditText) findViewById(R.id.sprice);
        eprice = (EditText) findViewById(R.id.eprice);

        back_view_cate = (LinearLayout) findViewById(R.id.back_view_cate);
        back_view_cate.setOnClickListener(this);
        action_cate = (TextView) findViewById(R.id.action_cate);
        action_cate.setOnClickListener(this);

        back_view_f = (LinearLayout) findViewById(R.id.back_view_f);
        back_view_f.setOnClickListener(this);
        reset = (TextView) findViewById(R.id.reset);
        reset.setOnClickListener(this);
        sure = (TextView) findViewById(R.id.sure);
        sure.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // Whichever request reply arrives first dismisses this dialog, because the success
        // callbacks of both loadData and loadCategoryData hide it.
        MyCustomDialog.showProgressDialog(this, "正在加载...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed here so that after returning from LoginActivity the cart button and
        // add-to-cart see the new id without recreating the activity.
        user_id = AbSharedUtil.getUserId(mContext);
    }

    private void loadData() {
        // Builds the query from the current sort, filter, keyword and page fields, so callers set
        // those fields first. Each call appends one page to mList.
        isLoading = true;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", user_id + "");
        params.addQueryStringParameter("category_id", category_id + "");
        params.addQueryStringParameter("brand_id", "");
        params.addQueryStringParameter("orderby", mOrderBy + "");
        params.addQueryStringParameter("keyword", mKeyword);
        params.addQueryStringParameter("sprice", _sprice + "");
        params.addQueryStringParameter("eprice", _eprice + "");
        params.addQueryStringParameter("page_index", pageIndex + "");
        params.addQueryStringParameter("page_size", pageSize + "");

        HttpUtils httpUtils = new HttpUtils();
        // Cache expiry 0 means each call goes to the server, so sorting, filtering or refreshing
        // returns current data.
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://203.0.113.10/api/app/goods.ashx?action=goods_list",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Hidden on every reply, so a load-more that never showed the dialog
                        // simply hides nothing.
                        MyCustomDialog.hideProgressDialog();
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)) {
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        // A previous failure or empty result may have hidden the list and shown an
                        // error view, so both are reset before the new data is applied.
                        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        mListView.setVisibility(View.VISIBLE);  //加载失败时隐藏过列表
                        // The reply is parsed once for each field. goods_list is kept as a string
                        // and then parsed as an array of GoodsModel.
                        mJson = JSONObject.parseObject(responseInfo.result).getString("goods_list");
                        int cartcount = JSONObject.parseObject(responseInfo.result).getInteger("cartcount");
                        totalcount = JSONObject.parseObject(responseInfo.result).getInteger("totalcount");
                        List<GoodsModel> temp = JSON.parseArray(mJson, GoodsModel.class);
                        // Made with the current pageIndex and the server's totalcount. For
                        // example, totalcount 23 with pageSize 10 is the input onLoadMore later
                        // checks its incremented pageIndex against.
                        mPageUtil = new PageUtil(pageIndex, pageSize, totalcount);
                        // The cart badge is refreshed from every goods reply: hidden at 0,
                        // otherwise showing the count.
                        if (cartcount == 0) {
                            badge_shopcart.setVisibility(View.GONE);
                        } else {
                            badge_shopcart.setVisibility(View.VISIBLE);
                            badge_shopcart.setText(cartcount + "");
                        }
                        // A totalcount of 0 is treated as no results even when the list already
                        // holds earlier pages. That case goes to the else branch below.
                        if (totalcount != 0) {
                            mList.addAll(temp);
                            // First page, refresh or new sort or filter: mAdapter is null or
                            // isLoadMore is false, so a new adapter is built over mList with the
                            // current change_view. Only a load-more keeps the existing adapter.
                            if (mAdapter == null || !isLoadMore) {
                                if (isRefresh) {
                                    isRefresh = false;
                                    mListView.onRefreshComplete();
                                }
                                mAdapter = new GoodsListAdapter(mContext, mList, change_view, mListener);
                                mListView.setAdapter(mAdapter);

                            } else {
                                // Load-more path. The new page is already in mList, so refreshData
                                // is asked to redraw, and the footer's loading state is ended.
                                isLoadMore = false;
                                mAdapter.refreshData();
                                mListView.onLoadMoreComplete();
                            }
                        } else {
                            // No results: the empty layout shows its no-data state and the list is
                            // hidden. mList was already cleared by whichever reset path started
                            // this load.
                            isMore = false;
                            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                            mListView.setVisibility(View.GONE);  //旧适配器的列表已清空
                        }
                        // Cleared only at the end of the successful path. Every early return goes
                        // through onFailure, which clears it too.
                        isLoading = false;
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Runs for network errors and for non-JSON replies passed in from
                        // onSuccess with a null exception. Either way the error view replaces the
                        // list.
                        MyCustomDialog.hideProgressDialog();
                        AbToastUtil.showToast(mContext, getString(R.string.net_error));
                        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                        mListView.setVisibility(View.GONE);
                        // For a failed load-more, pageIndex is rolled back so the next pull asks
                        // for the same page again. For example, page 3 fails, pageIndex returns to
                        // 2, and the next onLoadMore raises it to 3 again.
                        if (isLoadMore) {
                            isLoadMore = false;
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

    private void loadCategoryData() {
        HttpUtils httpUtils = new HttpUtils();
        // This request only fills the filter drawer. It has a short cache expiry, unlike the goods
        // request, which is never cached.
        httpUtils.configCurrentHttpCacheExpiry(10);
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://203.0.113.10/api/app/category.ashx?action=category",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Also dismisses the shared progress dialog, so a fast category reply can
                        // hide it before the goods arrive.
                        MyCustomDialog.hideProgressDialog();
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)) {
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        // The category field holds a JSON array string that is parsed into
                        // CategoryModel objects, each carrying its own second-level list.
                        String mJSONObject = JSONObject.parseObject(responseInfo.result).getString("category");
                        mCateList = JSON.parseArray(mJSONObject, CategoryModel.class);
                        mCategoryAdapter = new GoodsListCategoryAdapter(mContext, mCateList);
                        // The first row starts highlighted, although the second-level list stays
                        // empty until a first-level row is tapped.
                        mCategoryAdapter.setSelectItem(0);
                        category_one_lv.setAdapter(mCategoryAdapter);
                    }

                    // A failed category load is silent. The drawer's category list just stays
                    // empty.
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.result_shopcart:
                // The login screen is started for a result with LOGIN_SUCCESS_CODE. Whether or not
                // login succeeds, onResume reloads user_id afterwards.
                if (user_id == 0) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                } else {
                    Intent intent = new Intent(mContext, CartActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;

            case R.id.back_view_f:
                mDrawerLayout.closeDrawer(rightLayout);
                break;
            // Clears the drawer labels and inputs and restores category_id from the intent.
            // _sprice and _eprice keep their values until sure copies the now-empty fields, so
            // nothing is reloaded until sure is pressed.
            case R.id.reset: // 重置
                price.setText("");
                category.setText("");
                sprice.setText("");
                eprice.setText("");
                cate_name = "";
                category_id = getIntent().getIntExtra("category_id", 0);
                break;

            case R.id.layout_brand:
                layout_wrap.setVisibility(View.GONE);
                brand_lv.setVisibility(View.VISIBLE);
                break;

            case R.id.layout_price:
                layout_wrap.setVisibility(View.GONE);
                layout_price_info.setVisibility(View.VISIBLE);
                break;

            case R.id.layout_categroy:
                layout_wrap.setVisibility(View.GONE);
                cate_layout.setVisibility(View.VISIBLE);
                break;

            case R.id.sure: // 确定
                mDrawerLayout.closeDrawer(rightLayout);
                // The typed text is copied as is. Empty boxes send empty strings rather than the
                // initial "0". newLoadData then restarts paging with these values and the current
                // category_id.
                _sprice = sprice.getText().toString();
                _eprice = eprice.getText().toString();
                newLoadData();
                break;

            case R.id.back_view_price: // 返回按钮
                layout_wrap.setVisibility(View.VISIBLE);
                layout_price_info.setVisibility(View.GONE);
                break;

            case R.id.action_price:
                // Only updates the drawer's summary label, for example "10~50". The values are not
                // applied to a request until sure is pressed.
                price.setText(sprice.getText() + "~" + eprice.getText().toString());
                layout_wrap.setVisibility(View.VISIBLE);
                layout_price_info.setVisibility(View.GONE);
                break;

            case R.id.back_view_cate:
                layout_wrap.setVisibility(View.VISIBLE);
                cate_layout.setVisibility(View.GONE);
                break;

            case R.id.action_cate:
                // cate_name is set only by a second-level pick, so this refuses to close the panel
                // with a toast until one is chosen. category_id has already changed at the moment
                // of the pick.
                if (!TextUtils.isEmpty(cate_name)) {
                    layout_wrap.setVisibility(View.VISIBLE);
                    category_one_lv.setVisibility(View.VISIBLE);
                    cate_layout.setVisibility(View.GONE);
                    category_two_lv.setVisibility(View.GONE);
                    category.setText(cate_name);
                } else {
                    AbToastUtil.showToast(mContext, "请选择分类");
                }
                break;

            case R.id.back_view:
                finish();
                break;

            // Tapping the same sort button twice switches between its pair of orderby values.
            // Tapping a different button starts at the lower value of its pair. Every tap reloads
            // from page 1.
            case R.id.tv_multiple:
                if (mOrderBy == 0) {
                    mOrderBy = 1;
                } else {
                    mOrderBy = 0;
                }
                newLoadData();
                break;
            case R.id.tv_price:
                if (mOrderBy == 2) {
                    mOrderBy = 3;
                } else {
                    mOrderBy = 2;
                }
                newLoadData();
                break;
            case R.id.tv_sales:
                if (mOrderBy == 4) {
                    mOrderBy = 5;
                } else {
                    mOrderBy = 4;
                }
                newLoadData();
                break;
            case R.id.layout_filter:
                mDrawerLayout.openDrawer(rightLayout);
                break;

            case R.id.iv_voice:
            case R.id.search_view:
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.iv_change_view:
                // Switching between list and grid needs a new adapter built with the new
                // change_view, so it reloads from page 1 instead of redrawing the current rows.
                if (change_view == 0) {
                    change_view = 1;
                    iv_change_view.setImageResource(R.mipmap.btn_search_result_change_view_grid);
                } else {
                    change_view = 0;
                    iv_change_view.setImageResource(R.mipmap.btn_search_result_change_view_list);
                }
                newLoadData();
                break;
        }
    }


    /**
     * 新的页面加载数据
     */
    public void newLoadData() {
        MyCustomDialog.showProgressDialog(this, "正在加载...");
        // A Handler made on the main thread with a zero delay queues the reset behind the current
        // click handling, so the progress dialog can show before the list is cleared and loadData
        // starts.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MyCustomDialog.hideProgressDialog();
                // mAdapter is set to null and isLoadMore is left false, so the success path builds
                // a fresh adapter. Clearing mList and detaching the old adapter means old rows are
                // not shown while the request runs.
                pageIndex = 1;
                mAdapter = null;
                mList.clear();
                mListView.setAdapter(null);
                loadData();
            }
        }.sendEmptyMessageDelayed(0, 0);
    }


    @Override
    public void onLoadMore() {
        // The delay comes from AppConfig.REFRESH_TIME and gives the footer animation time before
        // the request starts.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                pageIndex++;
                // pageIndex is advanced first and then checked against the page count from the
                // last reply. Past the last page, the footer is finished and no request is made.
                // This reads mPageUtil, which only exists after a successful goods reply.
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
            @Override
            public void handleMessage(Message msg) {
                // isRefresh makes the success or failure callback call onRefreshComplete. The rest
                // of the reset matches newLoadData, so the first page replaces everything loaded
                // before.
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

    private class ListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Here the row position from the ListView is one higher than the mList index. The
            // row-button callback below uses its position directly.
            goodsModel = mList.get(position - 1);
            Intent intent = new Intent(mContext, GoodsDetailActivity.class);
            intent.putExtra("goods_id", goodsModel.getId());
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * 商品列表
     */
    private GoodsListAdapter.OnItemButtonListener mListener = new GoodsListAdapter.OnItemButtonListener() {
        @Override
        public void onItemClick(int position, View v) {
            // The position comes from GoodsListAdapter and is used directly as the mList index.
            // Only the cart image button is handled. Other views do nothing.
            goodsModel = mList.get(position);
            switch (v.getId()) {
                case R.id.img_shopcart:
                    getAddCart(goodsModel.getId());
                    break;
            }
        }
    };

    private class ListBrandItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Picking a brand only returns to the main filter panel and sets a fixed label.
            // loadData always sends brand_id as an empty value.
            layout_wrap.setVisibility(View.VISIBLE);
            brand_lv.setVisibility(View.GONE);
            brand.setText("品牌");
        }
    }


    private class ListCateOneItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mCategoryAdapter.setSelectItem(position);
            mCategoryAdapter.notifyDataSetChanged();
            category_one_lv.setVisibility(View.GONE);
            category_two_lv.setVisibility(View.VISIBLE);
            action_cate.setVisibility(View.VISIBLE);
            // The second-level list is swapped to the tapped first-level category's children and
            // the confirm button is shown. Any earlier second-level pick stays in cate_name and
            // category_id until a new one is made.
            mListTwo = mCateList.get(position).getCategory_two();
            category_two_lv.setAdapter(null);  //先去掉上一个一级分类的二级分类（这个可能没有）
            // A first-level category without children leaves the second-level list with no
            // adapter. mCategorySecondAdapter keeps the previous instance, but no rows can be
            // tapped.
            if (mListTwo != null) {
                mCategorySecondAdapter = new GoodsListCategoryTwoAdapter(mContext, mListTwo);
                category_two_lv.setAdapter(mCategorySecondAdapter);
            }
        }
    }

    private class ListCateTwoItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // mListTwo and mCategorySecondAdapter were both set by the last first-level tap, so
            // the position indexes the same list the row came from.
            mCategorySecondAdapter.setSelectItem(position);
            mCategorySecondAdapter.notifyDataSetChanged();
            CategoryModel.CategoryTwoModel cate = mListTwo.get(position);
            cate_name = cate.getTitle();
            cate_id = cate.getId();
            // The filter's category is taken over at once. Any later newLoadData, including one
            // from a sort button, sends this id even if the drawer was never confirmed.
            category_id = cate_id;
        }
    }

    private void getAddCart(int article_id) {
        // Adding to the cart needs a logged-in user. Otherwise the login screen is opened and
        // nothing is sent.
        if (user_id == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
            overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("article_id", article_id + "");
            params.addQueryStringParameter("goods_id", "0");
            params.addQueryStringParameter("user_id", user_id + "");
            params.addQueryStringParameter("quantity", "1");

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configDefaultHttpCacheExpiry(0);
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/cart.ashx?action=cart_add",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // 回答不是 JSON（网关的网页、空正文）：同请求失败
                            if (!JSON.isValidObject(responseInfo.result)) {
                                onFailure(null, responseInfo.result);
                                return;
                            }
                            // The success field holds a nested JSON object string, which is parsed
                            // into StatusModel. For status 1 its text becomes the new badge label.
                            // Status 2 shows a failure toast, and any other status gives no
                            // feedback.
                            String json = JSONObject.parseObject(responseInfo.result).getString("success");
                            StatusModel statusModel = JSON.parseObject(json, StatusModel.class);
                            switch (statusModel.getStatus()) {
                                case 1: //成功
                                    badge_shopcart.setVisibility(View.VISIBLE);
                                    badge_shopcart.setText(statusModel.getText());
                                    AbToastUtil.showToast(mContext, "加入购物车成功");
                                    break;

                                case 2://失败
                                    AbToastUtil.showToast(mContext, "加入购物车失败");
                                    break;
                            }

                        }

                        // Also reached from onSuccess for non-JSON replies, with a null exception.
                        // The badge is left unchanged.
                        @Override
                        public void onFailure(HttpException e, String s) {
                            AbToastUtil.showToast(mContext, "加入购物车失败");
                        }
                    });
        }
    }

}
