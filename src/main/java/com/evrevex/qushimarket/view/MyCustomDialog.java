/*
 * Keeps at most one progress dialog in a static field: showing a dialog replaces any that is
 * already open, and hiding dismisses it and forgets it.
 */
package com.evrevex.qushimarket.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的进度对话框
 */
public class MyCustomDialog {

    private static ProgressDialog mProgressDialog;

    /**
     * 显示进度对话框（已有的先关闭）
     */
    public static void showProgressDialog(Context context, String message) {
        hideProgressDialog();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(message);
        // Touches outside do not close it, but the back key still can, which leaves the field set
        // until hideProgressDialog runs.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * 关闭进度对话框（没有显示时什么也不做）
     */
    public static void hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }
}
