/*
 * Implements FragmentComponent: Builder collects DsModule, FragmentModule, BaseComponent and
 * ActivityComponent, build() validates them, and the constructor wires every binding once in
 * initialize(). Small provider classes in this package bridge getters of the two parent components
 * into the graph. Those bridges feed the data-store, repository and interactor factories, which in
 * turn feed the presenter factories. Members injectors built from the presenter providers are kept
 * in fields, and each inject overload hands its argument to the matching one. Nothing is
 * reassigned after initialize(), so the component's wiring is fixed once construction ends.
 */
package com.telvanex.framework.injector.component;

import android.app.Activity;

import com.telvanex.core.cache.data.WeCacheHelper;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.component.WeGrid;
import com.telvanex.framework.component.WeGrid_MembersInjector;
import com.telvanex.framework.component.WeList;
import com.telvanex.framework.component.WeList_MembersInjector;
import com.telvanex.framework.component.WeSelectArea;
import com.telvanex.framework.component.WeSelectArea_MembersInjector;
import com.telvanex.framework.component.WeSlides;
import com.telvanex.framework.component.WeSlides_MembersInjector;
import com.telvanex.framework.component.WeTemplate;
import com.telvanex.framework.component.WeTemplate_MembersInjector;
import com.telvanex.framework.component.WeWide;
import com.telvanex.framework.component.WeWide_MembersInjector;
import com.telvanex.framework.component.widget.ImagePickFragment;
import com.telvanex.framework.component.widget.ImagePickFragment_MembersInjector;
import com.telvanex.framework.data.datastore.CacheDataStore;
import com.telvanex.framework.data.datastore.CacheDataStore_Factory;
import com.telvanex.framework.data.datastore.RestDataStore;
import com.telvanex.framework.data.datastore.RestDataStore_Factory;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.data.net.RestAPI;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.domain.interactor.PostWithUrlInteractor;
import com.telvanex.framework.domain.interactor.UploadInteractor;
import com.telvanex.framework.domain.repository.DsRepository;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.DsModule_ProvideAuthGetDsInteractorFactory;
import com.telvanex.framework.injector.module.DsModule_ProvideDsRepositoryFactory;
import com.telvanex.framework.injector.module.DsModule_ProvidePostWithUrlInteractorFactory;
import com.telvanex.framework.injector.module.DsModule_ProvideUploadInteractorFactory;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.injector.module.FragmentModule_ProvideMvpViewFactory;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.presenter.GetDsPresenter_Factory;
import com.telvanex.framework.mvp.presenter.ImagePickPresenter;
import com.telvanex.framework.mvp.presenter.ImagePickPresenter_Factory;
import com.telvanex.framework.mvp.presenter.WeSelectAreaPresenter;
import com.telvanex.framework.mvp.presenter.WeSelectAreaPresenter_Factory;
import com.telvanex.framework.mvp.presenter.WeSelectAreaPresenter_MembersInjector;
import com.telvanex.framework.mvp.view.MvpView;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DaggerFragmentComponent implements FragmentComponent {
  /**
   * Injectors for the seven inject targets; each is assigned once in initialize() and only read
   * afterwards by the inject overloads.
   */
  private MembersInjector<ImagePickFragment> imagePickFragmentMembersInjector;

  private MembersInjector<WeGrid> weGridMembersInjector;

  private MembersInjector<WeList> weListMembersInjector;

  private MembersInjector<WeSelectArea> weSelectAreaMembersInjector;

  private MembersInjector<WeSlides> weSlidesMembersInjector;

  private MembersInjector<WeTemplate> weTemplateMembersInjector;

  private MembersInjector<WeWide> weWideMembersInjector;

  /**
   * Provider fields hold the wiring between bindings; they are set in initialize() in dependency
   * order.
   */
  private Provider<CacheDataStore> cacheDataStoreProvider;

  private Provider<Activity> getActivityProvider;

  private Provider<WeCacheHelper> getCacheProvider;

  private Provider<Executor> getExecutorProvider;

  private Provider<MainThread> getMainThreadProvider;

  private Provider<RestAPI> getRestClientProvider;

  private Provider<SettingsManager> getSettingsProvider;

  private Provider<ImagePickPresenter> imagePickPresenterProvider;

  private Provider<AuthGetDsInteractor> provideAuthGetDsInteractorProvider;

  private Provider<DsRepository> provideDsRepositoryProvider;

  private Provider<UploadInteractor> provideUploadInteractorProvider;

  private Provider<RestDataStore> restDataStoreProvider;

  /**
   * Unlike the other presenters, WeSelectAreaPresenter gets field injection, using the
   * post-with-url interactor.
   */
  private MembersInjector<WeSelectAreaPresenter> weSelectAreaPresenterMembersInjector;

  private Provider<WeSelectAreaPresenter> weSelectAreaPresenterProvider;

  private Provider<MvpView> provideMvpViewProvider;

  private Provider<GetDsPresenter> getDsPresenterProvider;

  private Provider<PostWithUrlInteractor> providePostWithUrlInteractorProvider;

  /**
   * Private so instances come only through Builder.build(), which has already checked the required
   * components.
   */
  private DaggerFragmentComponent(Builder builder) {
    // Only checked when Java assertions are enabled; build() always passes this.
    assert builder != null;
    initialize(builder);
  }

  /**
   * Starts a fresh builder; set baseComponent and activityComponent before build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider is created before any factory that takes it, since create() receives the field's
   * current value and a later assignment would leave it null there.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Parent-component bridges read builder.baseComponent now, so it has to be non-null already,
    // which build() checked.
    this.getExecutorProvider = new ExecutorProvider(builder);

    this.getRestClientProvider = new RestApiProvider(builder);

    // REST and cache data stores are built from the RestAPI and WeCacheHelper bridges and combined
    // by DsModule into one DsRepository.
    this.restDataStoreProvider = RestDataStore_Factory.create(getRestClientProvider);

    this.getCacheProvider = new CacheHelperProvider(builder);

    this.cacheDataStoreProvider = CacheDataStore_Factory.create(getCacheProvider);

    this.provideDsRepositoryProvider =
        DsModule_ProvideDsRepositoryFactory.create(
            builder.dsModule, restDataStoreProvider, cacheDataStoreProvider);

    // The read-data interactor takes the executor and the repository; it is the only consumer of
    // the repository here.
    this.provideAuthGetDsInteractorProvider =
        DsModule_ProvideAuthGetDsInteractorFactory.create(
            builder.dsModule, getExecutorProvider, provideDsRepositoryProvider);

    this.getActivityProvider = new ActivityProvider(builder);

    this.getMainThreadProvider = new MainThreadProvider(builder);

    // The MvpView binding comes from FragmentModule and is shared by GetDsPresenter and
    // WeSelectAreaPresenter.
    this.provideMvpViewProvider = FragmentModule_ProvideMvpViewFactory.create(builder.fragmentModule);

    // noOp means GetDsPresenter has no injected fields; all its dependencies arrive as the four
    // providers below.
    this.getDsPresenterProvider =
        GetDsPresenter_Factory.create(
            MembersInjectors.<GetDsPresenter>noOp(),
            provideAuthGetDsInteractorProvider,
            getActivityProvider,
            getMainThreadProvider,
            provideMvpViewProvider);

    // Five widget types share one presenter provider, so WeList, WeGrid, WeSlides, WeTemplate and
    // WeWide all receive presenters from the same binding.
    this.weListMembersInjector = WeList_MembersInjector.create(getDsPresenterProvider);

    this.weGridMembersInjector = WeGrid_MembersInjector.create(getDsPresenterProvider);

    this.weSlidesMembersInjector = WeSlides_MembersInjector.create(getDsPresenterProvider);

    this.weTemplateMembersInjector = WeTemplate_MembersInjector.create(getDsPresenterProvider);

    this.weWideMembersInjector = WeWide_MembersInjector.create(getDsPresenterProvider);

    // The upload and post-with-url interactors use the RestAPI directly, bypassing the
    // DsRepository.
    this.provideUploadInteractorProvider =
        DsModule_ProvideUploadInteractorFactory.create(
            builder.dsModule, getExecutorProvider, getRestClientProvider);

    // SettingsManager is needed only by ImagePickPresenter, so its bridge is created just before
    // that factory.
    this.getSettingsProvider = new SettingsProvider(builder);

    this.imagePickPresenterProvider =
        ImagePickPresenter_Factory.create(
            MembersInjectors.<ImagePickPresenter>noOp(),
            provideUploadInteractorProvider,
            getActivityProvider,
            getMainThreadProvider,
            getSettingsProvider);

    this.imagePickFragmentMembersInjector =
        ImagePickFragment_MembersInjector.create(imagePickPresenterProvider);

    this.providePostWithUrlInteractorProvider =
        DsModule_ProvidePostWithUrlInteractorFactory.create(
            builder.dsModule,
            getExecutorProvider,
            getRestClientProvider);

    // Assigned before the factory below because the factory takes this injector as its first
    // argument.
    this.weSelectAreaPresenterMembersInjector =
        WeSelectAreaPresenter_MembersInjector.create(providePostWithUrlInteractorProvider);

    this.weSelectAreaPresenterProvider =
        WeSelectAreaPresenter_Factory.create(
            weSelectAreaPresenterMembersInjector,
            getActivityProvider,
            getMainThreadProvider,
            provideMvpViewProvider);

    // WeSelectArea is the last injector built because it depends on the full select-area chain
    // above.
    this.weSelectAreaMembersInjector =
        WeSelectArea_MembersInjector.create(weSelectAreaPresenterProvider);
  }

  /**
   * Overloads are chosen by the argument's static type; each just forwards to the injector wired
   * in initialize().
   */
  @Override
  public final void inject(WeGrid weGrid) {
    weGridMembersInjector.injectMembers(weGrid);
  }

  @Override
  public final void inject(WeList weList) {
    weListMembersInjector.injectMembers(weList);
  }

  @Override
  public final void inject(WeSelectArea weSelectArea) {
    weSelectAreaMembersInjector.injectMembers(weSelectArea);
  }

  @Override
  public final void inject(WeSlides weSlides) {
    weSlidesMembersInjector.injectMembers(weSlides);
  }

  @Override
  public final void inject(WeTemplate weTemplate) {
    weTemplateMembersInjector.injectMembers(weTemplate);
  }

  @Override
  public final void inject(WeWide weWide) {
    weWideMembersInjector.injectMembers(weWide);
  }

  @Override
  public final void inject(ImagePickFragment imagePickFragment) {
    // ImagePickFragment gets the only presenter wired to the upload interactor and
    // SettingsManager.
    imagePickFragmentMembersInjector.injectMembers(imagePickFragment);
  }

  /**
   * Collects the inputs for one component; the two parent-component fields are package-private so
   * the bridge provider classes can read them.
   */
  public static final class Builder {
    private DsModule dsModule;

    private FragmentModule fragmentModule;

    BaseComponent baseComponent;

    ActivityComponent activityComponent;

    private Builder() {}

    /**
     * Missing modules are default-constructed, while the two parent components have no default and
     * cause IllegalStateException naming the missing type.
     */
    public FragmentComponent build() {
      if (dsModule == null) {
        this.dsModule = new DsModule();
      }
      if (fragmentModule == null) {
        this.fragmentModule = new FragmentModule();
      }
      if (baseComponent == null) {
        throw new IllegalStateException(BaseComponent.class.getCanonicalName() + " must be set");
      }
      if (activityComponent == null) {
        throw new IllegalStateException(ActivityComponent.class.getCanonicalName() + " must be set");
      }
      // This Builder is passed on and its fields are read during construction; changing the
      // builder after build() does not affect this component, whose bridges and factories already
      // hold their references.
      return new DaggerFragmentComponent(this);
    }

    /**
     * Setters reject null with NullPointerException; calling one twice keeps the last value.
     */
    public Builder dsModule(DsModule dsModule) {
      this.dsModule = Preconditions.checkNotNull(dsModule);
      return this;
    }

    public Builder fragmentModule(FragmentModule fragmentModule) {
      this.fragmentModule = Preconditions.checkNotNull(fragmentModule);
      return this;
    }

    public Builder baseComponent(BaseComponent baseComponent) {
      this.baseComponent = Preconditions.checkNotNull(baseComponent);
      return this;
    }

    public Builder activityComponent(ActivityComponent activityComponent) {
      this.activityComponent = Preconditions.checkNotNull(activityComponent);
      return this;
    }
  }
}
