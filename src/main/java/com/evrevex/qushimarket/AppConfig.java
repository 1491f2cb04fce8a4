/*
 * Holds app-wide settings as static fields: storage and folder names, preference keys, image cache
 * limits and request codes for activity results; AppContext builds its storage and image-cache
 * paths from BASE_PATH and BASE_IMAGE_CACHE.
 */
package com.evrevex.qushimarket;

public class AppConfig {

    // 默认资源路径地址

    public static final String BASE_PATH = "/dodgou/";

    //resolution
    public static int UI_WIDTH = 720;
    public static int UI_HEIGHT = 1080;

    // 配置文件的名字
    public static String SHARED_PATH_USERINFO = "userinfo";

    // userid
    public static String SHARED_USER_ID = "userid";
    // username
    public static String SHARED_USER_NAME = "username";

    // 下载文件目录
    public static String DOWNLOAD_ROOT_DIR = "download";
    public static String DOWNLOAD_IMAGE_DIR = "images";
    public static String DOWNLOAD_FILE_DIR = "files";
    public static String CACHE_DIR = "cache";

    // database
    public static String DB_DIR = "db";

    //Image Cache Settings
    public static int IMAGE_CACHE_EXPIRES_TIME = 3 * 24 * 60 * 60;
    public static int MAX_CACHE_SIZE_INBYTES = 10 * 1024 * 1024;
    /**
     * Built once, when the class loads, from BASE_PATH and CACHE_DIR, giving
     * "/dodgou/cache/images/"; a later change to the non-final CACHE_DIR does not alter it.
     */
    public static final String BASE_IMAGE_CACHE = BASE_PATH + CACHE_DIR + "/images/";

    //Code For ActivityForResult
    //login success code
    public static final int LOGIN_SUCCESS_CODE = 200;
    public static int REFRESH_TIME = 2000;
    public static final int PROVINCE_CODE = 201;
    public static final int PAY_CODE = 202;
    public static final int COUPON_CODE = 204;


}
