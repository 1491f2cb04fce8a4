package com.evrevex.qushimarket;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常处理：未捕获的异常写入崩溃日志（AppContext.getCacheDirPath() 下的 crash 目录），再交给原来的处理器
 */
public class AppException implements Thread.UncaughtExceptionHandler {

    private static final AppException INSTANCE = new AppException();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private Context mContext;

    private AppException() {
    }

    public static AppException getInstance() {
        return INSTANCE;
    }

    /**
     * 安装为默认的未捕获异常处理器
     */
    public void init(Context ctx) {
        mContext = ctx;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashLog(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 保存崩溃日志，返回日志文件
     */
    File saveCrashLog(Throwable ex) {
        File dir = new File(AppContext.getCacheDirPath(), "crash");
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
        File log = new File(dir, "crash-" + time + ".log");
        try (PrintWriter pw = new PrintWriter(new FileWriter(log, true))) {
            pw.println(time + " " + (mContext == null ? "" : mContext.getPackageName()));
            ex.printStackTrace(pw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return log;
    }
}
