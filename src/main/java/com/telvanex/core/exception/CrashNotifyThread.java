package com.telvanex.core.exception;

import android.os.Looper;
import android.widget.Toast;

/**
 * Tells the user, on a thread of its own, that the app is about to close after a crash.
 */
final class CrashNotifyThread extends Thread {
    final CrashHandler handler;

    CrashNotifyThread(CrashHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // The crashed main looper can show no more; a toast needs a looper on this thread.
        Looper.prepare();
        Toast.makeText(handler.context, "\u7A0B\u5E8F\u51FA\u73B0\u5F02\u5E38\uFF0C\u5373\u5C06\u9000\u51FA", Toast.LENGTH_LONG).show();
        Looper.loop();
    }
}
