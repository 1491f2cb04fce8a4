/*
 * Fetches the logged-in user's shopping coupons from the server and returns the one the user taps
 * to the caller as an activity result. onCreate sets up the title bar, binds the list view, shows
 * a progress dialog in initData and then starts the GET request in loadData. The request callback
 * hides the dialog and fills the list. A tap reads mList at that position and puts the coupon id
 * and amount into the result intent before finishing. For that reason mList must always be the
 * same list the adapter displays.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.evrevex.qushimarket.adapter.CouponAdapter;
import com.evrevex.qushimarket.model.CouponModel;
import com.evrevex.qushimarket.util.AbSharedUtil;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.MyCustomDialog;

import java.util.ArrayList;
import java.util.List;

/*
 *选择购物卡券
 */
public class SelectCouponActivity extends BaseActivity
{
    private AbTitleBar mAbTitleBar;
    private ListView address_list;
    private CouponAdapter mAdapter;
    /**
     * Replaced wholesale by the parsed response in loadData. The click handler indexes into it, so
     * it must stay the exact list handed to the adapter.
     */
    private List<CouponModel> mList = new ArrayList<>();
    /**
     * Read once from shared preferences in onCreate and sent as the user_id query parameter.
     */
    private int user_id;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_address_list);
        user_id = AbSharedUtil.getUserId(mContext);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("选择购物卡券");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        // The search button sits on the right of the title bar and only opens SearchActivity; it
        // plays no part in the coupon result.
        View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);
        ImageView IvSearch = (ImageView)rightViewSearch.findViewById(R.id.btnSearch);
        IvSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        // Order matters: address_list must be bound before loadData's callback sets the adapter on
        // it, and initData shows the dialog that every callback path later hides.
        findViewById();
        initData();
        loadData();
        address_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row position maps directly to an mList index because the adapter was built
                // from this same list.
                CouponModel model = mList.get(position);
                // The target class is never started here; setResult only carries these extras back
                // to the activity that launched this screen.
                Intent intent = new Intent(SelectCouponActivity.this, SubmitOrderActivity.class);
                intent.putExtra("coupon_id", model.get_id());
                intent.putExtra("amount", model.get_amount());
                setResult(RESULT_OK, intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
            }
        });
    }

    protected void findViewById()
    {
        address_list = (ListView)findViewById(R.id.address_list);

    }

    protected void initData()
    {
        MyCustomDialog.showProgressDialog(this, "正在加载...");

    }

    private void loadData()
    {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", user_id + "");
        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 keeps the GET from being answered out of the xUtils cache, so each
        // opening shows the coupons as they are now.
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/coupon.ashx?action=select_coupon", params,
                new RequestCallBack<String>()
                {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        // Hiding first closes the dialog on every path, including the non-JSON
                        // path that goes on to onFailure.
                        MyCustomDialog.hideProgressDialog();
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result))
                        {
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        // The coupon_list field is read as raw JSON text and then parsed into
                        // models. For example, {"coupon_list":[{...},{...}]} yields a two-row
                        // list.
                        String mJson = JSONObject.parseObject(responseInfo.result).getString("coupon_list");
                        mList = JSON.parseArray(mJson, CouponModel.class);
                        mAdapter = new CouponAdapter(mContext, mList);
                        address_list.setAdapter(mAdapter);
                    }

                    @Override
                    public void onFailure(HttpException e, String s)
                    {
                        MyCustomDialog.hideProgressDialog();
                        // Reached both for real network errors and for non-JSON bodies, where e is
                        // null; both show the same generic network-error toast.
                        AbToastUtil.showToast(mContext, getString(R.string.net_error));
                    }
                });
    }
}
