/*
 * Registers a user by mobile number, with two request paths that share this screen's fields.
 * Requesting an SMS code checks the number, starts a 60-second countdown that locks the button,
 * and POSTs the number. The "success" object in the reply is parsed into a StatusModel, and then
 * the countdown is cancelled and the button re-enabled. Submitting checks every field and POSTs
 * mobile, password, salt and code. Status 1 saves the returned user id and the name to preferences
 * and to static UserFragment fields, then finishes with RESULT_OK; other known statuses only toast
 * the server text. A tap outside the focused input hides the soft keyboard.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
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
import com.evrevex.qushimarket.fragment.UserFragment;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbStrUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.HideSoftInput;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.ClearEditText;
import com.evrevex.qushimarket.view.MyCustomDialog;

/**
 * 注册
 * 
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private AbTitleBar mAbTitleBar;
	private ClearEditText login_name, login_password,suer_password;
	private ClearEditText salt_edit,mobile_code;
	private TextView register,register_get_code;
	private String user_name, user_pwd,suer_pwd,salt,sms_code;
	/**
	 * Preferences file where a successful registration stores the user id and name.
	 */
	private SharedPreferences sp;
	private StatusModel statusModel;
	/**
	 * Recreated on every code request; the response callbacks cancel whichever timer is the
	 * latest.
	 */
	private TimeCount time;
	private int mStatus;// 注册状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.acty_register);

		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.register);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);

		statusModel = new StatusModel();
		sp = getSharedPreferences(AppConfig.SHARED_PATH_USERINFO, MODE_PRIVATE);
		findViewById();

	}

	@Override
	protected void findViewById() {
		login_name = (ClearEditText) findViewById(R.id.username);
		login_password = (ClearEditText) findViewById(R.id.password);
		suer_password = (ClearEditText) findViewById(R.id.suer_password);
		salt_edit = (ClearEditText) findViewById(R.id.salt_edit);
		mobile_code = (ClearEditText) findViewById(R.id.mobile_code);
		register_get_code = (TextView) findViewById(R.id.register_get_code);
		register_get_code.setOnClickListener(this);
		
		register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:// 注册
			submitRegister();
			break;
		case R.id.register_get_code:// 获取验证码
			String mobile = login_name.getText().toString().trim();
			if (mobile == ""||"".equals(mobile)) {
				AbToastUtil.showToast(RegisterActivity.this, "手机号码不能为空");
				return;
			}
			// 验证手机号格式
			if (!AbStrUtil.isMobileNo(mobile)) {
				AbToastUtil.showToast(RegisterActivity.this, "手机号码格式不正确");
				return;
			}
			get_mobile_code(mobile);
			break;
		default:
			break;
		}

	}
	
	/**
	 * 
	 * 获取短信验证码
	 * 
	 */
	private void get_mobile_code(String mobile) {
		// 60000 ms in 1000 ms steps: each tick disables the button and shows whole seconds left,
		// e.g. 59400 ms left shows 59.
		time = new TimeCount(60000,1000);
		time.start();
		MyCustomDialog.showProgressDialog(this,"发送中...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile",mobile);
		HttpUtils httpUtils = new HttpUtils();
		String sendUrl = "http://203.0.113.10/api/app/users.ashx?action=send_verify_sms_code";
		httpUtils.send(HttpRequest.HttpMethod.POST, sendUrl, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyCustomDialog.hideProgressDialog();
					// 回答不是 JSON 或没有 success（网关的网页、空正文）：同请求失败
					if (!JSON.isValidObject(responseInfo.result)
							|| JSONObject.parseObject(responseInfo.result).getJSONObject("success") == null) {
						// Calling onFailure here reuses its cleanup: it resets the text, cancels
						// the countdown and re-enables the button; e is null on this path.
						onFailure(null, responseInfo.result);
						return;
					}
					String json = JSONObject.parseObject(responseInfo.result).getString("success");
					statusModel = JSON.parseObject(json, StatusModel.class);
					mStatus = statusModel.getStatus();
					// Each known status cancels the countdown, so onFinish will not overwrite the
					// text set here. For an unknown status the timer keeps running, and its next
					// tick disables the button again.
					switch (mStatus) {
					case 1:
						register_get_code.setText("60秒重新获取");
						AbToastUtil.showToast(mContext, statusModel.getText());
						time.cancel();
						break;
					case 2:
						register_get_code.setText("重新获取");
						AbToastUtil.showToast(mContext, statusModel.getText());
						time.cancel();
						break;				
					case 3:
						register_get_code.setText("发送成功");
						AbToastUtil.showToast(mContext, statusModel.getText());
						time.cancel();
						break;
					default:
						break;
					}
					register_get_code.setClickable(true);// 倒计时已取消，onFinish 不会再来：恢复可点，可再次获取验证码

				}

				@Override
				public void onFailure(HttpException e, String s) {
					// Also reached for bodies that are not JSON, where e is null, so nothing here
					// may use e.
					MyCustomDialog.hideProgressDialog();
					register_get_code.setText("重新获取");
					time.cancel();
					register_get_code.setClickable(true);
				}
			});
	}

	/**
	 * 
	 * 注册
	 * 
	 */
	private void submitRegister() {
		user_name = login_name.getText().toString().trim();
		user_pwd = login_password.getText().toString().trim();
		suer_pwd = suer_password.getText().toString().trim();
		// Salt is the only field sent without any check; an empty value is posted as is.
		salt = salt_edit.getText().toString().trim();
		sms_code = mobile_code.getText().toString().trim();
		
		if (user_name == null || "".equals(user_name)) {
			AbToastUtil.showToast(this, "手机号码不能为空");
			return;
		}
		// 验证手机号格式
		if (!AbStrUtil.isMobileNo(user_name)) {
			AbToastUtil.showToast(this, "手机号码格式不正确");
			return;
		}
		if(sms_code == null || "".equals(sms_code)){
			AbToastUtil.showToast(this, "短信验证码不能为空");
			return;
		}
		if (user_pwd == null || "".equals(user_pwd) ) {
			AbToastUtil.showToast(this, "登录密码不能为空");
			return;
		}
		// Counts characters after trimming, so "12345" or " 12345 " is rejected.
		if(user_pwd.length()<6){
			AbToastUtil.showToast(this, "登录密码不能少于6位");
			return;
		}
		if (suer_pwd == null || "".equals(suer_pwd)) {
			AbToastUtil.showToast(this, "确认密码不能为空");
			return;
		}
		// Both passwords are compared after trimming, so they may differ only in leading or
		// trailing spaces.
		if(!user_pwd.equals(suer_pwd)){
			AbToastUtil.showToast(this, "两次密码不同");
			return;
		}
		MyCustomDialog.showProgressDialog(this,"正在注册...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", user_name);
		params.addBodyParameter("password", user_pwd);
		params.addBodyParameter("salt", salt);
		params.addBodyParameter("code", sms_code);
		
		HttpUtils httpUtils = new HttpUtils();
		String sendUrl = "http://203.0.113.10/api/app/users.ashx?action=register_mobile";
		httpUtils.send(HttpRequest.HttpMethod.POST, sendUrl, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyCustomDialog.hideProgressDialog();
						// 回答不是 JSON（网关的网页、空正文）：同请求失败
						if (!JSON.isValidObject(responseInfo.result)) {
							onFailure(null, responseInfo.result);
							return;
						}
						String json = JSONObject.parseObject(responseInfo.result).getString("success");
						statusModel = JSON.parseObject(json, StatusModel.class);
						if(statusModel != null){
						mStatus = statusModel.getStatus();
							switch (mStatus) {
							case 1:
								AbToastUtil.showToast(mContext, "注册成功！");
								// 把注册成功的用户信息保存sp
								SharedPreferences.Editor ed = sp.edit();
								// On status 1 the text field carries the new user id, which must
								// be a decimal integer or parseInt throws.
								ed.putInt(AppConfig.SHARED_USER_ID,Integer.parseInt(statusModel.getText()));
								ed.putString(AppConfig.SHARED_USER_NAME,user_name);
								ed.commit();

								// The static fields are set together with the preferences, so
								// UserFragment holds the same user without reading the file again.
								UserFragment.isRefresh = false;
								UserFragment.username = user_name;
								UserFragment.user_id = Integer.parseInt(statusModel.getText());
								// 注册成功后自动将其返回上页
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
								finish();

								break;
							// Statuses 2–7 and 11–14 only toast the server's text; any other code
							// does nothing visible.
							case 2:
								AbToastUtil.showToast(mContext, statusModel.getText());
								break;
							case 3:
								AbToastUtil.showToast(mContext, statusModel.getText());
								break;
							case 4:
								AbToastUtil.showToast(mContext, statusModel.getText());
								break;
							case 5:
								AbToastUtil.showToast(mContext, statusModel.getText());
								break;
							case 6:
								AbToastUtil.showToast(mContext, statusModel.getText());
								break;
							case 7:
								AbToastUtil.showToast(mContext, statusModel.getText());
								break;
							case 11:
								AbToastUtil.showToast(mContext, statusModel.getText());
								break;
							case 12:
								AbToastUtil.showToast(mContext, statusModel.getText());
								break;
							case 13:
								AbToastUtil.showToast(mContext, statusModel.getText());
								break;
							case 14:
								AbToastUtil.showToast(mContext, statusModel.getText());
								break;
							default:
								break;
							}
							
						}else{
							AbToastUtil.showToast(mContext, "对不起，注册失败");
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Only dismisses the dialog; the form stays filled in so the user can
						// submit again.
						MyCustomDialog.hideProgressDialog();

					}
				});
	}
	
	/**
	 * Inner class so its callbacks can update register_get_code directly.
	 */
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			register_get_code.setText("获取验证码");
			register_get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabling again on every tick keeps the button locked while the countdown runs, even
			// if a response has already made it clickable.
			register_get_code.setClickable(false);
			register_get_code.setText("发送中"+millisUntilFinished/1000+"秒");
		}
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Acts only on ACTION_DOWN; the event is always passed on to super, so the tap still
		// reaches its target view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (HideSoftInput.isShouldHideInput(v, ev)) {				
				HideSoftInput.hideSoftInput(v.getWindowToken(),this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
