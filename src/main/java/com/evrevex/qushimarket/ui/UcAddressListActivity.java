/*
 * Lists the user's saved delivery addresses, fetched by user id from the address list endpoint,
 * and lets the user add, edit or pick one. The title-bar button opens UcAddAddressActivity with an
 * empty form, the adapter's edit button opens it with the chosen address, and tapping a row
 * returns that address to the caller as a result. The list is fetched again on every resume, so
 * changes saved on the add or edit screen appear when the user comes back.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.AddressListAdapter;
import com.evrevex.qushimarket.model.AddressModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;

import java.util.List;

/**
 * Description:地址管理页面
 * 用于管理用户已经添加的地址，这里也是用于用户选择地址
 */
public class UcAddressListActivity extends BaseActivity{
    /**
     * 地址列表
     */
    private ListView address_list;
    /**
     * Replaced as a whole on each successful load; row positions from the list view and the
     * adapter index into it.
     */
    private List<AddressModel> mList;//地址数据列表
    private AddressListAdapter mAdapter;
    private int user_id = 0;
    private AbTitleBar mAbTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_address_list);
        // Sent as the user_id query parameter on every load.
        user_id = AbSharedUtil.getUserId(mContext);//获取用户编号
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.address_book_info);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        View rightViewAdd = mInflater.inflate(R.layout.btn_address,null);
        mAbTitleBar.addRightView(rightViewAdd);
        Button btnAdd = (Button) rightViewAdd.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UcAddressListActivity.this, UcAddAddressActivity.class));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        findViewById();
        loadData();

        //点击选择地址并返回给调用页面
        address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row index i maps directly into mList because the adapter is built from the same
                // list.
                AddressModel model = mList.get(i);
                Intent intent = new Intent(UcAddressListActivity.this, UcAddAddressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("address",model);
                intent.putExtras(bundle);
                // The caller reading the result uses only the "address" extra; setResult does not
                // start the UcAddAddressActivity named on this intent.
                setResult(RESULT_OK,intent);
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                finish();
            }
        });
    }

    /**
     * 列表项按钮监听，地址编辑
     */
    private AddressListAdapter.OnItemButtonListener mListener = new AddressListAdapter.OnItemButtonListener() {
        @Override
        public void onItemClick(int position, View v) {
            // Only the edit button is handled; other button ids from the adapter fall through to
            // default and do nothing.
            switch (v.getId()) {
                case R.id.edit://地址编辑
                    AddressModel model = mList.get(position);
                    Intent intent = new Intent(UcAddressListActivity.this, UcAddAddressActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("address", model);
                    intent.putExtras(bundle);
                    // Started without a result request; the edited address reaches this list
                    // through the reload in onResume.
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void findViewById() {
        address_list = (ListView) findViewById(R.id.address_list);
    }

    @Override
    protected void initData() {
        MyCustomDialog.showProgressDialog(this, "正在加载...");
    }

    /**
     * 加载地址数据
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        // The user id goes in the query string of a GET request, not in a form body.
        params.addQueryStringParameter("user_id", "" + user_id);
        HttpUtils httpUtils = new HttpUtils();
        // Zero expiry keeps a response cached by an earlier call from being reused, so each resume
        // sees changes made on the server.
        httpUtils.configDefaultHttpCacheExpiry(0L);//不使用缓存数据
        httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://203.0.113.10/api/app/address.ashx?action=address_list",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyCustomDialog.hideProgressDialog();
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)) {
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                        // The array sits under the address_list key, and a new adapter is built on
                        // each load rather than updating the old one.
                        String mJson = jsonObject.getString("address_list");
                        mList = JSON.parseArray(mJson, AddressModel.class);
                        mAdapter = new AddressListAdapter(UcAddressListActivity.this, mList, mListener);
                        address_list.setAdapter(mAdapter);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        MyCustomDialog.hideProgressDialog();
                        // Network errors and non-JSON replies both end here with the net_error
                        // toast.
                        AbToastUtil.showToast(mContext, getString(R.string.net_error));
                    }
                }
        );
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on the first start, and again whenever the user returns from another
        // screen.
        loadData();
    }
}
