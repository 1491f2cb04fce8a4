/*
 * Shows the user's shopping cart grouped by seller, a total of the checked items, and a horizontal
 * row of recommended goods. onResume rereads the user id and calls loadData. loadData fetches the
 * cart, builds a new CartAdapter, expands every group and sums the checked lines into the total
 * text. Check changes from the select-all box, or from a seller group through the myischeck
 * callback handed to the adapter, are sent to the server first. On success, reloadData fetches the
 * list again and refreshes the existing adapter. Checkout reads the total back from its text view
 * and passes the checked article ids to the order screen.
 */
package com.evrevex.qushimarket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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
import com.evrevex.qushimarket.adapter.CartAdapter;
import com.evrevex.qushimarket.adapter.GoodsLikeAdapter;
import com.evrevex.qushimarket.model.CartInfoModel;
import com.evrevex.qushimarket.model.CartModel;
import com.evrevex.qushimarket.model.GoodsModel;
import com.evrevex.qushimarket.model.SellerModel;
import com.evrevex.qushimarket.ui.GoodsDetailActivity;
import com.evrevex.qushimarket.ui.GoodsListActivity;
import com.evrevex.qushimarket.ui.LoginActivity;
import com.evrevex.qushimarket.ui.SubmitOrderActivity;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.MyCustomDialog;
import com.evrevex.qushimarket.view.MyExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class CartFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, captured in getFindViewById. It is the context for every dialog, toast and
     * intent here.
     */
    private Activity mActivity;

    /**
     * 0 means not signed in. It is refreshed in getFindViewById and onResume, and every server
     * call sends it.
     */
    private int user_id = 0;

    private RelativeLayout shop_cart_layout;

    /**
     * Shown in place of the cart layout and footer when the cart list is empty.
     */
    private LinearLayout shop_cart_no_data;

    private TextView shopping;

    private TextView line_cart_reclist;

    private RecyclerView recyclerView;

    /**
     * Seller groups from the last cart reply. Each load replaces it, and checkout and the group
     * callback index into it, so its positions match what the adapter shows.
     */
    private List<SellerModel> mList = new ArrayList<SellerModel>();

    private CartAdapter mCartListAdapter;

    /**
     * Recommended goods; the row's click handler looks items up here by position.
     */
    private List<GoodsModel> mlistRec = new ArrayList<GoodsModel>();

    //总价
    private TextView cart_total_tx;

    //结算
    private Button pay_now_button;

    private MyExpandableListView cart_list;

    /**
     * Last parsed cart reply, which holds both the seller list and the recommendations.
     */
    private CartModel cartModel;

    //底部
    private RelativeLayout cart_foot;

    //全选控件
    private CheckBox cb_check_all;

    /**
     * Running sum used only while a total is computed. It is reset to 0.0 after each sum so the
     * next reply starts from zero.
     */
    private Double price = 0.0;

    private boolean isBuy = false;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_cart;
    }

    @Override
    protected void getFindViewById(View view) {

        mActivity = getActivity();

        //初始化用户 ID
        user_id = AbSharedUtil.getUserId(mActivity);

        //购物车布局
        shop_cart_layout = (RelativeLayout)view.findViewById(R.id.shop_cart_layout);

        //无数据时显示的布局
        shop_cart_no_data = (LinearLayout)view.findViewById(R.id.shop_cart_no_data);
        shopping = (TextView)view.findViewById(R.id.shopping);
        shopping.setOnClickListener(this);
        line_cart_reclist = (TextView)view.findViewById(R.id.line_cart_reclist);

        //总价
        cart_total_tx = (TextView)view.findViewById(R.id.cart_total_tx);
        // Starts at "0" so checkout can parse this text even before any cart has loaded.
        cart_total_tx.setText("0");

        //结算
        pay_now_button = (Button)view.findViewById(R.id.pay_now_button);
        pay_now_button.setOnClickListener(this);

        //商品列表
        cart_list = (MyExpandableListView)view.findViewById(R.id.cart_list);
        cart_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes group clicks, so tapping cannot collapse a group;
                // loadData expands them all.
                return true;
            }
        });

        cart_foot = (RelativeLayout)view.findViewById(R.id.cart_foot);

        //设置底部推荐布局
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        // Recommendations scroll sideways.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        //全选按钮
        cb_check_all = (CheckBox)view.findViewById(R.id.cb_check_all);
        // The listener fires both on user taps and on setChecked calls that actually change the
        // state.
        cb_check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Not signed in: login opens for a result instead of a check change being sent.
                if (user_id == 0)
                {
                    //判断用户是否登录
                    Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(loginIntent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                }
                else {
                    //网络请求
                    int temp_check_int = (isChecked) ? 1 : 0;
                    MyCustomDialog.showProgressDialog(mActivity, "正在加载...");
                    RequestParams params = new RequestParams();
                    params.addQueryStringParameter("user_id", "" + user_id);
                    params.addQueryStringParameter("check", "" + temp_check_int);
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.configDefaultHttpCacheExpiry(0L);
                    httpUtils.send(
                            HttpRequest.HttpMethod.GET,
                            "http://203.0.113.1/api/app/cart.ashx?action=cart_update_check_users",
                            params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    MyCustomDialog.hideProgressDialog();
                                    // Check state is kept on the server, so the list and total are
                                    // fetched again rather than updated locally.
                                    reloadData();
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    // Only the dialog is closed; no message is shown.
                                    MyCustomDialog.hideProgressDialog();
                                }
                            }
                    );
                }
            }
        });

    }

    @Override
    protected void initData() {
        // This dialog is closed by loadData's callback, which onResume starts.
        MyCustomDialog.showProgressDialog(mActivity, "正在加载...");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Writes back the box's own state. setChecked with an unchanged value does not fire the
        // listener, so no request is sent here.
        if (cb_check_all.isChecked())
        {
            cb_check_all.setChecked(true);
        }
        else {
            cb_check_all.setChecked(false);
        }
        // Reread so that a sign-in made on another screen takes effect when the fragment comes
        // back.
        user_id = AbSharedUtil.getUserId(mActivity);
        // The cart is fetched again on every resume.
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 加载购物车列表
     */
    public void loadData()
    {
        RequestParams params = new RequestParams();
        // A user id of 0 is still sent when nobody is signed in.
        params.addQueryStringParameter("user_id", ""+user_id);
        HttpUtils httpUtils = new HttpUtils();
        // Default cache expiry is zero so each load asks the server for a fresh cart.
        httpUtils.configDefaultHttpCacheExpiry(0L);
        httpUtils.send(
                HttpRequest.HttpMethod.GET,
                "http://203.0.113.1/api/app/cart.ashx?action=cart_list",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The dialog closes first, on the valid-reply path as well as the invalid
                        // one.
                        MyCustomDialog.hideProgressDialog();
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)) {
                            // onFailure closes the dialog again and shows the network-error toast.
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        JSONObject cartJson = JSONObject.parseObject(responseInfo.result);
                        // The cart is nested under the "cart" key and is mapped to CartModel.
                        String mJson = cartJson.getString("cart");
                        cartModel = JSON.parseObject(mJson, CartModel.class);
                        mList = cartModel.getCart_list();
                        // An empty cart shows the placeholder and hides the list and footer; the
                        // recommendations below are still filled.
                        if (mList.size() == 0)
                        {
                            shop_cart_no_data.setVisibility(View.VISIBLE);
                            shop_cart_layout.setVisibility(View.GONE);
                            cart_foot.setVisibility(View.GONE);
                        }
                        else
                        {
                            shop_cart_no_data.setVisibility(View.GONE);
                            shop_cart_layout.setVisibility(View.VISIBLE);
                            cart_foot.setVisibility(View.VISIBLE);
                            line_cart_reclist.setVisibility(View.VISIBLE);
                        }
                        if (mList.size() > 0)
                        {
                            // A new adapter is built on every non-empty load; reloadData reuses it
                            // afterwards instead of building another.
                            mCartListAdapter = new CartAdapter(mActivity, mList);
                            cart_list.setAdapter(mCartListAdapter);
                            // Hands the adapter the seller-group check callback defined below.
                            mCartListAdapter.setischek(myischeck);
                            // Every group of a freshly set adapter starts collapsed, so this count
                            // equals the number of seller groups.
                            int groupCount = cart_list.getCount();
                            for (int i = 0;i < groupCount;i++){
                                cart_list.expandGroup(i);
                            }
                            for (int j = 0;j < mList.size();j++) {
                                SellerModel item = mList.get(j);
                                for (int i = 0; i < item.getCart_items().size(); i++) {
                                    CartInfoModel item_sub = item.getCart_items().get(i);
                                    // Adds quantity times sell price for each line the server
                                    // marks with is_check 1. For example, 2 at 12.5 plus 1 at 3.0
                                    // gives 28.0.
                                    if (item_sub.getIs_check() == 1) {
                                        price = price + item_sub.getQuantity() * item_sub.getSell_price();
                                    }
                                }
                            }
                            // Rounds to two decimals: 28.456 times 100 rounds to 2846, and
                            // dividing by 100.0 gives 28.46.
                            cart_total_tx.setText(""+String.valueOf(Math.round(price * 100) / 100.0));
                            // Reset so the next sum does not add onto this one.
                            price = 0.0;
                        }
                        mlistRec = cartModel.getGoods_rec();
                        // With no recommendation list in the reply, the row keeps whatever adapter
                        // it had.
                        if (mlistRec != null)
                        {
                            GoodsLikeAdapter mAdapter = new GoodsLikeAdapter(mActivity ,mlistRec);
                            recyclerView.setAdapter(mAdapter);
                            //recyclerView 监听事件
                            mAdapter.setOnItemClickListener(new GoodsLikeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Reads the field at click time, so the list from the latest
                                    // load is used.
                                    GoodsModel item = mlistRec.get(position);
                                    Intent intent = new Intent(mActivity, GoodsDetailActivity.class);
                                    // The detail screen gets the goods id under the key goods_id.
                                    intent.putExtra("goods_id", item.getId());
                                    startActivity(intent);
                                    mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        MyCustomDialog.hideProgressDialog();
                        AbToastUtil.showToast(mActivity, mActivity.getString(R.string.net_error));
                    }
                }
        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            //立即购物
            case R.id.shopping:
                Intent intent = new Intent(mActivity, GoodsListActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            //结算
            case R.id.pay_now_button:
                // Checkout needs a signed-in user; otherwise login opens for a result.
                if (user_id == 0)
                {
                    //判断用户是否登录
                    Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(loginIntent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                }
                else {
                    //判断购买金额是否核实
                    double cart_total = Double.parseDouble(cart_total_tx.getText().toString());
                    // A total of zero means nothing is checked, so a prompt is shown instead.
                    if (cart_total > 0) {
                        String article_ids = "";
                        for (int j = 0; j < mList.size(); j++) {
                            SellerModel item = mList.get(j);
                            for (int i = 0; i < item.getCart_items().size(); i++) {
                                CartInfoModel item_sub = item.getCart_items().get(i);
                                // Each checked line's id is added with a trailing comma, e.g. ids
                                // 5 and 9 give "5,9,".
                                if (item_sub.isChecked()) {
                                    article_ids += item_sub.getArticle_id() + ",";
                                }
                            }
                        }
                        Intent _intentBuy = new Intent(mActivity, SubmitOrderActivity.class);
                        _intentBuy.putExtra("article_ids", article_ids);
                        // The order screen gets the displayed total as a double.
                        _intentBuy.putExtra("cart_total", cart_total);
                        startActivity(_intentBuy);
                        mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                    else
                    {
                        AbToastUtil.showToast(mActivity, "请选择购买商品！");
                    }
                }
                break;
        }
    }

    /**
     * 选择回调事件
     */
    private CartAdapter.ischeck myischeck = new CartAdapter.ischeck() {

        // Called by the adapter when a seller group's box changes, with the group position, the
        // new state and the seller id.
        @Override
        public void ischekgroup(int groupposition, boolean ischeck, int _seller_id) {
            // The local group flag changes at once, before the server replies; reloadData later
            // replaces the list with the server's.
            mList.get(groupposition).setIscheck(ischeck);
            int temp_check_int = (ischeck) ? 1 : 0;
            MyCustomDialog.showProgressDialog(mActivity, "正在加载...");
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("user_id", "" + user_id);
            params.addQueryStringParameter("seller_id", "" + _seller_id);
            // Sends user, seller and check (1 when ticked, 0 when cleared).
            params.addQueryStringParameter("check", "" + temp_check_int);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configDefaultHttpCacheExpiry(0L);
            // Both cache settings are zeroed so this update is not answered from cache.
            httpUtils.configCurrentHttpCacheExpiry(0L);
            httpUtils.send(
                    HttpRequest.HttpMethod.GET,
                    "http://203.0.113.1/api/app/cart.ashx?action=cart_update_seller",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyCustomDialog.hideProgressDialog();
                            // Fetches again so line checks and the total match the server after
                            // the group change.
                            reloadData();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            MyCustomDialog.hideProgressDialog();
                        }
                    }
            );
        }
    };

    /**
     * 刷新数据
     */
    public void reloadData() {

        //购物车列表还没加载到过（加载失败）：整个加载
        if (mCartListAdapter == null) {
            // Without an adapter there is nothing to refresh, so the full load runs and builds
            // one.
            loadData();
            return;
        }

        //重置
        MyCustomDialog.showProgressDialog(mActivity, "正在加载...");
        // The total shows 0.0 while the request runs.
        price = 0.0;
        cart_total_tx.setText("0.0");

        //请求参数
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", "" + user_id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configDefaultHttpCacheExpiry(0L);
        httpUtils.configCurrentHttpCacheExpiry(0L);
        httpUtils.send(
                HttpRequest.HttpMethod.GET,
                "http://203.0.113.1/api/app/cart.ashx?action=cart_list",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyCustomDialog.hideProgressDialog();
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)) {
                            // An invalid reply goes to onFailure, which here only closes the
                            // dialog and leaves the 0.0 total on screen.
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        JSONObject cartJson = JSONObject.parseObject(responseInfo.result);
                        String mJson = cartJson.getString("cart");
                        cartModel = JSON.parseObject(mJson, CartModel.class);
                        mList = cartModel.getCart_list();
                        // The existing adapter takes the new list instead of being rebuilt.
                        mCartListAdapter.refreshData(mList);
                        for (int j = 0;j < mList.size();j++) {
                            SellerModel item = mList.get(j);
                            for (int i = 0; i < item.getCart_items().size(); i++) {
                                CartInfoModel item_sub = item.getCart_items().get(i);
                                // Same sum as in loadData: each line with is_check 1 adds quantity
                                // times sell price.
                                if (item_sub.getIs_check() == 1) {
                                    price = price + item_sub.getQuantity() * item_sub.getSell_price();
                                }
                            }
                        }
                        // Rounded to two decimals the same way as in loadData, then the sum is
                        // reset.
                        cart_total_tx.setText(""+String.valueOf(Math.round(price * 100) / 100.0));
                        price = 0.0;
                        // Redraws the list once the new data and total are in place.
                        mCartListAdapter.notifyDataSetChanged();;
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        MyCustomDialog.hideProgressDialog();
                    }
                }
        );
    }

}
