/*
 * Registers one shared handler as the default for uncaught exceptions and passes every crash on to
 * the handler that was installed before it.
 */
package com.evrevex.qushimarket;

import android.content.Context;

/**
 * 全局异常处理：未捕获的异常交给原来的处理器
 */
public class AppException implements Thread.UncaughtExceptionHandler {

    private static final AppException INSTANCE = new AppException();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private AppException() {
    }

    public static AppException getInstance() {
        return INSTANCE;
    }

    /**
     * 安装为默认的未捕获异常处理器
     */
    public void init(Context ctx) {
        // Skipped when already installed, so a repeated init cannot record this object as its own
        // predecessor and make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
