/*
 * Holds one cached thread pool in a lazily created, synchronized singleton; addTask runs each task
 * on an idle pooled thread or a new one, so tasks run concurrently with no ordering between them.
 */
package com.evrevex.qushimarket.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局线程池
 */
public class ThreadPoolManager {

    private static ThreadPoolManager instance;

    private final ExecutorService pool = Executors.newCachedThreadPool();

    private ThreadPoolManager() {
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void addTask(Runnable task) {
        pool.execute(task);
    }
}
