/*
 * Shows the logged-in user's point figures and links to the point history and to ShakeActivity.
 * onCreate reads the user id and initData shows a progress dialog. loadData runs in every
 * onResume, so the figures are fetched again each time the screen returns to the foreground, and
 * the first fetch comes right after onCreate. The GET response's "point_log" object is mapped to a
 * PointModel, and three of its numbers fill the text views.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.PointModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;

public class UcPointActivity extends BaseActivity implements View.OnClickListener {
	private AbTitleBar mAbTitleBar;
	/**
	 * Read once in onCreate and not refreshed on resume; when no user is stored it is 0 and is
	 * sent as "0".
	 */
	private int user_id = 0;
	private TextView user_point;
	private TextView tv_pre_point;
	private TextView total_point;
	private TextView tv_point_detail;

	private RelativeLayout hongbao_layout;
	/**
	 * Replaced on every successful load, and null until the first one arrives.
	 */
	private PointModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.acty_point);
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.my_point);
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
				UcPointActivity.this.startActivity(intent);
				UcPointActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		user_id = AbSharedUtil.getUserId(mContext);
		findViewById();
		// initData only shows the progress dialog, so the dialog covers just the first load that
		// onResume starts; later resumes reload without it, though the callbacks still call
		// hideProgressDialog.
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Running here instead of in onCreate means points spent or earned on other screens appear
		// when the user comes back.
		loadData();
	}

	@Override
	protected void findViewById() {
		user_point = (TextView) this.findViewById(R.id.user_point);
		tv_pre_point = (TextView) this.findViewById(R.id.tv_pre_point);
		total_point = (TextView) this.findViewById(R.id.total_point);
		tv_point_detail = (TextView) this.findViewById(R.id.tv_point_detail);
		tv_point_detail.setOnClickListener(this);
		hongbao_layout = (RelativeLayout) this.findViewById(R.id.hongbao_layout);
		hongbao_layout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		MyCustomDialog.showProgressDialog(this, "正在加载...");
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		// Added as a query parameter, so the GET URL carries user_id after the existing action
		// parameter.
		params.addQueryStringParameter("user_id", "" + user_id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(0);
		// Sets both the default and the current-request cache expiry to 0 on this new HttpUtils.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://203.0.113.10/api/app/users.ashx?action=point", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyCustomDialog.hideProgressDialog();
				// 回答不是 JSON（网关的网页、空正文）：同请求失败
				if (!JSON.isValidObject(responseInfo.result)) {
					onFailure(null, responseInfo.result);
					return;
				}

				// Field-to-view mapping: now_point goes to tv_pre_point, use_point to user_point,
				// and total_point to total_point.
				String mJson = JSONObject.parseObject(responseInfo.result)
						.getString("point_log");
				model = JSON.parseObject(mJson, PointModel.class);

				// A missing "point_log" gives a null model; the views then keep whatever they
				// showed before.
				if (model != null) {
					tv_pre_point.setText(model.getNow_point() + "");
					user_point.setText(model.getUse_point() + "");
					total_point.setText(model.getTotal_point() + "");
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				MyCustomDialog.hideProgressDialog();
				AbToastUtil.showToast(UcPointActivity.this.mContext, UcPointActivity.this
						.getString(R.string.net_error));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The history text opens UcPointLogActivity and the hongbao row opens ShakeActivity; both
		// keep this screen underneath.
		switch (v.getId()) {
		case R.id.tv_point_detail:
			Intent intent = new Intent(this, UcPointLogActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		case R.id.hongbao_layout:
			Intent intent2 = new Intent(this, ShakeActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}

	}
}
