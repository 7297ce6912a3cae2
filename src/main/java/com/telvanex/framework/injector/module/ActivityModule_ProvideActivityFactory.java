/*
 * Hands the Activity held by an ActivityModule to Dagger through its Factory interface; each get()
 * asks the module again rather than caching, and create() builds one factory per module.
 */
package com.telvanex.framework.injector.module;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_ProvideActivityFactory implements Factory<Activity> {
    private final ActivityModule module;

    public ActivityModule_ProvideActivityFactory(ActivityModule module) {
        // This check only runs when assertions are enabled; otherwise a null module surfaces at
        // the first get() call.
        assert module != null;
        this.module = module;
    }

    /**
     * Throws NullPointerException when the module was built with a null activity.
     */
    @Override
    public final Activity get() {
        return Preconditions.checkNotNull(
                module.provideActivity(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Each call returns a new factory bound to the given module.
     */
    public static Factory<Activity> create(ActivityModule module) {
        return new ActivityModule_ProvideActivityFactory(module);
    }
}
