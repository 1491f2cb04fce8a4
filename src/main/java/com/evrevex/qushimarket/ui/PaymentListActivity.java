/*
 * Lists the payment methods and returns the one tapped to the activity that started this one.
 * onCreate sets up the title bar with a search button, and findViewById binds the five method rows
 * to onClick. onClick puts a numeric pay_id and a label into a result intent, sets RESULT_OK and
 * finishes. Leaving with back returns without these extras.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.view.AbTitleBar;

public class PaymentListActivity extends BaseActivity implements View.OnClickListener {

    private AbTitleBar mAbTitleBar;

    /**
     * Each method has a tappable row and a check-mark image; the check is made visible only in
     * onClick, just before the activity finishes.
     */
    private RelativeLayout pay_weixin_layout;
    private ImageView pay_weixin_check;

    private RelativeLayout pay_zhifu_layout;
    private ImageView zhifubao_check;

    private RelativeLayout pay_yinlian_layout;
    private ImageView pay_yinlian_check;

    private RelativeLayout pay_huodaofu_layout;
    private ImageView pay_huodaofu_check;


    private RelativeLayout pay_yue_layout;
    private ImageView pay_yue_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_payment_list);

        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(R.string.pay_type);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);

        // The right side of the title bar holds a search icon that opens SearchActivity with the
        // slide animation.
        View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);

        ImageView IvSearch = (ImageView)rightViewSearch.findViewById(R.id.btnSearch);
        IvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);  //从右到左，从左到右
            }
        });

        // Runs after the title bar is set up and binds the rows whose clicks land in onClick.
        findViewById();
    }

    @Override
    protected void findViewById() {
        pay_weixin_layout = (RelativeLayout)findViewById(R.id.pay_weixin_layout);
        pay_weixin_layout.setOnClickListener(this);

        pay_weixin_check = (ImageView)findViewById(R.id.pay_weixin_check);

        pay_zhifu_layout = (RelativeLayout)findViewById(R.id.pay_zhifu_layout);
        pay_zhifu_layout.setOnClickListener(this);

        zhifubao_check = (ImageView)findViewById(R.id.zhifubao_check);

        pay_yinlian_layout = (RelativeLayout)findViewById(R.id.pay_yinlian_layout);
        pay_yinlian_layout.setOnClickListener(this);

        pay_yinlian_check = (ImageView)findViewById(R.id.pay_yinlian_check);

        pay_huodaofu_layout = (RelativeLayout)findViewById(R.id.pay_huodaofu_layout);
        pay_huodaofu_layout.setOnClickListener(this);

        // Binding order does not matter, since each row and check is looked up by its own id.
        pay_yue_check = (ImageView)findViewById(R.id.pay_yue_check);

        pay_yue_layout = (RelativeLayout)findViewById(R.id.pay_yue_layout);
        pay_yue_layout.setOnClickListener(this);

        pay_huodaofu_check = (ImageView)findViewById(R.id.pay_huodaofu_check);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // All branches share one result intent; a click from a view with another id leaves it
        // unused and keeps the activity open.
        Intent intent = new Intent();

        // The branches map 1 to cash on delivery, 2 to balance, 3, 4 and 5 to the three online
        // methods, and pay_type carries the label shown for each id.
        switch(v.getId()){
            case R.id.pay_yinlian_layout:
                //选择银联支付
                pay_yinlian_check.setVisibility(View.VISIBLE);

                intent.putExtra("pay_id",5);
                intent.putExtra("pay_type","银联支付");

                // setResult must come before finish so the caller receives RESULT_OK together with
                // pay_id and pay_type.
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.pay_weixin_layout:
                //选择微信支付
                pay_weixin_check.setVisibility(View.VISIBLE);

                intent.putExtra("pay_id",4);
                intent.putExtra("pay_type","微信支付");

                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.pay_zhifu_layout:
                //选择支付宝支付
                zhifubao_check.setVisibility(View.VISIBLE);

                intent.putExtra("pay_id",3);
                intent.putExtra("pay_type","支付宝");

                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.pay_yue_layout:
                //选择余额支付
                pay_yue_check.setVisibility(View.VISIBLE);

                intent.putExtra("pay_id",2);
                intent.putExtra("pay_type","余额付款");

                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.pay_huodaofu_layout:
                //选择货到付款
                pay_huodaofu_check.setVisibility(View.VISIBLE);

                intent.putExtra("pay_id",1);
                intent.putExtra("pay_type","货到付款");

                setResult(RESULT_OK,intent);
                finish();
                break;
        }

    }
}
