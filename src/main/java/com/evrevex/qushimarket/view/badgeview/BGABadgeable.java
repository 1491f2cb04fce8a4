/*
 * Contract a badge-capable view fulfils: it exposes basic View geometry and redraw calls, shows a
 * dot, text or bitmap badge, hides it, and reports drag dismissal.
 */
package com.evrevex.qushimarket.view.badgeview;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewParent;

public interface BGABadgeable {

    int getId();

    ViewParent getParent();

    int getWidth();

    int getHeight();

    void postInvalidate();

    boolean callSuperOnTouchEvent(MotionEvent event);

    void setDragDismissDelegage(BGADragDismissDelegate delegate);

    void showCirclePointBadge();

    void showTextBadge(String badgeText);

    void showDrawableBadge(Bitmap bitmap);

    void hiddenBadge();
}
