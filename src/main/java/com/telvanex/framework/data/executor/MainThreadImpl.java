/*
 * Posts runnables to a Handler on the main looper, so they run on the UI thread whichever thread
 * calls post.
 */
package com.telvanex.framework.data.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * {@link MainThread} on the main looper.
 */
public class MainThreadImpl implements MainThread {

    private static MainThread instance;

    private final Handler handler;

    private MainThreadImpl() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so that threads racing on first use still share one instance.
     */
    public static synchronized MainThread getInstance() {
        if (instance == null) {
            instance = new MainThreadImpl();
        }
        return instance;
    }

    @Override
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
