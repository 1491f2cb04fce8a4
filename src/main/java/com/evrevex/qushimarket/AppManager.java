/*
 * Keeps a static stack of open activities so the app can finish them all and then end its own
 * process.
 */
package com.evrevex.qushimarket;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

    /**
     * Holds strong static references, so an activity stays here until removeActivity is called for
     * it.
     */
    private static final Stack<Activity> activityStack = new Stack<Activity>();

    private static final AppManager instance = new AppManager();

    private AppManager() {
    }

    /**
     * 单一实例
     */
    public static AppManager getAppManager() {
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 从堆栈移除Activity
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 退出应用程序：结束所有Activity，再结束进程
     */
    public void AppExit(Context context) {
        // Loops over a copy, so removals from the stack while activities finish cannot disturb the
        // iteration.
        for (Activity activity : activityStack.toArray(new Activity[0])) {
            activity.finish();
        }
        activityStack.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
