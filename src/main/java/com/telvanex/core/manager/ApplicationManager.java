/*
 * Tracks open activities in a static stack so any code can find the top one or finish some or all
 * of them, as CrashHandler does before killing the process. The single instance is created lazily
 * without locking.
 */
package com.telvanex.core.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

public class ApplicationManager {

    /**
     * Static, and created on the first addActivity or removeActivity; before either call it is
     * null.
     */
    private static Stack<Activity> activityStack;
    private static ApplicationManager instance;
    private ApplicationManager() {

    }
    public static ApplicationManager getApplicationManager() {
        if (instance == null) {
            instance = new ApplicationManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {

        if (activityStack == null) {

            activityStack = new Stack<Activity>();

        }

        activityStack.add(activity);

    }

    public Activity currentActivity() {

        Activity activity = null;

        if (activityStack != null && !activityStack.isEmpty()) {

            // lastElement is the most recently added activity.
            activity = activityStack.lastElement();

        }

        return activity;

    }

    public void finishActivity() {

        finishActivity(activityStack.lastElement());

    }

    public void finishActivity(Activity activity) {

        if (activity != null) {

            // Removal comes before finish so the stack no longer holds the activity; if it was
            // added twice, only the first copy is removed.
            activityStack.remove(activity);

            activity.finish();

        }

    }

    public void finishActivity(Class<?> cls) {

        // iterate over a copy, finishActivity removes from the stack
        for (Activity activity : new ArrayList<Activity>(activityStack)) {

            if (activity.getClass().equals(cls)) {

                finishActivity(activity);

            }

        }

    }

    public void finishAllActivity() {

        for (Activity activity : activityStack) {

            // Activities already finishing are skipped, and the whole stack is emptied afterward
            // either way.
            if (activity != null && !activity.isFinishing()) {

                activity.finish();

            }

        }

        activityStack.clear();

    }

    public void removeActivity(Activity activity) {

        if (activityStack == null) {

            activityStack = new Stack<Activity>();

        }

        activityStack.remove(activity);

    }

}
