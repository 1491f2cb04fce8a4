/*
 * Lets a screen dismiss the soft keyboard when a touch lands off the focused text field:
 * isShouldHideInput checks the focused view against the touch, and when it returns true the caller
 * passes a window token to hideSoftInput.
 */
package com.evrevex.qushimarket.util;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 点击输入框以外的地方时隐藏软键盘
 */
public class HideSoftInput {

    /**
     * 有焦点的是输入框，且点击落在它的范围之外
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        // A null or non-EditText focus returns false, so the keyboard stays up.
        if (v instanceof EditText) {
            int[] l = new int[2];
            v.getLocationInWindow(l);
            int left = l[0], top = l[1];
            int right = left + v.getWidth(), bottom = top + v.getHeight();
            // The bounds checks are strict, so a touch exactly on an edge counts as outside and
            // hides the keyboard.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    public static void hideSoftInput(IBinder token, Context context) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
