/*
 * Declares an activity-scoped Dagger component that can inject only LoginWidget, using
 * BaseComponent's bindings together with ActivityModule and LoginModule, so LoginModule's login
 * providers reach that widget.
 */
package com.telvanex.main.injector;

import com.telvanex.framework.injector.ActivityScope;
import com.telvanex.framework.injector.component.BaseComponent;
import com.telvanex.framework.injector.module.ActivityModule;
import com.telvanex.main.fragment.LoginWidget;

import dagger.Component;

@ActivityScope
@Component(dependencies = BaseComponent.class, modules = {ActivityModule.class, LoginModule.class})
public interface LoginComponent {

    //all targets here
    void inject(LoginWidget target);

}
