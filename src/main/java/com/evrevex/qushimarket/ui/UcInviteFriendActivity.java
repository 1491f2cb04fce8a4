/*
 * Shows the invite code that the caller passes in. onCreate sets up the title bar with a search
 * button and reads the "salt" extra. It then binds the view and writes the code into it.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.view.AbTitleBar;

/**
 * 我的收益 - 邀请好友（显示邀请码）
 */
public class UcInviteFriendActivity extends BaseActivity {

    private AbTitleBar mAbTitleBar;
    private TextView tv_salt;
    private String salt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_invite_friend);
        // 设置顶栏
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("邀请好友");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        // The search button on the right of the title bar opens SearchActivity with a slide-in
        // animation.
        View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);
        ImageView IvSearch = (ImageView) rightViewSearch.findViewById(R.id.btnSearch);
        IvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        // 获取传递过来的邀请码
        salt = getIntent().getStringExtra("salt");
        // findViewById must run before initData, because initData writes into tv_salt, which stays
        // null until it is looked up here.
        findViewById();
        initData();
    }

    @Override
    protected void findViewById() {
        tv_salt = (TextView) findViewById(R.id.tv_salt);
    }

    @Override
    protected void initData() {
        // If the caller passed no "salt" extra, salt is null and the TextView shows no text.
        tv_salt.setText(salt);
    }
}
