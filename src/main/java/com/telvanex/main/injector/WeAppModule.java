/*
 * Provides the application-wide objects, all built from the Application passed to the constructor:
 * the SQLite manager, an executor, the main-thread handle, the REST client, the cache helper and
 * the settings manager. Every provider is singleton-scoped, so within one component each runs at
 * most once. provideRestClient takes the SettingsManager as a parameter, so the settings, with the
 * server URL already written, exist before the REST client is made.
 */
package com.telvanex.main.injector;

import android.app.Application;
import android.util.Log;

import com.telvanex.core.cache.data.WeCacheHelper;
import com.telvanex.core.database.DBHelper;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.data.executor.MainThreadImpl;
import com.telvanex.framework.data.executor.ThreadExecutor;
import com.telvanex.framework.data.net.RestAPI;
import com.telvanex.framework.data.net.RestClient;
import com.telvanex.main.Const;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.Executor;

import javax.inject.Singleton;

@Module
public class WeAppModule {

    /**
     * Kept for the module's lifetime and used as the context for the database, REST client, cache
     * and settings providers.
     */
    private Application mApp;

    public WeAppModule(Application application) {
        mApp = application;
    }

    @Provides @Singleton
    public SQLiteManager provideSQLiteManager() {
        DBHelper.Builder builder = new DBHelper.Builder();
        // The database helper is built from the db_init XML resource, the application context and
        // WeApp.DB_VERSION, and it must be configured before build is called.
        builder.setParser(mApp.getResources().getXml(R.xml.db_init)).setContext(mApp).setVersion(WeApp.DB_VERSION);
        return new SQLiteManager(builder.build());
    }

    @Provides @Singleton
    public Executor provideExecutor() {
        return new ThreadExecutor();
    }

    @Provides @Singleton
    public MainThread provideMainThread() {
        return MainThreadImpl.getInstance();
    }

    @Provides @Singleton
    public RestAPI provideRestClient(SettingsManager settingsManager) {
        return new RestClient(settingsManager, mApp);
    }

    @Provides @Singleton
    public WeCacheHelper provideCache() {
        return WeCacheHelper.getInstance(mApp);
    }

    @Provides @Singleton
    public SettingsManager provideSettings() {
        SettingsManager sm = SettingsManager.getInstance(mApp);
        Log.i("BASE_URL", Const.getBaseUrl());
        // Writes the base URL under KEY_SERVER each time this provider runs, replacing any stored
        // value, before the manager is handed on to provideRestClient.
        sm.setValue("KEY_SERVER", Const.getBaseUrl());
        return sm;
    }

}
