/*
 * Lets a signed-in user rate and review a purchased item, then opens the order's detail screen.
 * onCreate builds the title bar with a search shortcut and reads the user id from shared storage.
 * It also reads the order, seller, goods and article ids from the launching intent, then wires the
 * views. Three rating bars and an anonymity checkbox write their values into fields as they
 * change, and submitFeedback sends those fields with the remark in one POST. A user id of 0 sends
 * the user to login instead, and onResume re-reads the id so a later tap can submit.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class GoodsAddCommentActivity extends BaseActivity implements View.OnClickListener {

    private AbTitleBar mAbTitleBar;
    private int mStatus = 0; // 请求状态码
    private TextView submit;
    private RatingBar ratingBar1;
    private RatingBar ratingBar2;
    private RatingBar ratingBar3;
    /**
     * Updated only by the rating-bar listeners, so a bar the user never touches is sent as its
     * initial 0.0.
     */
    private float point1 = 0;
    private float point2 = 0;
    private float point3 = 0;
    /**
     * Anonymity marker sent with the review; it is set to the anonymous label while the checkbox
     * is ticked and is empty otherwise.
     */
    private String ni_name = "";
    /**
     * 0 means no signed-in user, and submitFeedback takes it as the signal to open the login
     * screen.
     */
    private int user_id = 0;
    /**
     * These ids come from the launching intent; each defaults to 0 when its extra is absent and is
     * sent as-is in the request.
     */
    private int order_id = 0;
    private int seller_id = 0;
    private int good_id = 0;
    private int article_id = 0;

    private EditText ed_remark;
    private CheckBox cb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_add_comment);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("商品评价");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);

        View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);

        ImageView IvSearch = (ImageView) rightViewSearch.findViewById(R.id.btnSearch);
        // The search button opens SearchActivity and finishes this screen, so any unsent rating
        // and remark are discarded.
        IvSearch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent intent = new Intent(mContext,SearchActivity.class);

                startActivity(intent);
                GoodsAddCommentActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                GoodsAddCommentActivity.this.finish();
            }
        });



        user_id = AbSharedUtil.getUserId(mContext);

        order_id = getIntent().getIntExtra("order_id", 0);
        seller_id = getIntent().getIntExtra("seller_id", 0);
        good_id = getIntent().getIntExtra("good_id", 0);
        article_id = getIntent().getIntExtra("article_id", 0);


        // findViewById must run before setListener, which attaches to the submit view found there.
        findViewById();
        setListener();
    }

    @Override
    protected void findViewById() {
        ed_remark = (EditText) findViewById(R.id.ed_remark);

        ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
        ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The rating is kept as a float, so any fractional value the bar allows survives;
                // for example, 4.5 is later sent as "4.5".
                point1 = rating;
            }
        });
        ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
        ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                point2 = rating;
            }
        });
        ratingBar3 = (RatingBar) findViewById(R.id.ratingBar3);
        ratingBar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                point3 = rating;
            }
        });

        cb = (CheckBox) findViewById(R.id.cb);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label is read only at submit time, so the last checkbox state wins.
                if (isChecked) {
                    ni_name = "匿名";
                } else {
                    ni_name = "";
                }
            }
        });


        submit = (TextView) findViewById(R.id.submit);
    }

    private void setListener() {
        submit.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the stored id each time the screen returns, so after logging in from the
        // prompt in submitFeedback the next tap can submit without restarting this screen.
        user_id = AbSharedUtil.getUserId(mContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                submitFeedback();
                break;
            default:
                break;
        }
    }

    private void submitFeedback() {
        // Without a signed-in user the review is not sent. The login screen opens, and the user
        // must tap submit again once back.
        if (user_id == 0) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivityForResult(intent, AppConfig.LOGIN_SUCCESS_CODE);
            overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
        } else {
            String remark = ed_remark.getText().toString().trim();
            // An empty or whitespace-only remark is rejected even when ratings are set.
            if (remark != null && !"".equals(remark)) {
                MyCustomDialog.showProgressDialog(this, "正在提交...");
                RequestParams params = new RequestParams();

                // All numeric values are sent as their decimal text; for example, order id 57
                // becomes "57" and a rating of 3.0 becomes "3.0".
                params.addBodyParameter("user_id", user_id + "");
                params.addBodyParameter("article_id", article_id + "");
                params.addBodyParameter("good_id", good_id + "");
                params.addBodyParameter("order_id", order_id + "");
                params.addBodyParameter("seller_id", seller_id + "");
                params.addBodyParameter("remark", remark);
                params.addBodyParameter("point1", point1 + "");
                params.addBodyParameter("point2", point2 + "");
                params.addBodyParameter("point3", point3 + "");
                params.addBodyParameter("ni_name", ni_name);

                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10/api/app/goods.ashx?action=goods_add_comment", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyCustomDialog.hideProgressDialog();
                        // 回答不是 JSON（网关的网页、空正文）：同请求失败
                        if (!JSON.isValidObject(responseInfo.result)) {
                            // Treats a non-JSON reply as a failed request: the dialog is hidden
                            // and the network-error toast is shown.
                            onFailure(null, responseInfo.result);
                            return;
                        }
                        // The status object is nested under "success" and is parsed twice, first
                        // as text and then into a StatusModel.
                        String json = (JSONObject.parseObject(responseInfo.result).getString("success"));
                        StatusModel statusModel = JSON.parseObject(json, StatusModel.class);
                        mStatus = statusModel.getStatus();
                        switch (mStatus) {
                            case 1:// 成功
                                AbToastUtil.showToast(mContext, statusModel.getText());
                                // On success the order detail screen opens for the same order and
                                // this one finishes, so back navigation does not return to the
                                // submitted form.
                                Intent intent = new Intent(GoodsAddCommentActivity.this, UcOrderDetailActivity.class);
                                intent.putExtra("order_id", order_id);
                                startActivity(intent);
                                GoodsAddCommentActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                GoodsAddCommentActivity.this.finish();
                                break;
                            case 2:// 失败
                                // On failure the form stays open with its input intact so the user
                                // can retry.
                                AbToastUtil.showToast(mContext, statusModel.getText());
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        MyCustomDialog.hideProgressDialog();
                        AbToastUtil.showToast(mContext, getString(R.string.net_error));
                    }
                });

            } else {
                AbToastUtil.showToast(GoodsAddCommentActivity.this, "评价内容不能为空");
            }

        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard when a press lands where HideSoftInput says it should. The event is
        // then always passed on, so taps still reach their views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (HideSoftInput.isShouldHideInput(v, ev)) {
                HideSoftInput.hideSoftInput(v.getWindowToken(), GoodsAddCommentActivity.this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
