/*
 * Reads and writes login and city values in one private preferences file. When nothing was saved,
 * the readers return 0 or empty text.
 */
package com.evrevex.qushimarket.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrevex.qushimarket.AppConfig;

/**
 * 登录信息与城市名的存取（配置文件 AppConfig.SHARED_PATH_USERINFO）
 */
public class AbSharedUtil {

    // 城市名
    private static final String SHARED_CITY_NAME = "cityname";

    private static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(AppConfig.SHARED_PATH_USERINFO, Context.MODE_PRIVATE);
    }

    /**
     * 当前登录用户的id，未登录为0
     */
    public static int getUserId(Context context) {
        return getSharedPreferences(context).getInt(AppConfig.SHARED_USER_ID, 0);
    }

    /**
     * 当前登录用户名，未登录为""
     */
    public static String getUserName(Context context) {
        return getSharedPreferences(context).getString(AppConfig.SHARED_USER_NAME, "");
    }

    public static String getCityName(Context context) {
        return getSharedPreferences(context).getString(SHARED_CITY_NAME, "");
    }

    public static void putCityName(Context context, String cityName) {
        // commit writes synchronously, so the value is saved before the method returns.
        getSharedPreferences(context).edit().putString(SHARED_CITY_NAME, cityName).commit();
    }
}
