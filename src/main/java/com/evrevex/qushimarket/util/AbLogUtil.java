/*
 * Passes debug messages straight to Android's Log.d with the given tag.
 */
package com.evrevex.qushimarket.util;

import android.util.Log;

/**
 * 日志工具
 */
public class AbLogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
