/*
 * Declares the singleton root component, built from WeAppModule, which injects WeApp; extending
 * BaseComponent lets other components list it as their dependency.
 */
package com.telvanex.main.injector;

import com.telvanex.framework.injector.component.BaseComponent;
import com.telvanex.main.WeApp;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {WeAppModule.class})
public interface WeAppComponent extends BaseComponent {

    void inject(WeApp target);

}
