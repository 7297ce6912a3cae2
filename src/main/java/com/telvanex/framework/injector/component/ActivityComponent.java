/*
 * Declares an activity-scoped Dagger component that builds on the objects a BaseComponent exposes,
 * adds ActivityModule and DsModule bindings, and fills a BaseActivity's injected members.
 */
package com.telvanex.framework.injector.component;

import android.app.Activity;

import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.injector.ActivityScope;
import com.telvanex.framework.injector.module.ActivityModule;
import com.telvanex.framework.injector.module.DsModule;

import dagger.Component;

@ActivityScope
@Component(dependencies = {BaseComponent.class}, modules = {ActivityModule.class, DsModule.class})
public interface ActivityComponent {

    //Exposed to sub-graphs.
    Activity getActivity();

    void inject(BaseActivity activity);

}
