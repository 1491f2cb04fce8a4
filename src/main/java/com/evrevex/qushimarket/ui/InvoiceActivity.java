/*
 * Collects invoice details for one order and posts them to the server. onCreate sets up the title
 * bar, then the views, listeners and intent data, in that order. The radio listeners keep
 * address_type and invoic_title in fields that submitInvoice reads later. Tapping the region field
 * starts ProvinceActivity for a result, and onActivityResult writes the chosen province, city and
 * area into edit_1. On confirm, submitInvoice builds the address and checks the title name. It
 * then shows a progress dialog and sends a POST whose callbacks hide the dialog and show a toast.
 */
package com.evrevex.qushimarket.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
import com.evrevex.qushimarket.model.StatusModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.HideSoftInput;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;

/**
 * Clicks on confirm and edit_1 go through this class's onClick; the search icon has its own
 * anonymous listener.
 */
public class InvoiceActivity extends BaseActivity implements View.OnClickListener{

    private AbTitleBar mAbTitleBar;
    /**
     * Status of the latest invoice reply, copied from StatusModel in onSuccess.
     */
    private int mStatus = 0;
    private TextView name;
    private TextView good_address;
    private TextView confirm;

    private RadioButton radio_address_type1;
    private RadioButton radio_address_type2;
    private RadioGroup address_group;
    private LinearLayout concrete_adress;
    private TextView edit_1;//省市区
    private EditText edit_2;//地址


    private RadioButton invoic_title_type1;
    private RadioButton invoic_title_type2;
    private RadioGroup blance_bill_group;
    private EditText edit_3;

    private String mProvince;
    private String mCity;
    private String mArea;

    private String _name;
    private String _good_address;
    private String _address;
    private int user_id = 0;
    /**
     * From the "order_id" intent extra, or 0 when that extra is absent.
     */
    private int order_id = 0;

