/*
 * Drives a single-item checkout screen. It reads the item's details from the launching Intent,
 * then fetches the user's checkout data from the server: the default address, account balance,
 * coupon threshold and count, and delivery options. The user then sets quantity, address, payment
 * method, delivery option, coupon and invoice before the order is posted. Sub-screens are opened
 * with startActivityForResult, and onActivityResult copies their choices into fields such as
 * address_id, pay_id, express_id and coupon_id. The running total is kept in pay_amount and
 * adjusted by every step that changes quantity, delivery fee or coupon, then mirrored into the
 * total and total_price views. submitOrder checks login and the three required ids, posts the
 * form, and opens a follow-up screen picked by pay_id.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppConfig;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.AddressModel;
import com.evrevex.qushimarket.model.ExpressModel;
import com.evrevex.qushimarket.model.PayModel;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.model.SubmitOrderInfoModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.HideSoftInput;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;
import com.evrevex.qushimarket.view.ToggleButton;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Listens both for clicks on its own views and for the invoice ToggleButton, so every view
 * registered with setOnClickListener(this) needs a matching case in onClick.
 */
public class BuyNowActivity extends BaseActivity implements View.OnClickListener, ToggleButton.OnToggleChanged {
    private AbTitleBar mAbTitleBar;
    /**
     * Status code from the last order_buy response; it is only written inside the submit callback.
     */
    private int mStatus=0;
    /**
     * A value of 0 means no logged-in user, and submitOrder then opens LoginActivity instead of
     * posting. It is re-read in onResume, so a login done elsewhere takes effect on the next
     * submit.
     */
    private int user_id =0;
    private Button pay_now_button;//立即支付按钮
    private TextView total_price;//总计金额
    private TextView my_order_detail_good_price;//购买商品的价格
    private TextView my_order_detail_trans_price;//配送方式的费用
    private TextView total;//总计文本
    private LinearLayout address_hint;//收货地址提示
    private LinearLayout show_address;//显示收货地址
    private TextView receiver_name;//收货人姓名
    private TextView receiver_tel;//收货人电话
    private TextView receiver_adr;//收货人具体地址
    private TextView points;//积分
    private TextView select_pay_type;//支付方式
    private LinearLayout blance_bill_layout;//开发票选择信息
    private ToggleButton tb_need_invoice;//是否需要发票
    private RadioGroup blance_bill_group;//发票单选框组
    private RadioButton blance_bill_personal;//发票个人单选按钮
    private RadioButton blance_bill_company;//发票公司单选按钮
    /**
     * Holds the visible label of the checked invoice radio button, not an id. It stays empty until
     * one is checked and is sent joined with the integral text.
     */
    private String blance_bill = "";
    private EditText balance_integral;//积分余额
    private TextView shop_card_balance;//账户余额
    /**
     * Stays 0 until PaymentListActivity returns a method, and submitOrder refuses to post while it
     * is 0. After a successful order, the values 1 to 5 pick the next screen.
     */
    private int pay_id =0;
    private String pay_type  = "";
    private AddressModel addressModel;
    /**
     * Replaced by the server's list in loadData and handed unchanged to SelectExpressActivity. If
     * the load fails, it stays empty.
     */
    private ArrayList<ExpressModel> expressModelList = new ArrayList<>();
    /**
     * Set only by onToggle: 1 when the invoice switch is on, 0 otherwise.
     */
    private int is_invoice =0;
    /**
     * Like address_id and coupon_id, 0 means nothing has been chosen yet. A chosen address and
     * delivery option are both required before submitting.
     */
    private int express_id =0;
    private int address_id =0;
    private int coupon_id =0;
    private TextView tvSelectedLogistics;//选择物流模块
    private TextView str_coupon;//选择优惠券
    /**
     * The fee currently counted in pay_amount. The delivery result handler subtracts it before
     * adding the new fee, so the total never counts two fees.
     */
    private double express_fee =0;//快递费用
    /**
     * The coupon value currently deducted from pay_amount. It is added back before a new coupon is
     * subtracted.
     */
    private double coupon_amount =0;//优惠券金额
    /**
     * Kept at 1 or more by the minus button, with no upper limit on the plus button.
     */
    private int quantity = 1;
    private ExpressModel expressModel;
    private int point = 0;
    private ImageView pkg_title_img;
    private ImageView item_img;
    private TextView pkg_title_text;
    private TextView real_price;
    private TextView title;
    private TextView buyNum;
    private TextView spec_text;
    private Button btn_min;
    private Button btn_sum;
    private EditText editNum;

