package com.evrevex.qushimarket.view.badgeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evrevex.qushimarket.R;

/**
 * 右上角可以显示徽章(红点、文字或图片)的TextView
 */
public class BGABadgeTextView extends TextView implements BGABadgeable {

    private boolean showBadge = false;

    private String badgeText;

    private Bitmap badgeBitmap;

    private Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF badgeRect = new RectF();

    /** 拖动消除徽章的委托（本控件不支持拖动，只保存） */
    private BGADragDismissDelegate mDelegate;

    public BGABadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public boolean callSuperOnTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void setDragDismissDelegage(BGADragDismissDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void showCirclePointBadge() {
        showBadge(null, null);
    }

    @Override
    public void showTextBadge(String badgeText) {
        showBadge(badgeText, null);
    }

    @Override
    public void showDrawableBadge(Bitmap bitmap) {
        showBadge(null, bitmap);
    }

    @Override
    public void hiddenBadge() {
        showBadge = false;
        postInvalidate();
    }

    private void showBadge(String text, Bitmap bitmap) {
        showBadge = true;
        badgeText = text;
        badgeBitmap = bitmap;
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
        if (badgeBitmap != null) {
            canvas.drawBitmap(badgeBitmap, getWidth() - badgeBitmap.getWidth() - margin, margin, null);
            return;
        }
        badgePaint.setColor(getResources().getColor(R.color.badge_view_bg));
        if (badgeText == null) {
            float radius = 4 * density;
            canvas.drawCircle(getWidth() - margin - radius, margin + radius, radius, badgePaint);
            return;
        }
        badgePaint.setTextSize(10 * density);
        Paint.FontMetrics fm = badgePaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float height = textHeight + 2 * density;
        float width = Math.max(height, badgePaint.measureText(badgeText) + 8 * density);
        badgeRect.set(getWidth() - margin - width, margin, getWidth() - margin, margin + height);
        canvas.drawRoundRect(badgeRect, height / 2, height / 2, badgePaint);
        badgePaint.setColor(getResources().getColor(R.color.badge_view_text));
        canvas.drawText(badgeText, badgeRect.centerX(), badgeRect.centerY() - (fm.ascent + fm.descent) / 2, badgePaint);
    }
}
