package com.telvanex.framework;

import com.telvanex.core.cache.data.WeCacheHelper;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.data.executor.MainThreadImpl;
import com.telvanex.framework.data.net.RestAPI;
import com.telvanex.framework.data.net.RestClient;
import com.telvanex.framework.injector.component.BaseComponent;

import java.util.concurrent.Executor;

/**
 * The framework's application for tests: the app-wide graph the framework's screens are injected
 * from, with the real HTTP client and main thread, and interactors run at once on the calling
 * thread so that a test sees their effects without waiting.
 */
public class FrameworkTestApp extends DaggerApp {

    @Override
    protected void createComponent() {
        final FrameworkTestApp app = this;
        component = new BaseComponent() {
            private final RestAPI restClient = new RestClient(SettingsManager.getInstance(app), app);

            @Override
            public Executor getExecutor() {
                return new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        command.run();
                    }
                };
            }

            @Override
            public MainThread getMainThread() {
                return MainThreadImpl.getInstance();
            }

            @Override
            public RestAPI getRestClient() {
                return restClient;
            }

            @Override
            public WeCacheHelper getCache() {
                return WeCacheHelper.getInstance(app);
            }

            @Override
            public SQLiteManager getSQLiteManager() {
                return null;
            }

            @Override
            public SettingsManager getSettings() {
                return SettingsManager.getInstance(app);
            }
        };
    }
}
