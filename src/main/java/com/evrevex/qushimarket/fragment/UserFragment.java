/*
 * Drives the signed-in user's account page: it shows the profile summary, order badge counts and
 * balance, lists suggested goods, lets the user change the avatar, and routes each entry row to
 * its screen. Views are bound first, then initData loads suggested goods, and every onResume with
 * a positive stored id fetches the user record through loadData. The static user_id, username and
 * isRefresh fields carry login state between calls. Clicks go through one login gate that opens
 * LoginActivity for a result, and onActivityResult handles both that result and the image
 * picker's.
 */
package com.evrevex.qushimarket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppConfig;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.GoodsLikeAdapter;
import com.evrevex.qushimarket.model.GoodsModel;
import com.evrevex.qushimarket.model.UserModel;
import com.evrevex.qushimarket.ui.GoodsDetailActivity;
import com.evrevex.qushimarket.ui.LoginActivity;
import com.evrevex.qushimarket.ui.MultiImageSelectorActivity;
import com.evrevex.qushimarket.ui.UcAddressListActivity;
import com.evrevex.qushimarket.ui.UcCollectActivity;
import com.evrevex.qushimarket.ui.UcCouponListActivity;
import com.evrevex.qushimarket.ui.UcMobileActivity;
import com.evrevex.qushimarket.ui.UcMyAmountActivity;
import com.evrevex.qushimarket.ui.UcOrderListActivity;
import com.evrevex.qushimarket.ui.UcPointActivity;
import com.evrevex.qushimarket.ui.UcProfileActivity;
import com.evrevex.qushimarket.ui.UcProfitActivity;
import com.evrevex.qushimarket.ui.UcRebuyActivity;
import com.evrevex.qushimarket.util.AbImageUtil;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.MyCustomDialog;
import com.evrevex.qushimarket.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的主页
 *
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the image picker, which lets onActivityResult tell its result apart from
     * the login result sent with AppConfig.LOGIN_SUCCESS_CODE; the two values must stay different
     * or one branch would swallow the other.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Host activity, captured in getFindViewById and used later by the network callbacks for
     * strings, toasts and intents.
     */
    private Activity mActivity;

    /**
     * Empty means signed out; every onClick gate tests this value, which is read from preferences
     * only when the views are bound.
     */
    public static String username = "";
    /**
     * Zero means signed out; onResume reads this again from preferences, so a login done elsewhere
     * is picked up on return, and loadData and uploadAvatar send it as the user id.
     */
    public static int user_id = 0;

    /**
     * 是否本页面刷新
     */
    public static boolean isRefresh = false;

    private RoundImageView avatar;
    private TextView login_name;
    private TextView point;
    private RelativeLayout once_buy;
    private RelativeLayout my_collect;
    private LinearLayout layout_score;
    private SharedPreferences sp;
    private RelativeLayout order_processing_view;
    private RelativeLayout order_tobe_shipped_view;
    private RelativeLayout order_waiting_payment_view;
    private RelativeLayout coupon_add_view;
    private RelativeLayout order_refunding_view;
    private TextView order_waiting_for_payment_count;
    private TextView order_tobe_shipped_count;
    private TextView order_processing_count;
    private TextView order_refunding;
    private RelativeLayout query_order;
    private RelativeLayout query_coupon_card;
    private RelativeLayout query_coupon;
    private RecyclerView recyclerView;
    private TextView coupon_buy_balance;
    private RelativeLayout profile;
    private RelativeLayout address_book;
    private TextView bind_phone_str;
    private RelativeLayout bind_phone;
    private TextView order_refunding_count;
    private TextView salt;
    private LinearLayout salt_layout;


    /**
     * Replaced as a whole by each goods response; the item-click listener reads from this field by
     * position, so it must be the same list the adapter was built with.
     */
    private List<GoodsModel> mlistLike = new ArrayList<GoodsModel>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The record from the most recent successful user request; null until one arrives, and it
     * keeps its old value when a later response has no userinfo.
     */
    private UserModel user;
    /**
     * Paths returned by the image picker; onClick sends them back as default_list, so the picker
     * opens with the previous choice already selected.
     */
    private ArrayList<String> mSelectPath;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_user;
    }

    /**
     * Runs before initData: it reads the stored id and name so initData and the click gates see
     * the current login state, then binds each row and attaches this fragment as the shared click
     * listener.
     */
    @Override
    protected void getFindViewById(View view) {
        mActivity = getActivity();

        // Read before any view is used so that initData can choose between the login prompt and
        // the signed-in state.
        user_id = AbSharedUtil.getUserId(mActivity);
        username = AbSharedUtil.getUserName(mActivity);

        avatar = (RoundImageView) view.findViewById(R.id.avatar);
        avatar.setOnClickListener(this);

        login_name = (TextView) view.findViewById(R.id.login_name);
        login_name.setOnClickListener(this);

        point = (TextView) view.findViewById(R.id.point);

        layout_score = (LinearLayout) view.findViewById(R.id.layout_score);
        layout_score.setOnClickListener(this);

        profile = (RelativeLayout) view.findViewById(R.id.profile);
        profile.setOnClickListener(this);

        order_waiting_payment_view = (RelativeLayout) view.findViewById(R.id.order_waiting_payment_view);
        order_waiting_payment_view.setOnClickListener(this);

        order_tobe_shipped_view = (RelativeLayout) view.findViewById(R.id.order_tobe_shipped_view);
        order_tobe_shipped_view.setOnClickListener(this);

        order_processing_view = (RelativeLayout) view.findViewById(R.id.order_processing_view);
        order_processing_view.setOnClickListener(this);

        order_refunding_view = (RelativeLayout) view.findViewById(R.id.order_refunding_view);
        order_refunding_view.setOnClickListener(this);

        coupon_add_view = (RelativeLayout) view.findViewById(R.id.coupon_add_view);
        coupon_add_view.setOnClickListener(this);

        order_waiting_for_payment_count = (TextView) view.findViewById(R.id.order_waiting_for_payment_count);
        order_tobe_shipped_count = (TextView) view.findViewById(R.id.order_tobe_shipped_count);
        order_processing_count = (TextView) view.findViewById(R.id.order_processing_count);
        order_refunding = (TextView) view.findViewById(R.id.order_refunding);

        query_order = (RelativeLayout) view.findViewById(R.id.query_order);
        query_order.setOnClickListener(this);


        query_coupon_card = (RelativeLayout) view.findViewById(R.id.query_coupon_card);
        query_coupon_card.setOnClickListener(this);

        query_coupon = (RelativeLayout) view.findViewById(R.id.query_coupon);
        query_coupon.setOnClickListener(this);

        my_collect = (RelativeLayout) view.findViewById(R.id.my_collect);
        my_collect.setOnClickListener(this);

        once_buy = (RelativeLayout) view.findViewById(R.id.once_buy);
        once_buy.setOnClickListener(this);

        address_book = (RelativeLayout) view.findViewById(R.id.address_book);
        address_book.setOnClickListener(this);

        bind_phone = (RelativeLayout) view.findViewById(R.id.bind_phone);
        bind_phone.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // A horizontal layout manager makes the suggested-goods list scroll sideways in one row
        // instead of stacking down the page.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        coupon_buy_balance = (TextView) view.findViewById(R.id.coupon_buy_balance);
        bind_phone_str = (TextView) view.findViewById(R.id.bind_phone_str);
        order_refunding_count= (TextView) view.findViewById(R.id.order_refunding_count);
        salt= (TextView) view.findViewById(R.id.salt);
        salt_layout = (LinearLayout) view.findViewById(R.id.salt_layout);

    }

    /**
     * Suggested goods load whether or not the user is signed in; the user record itself is left to
     * onResume, and when the id is 0 the name field shows a tap-to-log-in prompt instead.
     */
    @Override
    protected void initData() {
        loadGoodsData();

        if (user_id == 0) {
            isRefresh = true;
            String click = getActivity().getResources().getString(R.string.click_to_login);
            login_name.setText(click);
            return;
        }
    }


    /**
     * Fetches the user record by user_id and fills the header, points, balance, invite code, phone
     * state and the four order badges. The response must be a JSON object with a userinfo member;
     * anything else is handled as a failed request.
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", "" + user_id);
        HttpUtils httpUtils = new HttpUtils();
        // Both the default and the current cache expiry are set to 0, so every call reaches the
        // server and the badge counts and balance are never taken from an earlier answer.
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/users.ashx?action=user", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    // Sends a non-JSON body through the same path as a network error, so the user
                    // sees the net_error toast rather than a parse exception.
                    onFailure(null, responseInfo.result);
                    return;
                }
                // When userinfo is absent the string is null, the bean parse below returns null,
                // and the page keeps whatever it showed before.
                String json = JSONObject.parseObject(responseInfo.result).getString("userinfo");
                user = JSON.parseObject(json, UserModel.class);
                if (user != null) {
                    isRefresh = false;
                    // Name and role are joined as name(role), so a user named Li with role VIP
                    // reads "Li(VIP)".
                    login_name.setText(user.getUser_name() + "(" + user.getRole_name() + ")");
                    String _avatar = user.getAvatar();
                    if (TextUtils.isEmpty(_avatar)) {
                        avatar.setImageResource(R.mipmap.myaccount_user_icon);
                    } else {
                        // The avatar field holds a path on the server, so the host is put in front
                        // of it; an empty value falls back to the bundled default icon above.
                        imageLoader.displayImage("http://203.0.113.10" + _avatar, avatar, AppContext.options_avatar);
                    }
                    point.setText(user.getPoint() + "");
                    // The amount is put into a format string from resources, so the currency text
                    // and its layout are set there, not here.
                    coupon_buy_balance.setText(String.format(mActivity.getString(R.string.center_fragment_shop_card_fmt), user.getAmount()));

                    // The invite-code row appears only for a non-empty salt; this code never hides
                    // it again once it is shown.
                    if (!TextUtils.isEmpty(user.getSalt())) {
                        salt_layout.setVisibility(View.VISIBLE);
                        salt.setText("邀请码：" + user.getSalt());
                    }

                    // Only a null mobile counts as unbound; an empty string is treated as bound
                    // and clears the label.
                    if (user.getMobile() == null)
                        bind_phone_str.setText("未绑定手机");
                    else
                        bind_phone_str.setText("");

                    // Each badge shows its count only when it is non-zero: a payment_num of 3
                    // shows "3", and 0 hides the badge so no "0" bubble is left on the icon. The
                    // three blocks below use the same rule.
                    if (user.getPayment_num() != 0) {
                        order_waiting_for_payment_count.setVisibility(View.VISIBLE);
                        order_waiting_for_payment_count.setText(user.getPayment_num() + "");
                    } else {
                        order_waiting_for_payment_count.setVisibility(View.GONE);
                    }

                    if (user.getExpress_num() != 0) {
                        order_tobe_shipped_count.setVisibility(View.VISIBLE);
                        order_tobe_shipped_count.setText(user.getExpress_num() + "");
                    } else {
                        order_tobe_shipped_count.setVisibility(View.GONE);
                    }
                    if (user.getShip_num() != 0) {
                        order_processing_count.setVisibility(View.VISIBLE);
                        order_processing_count.setText(user.getShip_num() + "");
                    } else {
                        order_processing_count.setVisibility(View.GONE);
                    }

                    // The pinglun count is the value shown in the order_refunding_count badge.
                    if (user.getOrder_pinglun_num() != 0) {
                        order_refunding_count.setVisibility(View.VISIBLE);
                        order_refunding_count.setText(user.getOrder_pinglun_num() + "");
                    } else {
                        order_refunding_count.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Also reached from onSuccess when the body is not a JSON object, so the toast
                // covers both transport errors and unusable responses.
                AbToastUtil.showToast(mActivity, mActivity.getString(R.string.net_error));
            }
        });

    }

    /**
     * Handles two results: the picked avatar image, which is previewed and uploaded, and a
     * successful login, which reloads the user record. Any other request code, and any result
     * other than RESULT_OK, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE:
                if (resultCode == mActivity.RESULT_OK) {
                    // 获取返回的图片列表
                    mSelectPath = data.getStringArrayListExtra("select_result");


                    // An empty selection does nothing; only the first path is used, since the
                    // picker is opened in single-select mode with a maximum of 1.
                    if (mSelectPath.size() > 0) {

                        // 加载头像
                        File imageFile = new File(mSelectPath.get(0).toString());
                        // Shows the chosen file at once as a 76 by 76 centre-cropped preview, so
                        // the avatar changes without waiting for the upload.
                        Picasso.with(mActivity)
                                .load(imageFile)
                                .placeholder(R.mipmap.default_error)
                                .error(R.mipmap.default_error)
                                .resize(76, 76)
                                .centerCrop()
                                .into(avatar);
                        // 压缩
                        Bitmap bm = AbImageUtil.getSmallBitmap(mSelectPath.get(0).toString(), 640, 800);
                        // The uploaded image is the bitmap from getSmallBitmap with bounds 640 and
                        // 800, not the 76-pixel preview shown above.
                        uploadAvatar(bm);
                    }
                }
                break;
            // After a successful login the user record is fetched straight away, so the header and
            // badges fill in without another trip through the page.
            case AppConfig.LOGIN_SUCCESS_CODE:
                if (resultCode == mActivity.RESULT_OK) {
                    isRefresh = false;
                    loadData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every entry row except the avatar and name follows one pattern: if username is empty, open
     * LoginActivity for a result with a bottom slide-in and stop; otherwise open the row's screen
     * with a right slide-in. The order-list rows pick their tab through tab_index: 0 all orders, 1
     * awaiting payment, 2 to be shipped, 3 processing, 4 refunding.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.avatar:
                // When signed out, tapping the avatar starts a login rather than opening the image
                // picker; the login result comes back in onActivityResult under
                // LOGIN_SUCCESS_CODE.
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }

                // Opens the picker for one image with the camera option shown; its result comes
                // back under REQUEST_IMAGE.
                intent = new Intent(mActivity, MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                intent.putExtra("show_camera", true);
                // 最大图片选择数量
                intent.putExtra("max_select_count", 1);
                // 设置模式：单选
                intent.putExtra("select_count_mode", 0);
                // 默认选择
                if(mSelectPath != null && mSelectPath.size()>0){
                    intent.putExtra("default_list", mSelectPath);
                }
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            case R.id.login_name:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                // When signed in, tapping the name does nothing; it only acts as a login entry.
                break;
            case R.id.layout_score:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                intent = new Intent(mActivity, UcPointActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.order_waiting_payment_view:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                intent = new Intent(mActivity, UcOrderListActivity.class);
                // Tab 1 opens the order list on orders awaiting payment, the same screen that
                // query_order opens on tab 0.
                intent.putExtra("tab_index", 1);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.order_tobe_shipped_view:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                intent = new Intent(mActivity, UcOrderListActivity.class);
                intent.putExtra("tab_index", 2);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.order_processing_view:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                intent = new Intent(mActivity, UcOrderListActivity.class);
                intent.putExtra("tab_index", 3);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.order_refunding_view:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                intent = new Intent(mActivity, UcOrderListActivity.class);
                intent.putExtra("tab_index", 4);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.coupon_add_view:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                intent = new Intent(mActivity, UcProfitActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.profile:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                intent = new Intent(mActivity, UcProfileActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.query_order:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                intent = new Intent(mActivity, UcOrderListActivity.class);
                intent.putExtra("tab_index", 0);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.query_coupon_card:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                intent = new Intent(mActivity, UcMyAmountActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.query_coupon:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                intent = new Intent(mActivity, UcCouponListActivity.class);
                intent.putExtra("tab_index", 0);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.my_collect:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                intent = new Intent(mActivity, UcCollectActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.once_buy:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                intent = new Intent(mActivity, UcRebuyActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.address_book:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                intent = new Intent(mActivity, UcAddressListActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.bind_phone:
                if (username.equals("")) {
                    isRefresh = true;
                    intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
                    mActivity.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                    return;
                }
                intent = new Intent(mActivity, UcMobileActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    /**
     * Fetches the suggested-goods list and installs a new adapter on each success, with item
     * clicks opening the goods detail screen for that goods id. Failures are dropped silently, so
     * the list simply stays as it was.
     */
    private void loadGoodsData() {
        final HttpUtils httpUtils = new HttpUtils();
        // A current cache expiry of 1 instead of 0, unlike loadData, so a repeat of the same GET
        // may be served from the xUtils cache.
        httpUtils.configCurrentHttpCacheExpiry(1);

        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/goods.ashx?action=goods_like",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)) {
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        String mJSONObject = JSONObject.parseObject(responseInfo.result).getString("goods_list");

                        // The goods_list member is parsed as an array of GoodsModel; the list is
                        // shown and the adapter set only when that parse gives a non-null list.
                        mlistLike = JSON.parseArray(mJSONObject, GoodsModel.class);
                        if (mlistLike != null) {
                            recyclerView.setVisibility(View.VISIBLE);
                            GoodsLikeAdapter mAdapter = new GoodsLikeAdapter(mActivity, mlistLike);
                            recyclerView.setAdapter(mAdapter);
                            mAdapter.setOnItemClickListener(new GoodsLikeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // The position indexes mlistLike, which is the list this
                                    // adapter was built from, so the item opened matches the one
                                    // tapped.
                                    GoodsModel item = mlistLike.get(position);

                                    Intent intent = new Intent(mActivity, GoodsDetailActivity.class);
                                    intent.putExtra("goods_id", item.getId());
                                    startActivity(intent);
                                    mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

                                }
                            });
                        }
                    }

                    // Both transport errors and non-JSON bodies end here with no message, since
                    // the suggested list is a secondary part of the page.
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }

    /**
     * Shows a progress dialog, encodes the bitmap as a JPEG inside a Base64 string, and posts it
     * with user_id as form fields. The dialog is hidden in both onSuccess and onFailure, so each
     * path must keep that call or the dialog stays on screen.
     */
    private void uploadAvatar(Bitmap bm) {
        MyCustomDialog.showProgressDialog(mActivity, "请稍等...");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps the full JPEG quality; any size reduction comes from the earlier
        // getSmallBitmap call.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] bytes = stream.toByteArray();
        // Base64.DEFAULT adds line breaks to the output, and the server receives that text as a
        // plain form field.
        String photo = new String(Base64.encodeToString(bytes, Base64.DEFAULT));

        RequestParams params = new RequestParams();
        params.addBodyParameter("avatar", photo);
        params.addBodyParameter("user_id", user_id + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/api/app/users.ashx?action=user_avatar_crop",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Any HTTP success counts as uploaded; the response body is not read, so
                        // the server's answer is never checked here.
                        MyCustomDialog.hideProgressDialog();
                        AbToastUtil.showToast(mActivity, "上传成功");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyCustomDialog.hideProgressDialog();
                        AbToastUtil.showToast(mActivity, "上传失败");
                    }
                });
    }

    /**
     * Reads the stored id again on each resume, so a login or logout done on another screen is
     * seen here; only a positive id triggers loadData, so a signed-out page sends no user request.
     */
    @Override
    public void onResume() {
        super.onResume();
        user_id = AbSharedUtil.getUserId(mActivity);
        if (user_id > 0) {
            isRefresh = false;
            loadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
