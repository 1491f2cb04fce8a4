/*
 * Shows one order's details, fetched from the orders API with the order_id intent extra, and
 * offers invoice, call, tracking, payment, ship and cancel actions for that order. onCreate binds
 * the views and raises the loading dialog, then onResume runs loadData every time the screen comes
 * back, so the page reflects changes made on other screens. loadData fills the views and stores
 * the parsed order in the model field. onClick and the two POST helpers all read that field, so no
 * action runs until a load has succeeded. After a ship or cancel request returns status 1,
 * loadData runs again and recomputes which buttons are shown.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.evrevex.qushimarket.adapter.OrderSellerListAdapter;
import com.evrevex.qushimarket.model.OrderDetailModel;
import com.evrevex.qushimarket.model.PayModel;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;
import com.evrevex.qushimarket.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class UcOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private AbTitleBar mAbTitleBar;
    /**
     * Read from the intent on each load; 0 is the default when the extra is absent.
     */
    private int order_id = 0;
    private TextView order_num;
    private TextView order_time;
    private TextView address;
    private TextView package_receiver;
    private TextView pay_method;
    private TextView pay_status;
    private TextView pay_time;
    private TextView my_order_detail_real_price;
    private TextView order_price;
    private TextView my_order_detail_good_price;
    private TextView my_order_detail_trans_price;
    private TextView total_price_text;
    private Button btnPayNow;
    private Button btnShipNow;
    private MyListView package_list;
    private RelativeLayout get_invoice;
    private Button btnCanel;
    /**
     * Logged-in user id from shared preferences, read once in onCreate; 0 makes shipNow and
     * cancelOrder open the login screen instead of posting.
     */
    private int user_id = 0;
    /**
     * Last parsed order; null until a load succeeds, and set back to null if a later response
     * parses to nothing, which makes onClick ignore every click.
     */
    private OrderDetailModel model;
    private TextView order_detail_type_company;
    private TextView order_detail_postid;
    private LinearLayout post_layout;
    private TextView look_post;
    private TextView btn_contact;
    private TextView receiver_mobile;
    /**
     * Seller rows of the order; each response replaces the whole list instead of appending to it.
     */
    private List<OrderDetailModel.SellersEntity> mList = new ArrayList<>();
    private OrderSellerListAdapter mOrderSellerListAdapter;
    /**
     * Contact number copied from the last loaded order for the call button.
     */
    private String tel = "";
    private TextView point;
    private OrderSellerListAdapter.OnItemButtonListener mListener = new OrderSellerListAdapter.OnItemButtonListener() {
        @Override
        public void onItemClick(int pos, View v) {
            v.getId();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_order_detail);
        user_id = AbSharedUtil.getUserId(mContext);
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText("订单详情");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        // The search icon in the title bar opens the search screen with the same right-slide
        // animation used by the other screens.
        View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);
        ImageView IvSearch = (ImageView) rightViewSearch.findViewById(R.id.btnSearch);
        IvSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        // Views must be bound before onResume triggers loadData, because its callback writes into
        // them.
        findViewById();
        // Only shows the progress dialog; the request itself is sent from onResume, which follows
        // onCreate, and the request callbacks dismiss the dialog.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops the previous seller rows before refetching; loadData later replaces mList with the
        // list from the response.
        if (mList.size() > 0)
            mList.clear();
        loadData();
    }

    @Override
    protected void findViewById() {
        order_num = (TextView) findViewById(R.id.order_num);
        order_time = (TextView) findViewById(R.id.order_time);
        address = (TextView) findViewById(R.id.address);
        package_receiver = (TextView) findViewById(R.id.package_receiver);
        pay_method = (TextView) findViewById(R.id.pay_method);
        pay_status = (TextView) findViewById(R.id.pay_status);
        order_price = (TextView) findViewById(R.id.order_price);
        my_order_detail_real_price = (TextView) findViewById(R.id.my_order_detail_real_price);
        my_order_detail_good_price = (TextView) findViewById(R.id.my_order_detail_good_price);
        my_order_detail_trans_price = (TextView) findViewById(R.id.my_order_detail_trans_price);
        total_price_text = (TextView) findViewById(R.id.total_price_text);
        btnPayNow = (Button) findViewById(R.id.btnPayNow);
        // Pay, ship, invoice, cancel, tracking and call all go to the single onClick below, which
        // tells them apart by view id.
        btnPayNow.setOnClickListener(this);
        btnShipNow = (Button) findViewById(R.id.btnShipNow);
        btnShipNow.setOnClickListener(this);
        package_list = (MyListView) findViewById(R.id.package_list);
        get_invoice = (RelativeLayout) findViewById(R.id.get_invoice);
        get_invoice.setOnClickListener(this);
        btnCanel = (Button) findViewById(R.id.btnCanel);
        btnCanel.setOnClickListener(this);
        pay_time = (TextView) findViewById(R.id.pay_time);
        order_detail_type_company = (TextView) findViewById(R.id.order_detail_type_company);
        order_detail_postid = (TextView) findViewById(R.id.order_detail_postid);
        point = (TextView) findViewById(R.id.point);
        post_layout = (LinearLayout) findViewById(R.id.post_layout);
        look_post = (TextView) findViewById(R.id.look_post);
        look_post.setOnClickListener(this);
        receiver_mobile = (TextView) findViewById(R.id.tv_receiver_mobile);
        btn_contact = (TextView) findViewById(R.id.btn_contact);
        btn_contact.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        MyCustomDialog.showProgressDialog(this, "正在加载...");
    }

    @Override
    public void onClick(View view) {
        if (model == null) return; // 订单详情还没加载到
        Bundle bundle = new Bundle();
        PayModel payModel = new PayModel();
        payModel.setId(model.getId());
        payModel.setOrder_no(model.getOrder_no());
        payModel.setTitle("东东商城订单" + model.getOrder_no());
        payModel.setRemark(model.getMessage());
        payModel.setPrice(model.getOrder_amount());
        switch (view.getId()) {
            // The invoice screen gets the order id, the receiver name, and area and street joined
            // with no separator (the address line on this screen puts a space between them).
            case R.id.get_invoice:
                Intent intent = new Intent(this, InvoiceActivity.class);
                intent.putExtra("order_id", model.getId());
                intent.putExtra("name", model.getAccept_name());
                intent.putExtra("good_address", model.getArea() + model.getAddress());
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.btn_contact:
                Intent in2 = new Intent();
                // ACTION_CALL dials the stored number at once instead of opening the dialer, so
                // tel must come from a completed load.
                in2.setAction(Intent.ACTION_CALL);
                in2.setData(Uri.parse("tel:" + tel));
                startActivity(in2);
                break;
            case R.id.look_post:
                // The tracking page URL carries the order's carrier type and tracking number as
                // query parameters.
                Intent intent2 = new Intent(mContext, WebActivity.class);
                intent2.putExtra("title", "查看物流");
                intent2.putExtra("url", "http://m.kuaidi100.com/index_all.html?type=" + model.getType()
                        + "&postid=" + model.getPostid() + "#result");
                startActivity(intent2);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.btnPayNow:
                // Payment is chosen on another screen that gets only the order id; onResume
                // reloads the order when the user returns.
                Intent intent1 = new Intent(this, UcPaymentListActivity.class);
                intent1.putExtra("order_id", model.getId());
                startActivity(intent1);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.btnShipNow:
                shipNow();
                break;
            case R.id.btnCanel:
                cancelOrder();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        // Re-read on every call because loadData also runs after a ship or cancel succeeds; a
        // missing extra gives 0, which closes the screen.
        order_id = getIntent().getIntExtra("order_id", 0);
        if (order_id == 0) finish();
        RequestParams params = new RequestParams();
        // id and user_id are sent as GET query parameters; string concatenation turns the ints
        // into text.
        params.addQueryStringParameter("id", order_id + "");
        params.addQueryStringParameter("user_id", user_id + "");
        HttpUtils httpUtils = new HttpUtils();
        // Zero expiry for both the current and the default cache, so a reload after pay, ship or
        // cancel fetches fresh data and not a cached GET response.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://203.0.113.10/api/app/orders.ashx?action=orders_detail",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The dialog is hidden first, so it closes on every outcome, including the
                        // invalid-body path below.
                        MyCustomDialog.hideProgressDialog();
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)) {
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        String result = responseInfo.result;
                        JSONObject json = JSONObject.parseObject(result);
                        // The order is a nested object under "order_detail"; it is turned back
                        // into a string and then bound to OrderDetailModel.
                        String mJson = json.getString("order_detail");
                        // model is assigned before the null check, so a response without a usable
                        // order clears the previous one while the views keep their old text.
                        model = JSON.parseObject(mJson, OrderDetailModel.class);
                        if (model != null) {
                            order_num.setText(model.getOrder_no());
                            order_time.setText(model.getAdd_time());
                            address.setText("收货地址：" + model.getArea() + " " + model.getAddress());
                            package_receiver.setText("收货人：" + model.getAccept_name());
                            receiver_mobile.setText(model.getMobile());
                            pay_method.setText(model.getPayment_way());
                            pay_status.setText(model.getStatus());
                            pay_time.setText(model.getPay_time());
                            // Goods is real_amount, shipping is express_fee, and both the paid
                            // line and the footer total show order_amount; nothing is summed here,
                            // so the totals are exactly what the server sends.
                            my_order_detail_good_price.setText("¥ " + model.getReal_amount());
                            my_order_detail_trans_price.setText("¥ " + model.getExpress_fee());
                            my_order_detail_real_price.setText("¥ " + model.getOrder_amount());
                            total_price_text.setText("¥ " + model.getOrder_amount());
                            point.setText(model.getPoint_all() + "分");
                            tel = model.getTel();
                            // The tracking block appears only when a tracking number exists; no
                            // branch here hides it again.
                            if (!TextUtils.isEmpty(model.getPostid())) {
                                post_layout.setVisibility(View.VISIBLE);
                                order_detail_type_company.setText(model.getType_company());
                                order_detail_postid.setText(model.getPostid());
                            }

                            // Invoice entry needs is_invoice 0 and a status_id other than 4; for
                            // example is_invoice 0 with status_id 2 shows it, while is_invoice 1
                            // or status_id 4 hides it.
                            if (model.getIs_invoice() == 0 && model.getStatus_id() != 4) {
                                get_invoice.setVisibility(View.VISIBLE);
                            } else
                                get_invoice.setVisibility(View.GONE);
                            // Pay button needs payment_status 1 and a status_id other than 4.
                            if (model.getPayment_status() == 1 && model.getStatus_id() != 4)
                                btnPayNow.setVisibility(View.VISIBLE);
                            else
                                btnPayNow.setVisibility(View.GONE);
                            // Ship button needs express_status_id 2 and a status_id other than 3;
                            // for example status_id 2 with express_status_id 2 shows it.
                            if (model.getStatus_id() != 3 && model.getExpress_status_id() == 2)
                                btnShipNow.setVisibility(View.VISIBLE);
                            else
                                btnShipNow.setVisibility(View.GONE);
                            // Cancel needs a status_id below 3 and a payment_id other than 2; for
                            // example status_id 1 with payment_id 1 shows it, while status_id 3
                            // hides it whatever the payment_id.
                            if (model.getStatus_id() < 3 && model.getPayment_id() != 2)
                                btnCanel.setVisibility(View.VISIBLE);
                            else
                                btnCanel.setVisibility(View.GONE);
                            // The response's seller list becomes mList and a new adapter is
                            // attached on each load; a null list leaves the previous adapter in
                            // place.
                            mList = model.getSellers();
                            if (mList != null) {
                                mOrderSellerListAdapter = new OrderSellerListAdapter(UcOrderDetailActivity.this, mList, mListener);
                                package_list.setAdapter(mOrderSellerListAdapter);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Also reached from onSuccess when the body is not JSON; e is then null
                        // and s holds the raw body.
                        MyCustomDialog.hideProgressDialog();
                        AbToastUtil.showToast(mContext, getString(R.string.net_error));
                    }
                });
    }

    private void shipNow() {
        // With no logged-in user, the login screen opens for a result with a bottom slide
        // animation and nothing is posted.
        if (user_id == 0) {
            startActivityForResult(new Intent(mContext, LoginActivity.class), AppConfig.LOGIN_SUCCESS_CODE);
            overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
        } else {
            MyCustomDialog.showProgressDialog(this, "正在提交...");
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", user_id + "");
            // model is non-null here because onClick returns early when no order is loaded.
            params.addBodyParameter("order_id", model.getId() + "");
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/api/app/orders.ashx?action=order_ship", params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyCustomDialog.hideProgressDialog();
                    // 回答不是 JSON 或没有 success（网关的网页、空正文）：同请求失败
                    if (!JSON.isValidObject(responseInfo.result)
                            || JSONObject.parseObject(responseInfo.result).getJSONObject("success") == null) {
                        onFailure(null, responseInfo.result);
                        return;
                    }
                    // A body that passed the check carries a "success" object; it is parsed into a
                    // StatusModel, whose status selects the reaction below.
                    String result = responseInfo.result;
                    JSONObject json = JSONObject.parseObject(result);
                    String mJson = json.getString("success");
                    // This local model shadows the order field, so the loaded order stays
                    // unchanged until loadData replaces it.
                    StatusModel model = JSON.parseObject(mJson, StatusModel.class);
                    int status = model.getStatus();
                    // Status 1 shows the server text, hides the button at once and reloads so
                    // every visibility rule is recomputed; 2 and 3 only show the text; 0 and any
                    // other value do nothing.
                    switch (status) {
                        case 0:
                            break;
                        case 1:
                            AbToastUtil.showToast(mContext, model.getText());
                            btnShipNow.setVisibility(View.GONE);
                            loadData();
                            break;
                        case 2:
                            AbToastUtil.showToast(mContext, model.getText());
                            break;
                        case 3:
                            AbToastUtil.showToast(mContext, model.getText());
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    MyCustomDialog.hideProgressDialog();
                    AbToastUtil.showToast(mContext, getString(R.string.net_error));
                }
            });
        }
    }

    /**
     * Posts the same user_id and order_id fields as shipNow, but to the order_cancel action, with
     * the same login redirect and status handling.
     */
    private void cancelOrder() {
        if (user_id == 0) {
            startActivityForResult(new Intent(mContext, LoginActivity.class), AppConfig.LOGIN_SUCCESS_CODE);
            overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
        } else {
            MyCustomDialog.showProgressDialog(this, "正在提交...");
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", user_id + "");
            params.addBodyParameter("order_id", model.getId() + "");
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/api/app/orders.ashx?action=order_cancel", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyCustomDialog.hideProgressDialog();
                    // 回答不是 JSON 或没有 success（网关的网页、空正文）：同请求失败
                    if (!JSON.isValidObject(responseInfo.result)
                            || JSONObject.parseObject(responseInfo.result).getJSONObject("success") == null) {
                        onFailure(null, responseInfo.result);
                        return;
                    }
                    String result = responseInfo.result;
                    JSONObject json = JSONObject.parseObject(result);
                    String mJson = json.getString("success");
                    StatusModel model = JSON.parseObject(mJson, StatusModel.class);
                    int status = model.getStatus();
                    switch (status) {
                        case 0:
                            break;
                        case 1:
                            AbToastUtil.showToast(mContext, model.getText());
                            // Cancel and pay are hidden at once; loadData then reapplies the
                            // visibility rules from the refreshed order.
                            btnCanel.setVisibility(View.GONE);
                            btnPayNow.setVisibility(View.GONE);
                            loadData();
                            break;
                        case 2:
                            AbToastUtil.showToast(mContext, model.getText());
                            break;
                        case 3:
                            AbToastUtil.showToast(mContext, model.getText());
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Unlike the other requests, a failure here only closes the dialog and shows
                    // no toast.
                    MyCustomDialog.hideProgressDialog();
                }
            });
        }
    }
}
