/*
 * Hosts the user's order list as five fragment tabs in a ViewPager driven by a sliding tab strip.
 * The tab_index intent extra chooses both the page shown first and the highlighted tab, so callers
 * can open one of the five lists directly. The strip is sized to the screen width in findViewById,
 * and the selected text, indicator and underline all use one accent colour.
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
import com.evrevex.qushimarket.ui.order.AllOrderFragment;
import com.evrevex.qushimarket.ui.order.CommentOrderFragment;
import com.evrevex.qushimarket.ui.order.PayOrderFragment;
import com.evrevex.qushimarket.ui.order.SendOrderFragment;
import com.evrevex.qushimarket.ui.order.TakeOrderFragment;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.weight.PagerSlidingTabStrip;

import java.util.ArrayList;

public class UcOrderListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Starting tab; 0 when the extra is absent.
     */
    private int tab_index = 0;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private AbTitleBar mAbTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_order_list);
        mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(R.string.query_my_order);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
        View rightViewSearch = mInflater.inflate(R.layout.btn_right_search, null);
        mAbTitleBar.addRightView(rightViewSearch);
        ImageView IvSearch = (ImageView) rightViewSearch.findViewById(R.id.btnSearch);
        IvSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        // Read before initPagerData, which passes it to both the pager and the strip.
        tab_index = getIntent().getIntExtra("tab_index", 0);
        findViewById();
        initPagerData();
    }

    @Override
    protected void findViewById() {
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The strip width is the display width in pixels, taken from index 0 of getscrren's
        // result.
        tabs.setWidth(getscrren()[0]);
        pager = (ViewPager) findViewById(R.id.pager);
    }

    private void initPagerData() {
        ArrayList<Fragment> pages = new ArrayList<>();
        // Titles and fragments must stay in the same order and length, since the adapter receives
        // them as parallel lists.
        String[] titles = {"全部", "待付款", "待发货", "待收货", "待评价"};
        pages.add(new AllOrderFragment());
        pages.add(new PayOrderFragment());
        pages.add(new SendOrderFragment());
        pages.add(new TakeOrderFragment());
        pages.add(new CommentOrderFragment());
        AbFragmentPagerAdapter fp = new AbFragmentPagerAdapter(getSupportFragmentManager(), pages, titles);
        pager.setAdapter(fp);
        // ViewPager clamps an out-of-range index into 0..4, so a bad extra opens the first or the
        // last tab.
        pager.setCurrentItem(tab_index);
        // A limit of 5 covers every other page from any position, so no tab's fragment view is
        // torn down while the user swipes.
        pager.setOffscreenPageLimit(5);
        // This activity is registered as the page listener before setViewPager; the three page
        // callbacks below are empty.
        tabs.setOnPageChangeListener(this);
        tabs.setViewPager(pager);
        tabs.setBackgroundColor(Color.WHITE);
        tabs.setSelected_color(Color.rgb(249, 93, 74));
        // Given separately so the strip highlights the same tab the pager opened on.
        tabs.setDefault_select_page(tab_index);
        tabs.setIndicatorColor(Color.rgb(249, 93, 74));
        tabs.setIndicatorHeight(8);
        tabs.setUnderlineHeight(1);
        tabs.setUnderlineColor(Color.rgb(249, 93, 74));
    }

    /**
     * Returns {width, height} of the default display in pixels; only the width is used.
     */
    private int[] getscrren() {
        int[] w_h = new int[2];
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        w_h[0] = width;
        w_h[1] = height;
        return w_h;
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
}
