/*
 * Shows coupons in four swipeable tabs, one fragment per coupon state, under a centred title bar.
 * onCreate sets up the title bar, then looks up the tab strip and pager, then builds the pages.
 * That order matters because initPagerData uses both views. The tab strip is sized to the screen
 * width that getscrren reports, and it is bound to the pager so tab taps and swipes stay in step.
 */
package com.evrevex.qushimarket.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.WindowManager;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.adapter.AbFragmentPagerAdapter;
import com.evrevex.qushimarket.ui.coupon.CancelledCouponFragment;
import com.evrevex.qushimarket.ui.coupon.ExpiredCouponFragment;
import com.evrevex.qushimarket.ui.coupon.NotUsedCouponFragment;
import com.evrevex.qushimarket.ui.coupon.UsedCouponFragment;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.weight.PagerSlidingTabStrip;

import java.util.ArrayList;

public class CouponQueryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private AbTitleBar mAbTitleBar;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.acty_couponquery);
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.str_coupon);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);
		findViewById();
		initPagerData();
	}
	@Override
	protected void findViewById() {
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// Only the width element of the returned pair is used, so the strip spans the full display
		// width in pixels.
		tabs.setWidth(getscrren()[0]);
		pager = (ViewPager) findViewById(R.id.pager);
	}

	private void initPagerData() {
		// 每个Fragment之前的标题
		String[] fStr = { "未使用", "已使用", "已过期", "已作废" };

		// 给每一个tab页增加一个frament
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Fragments must be added in the same order as the titles in fStr, because the adapter
		// pairs them by index.
		fragments.add(new NotUsedCouponFragment());
		fragments.add(new UsedCouponFragment());
		fragments.add(new ExpiredCouponFragment());
		fragments.add(new CancelledCouponFragment());

		// 设置适配器
		AbFragmentPagerAdapter fp = new AbFragmentPagerAdapter(getSupportFragmentManager(), fragments, fStr);
		// The adapter must be set before the current item is chosen, because ViewPager ignores
		// setCurrentItem while it has no adapter.
		pager.setAdapter(fp);

		// 设置ViewPager
		pager.setCurrentItem(1);
		// With four pages, a limit of four keeps every other page's fragment alive, so switching
		// tabs never recreates a page.
		pager.setOffscreenPageLimit(4);
		// 滑动事件
		tabs.setOnPageChangeListener(this);

		// 绑定ViewPager
		tabs.setViewPager(pager);

		// 设置属性
		// 设置背景颜色
		tabs.setBackgroundColor(Color.WHITE);
		// 设置选中的文字颜色
		tabs.setSelected_color(Color.rgb(0xf9, 0x5d, 0x4a));
		// 设置默认选中的pager
		tabs.setDefault_select_page(1);
		// 设置tab底部线条颜色
		tabs.setIndicatorColor(Color.rgb(0xf9, 0x5d, 0x4a));
		// 设置tab底部线条高度
		tabs.setIndicatorHeight(12);
		// 设置Tab文字大小
		tabs.setTextSize(40);
		// 设置Tab底部横线高度
		tabs.setUnderlineHeight(1);
		// 设置Tab底部横线颜色
		tabs.setUnderlineColor(Color.rgb(0xf9, 0x5d, 0x4a));
		// This is assigned before the first layout pass, so the new height in pixels takes effect
		// without another layout request.
		tabs.getLayoutParams().height = 180;
	}
	/**
	 * Returns the default display's size in pixels as {width, height}, read through the deprecated
	 * Display getters.
	 */
	private int[] getscrren() {
		int[] w_h = new int[2];
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
        int width = wm.getDefaultDisplay().getWidth();
		@SuppressWarnings("deprecation")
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
