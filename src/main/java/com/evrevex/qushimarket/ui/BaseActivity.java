/*
 * Builds every screen from a vertical root: a fixed-height AbTitleBar on top and a FrameLayout
 * below that takes all remaining height. Subclasses call setAbContentView to inflate their layout
 * into the frame, then getTitleBar to show and set up the bar, then their own findViewById and
 * initData. Each activity is registered with AppManager on create and removed on destroy.
 */
package com.evrevex.qushimarket.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrevex.qushimarket.AppManager;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.view.AbTitleBar;

/**
 * 所有界面的基类：标题栏(AbTitleBar)在上，内容布局在下
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Context mContext;

    protected LayoutInflater mInflater;

    /** 标题栏：第一次调用getTitleBar()之前隐藏 */
    private AbTitleBar mAbTitleBar;

    /** 内容布局 */
    private FrameLayout mContentLayout;

    private LinearLayout mRootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mInflater = LayoutInflater.from(this);
        AppManager.getAppManager().addActivity(this);

        // Built in onCreate, so subclasses must call super.onCreate before setAbContentView or
        // getTitleBar, which use these fields.
        mRootLayout = new LinearLayout(this);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        mAbTitleBar = new AbTitleBar(this);
        mAbTitleBar.setVisibility(View.GONE);
        mRootLayout.addView(mAbTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.ab_title_bar_height)));
        mContentLayout = new FrameLayout(this);
        // Height 0 with weight 1 lets the content take all the space left under the title bar.
        mRootLayout.addView(mContentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * 设置内容布局（放在标题栏下面）
     */
    public void setAbContentView(int layoutResID) {
        // Clears earlier content, so calling this twice replaces the layout instead of stacking a
        // second one.
        mContentLayout.removeAllViews();
        mInflater.inflate(layoutResID, mContentLayout, true);
        setContentView(mRootLayout);
    }

    /**
     * 获取标题栏（并显示它）
     */
    public AbTitleBar getTitleBar() {
        mAbTitleBar.setVisibility(View.VISIBLE);
        return mAbTitleBar;
    }

    /**
     * 查找控件，由子类自己调用
     */
    protected abstract void findViewById();

    /**
     * 初始化数据，由子类自己调用
     */
    protected abstract void initData();

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
