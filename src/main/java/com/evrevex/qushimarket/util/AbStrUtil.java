/*
 * Checks whether a string is a mobile number, using a fixed pattern.
 */
package com.evrevex.qushimarket.util;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class AbStrUtil {

    // 11位手机号：1开头，第二位3-9
    private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为手机号码
     */
    public static boolean isMobileNo(String str) {
        // Null gives false; "12345678901" fails on its second digit.
        return str != null && MOBILE_NO.matcher(str).matches();
    }
}