    /**
     * Starts with a default title, so the empty-title check in submitInvoice passes even if
     * blance_bill_group is never touched; its listener replaces the value with the checked
     * button's text.
     */
    private String invoic_title = "个人";
    /**
     * Stays 0 until address_group reports a check, and is posted as a decimal string.
     */
    private int address_type = 0;//0使用商品配送地址，1使用输入的地址




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_invoice);

        // Loaded once here and sent as user_id with every submission.
        user_id = AbSharedUtil.getUserId(mContext);
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(R.string.invoice_title);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);

        View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);
        ImageView IvSearch= (ImageView)rightViewSearch.findViewById(R.id.btnSearch);
        IvSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });


        // The order matters: setListener and initData use the views assigned in findViewById, so
        // calling them earlier would dereference null fields.
        findViewById();
        setListener();
        initData();

    }

    @Override
    protected void findViewById() {
        edit_3=(EditText)findViewById(R.id.edit_3);
        confirm = (TextView)findViewById(R.id.confirm);
        name = (TextView)findViewById(R.id.name);
        good_address = (TextView)findViewById(R.id.good_address);
        edit_1=(TextView)findViewById(R.id.edit_1);
        edit_2=(EditText)findViewById(R.id.edit_2);

        concrete_adress = (LinearLayout)findViewById(R.id.concrete_adress);

        address_group = (RadioGroup)findViewById(R.id.address_group);
        radio_address_type1 = (RadioButton)findViewById(R.id.radio_address_type1);
        radio_address_type2 = (RadioButton)findViewById(R.id.radio_address_type2);
        // Two separate ifs: any other checked id, such as -1 after a clearCheck, leaves the panel
        // and address_type as they were.
        address_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(R.id.radio_address_type1 == checkedId) {
                    concrete_adress.setVisibility(View.GONE);
                    address_type = 0;
                }
                if(R.id.radio_address_type2 == checkedId) {
                    concrete_adress.setVisibility(View.VISIBLE);
                    address_type = 1;
                }
            }
        });


        blance_bill_group = (RadioGroup)findViewById(R.id.blance_bill_group);
        invoic_title_type1 = (RadioButton)findViewById(R.id.invoic_title_type1);
        invoic_title_type2 = (RadioButton)findViewById(R.id.invoic_title_type2);
        blance_bill_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(R.id.invoic_title_type1 == checkedId) {
                    // The title posted is the button's displayed text, so changing the label in
                    // the layout changes the value sent.
                    invoic_title = invoic_title_type1.getText().toString();
                }
                if(R.id.invoic_title_type2 == checkedId) {
                    invoic_title = invoic_title_type2.getText().toString();
                }
            }
        });


    }

    private void setListener() {
        confirm.setOnClickListener(this);
        edit_1.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // A missing extra gives null here, and setText then shows an empty field.
        _name = getIntent().getStringExtra("name");
        _good_address = getIntent().getStringExtra("good_address");
        order_id = getIntent().getIntExtra("order_id",0);

        name.setText(_name);
        good_address.setText(_good_address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_1:
                Intent in=new Intent(this,ProvinceActivity.class);
                // The picked region comes back in onActivityResult under this same request code.
                startActivityForResult(in, AppConfig.PROVINCE_CODE);
                overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                break;
            case R.id.confirm:
                submitInvoice();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AppConfig.PROVINCE_CODE:
                if (resultCode == Activity.RESULT_OK) {

                    // The three parts are joined with two spaces after the province and one before
                    // the area, so "P", "C" and "A" show as "P  C A".
                    mProvince = data.getStringExtra("Province");
                    mCity = data.getStringExtra("City");
                    mArea = data.getStringExtra("Area");
                    edit_1.setText(mProvince + "  " + mCity + " " + mArea);
                }
                break;
            default:
                break;
        }
    }

    // 发票申请
    private void submitInvoice(){


        // With type 0 the address is whatever good_address shows, which is the "good_address"
        // extra set in initData.
        if(address_type == 0){
            _address = good_address.getText().toString();
        }else {
            // Region and street are joined with no separator, so "P  C A" and "Road 5" give "P  C
            // ARoad 5".
            _address = edit_1.getText().toString()+edit_2.getText().toString();
        }

        // Trimmed first, so a name made only of spaces counts as empty and is rejected.
        String invoic_name = edit_3.getText().toString().trim();
        if(invoic_title == null || "".equals(invoic_title)){
            AbToastUtil.showToast(InvoiceActivity.this,"请选择发票抬头");
            return;
        }
        if(invoic_name == null || "".equals(invoic_name)){
            AbToastUtil.showToast(InvoiceActivity.this,"发票抬头不能为空");
            return;
        }

        // Shown only after both checks pass; each callback hides it again.
        MyCustomDialog.showProgressDialog(this, "正在提交...");

        RequestParams params = new RequestParams();
        // Numeric fields are turned into strings by appending "", e.g. order 42 is sent as "42".
        params.addBodyParameter("order_id", order_id + "");
        params.addBodyParameter("user_id", user_id + "");
        // Always "1", since this screen only requests an invoice.
        params.addBodyParameter("is_invoice", "1");// 是否开发票
        params.addBodyParameter("address_type",address_type+"");
        params.addBodyParameter("address",_address);
        params.addBodyParameter("invoic_title",invoic_title);
        params.addBodyParameter("invoic_name",invoic_name);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/api/app/orders.ashx?action=invoice", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyCustomDialog.hideProgressDialog();
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result)) {
                    // Passing a null exception reuses onFailure, so a non-JSON reply shows the
                    // same network-error toast.
                    onFailure(null, responseInfo.result);
                    return;
                }
                // The status object is nested under the reply's "success" key, read as text and
                // then bound to StatusModel.
                String json = JSONObject.parseObject(responseInfo.result).getString("success");
                StatusModel orderStatuse = JSON.parseObject(json, StatusModel.class);//对于json里面item项的解析
                mStatus = orderStatuse.getStatus();
                // Statuses 1 and 2 both show the server's text, and any other status ends with no
                // message after the dialog closes.
                switch (mStatus) {
                    case 1:
                        AbToastUtil.showToast(mContext, orderStatuse.getText());
                        break;
                    case 2:
                        AbToastUtil.showToast(mContext, orderStatuse.getText());

                        break;

                    default:

                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                MyCustomDialog.hideProgressDialog();
                // Whatever the cause, the user sees only the generic network-error string.
                AbToastUtil.showToast(mContext, getString(R.string.net_error));
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN, when HideSoftInput decides the touch falls outside the focused
        // view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HideSoftInput.isShouldHideInput(v, ev)) {

                HideSoftInput.hideSoftInput(v.getWindowToken(),this);
            }
        }
        // The event is always passed on afterwards, so the touched view still gets it.
        return super.dispatchTouchEvent(ev);
    }
}
