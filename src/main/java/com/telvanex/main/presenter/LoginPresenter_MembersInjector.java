/*
 * Fills the three field-injected dependencies of `LoginPresenter` (SQLite manager, settings
 * manager and main-thread executor) from providers. `injectMembers` sets all three at once, while
 * the static `inject` methods set one field each from a given provider. Every assignment calls the
 * provider's `get`, so whether instances are shared is decided by the providers.
 */
package com.telvanex.main.presenter;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.data.executor.MainThread;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginPresenter_MembersInjector implements MembersInjector<LoginPresenter> {
    private final Provider<SQLiteManager> mSQLiteManagerProvider;
    private final Provider<SettingsManager> mSettingsManagerProvider;
    private final Provider<MainThread> mainThreadProvider;

    /**
     * The asserts apply only when assertions are enabled.
     */
    public LoginPresenter_MembersInjector(Provider<SQLiteManager> mSQLiteManagerProvider, Provider<SettingsManager> mSettingsManagerProvider, Provider<MainThread> mainThreadProvider) {  
        assert mSQLiteManagerProvider != null;
        this.mSQLiteManagerProvider = mSQLiteManagerProvider;
        assert mSettingsManagerProvider != null;
        this.mSettingsManagerProvider = mSettingsManagerProvider;
        assert mainThreadProvider != null;
        this.mainThreadProvider = mainThreadProvider;
    }

    public static MembersInjector<LoginPresenter> create(Provider<SQLiteManager> mSQLiteManagerProvider, Provider<SettingsManager> mSettingsManagerProvider, Provider<MainThread> mainThreadProvider) {
        return new LoginPresenter_MembersInjector(mSQLiteManagerProvider, mSettingsManagerProvider, mainThreadProvider);
    }

    /**
     * A null instance throws `NullPointerException` before any provider is used; otherwise the
     * three fields are set in declaration order.
     */
    @Override
    public void injectMembers(LoginPresenter instance) {  
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }    instance.mSQLiteManager = mSQLiteManagerProvider.get();
        instance.mSettingsManager = mSettingsManagerProvider.get();
        instance.mainThread = mainThreadProvider.get();
    }

    /**
     * The static setters make no null check, so a null instance throws `NullPointerException` at
     * the assignment.
     */
    public static void injectMSQLiteManager(LoginPresenter instance, Provider<SQLiteManager> mSQLiteManagerProvider) {
        instance.mSQLiteManager = mSQLiteManagerProvider.get();
    }

    public static void injectMSettingsManager(LoginPresenter instance, Provider<SettingsManager> mSettingsManagerProvider) {
        instance.mSettingsManager = mSettingsManagerProvider.get();
    }

    public static void injectMainThread(LoginPresenter instance, Provider<MainThread> mainThreadProvider) {
        instance.mainThread = mainThreadProvider.get();
    }

}
