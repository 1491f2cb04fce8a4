/*
 * Draws a fixed-size dot over the top-right corner after the text while showBadge is set; every
 * show call, the text and bitmap ones included, only sets that flag, and hiddenBadge clears it.
 */
package com.evrevex.qushimarket.view.badgeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evrevex.qushimarket.R;

/**
 * 右上角可以显示红点徽章的TextView（文字、图片徽章也只显示红点）
 */
public class BGABadgeTextView extends TextView implements BGABadgeable {

    private boolean showBadge = false;

    private Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 拖动消除徽章的委托（本控件不支持拖动，只保存） */
    private BGADragDismissDelegate mDelegate;

    public BGABadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean callSuperOnTouchEvent(MotionEvent event) {
        // Gives the badge interface direct access to TextView's own touch handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void setDragDismissDelegage(BGADragDismissDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void showCirclePointBadge() {
        showBadge = true;
        // postInvalidate can be called from any thread, and the redraw happens on the UI thread.
        postInvalidate();
    }

    @Override
    public void showTextBadge(String badgeText) {
        showCirclePointBadge();
    }

    @Override
    public void showDrawableBadge(Bitmap bitmap) {
        showCirclePointBadge();
    }

    @Override
    public void hiddenBadge() {
        showBadge = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showBadge) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float margin = 2 * density;
        float radius = 4 * density;
        badgePaint.setColor(getResources().getColor(R.color.badge_view_bg));
        // Radius 4 dp, inset 2 dp from the top and the right; e.g. density 2 centres an 8 px dot
        // at (width - 12, 12).
        canvas.drawCircle(getWidth() - margin - radius, margin + radius, radius, badgePaint);
    }
}
