/*
 * Lists the shared objects a parent graph hands to dependent components: a background Executor,
 * the main-thread handle, the REST client, cache, SQLite manager and settings.
 */
package com.telvanex.framework.injector.component;

import com.telvanex.core.cache.data.WeCacheHelper;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.data.net.RestAPI;

import java.util.concurrent.Executor;

public interface BaseComponent {

    //Exposed to sub-graphs.
    Executor getExecutor();

    MainThread getMainThread();

    RestAPI getRestClient();

    WeCacheHelper getCache();

    SQLiteManager getSQLiteManager();

    SettingsManager getSettings();
}
