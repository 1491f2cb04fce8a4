/*
 * Shows the recharge-success screen, which only sets up the title bar with a search button.
 * findViewById, initData and onClick are empty, so the layout is displayed as inflated and the
 * class's own click handler is never given to any view.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.view.AbTitleBar;

/**
 * Description:充值成功页面
 */
public class SuccessRechargeActivity extends BaseActivity implements View.OnClickListener {
    private AbTitleBar mAbTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_success_recharge);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("充值成功");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        // The search button is the one interactive element; its anonymous listener opens
        // SearchActivity and leaves this page on the stack.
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
        // Does nothing because the method body is empty; any views added to the layout must be
        // bound there.
        findViewById();
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }
}
