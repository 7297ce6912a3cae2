/*
 * Dagger module that supplies the activity passed to its constructor wherever the graph asks for
 * an Activity.
 */
package com.telvanex.framework.injector.module;

import android.app.Activity;

import dagger.Provides;

@dagger.Module
public class ActivityModule {
    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    public Activity provideActivity() {
        return activity;
    }
}
