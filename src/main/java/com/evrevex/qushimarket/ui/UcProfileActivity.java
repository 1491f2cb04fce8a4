/*
 * Shows and edits the signed-in user's profile: nickname, ID-card number, bank name, account
 * holder and card number, with the user name and mobile shown read-only. onCreate reads the stored
 * user id, binds the views and opens a progress dialog. onResume rereads the id and calls
 * loadData, whose GET callback fills the views and closes that dialog. The submit button asks for
 * confirmation, then submitProfile either sends the user to log in (id 0) or validates the five
 * fields and POSTs them. A returned status of 1 reloads the profile so the screen matches the
 * server.
 */
package com.evrevex.qushimarket.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.model.UserModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.HideSoftInput;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;

/**
 * 个人资料
 */
public class UcProfileActivity extends BaseActivity implements View.OnClickListener {
	private TextView mobile;
	private TextView submit;
	private TextView user_name;
	private EditText shenfenzheng;
	private EditText bank_name;
	private EditText bank_account;
	private EditText bank_no;
	private EditText nick_name;
	private String username = "";
	/**
	 * 0 means no stored login, and submitProfile sends the user to LoginActivity in that case.
	 * onResume rereads it, so a login made there takes effect.
	 */
	private int user_id = 0;
    private AbTitleBar mAbTitleBar;
    /**
     * Last profile parsed by loadData; null until a load has parsed one.
     */
    private UserModel model;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.acty_profile);
		mContext = getApplicationContext();
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.user_info);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);
        ImageView IvSearch = (ImageView)rightViewSearch.findViewById(R.id.btnSearch);
        IvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
		username = AbSharedUtil.getUserName(mContext);
		user_id = AbSharedUtil.getUserId(mContext);
		findViewById();
		initData();
	}

	@Override
	protected void findViewById() {
		submit = (TextView)findViewById(R.id.submit);
		submit.setOnClickListener(this);
		user_name = (TextView)findViewById(R.id.user_name);
		mobile = (TextView)findViewById(R.id.mobile);
		shenfenzheng = (EditText)findViewById(R.id.shenfenzheng);
		bank_name = (EditText)findViewById(R.id.bank_name);
		bank_account = (EditText)findViewById(R.id.bank_account);
		bank_no = (EditText)findViewById(R.id.bank_no);
		nick_name = (EditText)findViewById(R.id.nick_name);
	}

	@Override
	protected void initData() {
		// Only opens the progress dialog. The request itself runs from onResume, which always
		// follows onCreate, and its callbacks close the dialog.
		MyCustomDialog.showProgressDialog(this, "请稍等...");
	}
	
	/**
	 * GETs the profile for user_id and copies its userinfo object into the views. It opens no
	 * progress dialog of its own, so a reload after a submit updates the screen without one.
	 */
	private void loadData(){
		// 实例化一个请求对象
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", ""+user_id);
		HttpUtils httpUtils = new HttpUtils();
		// 设置http缓存失效为0
		httpUtils.configDefaultHttpCacheExpiry(0);
		// Zero expiry on both the default and the current request, so every resume fetches fresh
		// data instead of a cached response.
		httpUtils.configCurrentHttpCacheExpiry(0);
		// 发送请求
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/users.ashx?action=user", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 回答不是 JSON（网关的网页、空正文）：同请求失败
						if (!JSON.isValidObject(responseInfo.result)) {
							// Routes a non-JSON body through onFailure so the progress dialog
							// still closes.
							onFailure(null, responseInfo.result);
							return;
						}
						/**关闭进度条*/
						MyCustomDialog.hideProgressDialog();
						String json = JSONObject.parseObject(
								responseInfo.result).getString("userinfo");
						model = JSON.parseObject(json, UserModel.class);
						if(model !=null){
							user_name.setText(model.getUser_name());
							// Only a null mobile gets the unbound placeholder; any string, even an
							// empty one, is shown as is.
							if(model.getMobile()==null){
								mobile.setText("未绑定手机");
							}else{
								mobile.setText(model.getMobile());
							}
							nick_name.setText(model.getNick_name());
							shenfenzheng.setText(model.getShenfenzheng());
							bank_name.setText(model.getBank_name());
							bank_account.setText(model.getBank_account());
							bank_no.setText(model.getBank_no());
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
		switch (v.getId()) {
		case R.id.submit:
			// Non-cancelable confirmation: the user must choose a button, and only the positive
			// one calls submitProfile.
			new AlertDialog.Builder(UcProfileActivity.this).setTitle("提示")
					.setMessage("确认修改吗！").setCancelable(false)
					.setPositiveButton(getString(R.string.queren), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							submitProfile();
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交个人资料
	 */
	private void submitProfile(){
		// No stored login: open LoginActivity for a result instead of submitting, so no profile
		// data is sent in this branch.
		if (user_id == 0) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
			overridePendingTransition(R.anim.push_buttom_in,
					R.anim.push_buttom_out);
		}else{
			// Every value is trimmed, so a field holding only spaces counts as empty below.
			String _shenfenzheng = shenfenzheng.getText().toString().trim();
			String _bank_name = bank_name.getText().toString().trim();
			String _bank_account = bank_account.getText().toString().trim();
			String _bank_no = bank_no.getText().toString().trim();
			String _nick_name = nick_name.getText().toString().trim();
			// Fields are checked in a fixed order: nickname, ID card, bank, account holder, card
			// number. Only the first empty one is reported; for example, with both nickname and
			// card number empty, only the nickname toast appears.
			if(TextUtils.isEmpty(_nick_name) || "".equals(_nick_name)){
				AbToastUtil.showToast(this, "昵称不能为空");
			}else if(TextUtils.isEmpty(_shenfenzheng) || "".equals(_shenfenzheng)){
				AbToastUtil.showToast(this, "身份证不能为空");
			}else if(TextUtils.isEmpty(_bank_name) || "".equals(_bank_name)){
				AbToastUtil.showToast(this, "开户行不能为空");
			}else if(TextUtils.isEmpty(_bank_account) || "".equals(_bank_account)){
				AbToastUtil.showToast(this, "开户姓名不能为空");
			}else if(TextUtils.isEmpty(_bank_no) || "".equals(_bank_no)){
				AbToastUtil.showToast(this, "银行卡号不能为空");
			}else{
				// All five values plus user_id go as POST body parameters. The dialog opened here
				// is closed on every outcome by the callbacks below.
				MyCustomDialog.showProgressDialog(this, "正在提交...");
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", ""+user_id);
				params.addBodyParameter("nick_name", _nick_name);
				params.addBodyParameter("shenfenzheng", _shenfenzheng);
				params.addBodyParameter("bank_name", _bank_name);
				params.addBodyParameter("bank_account", _bank_account);
				params.addBodyParameter("bank_no", _bank_no);
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configDefaultHttpCacheExpiry(0);
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/api/app/users.ashx?action=user_profile", params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// Closed before any parsing, so every later return path leaves no
								// dialog open.
								MyCustomDialog.hideProgressDialog();
								// 回答不是 JSON 或没有 success（网关的网页、空正文）：同请求失败
								if (!JSON.isValidObject(responseInfo.result)
										|| JSONObject.parseObject(responseInfo.result).getJSONObject("success") == null) {
									onFailure(null, responseInfo.result);
									return;
								}
								String json = JSONObject.parseObject(
										responseInfo.result).getString("success");
								StatusModel model = JSON.parseObject(
										json, StatusModel.class);
								// Status 1 shows the server text and reloads the profile. Status 2
								// shows the text only. Any other status is ignored without a
								// message.
								int mStatus = model.getStatus();
								switch (mStatus) {
								case 1://提交成功
									AbToastUtil.showToast(mContext, model.getText());
									loadData();
									break;

								case 2://提交失败
									AbToastUtil.showToast(mContext, model.getText());
									break;
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								MyCustomDialog.hideProgressDialog();
							}
						});
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN, so the keyboard decision runs once per touch, before the
		// views receive it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (HideSoftInput.isShouldHideInput(v, ev)) {
				// Hides the keyboard for the focused view's window when
				// HideSoftInput.isShouldHideInput reports true for this view and touch.
				HideSoftInput.hideSoftInput(v.getWindowToken(), this);
			}
		}
		// Always forwarded, so the touch still reaches its target after the keyboard is hidden.
		return super.dispatchTouchEvent(ev);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on each resume so that, after returning from LoginActivity, this load and later
        // submits use the new id.
        user_id = AbSharedUtil.getUserId(mContext);
        loadData();
    }
}
