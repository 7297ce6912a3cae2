/*
 * Implements ActivityComponent by wiring a chain of providers once, at construction. The Builder
 * collects an ActivityModule, an optional DsModule and a BaseComponent, and build checks them.
 * initialize then creates each provider from the ones made before it, and reads values from
 * BaseComponent lazily through small adapter factories that reject null. When inject runs, the
 * BaseActivity members injector asks the presenter provider for a presenter, which pulls the
 * activity, three interactors, settings and main thread through the chain. None of the providers
 * is wrapped in a caching provider, so whether repeated get calls share an instance depends on the
 * factories and modules.
 */
package com.telvanex.framework.injector.component;

import android.app.Activity;

import com.telvanex.core.cache.data.WeCacheHelper;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.BaseActivity_MembersInjector;
import com.telvanex.framework.data.datastore.CacheDataStore;
import com.telvanex.framework.data.datastore.CacheDataStore_Factory;
import com.telvanex.framework.data.datastore.RestDataStore;
import com.telvanex.framework.data.datastore.RestDataStore_Factory;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.data.net.RestAPI;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.domain.interactor.ModifyAvatarInteractor;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;
import com.telvanex.framework.domain.interactor.UploadInteractor;
import com.telvanex.framework.domain.repository.DsRepository;
import com.telvanex.framework.injector.module.ActivityModule;
import com.telvanex.framework.injector.module.ActivityModule_ProvideActivityFactory;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.DsModule_ProvideAuthGetDsInteractorFactory;
import com.telvanex.framework.injector.module.DsModule_ProvideDsRepositoryFactory;
import com.telvanex.framework.injector.module.DsModule_ProvideModifyAvatarInteractorFactory;
import com.telvanex.framework.injector.module.DsModule_ProvideSubmitDsInteractorFactory;
import com.telvanex.framework.injector.module.DsModule_ProvideUploadInteractorFactory;
import com.telvanex.framework.mvp.presenter.BasePresenter;
import com.telvanex.framework.mvp.presenter.BasePresenter_Factory;
import com.telvanex.framework.mvp.presenter.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNull;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DaggerActivityComponent implements ActivityComponent {
    /**
     * Built last in initialize because it needs basePresenterProvider, and inject delegates to it.
     */
    private MembersInjector<BaseActivity> baseActivityMembersInjector;

    private Provider<CacheDataStore> cacheDataStoreProvider;

    private MembersInjector<BasePresenter> basePresenterMembersInjector;

    private Provider<DsRepository> provideDsRepositoryProvider;

    private Provider<Executor> getExecutorProvider;

    private Provider<AuthGetDsInteractor> provideAuthGetDsInteractorProvider;

    private Provider<SettingsManager> getSettingsProvider;

    private Provider<WeCacheHelper> getCacheProvider;

    private Provider<MainThread> getMainThreadProvider;

    private Provider<Activity> provideActivityProvider;

    private Provider<ModifyAvatarInteractor> provideModifyAvatarInteractorProvider;

    private Provider<UploadInteractor> provideUploadInteractorProvider;

    private Provider<RestAPI> getRestClientProvider;

    private Provider<BasePresenter> basePresenterProvider;

    private Provider<SubmitDsInteractor> provideSubmitDsInteractorProvider;

    private Provider<RestDataStore> restDataStoreProvider;

    /**
     * Only Builder.build calls this, after it has checked the required inputs, and the assert runs
     * only when assertions are enabled.
     */
    private DaggerActivityComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters here: each create call captures the provider reference it is given at that
     * moment, so any provider passed as an argument must already be assigned. For example, the
     * executor and REST client adapters must exist before the submit interactor factory, and
     * basePresenterProvider must exist before baseActivityMembersInjector.
     */
    private void initialize(final Builder builder) {
        this.provideActivityProvider = ActivityModule_ProvideActivityFactory.create(builder.activityModule);
        // Each BaseComponent adapter copies builder.baseComponent into its own field and calls the
        // parent on every get rather than once here. checkNotNull turns a null from the parent
        // into a NullPointerException carrying this message.
        this.getExecutorProvider = new Factory<Executor>() {
            private final BaseComponent baseComponent = builder.baseComponent;

            @Override
            public Executor get() {
                return checkNotNull(baseComponent.getExecutor(), "Cannot return null from a non-@Nullable component method");
            }
        };
        this.getRestClientProvider = new Factory<RestAPI>() {
            private final BaseComponent baseComponent = builder.baseComponent;

            @Override
            public RestAPI get() {
                return checkNotNull(baseComponent.getRestClient(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // The submit interactor takes the executor and REST client, both assigned just above.
        this.provideSubmitDsInteractorProvider = DsModule_ProvideSubmitDsInteractorFactory.create(builder.dsModule, getExecutorProvider, getRestClientProvider);
        this.getSettingsProvider = new Factory<SettingsManager>() {
            private final BaseComponent baseComponent = builder.baseComponent;

            @Override
            public SettingsManager get() {
                return checkNotNull(baseComponent.getSettings(), "Cannot return null from a non-@Nullable component method");
            }
        };
        this.getMainThreadProvider = new Factory<MainThread>() {
            private final BaseComponent baseComponent = builder.baseComponent;

            @Override
            public MainThread get() {
                return checkNotNull(baseComponent.getMainThread(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // The presenter's members injector receives the submit interactor, settings and main
        // thread, so those three providers must be set first.
        this.basePresenterMembersInjector = BasePresenter_MembersInjector.create(provideSubmitDsInteractorProvider, getSettingsProvider, getMainThreadProvider);
        // The REST data store reads from the REST client, and the cache data store reads from the
        // cache helper once that adapter exists; both stores feed the repository.
        this.restDataStoreProvider = RestDataStore_Factory.create(getRestClientProvider);
        this.getCacheProvider = new Factory<WeCacheHelper>() {
            private final BaseComponent baseComponent = builder.baseComponent;

            @Override
            public WeCacheHelper get() {
                return checkNotNull(baseComponent.getCache(), "Cannot return null from a non-@Nullable component method");
            }
        };
        this.cacheDataStoreProvider = CacheDataStore_Factory.create(getCacheProvider);
        // The repository combines both data stores, and the auth interactor builds on it, while
        // the avatar and upload interactors go straight to the REST client.
        this.provideDsRepositoryProvider = DsModule_ProvideDsRepositoryFactory.create(builder.dsModule, restDataStoreProvider, cacheDataStoreProvider);
        this.provideAuthGetDsInteractorProvider = DsModule_ProvideAuthGetDsInteractorFactory.create(builder.dsModule, getExecutorProvider, provideDsRepositoryProvider);
        this.provideModifyAvatarInteractorProvider = DsModule_ProvideModifyAvatarInteractorFactory.create(builder.dsModule, getExecutorProvider, getRestClientProvider);
        this.provideUploadInteractorProvider = DsModule_ProvideUploadInteractorFactory.create(builder.dsModule, getExecutorProvider, getRestClientProvider);
        // The presenter factory pairs its members injector with the activity and three
        // interactors, so each presenter gets its constructor arguments and its injected fields.
        this.basePresenterProvider = BasePresenter_Factory.create(basePresenterMembersInjector, provideActivityProvider, provideAuthGetDsInteractorProvider, provideModifyAvatarInteractorProvider, provideUploadInteractorProvider);
        this.baseActivityMembersInjector = BaseActivity_MembersInjector.create(basePresenterProvider);
    }

    @Override
    public final Activity getActivity() {
        // Returns whatever ActivityModule provides for the activity, obtained through its factory
        // on each call.
        return provideActivityProvider.get();
    }

    @Override
    public final void inject(BaseActivity activity) {
        // Fills the activity's injected members, and each call obtains a presenter through
        // basePresenterProvider.
        baseActivityMembersInjector.injectMembers(activity);
    }

    /**
     * Collects the inputs for build, where each setter rejects null through checkNotNull and
     * returns the builder so calls can be chained.
     */
    public static final class Builder {
        BaseComponent baseComponent;
        private ActivityModule activityModule;
        private DsModule dsModule;

        private Builder() {
        }

        /**
         * ActivityModule and BaseComponent are required, and a missing one raises
         * IllegalStateException naming its class, while an unset DsModule is replaced by a new
         * default instance.
         */
        public final ActivityComponent build() {
            if (activityModule == null) {
                throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
            }
            if (dsModule == null) {
                this.dsModule = new DsModule();
            }
            if (baseComponent == null) {
                throw new IllegalStateException(BaseComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerActivityComponent(this);
        }

        public final Builder activityModule(ActivityModule activityModule) {
            this.activityModule = checkNotNull(activityModule);
            return this;
        }

        public final Builder dsModule(DsModule dsModule) {
            this.dsModule = checkNotNull(dsModule);
            return this;
        }

        public final Builder baseComponent(BaseComponent baseComponent) {
            this.baseComponent = checkNotNull(baseComponent);
            return this;
        }
    }
}
