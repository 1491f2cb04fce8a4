/*
 * Plays a flip-like animation on every tap by squashing the view's width to zero and widening it
 * back, each half taking 150 ms, and reports the tap, the start and the end to an optional
 * listener.
 */
package com.evrevex.qushimarket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 点击时翻转一下的图片按钮（收藏）
 */
public class FlipImageView extends ImageView implements View.OnClickListener {

    public interface OnFlipListener {
        void onClick(FlipImageView view);

        void onFlipStart(FlipImageView view);

        void onFlipEnd(FlipImageView view);
    }

    private static final int FLIP_DURATION = 150;

    private OnFlipListener mListener;

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnFlipListener(OnFlipListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // onClick and onFlipStart both fire before any animation begins.
        if (mListener != null) {
            mListener.onClick(this);
            mListener.onFlipStart(this);
        }
        // 先压扁再展开，像翻过来一样
        animate().cancel();
        animate().scaleX(0f).setDuration(FLIP_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1f).setDuration(FLIP_DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onFlipEnd(FlipImageView.this);
                        }
                    }
                });
            }
        });
    }
}
