/*
 * Lays tags out as rows that wrap. addTags makes a Tag and a styled, clickable TextView for each
 * string. onMeasure walks the children to find the total height of the wrapped rows, and onLayout
 * repeats the same walk to place each child. Both passes must keep the same wrap rule and spacing,
 * or the placed rows will not fit the measured height. A click reports the Tag and its index in
 * mTags, which matches the child index as long as children are only added through addTags.
 */
package com.evrevex.qushimarket.view.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrevex.qushimarket.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签墙：标签从左到右排列，一行放不下就换行；点击标签回调OnTagClickListener
 */
public class TagView extends ViewGroup {

    /**
     * Runs parallel to the children: entry i is the Tag of child i, because each addTags step adds
     * one of each.
     */
    private List<Tag> mTags = new ArrayList<Tag>();

    private OnTagClickListener mClickListener;

    /** 标签之间的间距(px) */
    private int spacing;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An 8dp gap, used both between tags in a row and between rows; for example, 16px at
        // density 2.
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 添加一组标签
     */
    public void addTags(String[] tags) {
        float density = getResources().getDisplayMetrics().density;
        for (String text : tags) {
            final Tag tag = new Tag(text);
            // Read before the add, so it is the new tag's index: 0 for the first tag, then 1, and
            // so on across calls.
            final int position = mTags.size();
            mTags.add(tag);
            TextView tagText = new TextView(getContext());
            tagText.setText(text);
            tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tagText.setTextColor(getResources().getColor(R.color.tag_view_text));
            tagText.setBackgroundResource(R.color.tag_view_bg);
            tagText.setPadding((int) (10 * density), (int) (5 * density), (int) (10 * density), (int) (5 * density));
            tagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after the tags are
                    // added; with no listener, clicks do nothing.
                    if (mClickListener != null) {
                        mClickListener.onTagClick(tag, position);
                    }
                }
            });
            addView(tagText);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child gets at most the inner width, so a tag wider than a row is capped at the
            // row width instead of overflowing it.
            child.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A tag wraps only when it would pass the right edge and the row already holds a tag,
            // so a row is never left empty. For example, with the inner edge at 300, x at 250 and
            // a child 80 wide, 330 > 300, so the child moves to the next row.
            if (x + child.getMeasuredWidth() > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            // Spacing is added after every tag, including the last one in a row; it only matters
            // for the next tag's fit check.
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The height ends at the tallest tag of the last row; with no children it is just the top
        // and bottom padding.
        int height = y + lineHeight + getPaddingBottom();
        // resolveSize caps the height at an AT_MOST limit or replaces it with an EXACTLY size.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // r - l is the width that was measured, so rows break at the same children as in
        // onMeasure.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
