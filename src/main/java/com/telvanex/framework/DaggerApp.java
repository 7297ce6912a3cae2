/*
 * Application base holding one static Dagger BaseComponent. onCreate calls the abstract
 * createComponent, which subclasses implement to fill the field that BaseActivity reads through
 * getComponent.
 */
package com.telvanex.framework;

import android.support.multidex.MultiDexApplication;

import com.telvanex.framework.injector.component.BaseComponent;

public abstract class DaggerApp extends MultiDexApplication {

    protected static BaseComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        createComponent();
    }

    protected abstract void createComponent();

    public static BaseComponent getComponent() {
        return component;
    }

}
