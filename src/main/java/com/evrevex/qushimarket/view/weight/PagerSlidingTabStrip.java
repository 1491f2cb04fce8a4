/*
 * Draws a row of text tabs bound to a ViewPager. setViewPager builds one TextView per adapter page
 * and registers an inner listener. That listener records the scroll position and selected page,
 * then forwards every event to an optional delegate. Scroll events slide the indicator bar between
 * the edges of the current and next tab, while selection recolors the tab text. width is read only
 * while tabs are built, so it must be set before setViewPager; color and size setters apply at
 * once.
 */
package com.evrevex.qushimarket.view.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：标签文字取自适配器的getPageTitle，等分宽度；选中的标签变色，下面画指示条和底线
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private ViewPager pager;

    /**
     * Receives every page event after the strip has handled it.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;

    private int tabCount;

    /** 指示条所在的标签及滑动的偏移 */
    private int currentPosition = 0;
    /**
     * The fraction, from 0 to 1, of the way from currentPosition toward the next page, as given by
     * onPageScrolled.
     */
    private float currentPositionOffset = 0f;

    /** 选中的标签 */
    private int selectedPosition = 0;

    private Paint rectPaint;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int indicatorHeight = 8;
    private int underlineHeight = 2;

    private int textColor = 0xFF666666;
    private int selected_color = 0xFF666666;
    /** 文字大小(px)，0为默认 */
    private int textSize = 0;

    /** 整个标签栏的宽度(px)，0时按权重等分 */
    private int width = 0;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless this is cleared, and the indicator and underline are
        // drawn there.
        setWillNotDraw(false);
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        removeAllViews();
        // The pager must already have its adapter, because the count and titles are read from it
        // here.
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, pager.getAdapter().getPageTitle(i));
        }
        // Starts both the bar and the highlight on the pager's current page, so a pager already
        // moved off page 0 is shown correctly.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only moves the pager; the page listener then updates the bar and the
                // colors.
                pager.setCurrentItem(position);
            }
        });
        // With a fixed width, each tab gets width / tabCount px; for example, 1080 over 4 tabs
        // gives 270. Otherwise zero width with weight 1 shares the strip equally. tabCount is set
        // before any addTab call, so the division uses the final count.
        LayoutParams lp = width > 0
                ? new LayoutParams(width / tabCount, LayoutParams.MATCH_PARENT)
                : new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        addView(tab, lp);
    }

    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // 0 keeps the TextView's own text size.
            if (textSize > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            tab.setTextColor(i == selectedPosition ? selected_color : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before setViewPager or for an adapter with no pages.
        if (isInEditMode() || tabCount == 0 || getChildCount() == 0) {
            return;
        }
        final int height = getHeight();

        // 指示条
        rectPaint.setColor(indicatorColor);
        View currentTab = getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Mid-swipe, both bar edges move linearly toward the next tab. With tab 0 at 0..270, tab 1
        // at 270..540 and an offset of 0.25, the bar spans 67.5..337.5. The last tab has no next
        // tab, so the bar stays on it.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        // The bar sits at the bottom and is indicatorHeight px tall; the underline drawn after it
        // covers its lowest underlineHeight px.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // 底线
        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, rectPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left of the visible pair and the offset runs from 0
            // toward 1, so the bar always moves toward position + 1.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The text color changes only on selection, not while dragging.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the bar snaps to the settled page with no offset, so no
            // fraction from the last scroll event is left over.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one delegate is kept; a later call replaces it.
        this.delegatePageListener = listener;
    }

    /**
     * 标签栏宽度(px)，标签等分
     */
    public void setWidth(int width) {
        // Read only in addTab, so it has no effect on tabs that were already built.
        this.width = width;
    }

    /**
     * 选中标签的文字颜色
     */
    public void setSelected_color(int selected_color) {
        this.selected_color = selected_color;
        updateTabStyles();
    }

    /**
     * 默认选中的标签
     */
    public void setDefault_select_page(int position) {
        // Moves both the highlight and the bar without moving the pager, so they can differ from
        // the pager's page until the next page event.
        selectedPosition = position;
        currentPosition = position;
        currentPositionOffset = 0f;
        updateTabStyles();
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    /**
     * 文字大小(px)
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }
}
