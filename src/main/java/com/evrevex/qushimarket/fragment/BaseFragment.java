/*
 * Template for fragments: onCreateView inflates the subclass layout, then calls getFindViewById
 * and initData in that order, so initData can use the views found in the step before.
 */
package com.evrevex.qushimarket.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 所有Fragment的基类：加载布局，查找控件，再初始化数据
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attach false; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(getLayoutId(), container, false);
        getFindViewById(view);
        initData();
        return view;
    }

    /**
     * 布局ID
     */
    protected abstract int getLayoutId();

    /**
     * 查找控件
     */
    protected abstract void getFindViewById(View view);

    /**
     * 初始化数据
     */
    protected abstract void initData();
}
