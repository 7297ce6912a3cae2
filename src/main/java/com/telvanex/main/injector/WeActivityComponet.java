/*
 * Declares an activity-scoped component that injects ContextCloudActivity using BaseComponent's
 * bindings plus ActivityModule and DsModule.
 */
package com.telvanex.main.injector;

import android.app.Activity;

import com.telvanex.framework.injector.ActivityScope;
import com.telvanex.framework.injector.component.BaseComponent;
import com.telvanex.framework.injector.module.ActivityModule;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.main.activity.ContextCloudActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = {BaseComponent.class}, modules = {ActivityModule.class,  DsModule.class})
public interface WeActivityComponet {

    //all targets here
    void inject(ContextCloudActivity target);

    // Exposes the Activity binding, which one of the listed modules or BaseComponent must supply,
    // so callers can read it straight from the component.
    Activity getActivity();

}
