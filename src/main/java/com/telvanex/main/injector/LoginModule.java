/*
 * Supplies the login dependencies: provideHttpLogin wraps the RestAPI in an HttpLoginImpl, and
 * provideHttpLoginInteractor pairs that HttpLogin with an Executor, so building an interactor
 * always builds its HttpLogin first.
 */
package com.telvanex.main.injector;

import com.telvanex.framework.data.net.RestAPI;
import com.telvanex.main.domain.login.HttpLogin;
import com.telvanex.main.domain.login.HttpLoginImpl;
import com.telvanex.main.domain.login.HttpLoginInteractor;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.Executor;

/**
 * 登录模块的注入模块
 */
@Module
public class LoginModule {

    /**
     * This provider has no scope annotation, so each request creates a new interactor and, through
     * its HttpLogin parameter, a new HttpLoginImpl.
     */
    @Provides
    public HttpLoginInteractor provideHttpLoginInteractor(Executor executor, HttpLogin httpLogin) {
        return new HttpLoginInteractor(executor, httpLogin);
    }

    @Provides
    public HttpLogin provideHttpLogin(RestAPI restAPI) {
        return new HttpLoginImpl(restAPI);
    }

}
