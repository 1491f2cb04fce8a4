/*
 * Shows the payment methods for one order and, when the user taps one, posts that choice to the
 * server and moves on to the screen that completes that kind of payment. onCreate reads the order
 * id from the launching intent. findViewById sends every row's tap to the shared onClick, which
 * turns the row into a payment code and calls getPaymentType. getPaymentType first checks that a
 * user is logged in, then posts user_id, order_id and payment_id. On a status of 1 it passes the
 * parsed pay data to the next activity and finishes itself, so Back does not return to this list.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.evrevex.qushimarket.model.PayModel;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;

public class UcPaymentListActivity extends BaseActivity implements
		View.OnClickListener {
	private AbTitleBar mAbTitleBar;
	private RelativeLayout pay_weixin_layout, pay_zhifu_layout,
			pay_yinlian_layout, pay_huodaofu_layout,pay_yue_layout;
	private ImageView pay_weixin_check, zhifubao_check, pay_yinlian_check,
			pay_huodaofu_check,pay_yue_check;
	/**
	 * order_id is set once in onCreate from the "order_id" extra and sent with every payment
	 * request; it stays 0 when the extra is missing.
	 */
	private int order_id = 0, payment_id = 0;
	/**
	 * Filled in onCreate, but getPaymentType reads it again before each request, so this starting
	 * value is never what gets sent.
	 */
	private int user_id = 0;
	/**
	 * Holds the status of the most recent server answer: 1 leads on to a payment screen, 2 and 3
	 * only show the server's text.
	 */
	private int mStatus = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.acty_payment_list);
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.pay_type);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		View rightViewSearch = mInflater
				.inflate(R.layout.btn_right_search, null);
		mAbTitleBar.addRightView(rightViewSearch);
		ImageView IvSearch = (ImageView) rightViewSearch
				.findViewById(R.id.btnSearch);
		// The search button is independent of the payment flow and leaves this screen on the back
		// stack.
		IvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				UcPaymentListActivity.this.startActivity(intent);
				UcPaymentListActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		user_id = AbSharedUtil.getUserId(mContext);
		order_id = getIntent().getIntExtra("order_id", 0);
		// Must run after setAbContentView, because the view lookups inside it need the inflated
		// layout to find anything.
		findViewById();
	}

	@Override
	protected void findViewById() {
		pay_weixin_layout = (RelativeLayout) this
				.findViewById(R.id.pay_weixin_layout);
		// Every row shares this activity as its listener, and onClick tells them apart by view id.
		pay_weixin_layout.setOnClickListener(this);

		pay_weixin_check = (ImageView) this.findViewById(R.id.pay_weixin_check);

		pay_zhifu_layout = (RelativeLayout) this
				.findViewById(R.id.pay_zhifu_layout);
		pay_zhifu_layout.setOnClickListener(this);

		zhifubao_check = (ImageView) this.findViewById(R.id.zhifubao_check);

		pay_yinlian_layout = (RelativeLayout) this
				.findViewById(R.id.pay_yinlian_layout);
		pay_yinlian_layout.setOnClickListener(this);
		pay_yinlian_check = (ImageView) this.findViewById(R.id.pay_yinlian_check);
		
		pay_huodaofu_layout = (RelativeLayout) this
				.findViewById(R.id.pay_huodaofu_layout);
		pay_huodaofu_layout.setOnClickListener(this);
		
		pay_yue_check=(ImageView) this.findViewById(R.id.pay_yue_check);
		pay_yue_layout=(RelativeLayout)this.findViewById(R.id.pay_yue_layout);
		
		pay_yue_layout.setOnClickListener(this);
		pay_huodaofu_check = (ImageView) this
				.findViewById(R.id.pay_huodaofu_check);

	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		// Each row maps to one number that is used twice: as the payment_id sent to the server and
		// as the payment_type that picks the next screen (WeChat row 4, Alipay row 3, balance row
		// 2, cash-on-delivery row 1).
		switch (v.getId()) {
		// This row only marks itself and shows a toast; no request is sent and no screen is
		// opened.
		case R.id.pay_yinlian_layout:
			pay_yinlian_check.setVisibility(View.VISIBLE);
			AbToastUtil.showToast(mContext, "暂无支付接口");
			break;
		case R.id.pay_weixin_layout:
			pay_weixin_check.setVisibility(View.VISIBLE);
			// For example, a tap here posts payment_id=4 and, if the server answers status 1,
			// opens WxPayActivity with the returned pay data.
			getPaymentType(4, 4);
			break;
		case R.id.pay_zhifu_layout:
			zhifubao_check.setVisibility(View.VISIBLE);
			getPaymentType(3, 3);
			break;
		case R.id.pay_yue_layout:
			pay_yue_check.setVisibility(View.VISIBLE);
			getPaymentType(2, 2);
			break;
		case R.id.pay_huodaofu_layout:
			pay_huodaofu_check.setVisibility(View.VISIBLE);
			getPaymentType(1, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * _payment_id is what the server receives; payment_type is checked only after a successful
	 * answer to choose the next activity. onClick passes the same value for both.
	 */
	private void getPaymentType(final int _payment_id, final int payment_type) {
		user_id = AbSharedUtil.getUserId(mContext);// 每次重新读取：从登录页回来时已登录
		// A zero id means no user is stored, so the login screen is started for a result with
		// AppConfig.LOGIN_SUCCESS_CODE and this tap sends no request.
		if (user_id == 0) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			this.startActivityForResult(intent,
					AppConfig.LOGIN_SUCCESS_CODE);
			this.overridePendingTransition(R.anim.push_buttom_in,
					R.anim.push_buttom_out);
		} else {

			if (_payment_id == 0) {
				AbToastUtil.showToast(this, "请选择支付方式");
			} else {
				// Both callbacks hide this dialog, including the bad-response path, which routes
				// into onFailure.
				MyCustomDialog.showProgressDialog(this, "正在选择...");
				RequestParams params = new RequestParams();
				// The ids go as string form fields in the POST body, e.g. user_id "12", order_id
				// "345", payment_id "3".
				params.addBodyParameter("user_id", user_id + "");
				params.addBodyParameter("order_id", order_id + "");
				params.addBodyParameter("payment_id", _payment_id + "");

				HttpUtils httpUtils = new HttpUtils();
				// Sets the default HTTP cache expiry to 0 for this HttpUtils instance, which is
				// created new for each tap.
				httpUtils.configDefaultHttpCacheExpiry(0);
				httpUtils.send(
						HttpRequest.HttpMethod.POST,
						"http://203.0.113.10/api/app/orders.ashx?action=order_payment",
						params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								MyCustomDialog.hideProgressDialog();
								// 回答不是 JSON 或没有 success（网关的网页、空正文）：同请求失败
								if (!JSON.isValidObject(responseInfo.result)
										|| JSONObject.parseObject(responseInfo.result).getJSONObject("success") == null) {
									// Reuses the failure handler so the dialog is closed and the
									// network-error toast appears; onFailure reads neither of its
									// arguments, so the null exception is never touched.
									onFailure(null, responseInfo.result);
									return;
								}
								// The "success" object is mapped to StatusModel for the status and
								// message, and the "pay" object to PayModel, which is forwarded
								// unchanged to the next screen.
								String json = JSONObject
										.parseObject(responseInfo.result)
										.getString("success");
								StatusModel model = JSON.parseObject(json,
										StatusModel.class);
								String mjson = JSONObject
										.parseObject(responseInfo.result)
										.getString("pay");
								PayModel payModel = JSON.parseObject(mjson,
										PayModel.class);
								// One bundle serves every branch; at most one branch fills it,
								// under the key "pay".
								Bundle bundle = new Bundle();

								mStatus = model.getStatus();
								switch (mStatus) {
								case 1:
									// Target screens by type: 1 SuccessOrderActivity, 2
									// BalancePayActivity, 3 AliPayActivity, 4 WxPayActivity, 5
									// AliPayRechargeActivity; any other value leaves the user on
									// this list.
									switch (payment_type) {
									case 1:
										// 货到付款
										Intent intent = new Intent(
												UcPaymentListActivity.this.mContext,
												SuccessOrderActivity.class);
										bundle.putParcelable("pay", payModel);
										intent.putExtras(bundle);
										UcPaymentListActivity.this.startActivity(intent);
										UcPaymentListActivity.this
												.overridePendingTransition(
														R.anim.push_right_in,
														R.anim.push_right_out);
										// Finishing after startActivity takes this list off the
										// back stack, so leaving the next screen does not return
										// to the choice of method.
										UcPaymentListActivity.this.finish();
										break;
									case 3:
										Intent intent2 = new Intent(
												UcPaymentListActivity.this.mContext,
												AliPayActivity.class);
										bundle.putParcelable("pay", payModel);
										intent2.putExtras(bundle);
										UcPaymentListActivity.this.startActivity(intent2);
										UcPaymentListActivity.this
												.overridePendingTransition(
														R.anim.push_right_in,
														R.anim.push_right_out);
										UcPaymentListActivity.this.finish();
										break;
									case 4:
										Intent intent3 = new Intent(
												UcPaymentListActivity.this.mContext,
												WxPayActivity.class);
										bundle.putParcelable("pay", payModel);
										intent3.putExtras(bundle);
										UcPaymentListActivity.this.startActivity(intent3);
										UcPaymentListActivity.this
												.overridePendingTransition(
														R.anim.push_right_in,
														R.anim.push_right_out);
										UcPaymentListActivity.this.finish();
										break;
									case 5:
										Intent intent4 = new Intent(
												UcPaymentListActivity.this.mContext,
												AliPayRechargeActivity.class);
										bundle.putParcelable("pay", payModel);
										intent4.putExtras(bundle);
										UcPaymentListActivity.this.startActivity(intent4);
										UcPaymentListActivity.this
												.overridePendingTransition(
														R.anim.push_right_in,
														R.anim.push_right_out);
										UcPaymentListActivity.this.finish();
										break;
									case 2:
										Intent intent5 = new Intent(
												UcPaymentListActivity.this.mContext,
												BalancePayActivity.class);
										bundle.putParcelable("pay", payModel);
										intent5.putExtras(bundle);
										UcPaymentListActivity.this.startActivity(intent5);
										UcPaymentListActivity.this
												.overridePendingTransition(
														R.anim.push_right_in,
														R.anim.push_right_out);
										UcPaymentListActivity.this.finish();
										break;
									default:
										break;
									}
									break;
								case 2:
									// Statuses 2 and 3 keep the list open and show the server's
									// own text, so the user can pick another method.
									AbToastUtil.showToast(
											UcPaymentListActivity.this.mContext,
											model.getText());
									break;
								case 3:
									AbToastUtil.showToast(
											UcPaymentListActivity.this.mContext,
											model.getText());
									break;
								default:
									break;
								}
							}

							@Override
							public void onFailure(HttpException e, String s) {
								MyCustomDialog.hideProgressDialog();
								AbToastUtil.showToast(
										UcPaymentListActivity.this.mContext,
										UcPaymentListActivity.this
												.getString(R.string.net_error));
							}
						});

			}
		}
	}

}