    private int goods_id;
    private String seller_name;
    private double sell_price;
    private String goods_spec_text;//商品参数
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String goods_title;
    private String img_url;
    private int seller_id;

    /**
     * The Intent's "id" extra, which is sent to the server as article_id.
     */
    private int id ;
    /**
     * The running total, in effect sell_price * quantity - coupon_amount + express_fee. For
     * example, 20 * 2 - 5 + 8 = 43. It starts at sell_price in initData.
     */
    private double pay_amount = 0.0;
    private SubmitOrderInfoModel model;
    private double pay_amount_old = 0.0;
    /**
     * The minimum order value from the server. The coupon entry is clickable only while the
     * subtotal is strictly above it.
     */
    private double xianzhi_coupon_amount = 0.0;
    private int coupon_num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_buynow);
        user_id = AbSharedUtil.getUserId(mContext);

        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(R.string.add_to_buy);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        // Adds a search button to the title bar that opens SearchActivity with a slide animation.
        View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);

        ImageView IvSearch = (ImageView) rightViewSearch.findViewById(R.id.btnSearch);
        IvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            }
        });

        findViewById();
        initData();
        loadData();
    }

    @Override
    protected void findViewById() {
        pay_now_button = (Button) findViewById(R.id.pay_now_button);
        pay_now_button.setOnClickListener(this);

        total_price = (TextView) findViewById(R.id.tv_total_price);
        my_order_detail_good_price = (TextView) findViewById(R.id.my_order_detail_good_price);
        my_order_detail_trans_price = (TextView) findViewById(R.id.my_order_detail_trans_price);
        total = (TextView) findViewById(R.id.total);
        //隐藏显示收货地址
        address_hint = (LinearLayout) findViewById(R.id.ll_address_hint);
        address_hint.setOnClickListener(this);
        show_address = (LinearLayout) findViewById(R.id.ll_show_address);
        show_address.setOnClickListener(this);
        receiver_name = (TextView) findViewById(R.id.tv_receiver_name);
        receiver_tel = (TextView) findViewById(R.id.tv_receiver_tel);
        receiver_adr = (TextView) findViewById(R.id.tv_receiver_adr);
        //积分
        points = (TextView) findViewById(R.id.tv_points);
        //添加支付方式点击事件
        select_pay_type = (TextView) findViewById(R.id.select_pay_type);
        select_pay_type.setOnClickListener(this);

        //开发票模块
        blance_bill_layout = (LinearLayout) findViewById(R.id.blance_bill_layout);
        tb_need_invoice = (ToggleButton) findViewById(R.id.tb_need_invoice);
        tb_need_invoice.setOnToggleChanged(this);
        //发票单选组
        blance_bill_group = (RadioGroup) findViewById(R.id.blance_bill_group);
        blance_bill_personal = (RadioButton) findViewById(R.id.blance_bill_personal);
        blance_bill_company = (RadioButton) findViewById(R.id.blance_bill_company);
        blance_bill_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Whichever button is checked, its displayed text becomes blance_bill. That text
                // is what reaches the server inside balance_integral.
                if (R.id.blance_bill_personal == checkedId) {
                    blance_bill = blance_bill_personal.getText().toString();
                }
                if (R.id.blance_bill_company == checkedId) {
                    blance_bill = blance_bill_company.getText().toString();
                }
            }
        });
        //余额
        balance_integral = (EditText) findViewById(R.id.balance_integral);
        shop_card_balance = (TextView) findViewById(R.id.shop_card_balance);
        //添加选择配送方式点击事件
        tvSelectedLogistics = (TextView) findViewById(R.id.tvSelectedLogistics);
        tvSelectedLogistics.setOnClickListener(this);
        //添加选择优惠券(平台券)点击事件
        str_coupon = (TextView) findViewById(R.id.str_coupon);
        str_coupon.setOnClickListener(this);

        //购买商品
        pkg_title_img = (ImageView) findViewById(R.id.pkg_title_img);
        item_img = (ImageView) findViewById(R.id.item_img);
        pkg_title_text = (TextView) findViewById(R.id.pkg_title_text);
        real_price = (TextView) findViewById(R.id.real_price);
        title = (TextView) findViewById(R.id.title);
        buyNum = (TextView) findViewById(R.id.buyNum);
        spec_text = (TextView) findViewById(R.id.spec_text);
        btn_min = (Button) findViewById(R.id.btn_min);
        btn_min.setOnClickListener(this);
        btn_sum = (Button) findViewById(R.id.btn_sum);
        btn_sum.setOnClickListener(this);
        // No listener is set on editNum. Only the plus and minus buttons write it, and submitOrder
        // reads its text as goods_num.
        editNum = (EditText) findViewById(R.id.editNum);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here picks up a login completed in LoginActivity, because onActivityResult
        // has no case for the login request.
        user_id = AbSharedUtil.getUserId(mContext);
    }
    @Override
    protected void initData() {
        MyCustomDialog.showProgressDialog(this,
                "正在加载...");
        Intent intent =getIntent();
        id  = intent.getIntExtra("id",0);
        goods_id  = intent.getIntExtra("goods_id",0);
        seller_id  = intent.getIntExtra("seller_id",0);
        seller_name  = intent.getStringExtra("seller_name");
        goods_title  = intent.getStringExtra("title");
        img_url  = intent.getStringExtra("img_url");
        sell_price  = intent.getDoubleExtra("sell_price",0.0);
        goods_spec_text  = intent.getStringExtra("spec_text");
        point =intent.getIntExtra("point",0);

        // A seller_id of 0 shows a fixed label and keeps the layout's default logo. Any other
        // seller shows its name and the shop icon.
        if(seller_id==0){
            pkg_title_text.setText("东东自营");
        }else {
            pkg_title_text.setText(seller_name);
            pkg_title_img.setImageResource(R.mipmap.shop_icon);
        }

        // A null or empty img_url shows the placeholder. Otherwise the relative path is appended
        // to the server host and loaded with the app's shared display options.
        if(TextUtils.isEmpty(img_url)){
            item_img.setImageResource(R.mipmap.default_image_small);
        }else{
            imageLoader.displayImage("http://203.0.113.1"+img_url,
                    item_img, AppContext.options);
        }

        title.setText(goods_title);
        // Everything here assumes quantity 1, no fee and no coupon, so all price views and
        // pay_amount start at sell_price. For example, a sell_price of 25.5 shows ￥25.5.
        real_price.setText("¥ "+sell_price);
        buyNum.setText("x "+quantity);
        spec_text.setText(goods_spec_text);
        my_order_detail_good_price.setText("￥"+sell_price);
        points.setText(point+"点");
        total.setText("￥"+sell_price);
        total_price.setText(""+sell_price);
        pay_amount = sell_price;

    }

    /**
     * GETs the checkout data for user_id, with caching set to 0 so every visit shows the current
     * balance, coupons and address. The body is a JSON object whose "submit_page" key holds a
     * SubmitOrderInfoModel.
     */
    private void loadData(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", ""+user_id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0L); //设置当前请求的缓存时间
        httpUtils.configDefaultHttpCacheExpiry(0L); //设置默认缓存时间
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.1/api/app/orders.ashx?action=submit_page", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyCustomDialog.hideProgressDialog();
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    // Routed to onFailure so both paths end the same way. That handler only hides
                    // the dialog, which is already hidden at this point.
                    onFailure(null, responseInfo.result);
                    return;
                }
                String mJson = JSONObject.parseObject(responseInfo.result).getString(
                        "submit_page");
                model = JSON.parseObject(mJson, SubmitOrderInfoModel.class);
                // If the "submit_page" key is missing, model is null and nothing on screen
                // changes. The price views keep their initial values and expressModelList stays
                // empty.
                if (model != null) {
                    shop_card_balance.setText(String.format(getString(R.string.shop_card_balance),model.getUser_amount()));
                    xianzhi_coupon_amount =model.getCoupon_amount();
                    coupon_num =model.getCoupon_num();
                    // This is a strict comparison against the price of one item. With a threshold
                    // of 50, a sell_price of 50 disables the coupon entry and 50.01 enables it.
                    if(sell_price>xianzhi_coupon_amount){
                        str_coupon.setText(String.format(getString(R.string.str_coupon_available),coupon_num));
                    }else{
                        str_coupon.setText("订单少于"+xianzhi_coupon_amount+"元无法使用购物券");
                        str_coupon.setClickable(false);
                    }
                    // A server-side default address fills address_id right away, so the user can
                    // submit without choosing one. Without it, the hint row is shown instead and
                    // invites a choice.
                    addressModel = model.getAddress_book();
                    if(addressModel!=null){
                        address_id = addressModel.getId();
                        address_hint.setVisibility(View.GONE);
                        show_address.setVisibility(View.VISIBLE);
                        receiver_name.setText(addressModel.getName());
                        receiver_tel.setText(addressModel.getMobile());
                        receiver_adr.setText(addressModel.getArea()+" "+addressModel.getAddress());
                    }else{
                        address_hint.setVisibility(View.VISIBLE);
                        show_address.setVisibility(View.GONE);
                    }

                    // Kept for the delivery picker. No option is preselected, so express_id stays
                    // 0 until the user picks one.
                    expressModelList=model.getExpress_list();

                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                MyCustomDialog.hideProgressDialog();
            }
        });
    }
    @Override
    public void onClick(View v) {
        // "#.##" rounds to at most two decimals, and the text is parsed back to a double before
        // display. For example, 10.456 shows as 10.46, and 12.0 shows as 12.0.
        DecimalFormat df = new DecimalFormat("#.##");
        switch (v.getId()) {
            // The address row and the hint row open the same list with the same request code, so
            // both are handled by one result case.
            case R.id.ll_show_address:
                Intent intentAddress = new Intent(this,UcAddressListActivity.class);
                startActivityForResult(intentAddress, AppConfig.PROVINCE_CODE);
                overridePendingTransition(R.anim.push_buttom_in,R.anim.push_buttom_out);
                break;
            case R.id.select_pay_type:
                Intent mIntent =new Intent(this, PaymentListActivity.class);
                startActivityForResult(mIntent, AppConfig.PAY_CODE);
                overridePendingTransition(R.anim.push_buttom_in,R.anim.push_buttom_out);
                break;
            case R.id.btn_min:
                // Quantity cannot go below 1. At 1, pressing minus only repeats the display and
                // total updates.
                if(quantity>1){
                    quantity--;
                }else{
                    quantity =1;
                }
                buyNum.setText("x "+quantity);
                editNum.setText(""+quantity);
                // Disables the coupon entry once the subtotal drops strictly below the threshold.
                // A subtotal exactly equal to it leaves the entry as it was.
                if(sell_price*quantity<xianzhi_coupon_amount){
                    str_coupon.setText("订单少于"+xianzhi_coupon_amount+"元无法使用购物券");
                    str_coupon.setClickable(false);
                }
                // Recomputed from all three parts rather than adjusted. For example, sell_price
                // 20, quantity 2, coupon 5 and fee 8 give 43.
                pay_amount = sell_price*quantity-coupon_amount+express_fee;
                total.setText("￥"+Double.parseDouble(df.format(pay_amount)));
                total_price.setText(""+Double.parseDouble(df.format(pay_amount)));
                break;
            case R.id.btn_sum:
                quantity++;
                buyNum.setText("x "+quantity);
                editNum.setText(""+quantity);
                // Re-enables the coupon entry once the subtotal is above the threshold. It shows
                // the chosen coupon's amount if coupon_id is set, otherwise the number of coupons
                // available.
                if(sell_price*quantity>xianzhi_coupon_amount){
                    if(coupon_id>0){
                        str_coupon.setText("使用："+coupon_amount+"元购物卡券");
                    }else{
                        str_coupon.setText(String.format(getString(R.string.str_coupon_available),coupon_num));
                    }
                    str_coupon.setClickable(true);
                }

                pay_amount = sell_price*quantity-coupon_amount+express_fee;
                total.setText("￥"+Double.parseDouble(df.format(pay_amount)));
                total_price.setText(""+Double.parseDouble(df.format(pay_amount)));
                break;
            case R.id.pay_now_button://提交订单
                submitOrder();
                break;
            case R.id.str_coupon://选择优惠券
                Intent couponIntent =new Intent(BuyNowActivity.this, SelectCouponActivity.class);
                startActivityForResult(couponIntent,AppConfig.COUPON_CODE);
                overridePendingTransition(R.anim.push_buttom_in,R.anim.push_buttom_out);
                break;
            // Passes the server's delivery list as a Parcelable ArrayList under "express". The
            // literal request code 203 is what the result handler matches.
            case R.id.tvSelectedLogistics://选择配送方式
                Intent intentExpress = new Intent(BuyNowActivity.this,
                        SelectExpressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("express", expressModelList);
                intentExpress.putExtras(bundle);
                startActivityForResult(intentExpress, 203);
                break;
            case R.id.ll_address_hint:
                Intent intent = new Intent(BuyNowActivity.this,UcAddressListActivity.class);
                startActivityForResult(intent, AppConfig.PROVINCE_CODE);
                overridePendingTransition(R.anim.push_buttom_in,R.anim.push_buttom_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DecimalFormat df = new DecimalFormat("#.##");
        switch (requestCode) {
            case AppConfig.PROVINCE_CODE:
                if (resultCode == RESULT_OK) {
                    address_hint.setVisibility(View.GONE);
                    show_address.setVisibility(View.VISIBLE);
                    // The chosen AddressModel arrives as the "address" Parcelable extra, and its
                    // id replaces any server default in address_id.
                    addressModel = data.getParcelableExtra("address");
                    address_id = addressModel.getId();
                    receiver_name.setText(addressModel.getName());
                    receiver_tel.setText(addressModel.getMobile());
                    receiver_adr.setText(addressModel.getArea()+" "+addressModel.getAddress());
                }
                break;
            case AppConfig.PAY_CODE:
                if (resultCode == RESULT_OK) {
                    // The id drives both the submit check and the routing after success. The label
                    // is only for display.
                    pay_id = data.getIntExtra("pay_id", 0);
                    pay_type = data.getStringExtra("pay_type");
                    select_pay_type.setText(pay_type);
                }
                break;
            case 203:
                if (resultCode == RESULT_OK) {
                    // The old fee is taken out before the new one is read and added. For example,
                    // a total of 43 with fee 8 and a new fee of 12 becomes 35, then 47.
                    pay_amount = pay_amount-express_fee;
                    expressModel = data.getParcelableExtra("expressModel");
                    express_id =expressModel.getId();
                    tvSelectedLogistics.setText(expressModel.getTitle());

                    express_fee =expressModel.getExpress_fee();
                    my_order_detail_trans_price.setText("￥"+express_fee);
                    pay_amount = pay_amount+express_fee;
                    total.setText("￥"+Double.parseDouble(df.format(pay_amount)));
                    total_price.setText(""+Double.parseDouble(df.format(pay_amount)));
                }
                break;
            case AppConfig.COUPON_CODE:
                if (resultCode == RESULT_OK) {
                    // The previous coupon is added back before the new amount is subtracted. For
                    // example, 47 with an old coupon of 5 and a new one of 10 becomes 52, then 42.
                    pay_amount = pay_amount+coupon_amount;
                    coupon_amount = data.getDoubleExtra("amount", 0);
                    str_coupon.setText("使用："+coupon_amount+"元购物卡券");
                    // Setting coupon_id makes the plus button show this coupon's amount rather
                    // than the available count.
                    coupon_id = data.getIntExtra("coupon_id", 0);
                    pay_amount = pay_amount-coupon_amount;
                    total.setText("￥"+Double.parseDouble(df.format(pay_amount)));
                    total_price.setText(""+Double.parseDouble(df.format(pay_amount)));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Without a logged-in user, this only opens LoginActivity. Otherwise it checks address,
     * payment and delivery in that order and toasts the first one missing. Only when all three are
     * set does it post the order.
     */
    private void submitOrder(){
        if (user_id == 0) {
            Intent loginIntent = new Intent(mContext, LoginActivity.class);
            startActivityForResult(loginIntent, AppConfig.LOGIN_SUCCESS_CODE);
            overridePendingTransition(R.anim.push_buttom_in,R.anim.push_buttom_out);
        } else {
            String _balance_integral = balance_integral.getText().toString().trim();
            // The total sent is the rounded text shown on screen, not pay_amount itself. Quantity
            // is likewise taken from editNum's text.
            String _total_price = total_price.getText().toString();
            String _goods_num = editNum.getText().toString().trim();
            if(address_id==0){
                AbToastUtil.showToast(this, "收货地址不能为空");
            }else if(pay_id==0){
                AbToastUtil.showToast(this, "支付方式不能为空");
            }else if(express_id==0){
                AbToastUtil.showToast(this, "配送方式不能为空");
            }else{
                MyCustomDialog.showProgressDialog(this,"正在提交...");
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", ""+user_id);
                params.addBodyParameter("is_invoice", ""+is_invoice);
                // Combines the invoice label and the integral text with a comma, for example label
                // + "," + "100". If no invoice type is checked, the value starts with the comma.
                params.addBodyParameter("balance_integral", blance_bill+","+_balance_integral);
                params.addBodyParameter("address_id", ""+address_id);
                params.addBodyParameter("payment_id", ""+pay_id);
                params.addBodyParameter("express_id", ""+express_id);
                params.addBodyParameter("coupon_id", ""+coupon_id);
                params.addBodyParameter("article_id", ""+id);
                params.addBodyParameter("goods_id", ""+goods_id);
                params.addBodyParameter("total_price", ""+_total_price);
                params.addBodyParameter("goods_num", ""+_goods_num);
                HttpUtils httpUtils = new HttpUtils();
                // The POST response carries a "success" object parsed as StatusModel. On success
                // it also carries a "pay" object parsed as PayModel.
                httpUtils.send(HttpRequest.HttpMethod.POST,
                        "http://203.0.113.1/api/app/orders.ashx?action=order_buy", params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyCustomDialog.hideProgressDialog();
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)) {
                            // Non-JSON bodies reuse the failure path, so the user sees the network
                            // error toast.
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        String json = JSONObject.parseObject(responseInfo.result).getString("success");
                        StatusModel model =JSON.parseObject(json, StatusModel.class);
                        Bundle bundle = new Bundle();
                        mStatus =model.getStatus();
                        // Status 1 means the order was created. Statuses 2 to 8 show the server's
                        // message text, and any other value does nothing visible.
                        switch (mStatus) {
                            case 1:
                                AbToastUtil.showToast(mContext, "订单提交成功了");
                                //请求成功时处理
                                String mPay = JSONObject.parseObject(responseInfo.result).getString("pay");
                                PayModel payModel = JSON.parseObject(mPay, PayModel.class);
                                // pay_id 1 and 5 go straight to SuccessOrderActivity without
                                // payment data. Ids 2, 3 and 4 pass the PayModel under "pay" to
                                // BalancePayActivity, AliPayActivity and WxPayActivity.
                                if(pay_id==1){
                                    //直接跳转下单成功页面
                                    Intent intentSuccess = new Intent(BuyNowActivity.this,SuccessOrderActivity.class);
                                    startActivity(intentSuccess);
                                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                                }
                                if(pay_id==2){
                                    //账户余额支付
                                    Intent intentBalance = new Intent(BuyNowActivity.this,BalancePayActivity.class);
                                    bundle.putParcelable("pay",payModel);
                                    intentBalance.putExtras(bundle);
                                    startActivity(intentBalance);
                                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                                }
                                if(pay_id==3){
                                    //支付宝支付
                                    Intent intentAlipay = new Intent(BuyNowActivity.this,AliPayActivity.class);
                                    bundle.putParcelable("pay",payModel);
                                    intentAlipay.putExtras(bundle);
                                    startActivity(intentAlipay);
                                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                                }
                                if(pay_id==4){
                                    //微信支付
                                    Intent intentWX = new Intent(BuyNowActivity.this,WxPayActivity.class);
                                    bundle.putParcelable("pay",payModel);
                                    intentWX.putExtras(bundle);
                                    startActivity(intentWX);
                                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                                }
                                if(pay_id==5) {
                                    //跳转下单成功页面
                                    Intent intentPay = new Intent(BuyNowActivity.this, SuccessOrderActivity.class);
                                    startActivity(intentPay);
                                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                                }
                                // Closes this screen after every status-1 result, even when pay_id
                                // matched none of the branches. Going back therefore never returns
                                // to the submitted form.
                                finish();
                                break;
                            case 2:
                                AbToastUtil.showToast(mContext, model.getText());
                                break;
                            case 3:
                                AbToastUtil.showToast(mContext, model.getText());
                                break;
                            case 4:
                                AbToastUtil.showToast(mContext, model.getText());
                                break;
                            case 5:
                                AbToastUtil.showToast(mContext, model.getText());
                                break;
                            case 6:
                                AbToastUtil.showToast(mContext, model.getText());
                                break;
                            case 7:
                                AbToastUtil.showToast(mContext, model.getText());
                                break;
                            case 8:
                                AbToastUtil.showToast(mContext, model.getText());
                                break;
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyCustomDialog.hideProgressDialog();
                        // Shown both for transport errors and for bodies that were not valid JSON.
                        AbToastUtil.showToast(mContext, getString(R.string.net_error));
                    }

                });
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (HideSoftInput.isShouldHideInput(v, ev)) {
                HideSoftInput.hideSoftInput(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    //开关发票
    @Override
    public void onToggle(boolean on) {
        if(on){
            tb_need_invoice.setToggleOn(true);
            blance_bill_layout.setVisibility(View.VISIBLE);
            is_invoice = 1;
        }else{
            tb_need_invoice.setToggleOff(true);
            blance_bill_layout.setVisibility(View.GONE);
            is_invoice = 0;
        }
    }
}
