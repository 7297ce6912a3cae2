package com.telvanex.core.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.ApplicationManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * A crash handler will catch all exception that caught in all thread and save the crash details.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final static String logTag = CrashHandler.class.getSimpleName();

    private static volatile CrashHandler instance = null; // Singleton instance
    private Thread.UncaughtExceptionHandler defaultHandler; // uncaught exception handler before handled

    Context context;    // context
    private ICrashHandle crashHandle;

    /**
     * constructor
     * @param app application instance
     */
    private CrashHandler(Context app,ICrashHandle handle) {
        this.context = app;
        // Saved before being replaced, so crashes this handler does not take can still be passed
        // on.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();// store the default uncaught exception handler
        crashHandle = handle;
        // Registration happens in the constructor, so only creating the singleton installs the
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(this);// update uncaught exception handler
    }

    /**
     * Collects the package version and every static Build field as strings. A field that fails is
     * logged and skipped, and the rest are still collected.
     */
    private static Map<String, String> collectDeviceInfo(Context ctx) {


        Map<String, String> infos = new HashMap<String, String>();

        try {

            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);        // get package info

            if (pi != null) {

                // versionName may be null, in which case it is stored as the text "null".
                String versionName = pi.versionName == null ? "null" : pi.versionName;// get version name

                String versionCode = pi.versionCode + "";// get version code

                infos.put("versionName", versionName);

                infos.put("versionCode", versionCode);

            }

        } catch (PackageManager.NameNotFoundException e) {

            Log.e(logTag, "an error occured when collect package info",e);

        }

        Field[] fields = Build.class.getDeclaredFields();// get phone device info

        for (Field field : fields) {

            try {

                field.setAccessible(true);

                // Build fields are static, hence get(null). A null value makes toString throw, and
                // that field is skipped.
                infos.put(field.getName(), field.get(null).toString());

                Log.d(logTag, field.getName() + " : " + field.get(null));

            } catch (Exception e) {

                Log.e(logTag, "an error occured when collect crash info",e);

            }

        }

        return infos;

    }


    /**
     * initialize singleton instance
     * @param app application
     */
    public static void initInstance(Context app,ICrashHandle handle) {

        // Double-checked locking on a volatile field. Only the first call's app and handle are
        // used; later calls are ignored.
        if (instance == null) {// singleton

            synchronized (CrashHandler.class) {

                if (instance == null) {

                    instance = new CrashHandler(app,handle);

                }

            }

        }

    }

    /**
     * handle uncaught exception
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The callback runs first, before any check, even while a debugger is attached.
        if(crashHandle!=null){
            crashHandle.handleException(ex);
        }
        boolean handled = false;// whether handle completely

        // With a debugger attached, or a null ex, the crash goes to the previous default handler,
        // if there is one.
        if (!Debug.isDebuggerConnected() && ex != null) {

            collectDeviceInfo(context);// collect crash info

            LogHelper.e(logTag,"uncaughtException",ex);
            handled = true;
        }



        if (!handled && defaultHandler != null) {// if not handle completely, call the default handler

            defaultHandler.uncaughtException(thread, ex);

        } else {
            LogHelper.d(logTag, "Exception:ThreadId=" + thread.getId() + ";ThreadName=" + thread.getName() + ";AppId=" + Process.myPid());
            // Only a crash on the main thread shuts the app down. On other threads nothing more
            // happens after the log line.
            if (Looper.myLooper() == Looper.getMainLooper()) {// prompt crash notify

                new CrashNotifyThread(this).start();

                try {// wait for notify shown

                    // Gives the notify thread 3000 ms to show before activities are closed and the
                    // process is killed.
                    Thread.sleep(3000);

                } catch (InterruptedException e) {
                    Log.e(logTag,"error : ", e);
                }

                // exit app
                ApplicationManager.getApplicationManager().finishAllActivity();
                Process.killProcess(Process.myPid());
                System.exit(0);

            }

        }

    }

    public static interface ICrashHandle{
        public void handleException(Throwable exception);
    }
}
