package com.telvanex.framework.data.executor;

/**
 * Runs work on the UI thread; interactors hand their results back through it.
 */
public interface MainThread {
    void post(Runnable runnable);
}
