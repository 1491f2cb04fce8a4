/*
 * Lets the user create a new delivery address or edit an existing one, depending on whether an
 * AddressModel arrives under the "address" extra. onCreate binds the form, then loadData switches
 * to edit mode and prefills the fields when a model is present. The region is chosen in
 * ProvinceActivity and comes back through onActivityResult, which stores province, city and area
 * separately from the displayed text. Saving validates the form and POSTs every field to the
 * address endpoint, and a success status finishes the page. Touches outside the focused input hide
 * the keyboard.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import com.evrevex.qushimarket.model.AddressModel;
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.HideSoftInput;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;

/**
 * 添加收货地址页面
 */
public class UcAddAddressActivity extends BaseActivity implements View.OnClickListener{
    private EditText address_name;//收货人
    private EditText address_phone;//手机号码
    private EditText address_tel;//电话号码
    private TextView area;//所在地区
    private EditText address_detail;//详细地址
    private TextView save;//保存
    private RadioButton radio_default;//默认收货地址
    /**
     * Last status read from the server reply: 1 means success and 2 failure, and any other value
     * produces no message.
     */
    private int mStatus = 0;
    /**
     * Read from shared preferences at creation and sent as user_id with every save.
     */
    private int user_id = 0;
    private AddressModel model;
    /**
     * Set only by loadData; it decides both the id that is sent (the existing id or 0) and which
     * toast texts are shown.
     */
    private boolean isEdit = false;//默认不是编辑模式
    private AbTitleBar mAbTitleBar;
    /**
     * Sent as "0" or "1"; it becomes 1 when the default button is checked or when the edited
     * address is already the default.
     */
    private int is_default = 0;
    /**
     * mProvince, mCity and mArea are assigned only from the region picker result and are posted as
     * separate fields.
     */
    private String mProvince;
    private String mArea;
    private String mCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_add_address);
        user_id = AbSharedUtil.getUserId(mContext);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.add_address);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);
        ImageView IvSearch = (ImageView) rightViewSearch.findViewById(R.id.btnSearch);
        IvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        findViewById();
        setListener();
        loadData();
    }

    @Override
    protected void findViewById() {
        address_name = (EditText) findViewById(R.id.address_name);
        address_phone = (EditText) findViewById(R.id.address_phone);
        address_tel = (EditText) findViewById(R.id.address_tel);
        area = (TextView) findViewById(R.id.area_selection);
        area.setOnClickListener(this);
        address_detail = (EditText) findViewById(R.id.address_detail);
        save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(this);
        radio_default = (RadioButton) findViewById(R.id.radio_default);
        radio_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the checked transition is handled, so is_default can move from 0 to 1 here
                // but nothing in this screen sets it back to 0.
                if (b) {
                    is_default = 1;
                }
            }
        });
    }

    private void setListener() {
        save.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * 得到传递过来的数据，地址数据
     */
    private void loadData() {
        model = getIntent().getParcelableExtra("address");
        // A non-null model switches the screen to edit mode and changes the title.
        if(model != null){
            isEdit = true;
            mAbTitleBar.setTitleText(R.string.address_book_info_modification);
        }else{
            mAbTitleBar.setTitleText(R.string.add_address);
        }
        if (isEdit) {
            address_name.setText(model.getName());
            address_phone.setText(model.getMobile());
            area.setText(model.getArea());
            address_tel.setText(model.getTel());
            address_detail.setText(model.getAddress());
            // Checking the button here also fires the listener above, which sets is_default to 1
            // as well.
            if (model.getIs_default() == 1) {
                radio_default.setChecked(true);
                is_default = 1;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.area_selection:
                Intent intent = new Intent(this, ProvinceActivity.class);
                // Request code AppConfig.PROVINCE_CODE routes the picker's answer to the matching
                // case in onActivityResult.
                startActivityForResult(intent, AppConfig.PROVINCE_CODE);
                overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                break;
            case R.id.save:
                submitAddress();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AppConfig.PROVINCE_CODE://查找省份返回结果处理
                // Cancelling the picker leaves the previous region and text untouched, because
                // data is read only on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    mProvince = data.getStringExtra("Province");
                    mCity = data.getStringExtra("City");
                    mArea = data.getStringExtra("Area");
                    // Example: Guangdong, Shenzhen and Nanshan display as "Guangdong  Shenzhen
                    // Nanshan", with two spaces after the province and one after the city.
                    area.setText(mProvince + "  " + mCity + " " + mArea);
                }
                break;
        }
    }

    /**
     * 提交表单数据，保存地址
     */
    private void submitAddress() {
        // Every field is trimmed, so input made only of spaces counts as empty. The checks run in
        // the order name, phone, area, detail and stop at the first empty one with a toast. The
        // landline field is optional and may be sent empty.
        String _name = address_name.getText().toString().trim();
        String _phone = address_phone.getText().toString().trim();
        String _tel = address_tel.getText().toString().trim();
        String _area = area.getText().toString().trim();
        String _detail = address_detail.getText().toString().trim();
        if (_name == null || "".equals(_name)) {
            AbToastUtil.showToast(this, "姓名不能为空");
            return;
        }
        if (_phone == null || "".equals(_phone)) {
            AbToastUtil.showToast(this, "手机号码不能为空");
            return;
        }
        if (_area == null || "".equals(_area)) {
            AbToastUtil.showToast(this, "所在地区不能为空");
            return;
        }
        if (_detail == null || "".equals(_detail)) {
            AbToastUtil.showToast(this, "详细地址不能为空");
            return;
        }
        // The progress dialog is shown only after validation passes, and both callbacks hide it.
        MyCustomDialog.showProgressDialog(this, "请稍等...");
        RequestParams params = new RequestParams();
        // New addresses are sent with id 0 and edits with the model's id; both cases use the same
        // action name.
        if (isEdit) {
            params.addBodyParameter("id", "" + model.getId());
        } else {
            params.addBodyParameter("id", "0");
        }
        params.addBodyParameter("user_id", user_id + "");
        params.addBodyParameter("receiver_name", _name);
        params.addBodyParameter("receiver_mobile", _phone);
        params.addBodyParameter("receiver_tel", _tel);
        params.addBodyParameter("receiver_province", mProvince);
        params.addBodyParameter("receiver_city", mCity);
        params.addBodyParameter("receiver_area", mArea);
        params.addBodyParameter("receiver_address", _detail);
        params.addBodyParameter("is_default", "" + is_default);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.10/api/app/address.ashx?action=address_add",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyCustomDialog.hideProgressDialog();
                        // 回答不是 JSON 或没有 success（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)
                                || JSONObject.parseObject(responseInfo.result).getJSONObject("success") == null) {
                            // Passing the raw body to onFailure ends the request the same way as a
                            // network error: the dialog is hidden and no toast is shown.
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                        String json = jsonObject.getString("success");
                        // This local model shadows the AddressModel field of the same name inside
                        // the callback.
                        StatusModel model = JSON.parseObject(json, StatusModel.class);
                        mStatus = model.getStatus();
                        // Example: an edit that returns status 1 shows the modified toast and
                        // closes the page, while status 2 keeps the form open for another try.
                        if (isEdit) {
                            switch (mStatus) {
                                case 1:
                                    AbToastUtil.showToast(mContext, "修改成功");
                                    finish();
                                    break;
                                case 2:
                                    AbToastUtil.showToast(mContext, "修改失败");
                                    break;
                            }
                        } else {
                            switch (mStatus) {
                                case 1:
                                    AbToastUtil.showToast(mContext, "添加成功");
                                    finish();
                                    break;
                                case 2:
                                    AbToastUtil.showToast(mContext, "添加失败");
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // No message is shown on failure, so the form simply stays as it was.
                        MyCustomDialog.hideProgressDialog();
                    }
                }
        );
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, so each touch gesture is evaluated once, at its start.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HideSoftInput.isShouldHideInput(v, ev)) {
                // The keyboard is hidden through the focused view's window token when
                // HideSoftInput.isShouldHideInput accepts the view and the event.
                HideSoftInput.hideSoftInput(v.getWindowToken(), this);
            }
        }
        // The event is always passed on, so the touched view still receives the tap after the
        // keyboard is dismissed.
        return super.dispatchTouchEvent(ev);
    }
}
