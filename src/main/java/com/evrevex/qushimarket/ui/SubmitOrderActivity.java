/*
 * Runs the order checkout screen. It takes the chosen article ids and cart total from the
 * launching intent, then makes two independent GET requests: one for the submit-page info (card
 * balance, coupon threshold, points, default address, delivery options) and one for the per-seller
 * package list. The user picks an address, a payment method, a delivery method and a coupon in
 * child screens, and their results arrive in onActivityResult, which keeps a running payable
 * amount in real_amount. The total text that it writes is what submission reads back. Submitting
 * posts the chosen ids and invoice data, and on status 1 opens a follow-up screen chosen by pay_id
 * and closes this one.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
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
import com.evrevex.qushimarket.AppConfig;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.SubmitOrderSellerListAdapter;
import com.evrevex.qushimarket.model.AddressModel;
import com.evrevex.qushimarket.model.CartModel;
import com.evrevex.qushimarket.model.ExpressModel;
import com.evrevex.qushimarket.model.PayModel;
import com.evrevex.qushimarket.model.SellerModel;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.model.SubmitOrderInfoModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.HideSoftInput;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;
import com.evrevex.qushimarket.view.MyListView;
import com.evrevex.qushimarket.view.ToggleButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own clicks and to the invoice toggle, so onClick and onToggle are the entry
 * points for user choices besides onActivityResult.
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener, ToggleButton.OnToggleChanged {

	private AbTitleBar mAbTitleBar;

	/**
	 * Status code from the last order-submit response; only 1 is treated as success.
	 */
	private int mStatus = 0;
	private int user_id = 0;
	private LinearLayout address_hint;
	private LinearLayout show_address;
	private TextView receiver_name;
	private TextView receiver_tel;
	private TextView receiver_adr;
	private TextView points;
	private TextView select_pay_type;
	private Button pay_now_button;
	private AddressModel addressModel;
	private ExpressModel expressModel;
	private SubmitOrderSellerListAdapter mCartListAdapter;
	private LinearLayout blance_bill_layout;
	/**
	 * Label text of the checked invoice radio button, empty until one is checked; sent as the
	 * first half of the balance_integral parameter.
	 */
	private String blance_bill = "";
	private ToggleButton tb_need_invoice;
	private RadioGroup blance_bill_group;
	private RadioButton blance_bill_personal;
	private RadioButton blance_bill_company;
	private EditText balance_integral;
	private SubmitOrderInfoModel model;
	/**
	 * Zero means no payment method chosen yet, which blocks submitOrder; after success, values 1
	 * to 5 select the follow-up screen.
	 */
	private int pay_id = 0;
	private String pay_type = "";
	/**
	 * Replaced by the server's list in loadData and handed to the delivery picker; it stays empty
	 * until that response arrives.
	 */
	private ArrayList<ExpressModel> expressModelList = new ArrayList<ExpressModel>();
	private TextView shop_card_balance;
	private CartModel cartModel;
	private List<SellerModel> mList = new ArrayList<SellerModel>();
	private MyListView package_list;
	private TextView total_price;
	/**
	 * Mirrors the invoice toggle as 0 or 1 for the submit request.
	 */
	private int is_invoice = 0;
	/**
	 * Zero means not chosen, and submitOrder refuses to send the order.
	 */
	private int express_id = 0;
	/**
	 * Zero means no address; it is filled from the default address in loadData or from the address
	 * picker.
	 */
	private int address_id = 0;
	private TextView str_coupon;
	private int coupon_id = 0;
	/**
	 * Delivery fee currently included in real_amount, kept so that a new choice can subtract it
	 * before adding its own.
	 */
	private double express_fee = 0.0;
	private TextView tvSelectedLogistics;
	/**
	 * Payable amount kept incrementally as cart_total plus express_fee minus coupon_amount.
	 */
	private double real_amount = 0.0;
	/**
	 * Value of the coupon currently deducted from real_amount, kept so that choosing another
	 * coupon can add it back first.
	 */
	private double coupon_amount = 0.0;
	private String article_ids = "";
	private TextView my_order_detail_trans_price;
	private TextView my_order_detail_good_price;
	private double cart_total = 0.0;
	private TextView total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.acty_submit_order);
		// A user id of 0 means no logged-in user, and submitOrder sends such a user to login.
		user_id = AbSharedUtil.getUserId(mContext);

		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.order_submit);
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
		// Views must be bound before initData writes the totals into them, and initData must run
		// before loadCartData because it supplies article_ids.
		findViewById();
		initData();
		loadData();
		loadCartData();
	}

	@Override
	protected void findViewById() {
		pay_now_button = (Button) this.findViewById(R.id.pay_now_button);
		pay_now_button.setOnClickListener(this);

		total_price = (TextView) this.findViewById(R.id.tv_total_price);
		my_order_detail_good_price = (TextView) this.findViewById(R.id.my_order_detail_good_price);
		my_order_detail_trans_price = (TextView) this.findViewById(R.id.my_order_detail_trans_price);
		total = (TextView) this.findViewById(R.id.total);
		address_hint = (LinearLayout) this.findViewById(R.id.ll_address_hint);
		address_hint.setOnClickListener(this);
		show_address = (LinearLayout) this.findViewById(R.id.ll_show_address);
		show_address.setOnClickListener(this);
		receiver_name = (TextView) this.findViewById(R.id.tv_receiver_name);
		receiver_tel = (TextView) this.findViewById(R.id.tv_receiver_tel);
		receiver_adr = (TextView) this.findViewById(R.id.tv_receiver_adr);
		points = (TextView) this.findViewById(R.id.tv_points);
		select_pay_type = (TextView) this.findViewById(R.id.select_pay_type);
		select_pay_type.setOnClickListener(this);
		blance_bill_layout = (LinearLayout) this.findViewById(R.id.blance_bill_layout);
		tb_need_invoice = (ToggleButton) this.findViewById(R.id.tb_need_invoice);
		tb_need_invoice.setOnToggleChanged(this);

		blance_bill_group = (RadioGroup) findViewById(R.id.blance_bill_group);
		blance_bill_personal = (RadioButton) findViewById(R.id.blance_bill_personal);
		blance_bill_company = (RadioButton) findViewById(R.id.blance_bill_company);
		blance_bill_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The server receives the displayed label of the checked button, not its id.
				if (R.id.blance_bill_personal == checkedId) {
					blance_bill = blance_bill_personal.getText().toString();
				}
				if (R.id.blance_bill_company == checkedId) {
					blance_bill = blance_bill_company.getText().toString();
				}

			}
		});

		balance_integral = (EditText) this.findViewById(R.id.balance_integral);
		shop_card_balance = (TextView) this.findViewById(R.id.shop_card_balance);
		tvSelectedLogistics = (TextView) this.findViewById(R.id.tvSelectedLogistics);
		tvSelectedLogistics.setOnClickListener(this);
		package_list = (MyListView) this.findViewById(R.id.package_list);

		str_coupon = (TextView) this.findViewById(R.id.str_coupon);
		str_coupon.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// This dialog is hidden only in loadData's callbacks, on both success and failure.
		MyCustomDialog.showProgressDialog(this, "正在加载...");
		article_ids = getIntent().getStringExtra("article_ids");
		// Defaults to 0.0 when the extra is absent.
		cart_total = getIntent().getDoubleExtra("cart_total", 0.0);
		// No fee or coupon is applied yet, so the payable amount starts at the cart total.
		real_amount = cart_total;
		my_order_detail_good_price.setText("￥" + cart_total);
		total.setText("￥" + cart_total);
		total_price.setText("" + cart_total);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the id so that a login finished in LoginActivity is seen when this screen
		// resumes.
		user_id = AbSharedUtil.getUserId(mContext);
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", "" + user_id);
		HttpUtils httpUtils = new HttpUtils();
		// 不设置缓存
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);

		httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/orders.ashx?action=submit_page", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyCustomDialog.hideProgressDialog();
				// 回答不是 JSON（网关的网页、空正文）：同请求失败
				if (!JSON.isValidObject(responseInfo.result)) {
					// Routes through onFailure so the progress dialog is hidden the same way as
					// for a network error.
					onFailure(null, responseInfo.result);
					return;
				}
				JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
				// The payload sits under "submit_page" as its own JSON value, so it is parsed a
				// second time into the model.
				String mJson = jsonObject.getString("submit_page");
				model = JSON.parseObject(mJson, SubmitOrderInfoModel.class);

				if (model != null) {

					shop_card_balance.setText(String.format(getString(R.string.shop_card_balance), model.getUser_amount()));
					// Strict comparison: with a threshold of 100, a cart total of 120 shows the
					// available coupon count, while 80 or exactly 100 shows the minimum-amount
					// message and disables the coupon row.
					if (cart_total > model.getCoupon_amount()) {
						str_coupon.setText(String.format(getString(R.string.str_coupon_available), model.getCoupon_num()));
					} else {
						str_coupon.setText("订单少于" + model.getCoupon_amount() + "元无法使用购物券");
						str_coupon.setClickable(false);
					}
					points.setText(model.getPoint() + "点");
					addressModel = model.getAddress_book();

					// 如果地址存在，显示该地址，否则提示新建地址
					if (addressModel != null) {
						// Taking the id from the default address lets the user submit without
						// opening the address picker.
						address_id = addressModel.getId();
						address_hint.setVisibility(View.GONE);
						show_address.setVisibility(View.VISIBLE);
						receiver_name.setText(addressModel.getName());
						receiver_tel.setText(addressModel.getMobile());
						receiver_adr.setText(addressModel.getArea() + " " + addressModel.getAddress());
					} else {
						address_hint.setVisibility(View.VISIBLE);
						show_address.setVisibility(View.GONE);
					}
					// Delivery options are known only after this response, so opening the delivery
					// picker earlier passes an empty list.
					expressModelList = model.getExpress_list();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyCustomDialog.hideProgressDialog();
			}
		});
	}

	/**
	 * 订单提交页面中的商家列表数据
	 */
	public void loadCartData() {
		// Runs alongside loadData without its own progress dialog, so the list may fill in after
		// the dialog closes.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", "" + user_id);
		params.addQueryStringParameter("article_ids", article_ids);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/cart.ashx?action=cart_list_buy", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 回答不是 JSON（网关的网页、空正文）：同请求失败
				if (!JSON.isValidObject(responseInfo.result)) {
					onFailure(null, responseInfo.result);
					return;
				}
				JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
				// The seller list is nested under "cart" and parsed a second time into CartModel.
				String mJson = jsonObject.getString("cart");
				cartModel = JSON.parseObject(mJson, CartModel.class);
				mList = cartModel.getCart_list();
				// The adapter is attached only for a non-empty list; otherwise the package list
				// stays blank.
				if (mList.size() != 0) {
					mCartListAdapter = new SubmitOrderSellerListAdapter(mContext, mList);
					package_list.setAdapter(mCartListAdapter);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Both address views open the same picker with the same request code, so onActivityResult
		// treats them alike.
		switch (v.getId()) {
		case R.id.ll_show_address:
			intent = new Intent(this, UcAddressListActivity.class);
			startActivityForResult(intent, AppConfig.PROVINCE_CODE);
			overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			break;
		case R.id.select_pay_type:
			intent = new Intent(this, PaymentListActivity.class);
			startActivityForResult(intent, AppConfig.PAY_CODE);
			overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			break;
		case R.id.pay_now_button:
			submitOrder();
			break;
		case R.id.str_coupon:
			intent = new Intent(this, SelectCouponActivity.class);
			startActivityForResult(intent, AppConfig.COUPON_CODE);
			overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			break;
		case R.id.tvSelectedLogistics:
			intent = new Intent(this, SelectExpressActivity.class);
			Bundle bundle = new Bundle();
			// The list comes from loadData and is passed as parcelables for the picker to show.
			bundle.putParcelableArrayList("express", expressModelList);
			intent.putExtras(bundle);
			// 203 is matched by the literal case 203 in onActivityResult.
			startActivityForResult(intent, 203);
			break;
		case R.id.ll_address_hint:
			intent = new Intent(this, UcAddressListActivity.class);
			startActivityForResult(intent, AppConfig.PROVINCE_CODE);
			overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rounds to at most two decimals, and the round trip through parseDouble drops trailing
		// zeros: 123.456 shows as 123.46 and 10.50 as 10.5.
		DecimalFormat df = new DecimalFormat("#.##");
		switch (requestCode) {
		case AppConfig.PROVINCE_CODE:
			// A cancelled picker leaves the previous address and address_id untouched.
			if (resultCode == RESULT_OK) {
				address_hint.setVisibility(View.GONE);
				show_address.setVisibility(View.VISIBLE);
				addressModel = data.getParcelableExtra("address");
				address_id = addressModel.getId();
				receiver_name.setText(addressModel.getName());
				receiver_tel.setText(addressModel.getMobile());
				receiver_adr.setText(addressModel.getArea() + " " + addressModel.getAddress());
			}
			break;
		case AppConfig.PAY_CODE:
			if (resultCode == RESULT_OK) {
				// Defaults to 0 when the extra is absent, which keeps the submit check failing.
				pay_id = data.getIntExtra("pay_id", 0);
				pay_type = data.getStringExtra("pay_type");
				select_pay_type.setText(pay_type);
			}
			break;
		case 203:
			if (resultCode == RESULT_OK) {
				// Removes the previous fee before adding the new one: with a cart total of 100 and
				// a fee of 10 the amount is 110, and picking a fee of 8 then gives 110 - 10 + 8 =
				// 108.
				real_amount -= express_fee;
				expressModel = data.getParcelableExtra("expressModel");
				express_id = expressModel.getId();
				tvSelectedLogistics.setText(expressModel.getTitle());

				express_fee = expressModel.getExpress_fee();
				my_order_detail_trans_price.setText("￥" + express_fee);
				real_amount += express_fee;
				// total_price gets the same rounded value because submitOrder parses that text
				// back.
				total.setText("￥" + Double.parseDouble(df.format(real_amount)));
				total_price.setText("" + Double.parseDouble(df.format(real_amount)));
			}
			break;
		case AppConfig.COUPON_CODE:
			if (resultCode == RESULT_OK) {
				// Adds back the previous coupon before deducting the new one: from 108 with a
				// coupon of 20 the amount is 88, and switching to a coupon of 5 gives 88 + 20 - 5
				// = 103.
				real_amount += coupon_amount;
				coupon_amount = data.getDoubleExtra("amount", 0.0);
				str_coupon.setText("使用：" + coupon_amount + "元购物卡券");
				coupon_id = data.getIntExtra("coupon_id", 0);
				real_amount -= coupon_amount;
				total.setText("￥" + Double.parseDouble(df.format(real_amount)));
				total_price.setText("" + Double.parseDouble(df.format(real_amount)));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		Intent intent;
		// Without a logged-in user nothing is sent; the user taps submit again after returning,
		// and onResume refreshes user_id.
		if (user_id == 0) {
			intent = new Intent(mContext, LoginActivity.class);
			startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
			overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
		} else {
			String _balance_integral = balance_integral.getText().toString().trim();
			double _total_amount = Double.parseDouble(total_price.getText().toString());
			// Checks run in order (address, then payment, then delivery), and only the first
			// missing choice is reported.
			if (address_id == 0) {
				AbToastUtil.showToast(SubmitOrderActivity.this, "收货地址不能为空");
			} else if (pay_id == 0) {
				AbToastUtil.showToast(SubmitOrderActivity.this, "支付方式不能为空");
			} else if (express_id == 0) {
				AbToastUtil.showToast(SubmitOrderActivity.this, "配送方式不能为空");
			} else {
				MyCustomDialog.showProgressDialog(this, "正在提交...");
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", "" + user_id);
				params.addBodyParameter("is_invoice", "" + is_invoice);
				// Joins the invoice type label and the entered text with a comma, for example "个人"
				// and "ABC" become "个人,ABC"; with no type checked the value starts with the comma.
				params.addBodyParameter("balance_integral", blance_bill + "," + _balance_integral);
				params.addBodyParameter("address_id", "" + address_id);
				params.addBodyParameter("payment_id", "" + pay_id);
				params.addBodyParameter("express_id", "" + express_id);
				params.addBodyParameter("coupon_id", "" + coupon_id);
				// The same article ids used for the package list identify which cart items the
				// order covers.
				params.addBodyParameter("article_ids", article_ids);

				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/api/app/orders.ashx?action=order_submit", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyCustomDialog.hideProgressDialog();
						// 回答不是 JSON（网关的网页、空正文）：同请求失败
						if (!JSON.isValidObject(responseInfo.result)) {
							onFailure(null, responseInfo.result);
							return;
						}
						JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
						// The outcome sits under "success" as its own JSON value, parsed into
						// StatusModel.
						String json = jsonObject.getString("success");
						StatusModel model = JSON.parseObject(json, StatusModel.class);

						Intent intent;
						Bundle bundle = new Bundle();
						mStatus = model.getStatus();
						// Status 1 is success; 2 to 8 show the server's text, and any other value
						// shows nothing while the dialog is already hidden.
						switch (mStatus) {
						case 1:
							AbToastUtil.showToast(mContext, "订单提交成功了");
							// Payment details sit under "pay" and are passed on to the payment
							// screens for pay_id 2, 3 and 4.
							String mPay = jsonObject.getString("pay");
							PayModel payModel = JSON.parseObject(mPay, PayModel.class);
							// pay_id 1 and 5 both open SuccessOrderActivity without payment data.
							if (pay_id == 1) {
								intent = new Intent(SubmitOrderActivity.this, SuccessOrderActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
							if (pay_id == 2) {
								intent = new Intent(SubmitOrderActivity.this, BalancePayActivity.class);
								bundle.putParcelable("pay", payModel);
								intent.putExtras(bundle);
								startActivity(intent);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
							if (pay_id == 3) {
								intent = new Intent(SubmitOrderActivity.this, AliPayActivity.class);
								bundle.putParcelable("pay", payModel);
								intent.putExtras(bundle);
								startActivity(intent);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
							if (pay_id == 4) {
								intent = new Intent(SubmitOrderActivity.this, WxPayActivity.class);
								bundle.putParcelable("pay", payModel);
								intent.putExtras(bundle);
								startActivity(intent);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
							if (pay_id == 5) {
								intent = new Intent(SubmitOrderActivity.this, SuccessOrderActivity.class);
								startActivity(intent);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
							// Closes checkout after any successful submit, even when pay_id
							// matches none of the five cases.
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
						default:
							break;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Both real network errors and non-JSON replies end here with the generic
						// network message.
						AbToastUtil.showToast(mContext, getString(R.string.net_error));
						MyCustomDialog.hideProgressDialog();
					}
				});
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the start of a touch is checked, so the keyboard is hidden once per gesture when
		// HideSoftInput judges the touch to be away from the focused input.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (HideSoftInput.isShouldHideInput(v, ev)) {
				HideSoftInput.hideSoftInput(v.getWindowToken(), this);
			}
		}
		// Always passes the event on, so normal touch handling continues after the keyboard is
		// hidden.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onToggle(boolean on) {
		// The invoice type section is shown only while the toggle is on, and is_invoice follows
		// the toggle as 1 or 0.
		if (on) {
			tb_need_invoice.setToggleOn(true);
			blance_bill_layout.setVisibility(View.VISIBLE);
			is_invoice = 1;
		} else {
			tb_need_invoice.setToggleOff(true);
			blance_bill_layout.setVisibility(View.GONE);
			is_invoice = 0;
		}
	}
}
