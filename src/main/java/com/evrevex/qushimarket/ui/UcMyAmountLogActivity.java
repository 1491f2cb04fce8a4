/*
 * Shows the balance history as two swipeable pages, expense and income, under a tab strip.
 * onCreate sets up the title bar. findViewById then sizes the tab strip to the screen width, and
 * initPagerData fills the pager with one fragment per tab and binds the strip to it. The
 * page-change callbacks are empty, so the strip and pager handle tab switching on their own.
 */
package com.evrevex.qushimarket.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.AbFragmentPagerAdapter;
import com.evrevex.qushimarket.ui.amount.ChargeFragment;
import com.evrevex.qushimarket.ui.amount.IncomeFragment;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.weight.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 我的 - 收支明细（支出 / 收入）
 */
public class UcMyAmountLogActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private AbTitleBar mAbTitleBar;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_order_list);
        // 设置顶栏
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("收支明细");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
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
        findViewById();
        initPagerData();

    }

    @Override
    protected void findViewById() {
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Index 0 of getscrren's result is the display width in pixels, so the strip is given the
        // full screen width.
        tabs.setWidth(getscrren()[0]);
        pager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    private void initPagerData() {
        // Pages and titles pair by index: 0 is ChargeFragment under 支出 and 1 is IncomeFragment
        // under 收入, so reordering one list means reordering the other.
        ArrayList<Fragment> pages = new ArrayList<Fragment>();
        String[] titles = {"支出", "收入"};
        pages.add(new ChargeFragment());
        pages.add(new IncomeFragment());

        AbFragmentPagerAdapter fp = new AbFragmentPagerAdapter(getSupportFragmentManager(), pages, titles);
        pager.setAdapter(fp);
        pager.setCurrentItem(0);
        // A limit of 4 is larger than the two pages, so neither fragment is torn down when the
        // user swipes away from it.
        pager.setOffscreenPageLimit(4);
        tabs.setOnPageChangeListener(this);
        // The pager already has its adapter here, so the strip is bound to a pager that holds both
        // pages.
        tabs.setViewPager(pager);
        tabs.setBackgroundColor(Color.WHITE);
        // The same colour, with red 249, green 93 and blue 74, is used for selected text, the
        // indicator and the underline; change all three together to keep them matched.
        tabs.setSelected_color(Color.rgb(249, 93, 74));///设置选中的字色
        tabs.setDefault_select_page(0);
        tabs.setIndicatorColor(Color.rgb(249, 93, 74));//设置指示器颜色
        tabs.setIndicatorHeight(8);
        tabs.setUnderlineHeight(1);//下划线的高度
        tabs.setUnderlineColor(Color.rgb(249, 93, 74));

    }

    /**
     * Returns {width, height} of the default display in pixels; this class only uses the width.
     */
    private int[] getscrren() {
        int[] w_h = new int[2];
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        w_h[0] = width;
        w_h[1] = height;
        return w_h;
    }

}
