/*
 * Feeds a fixed list of fragments to a ViewPager and supplies each page's tab title from the same
 * index.
 */
package com.evrevex.qushimarket.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Fragment页面的适配器，标题给标签栏(PagerSlidingTabStrip)用
 */
public class AbFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> mFragmentList;

    private String[] titles;

    /**
     * Keeps the given list and array as they are; titles needs at least as many entries as the
     * list, or getPageTitle throws for the last pages.
     */
    public AbFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList, String[] titles) {
        super(fm);
        this.mFragmentList = fragmentList;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
