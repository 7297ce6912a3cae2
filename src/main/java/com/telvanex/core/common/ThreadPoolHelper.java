/*
 * Gives the process one shared cached thread pool, created on the first getInstance call, to which
 * callers hand Runnables without getting any result or handle back.
 */
package com.telvanex.core.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One cached thread pool for background work that callers start and forget.
 */
public class ThreadPoolHelper {
    /**
     * volatile makes the double-checked null test see a fully built instance when another thread
     * created it.
     */
    private static volatile ThreadPoolHelper instance;

    private final ExecutorService cachedPool = Executors.newCachedThreadPool();

    private ThreadPoolHelper() {
    }

    public static ThreadPoolHelper getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolHelper.class) {
                if (instance == null) {
                    instance = new ThreadPoolHelper();
                }
            }
        }
        return instance;
    }

    public void execInCached(Runnable runnable) {
        cachedPool.execute(runnable);
    }
}
