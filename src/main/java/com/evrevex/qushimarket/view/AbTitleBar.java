/*
 * Builds a horizontal title bar by inflating its layout directly into itself and keeping
 * references to the logo, the title and the right-side container, which the setters then adjust.
 * Tapping the logo finishes the hosting screen.
 */
package com.evrevex.qushimarket.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrevex.qushimarket.R;

/**
 * 标题栏：左边Logo(点击关闭界面)，中间标题，右边自定义View
 */
public class AbTitleBar extends LinearLayout {

    private ImageView logoView;

    private LinearLayout titleLayout;

    private TextView titleTextView;

    private LinearLayout rightLayout;

    public AbTitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.ab_title_bar_bg);
        // attachToRoot is true, so the layout's views become children of this bar and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.ab_title_bar, this, true);
        logoView = (ImageView) findViewById(R.id.ab_title_bar_logo);
        titleLayout = (LinearLayout) findViewById(R.id.ab_title_bar_title_layout);
        titleTextView = (TextView) findViewById(R.id.ab_title_bar_title);
        rightLayout = (LinearLayout) findViewById(R.id.ab_title_bar_right);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when the context is an Activity; with any other context the tap
                // does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    /**
     * 设置标题
     */
    public void setTitleText(int resId) {
        titleTextView.setText(resId);
    }

    /**
     * 设置标题
     */
    public void setTitleText(String text) {
        titleTextView.setText(text);
    }

    /**
     * 设置Logo(返回按钮)
     */
    public void setLogo(int resId) {
        logoView.setImageResource(resId);
        // Also forces the logo visible, whatever visibility it had before.
        logoView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题栏背景
     */
    public void setTitleBarBackground(int resId) {
        setBackgroundResource(resId);
    }

    /**
     * 设置标题文字的外边距
     */
    public void setTitleTextMargin(int left, int top, int right, int bottom) {
        // The cast requires the title's parent to be a LinearLayout; otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        // Setting the params again triggers a new layout; the margins are in pixels.
        titleTextView.setLayoutParams(lp);
    }

    /**
     * 设置标题栏的布局：gravity1为标题的位置，gravity2为右侧View的位置
     */
    public void setTitleBarGravity(int gravity1, int gravity2) {
        // Gravity places the children inside each container; it does not move the containers
        // themselves.
        titleLayout.setGravity(gravity1);
        rightLayout.setGravity(gravity2);
    }

    /**
     * 添加右侧自定义View
     */
    public void addRightView(View view) {
        // Views pile up in call order, so call clearRightView first when replacing them.
        rightLayout.addView(view);
    }

    /**
     * 清空右侧自定义View
     */
    public void clearRightView() {
        rightLayout.removeAllViews();
    }
}
