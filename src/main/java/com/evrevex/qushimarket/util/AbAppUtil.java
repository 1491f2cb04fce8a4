/*
 * Reports whether the device has a connected active network.
 */
package com.evrevex.qushimarket.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 应用与网络状态工具
 */
public class AbAppUtil {

    /**
     * 网络是否已连接
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the call returns null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
