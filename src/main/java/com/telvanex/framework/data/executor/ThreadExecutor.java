/*
 * Runs submitted tasks on at most three threads. Tasks beyond that wait in order in an unbounded
 * queue rather than being rejected.
 */
package com.telvanex.framework.data.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The worker threads that interactors run on.
 */
public class ThreadExecutor implements Executor {

    private static final int POOL_SIZE = 3;
    private static final int KEEP_ALIVE_SECONDS = 60;

    private final ThreadPoolExecutor threadPool;

    public ThreadExecutor() {
        threadPool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets even the three core threads end after 60 idle seconds, so an idle app holds no
        // worker thread.
        threadPool.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }
}
