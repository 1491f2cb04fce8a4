/*
 * Sets up process-wide state when the application starts: onCreate records this instance and its
 * application context in static fields, picks a storage directory, initializes AppException,
 * configures the shared ImageLoader and builds the two display-option sets that list adapters pass
 * to displayImage. The static getters return null until onCreate has run, so callers rely on the
 * Application being created before any activity or adapter uses them.
 */
package com.evrevex.qushimarket;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 应用程序Application类：用于保存和调用全局应用配置
 *
 */
public class AppContext extends Application {
    public static DisplayImageOptions options;
    public static DisplayImageOptions options_avatar;
    private static AppContext instance;

    //Our ImageLoader Cache dir
    private File cacheDir;

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Stored before the setup calls below, because initImageLoader and AppException.init both
        // use it.
        mContext = getApplicationContext();

        initCacheDirPath();

        AppException appException = AppException.getInstance();
        appException.init(mContext);

        // ImageLoader Settings
        initImageLoader(mContext);

        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory but
        // dropping transparency.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.default_image_small) // Показывать rес Изображения при загрузке
                .showImageForEmptyUri(R.mipmap.default_image_small) // Изображение empty_ Url
                .showImageOnFail(R.mipmap.default_image_small) // Изображение без
                .cacheInMemory(true) // cache в память
                .cacheOnDisc(true) // cache на SD карту
                .bitmapConfig(Bitmap.Config.RGB_565).build(); // default: ARGB_8888

        // These avatar options keep the default bitmap config, so avatars keep transparency at
        // twice the memory of options.
        options_avatar = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.profile_no_avarta_icon) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.profile_no_avarta_icon) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.profile_no_avarta_icon) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build();
    }

    /**
     * 获取AppContext
     *
     * @return
     */
    public static AppContext getInstance() {
        return instance;
    }

    /**
     * 获取Application上下文
     */
    public static synchronized AppContext context() {
        // mContext comes from getApplicationContext, so the cast expects that object to be this
        // AppContext; it is null before onCreate.
        return (AppContext) mContext;
    }

    private void initImageLoader(Context context) {

        // StorageUtils resolves the image-cache path to a directory, and the same directory is
        // handed to UnlimitedDiscCache below.
        cacheDir = StorageUtils.getOwnCacheDirectory(mContext, AppConfig.BASE_IMAGE_CACHE);

        // Memory-cached bitmaps are limited to 480x800 and 2 MB (2097152 bytes), images load on 3
        // threads below normal priority with the newest requests first, and downloads time out
        // after 5 s to connect and 30 s to read.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                        // 2 Mb
                .memoryCacheSize(2 * 1024 * 1024)
                        // 50 Mb
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();

        // Initialize ImageLoader
        ImageLoader.getInstance().init(config);
    }

    //Our ImageLoader Cache dir
    private static String FielDir;

    public static String getCacheDirPath() {
        return FielDir;
    }

    private void initCacheDirPath() {
        File cacheDir;
        // External storage is used only when it is mounted; otherwise the app's internal cache
        // directory is used, so FielDir names a directory path once this has run.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            // mkdir creates only the last path segment, which is enough because BASE_PATH is a
            // single folder directly under external storage; a failed mkdir is ignored.
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory() + AppConfig.BASE_PATH);
            if (!cacheDir.exists())
                cacheDir.mkdir();
        } else
            cacheDir = this.getApplicationContext().getCacheDir();
        FielDir = cacheDir.getAbsolutePath();
    }


}
