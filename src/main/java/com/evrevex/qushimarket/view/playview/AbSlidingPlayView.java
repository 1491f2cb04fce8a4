/*
 * Auto-advancing pager: an internal ViewPager shows the views in mListViews through an adapter
 * that reads the list live, and a main-thread Handler keeps posting playRunnable to move to the
 * next page. addViews and removeAllViews change the list and then notify the adapter, while
 * startPlay, removeAllViews and detaching control the timer.
 */
package com.evrevex.qushimarket.view.playview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 自动轮播的View：一页一个View，按间隔时间顺序翻页（最后一页之后回到第一页），点击某页回调AbOnItemClickListener
 */
public class AbSlidingPlayView extends FrameLayout {

    private ViewPager mViewPager;

    private ArrayList<View> mListViews = new ArrayList<View>();

    /** 间隔时间(毫秒) */
    private int sleepTime = 5000;

    private AbOnItemClickListener mOnItemClickListener;

    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            int count = mListViews.size();
            if (count > 1) {
                // Wraps to page 0 after the last one; e.g. with 3 pages, page 2 goes to 0. With 0
                // or 1 page nothing moves.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            // Reposts itself every time, so the loop runs until removeCallbacks; sleepTime is read
            // here, so a new value takes effect on the next post.
            handler.postDelayed(this, sleepTime);
        }
    };

    public AbSlidingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        super.addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mListViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = mListViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                int index = mListViews.indexOf(object);
                // Removed views report POSITION_NONE, so notifyDataSetChanged drops their pages.
                return index < 0 ? POSITION_NONE : index;
            }
        });
    }

    /**
     * 播放方式：只有顺序播放（1）
     */
    public void setPlayType(int playType) {
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    /**
     * 添加页面
     */
    public void addViews(ArrayList<View> views) {
        for (View view : views) {
            mListViews.add(view);
            // Replaces any click listener the page had; the index is looked up at click time, so
            // it follows later list changes.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = mListViews.indexOf(v);
                    if (mOnItemClickListener != null && position >= 0) {
                        mOnItemClickListener.onClick(position);
                    }
                }
            });
        }
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * 开始自动播放（已在播放时重新计时）
     */
    public void startPlay() {
        // Removing first keeps a single pending chain, so repeated calls reset the delay instead
        // of speeding up the rotation.
        handler.removeCallbacks(playRunnable);
        handler.postDelayed(playRunnable, sleepTime);
    }

    /**
     * 清空所有页面，并停止播放
     */
    @Override
    public void removeAllViews() {
        // Overrides the FrameLayout version: the ViewPager stays, and only the pages are cleared.
        handler.removeCallbacks(playRunnable);
        mViewPager.setCurrentItem(0, false);
        mListViews.clear();
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    public void setOnItemClickListener(AbOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop on detach; reattaching does not restart it, so startPlay must be called
        // again.
        handler.removeCallbacks(playRunnable);
        super.onDetachedFromWindow();
    }
}
