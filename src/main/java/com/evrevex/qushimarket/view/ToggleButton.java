/*
 * Draws a rounded on/off switch whose knob slides between the ends. A click flips toggleOn, starts
 * a 150 ms animation of knobPosition and notifies the listener, while the setters change state
 * without notifying. onDraw paints the track colour from toggleOn at once and places the knob from
 * knobPosition.
 */
package com.evrevex.qushimarket.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrevex.qushimarket.R;

/**
 * 开关按钮：点击切换开/关并回调OnToggleChanged；setToggleOn/setToggleOff只改状态，不回调
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int ANIM_DURATION = 150;

    private boolean toggleOn = false;

    /** 圆钮的位置：0 在左(关)，1 在右(开) */
    private float knobPosition = 0f;

    private ValueAnimator animator;

    private OnToggleChanged listener;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF rect = new RectF();

    private int onColor;
    private int offColor;
    private int knobColor;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = getResources().getColor(R.color.toggle_button_on);
        offColor = getResources().getColor(R.color.toggle_button_off);
        knobColor = getResources().getColor(R.color.toggle_button_knob);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs right away, before the knob finishes sliding.
                setToggle(!toggleOn);
                if (listener != null) {
                    listener.onToggle(toggleOn);
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    /**
     * 打开（带动画；调用处都传true）
     */
    public void setToggleOn(boolean animate) {
        // The animate argument is ignored, and the change always animates.
        setToggle(true);
    }

    /**
     * 关闭（带动画；调用处都传true）
     */
    public void setToggleOff(boolean animate) {
        setToggle(false);
    }

    private void setToggle(boolean on) {
        toggleOn = on;
        // Cancelling stops the old animator's updates, and the new one starts from wherever the
        // knob is, so a tap mid-slide reverses smoothly.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(knobPosition, on ? 1f : 0f);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                knobPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 50 x 30 dp; resolveSize keeps an exact size from the parent and caps the
        // default at an AT_MOST limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;

        // 底
        paint.setColor(toggleOn ? onColor : offColor);
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // 圆钮
        float knobRadius = radius - h / 10f;
        // The knob centre moves from left + radius to left + w - radius; e.g. w 100 and h 60 give
        // radius 30, knob radius 24, and centres 30 and 70 from the left.
        float cx = left + radius + (w - 2 * radius) * knobPosition;
        paint.setColor(knobColor);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }
}
