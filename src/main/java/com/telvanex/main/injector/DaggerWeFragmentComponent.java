/*
 * Connects presenters, interactors and data stores to a fixed set of fragment and widget types,
 * then fills their fields on request. The Builder collects two parent components and two modules;
 * build() supplies default modules, rejects missing parent components, and hands itself to the
 * constructor, which runs initialize once. initialize links providers in dependency order:
 * executor, REST client and cache from the base component feed two data stores, a repository and
 * three interactors. These, together with the activity, main thread and view providers, feed
 * presenter factories, and those feed one members injector per target type. Each inject overload
 * passes its argument to the matching injector, so build() must have returned before any inject
 * call.
 */
package com.telvanex.main.injector;

import android.app.Activity;

import com.telvanex.core.cache.data.WeCacheHelper;
import com.telvanex.framework.data.datastore.CacheDataStore;
import com.telvanex.framework.data.datastore.CacheDataStore_Factory;
import com.telvanex.framework.data.datastore.RestDataStore;
import com.telvanex.framework.data.datastore.RestDataStore_Factory;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.data.net.RestAPI;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.domain.interactor.PostWithUrlInteractor;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;
import com.telvanex.framework.domain.repository.DsRepository;
import com.telvanex.framework.injector.component.ActivityComponent;
import com.telvanex.framework.injector.component.BaseComponent;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.DsModule_ProvideAuthGetDsInteractorFactory;
import com.telvanex.framework.injector.module.DsModule_ProvideDsRepositoryFactory;
import com.telvanex.framework.injector.module.DsModule_ProvidePostWithUrlInteractorFactory;
import com.telvanex.framework.injector.module.DsModule_ProvideSubmitDsInteractorFactory;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.injector.module.FragmentModule_ProvideMvpViewFactory;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.presenter.GetDsPresenter_Factory;
import com.telvanex.framework.mvp.view.MvpView;
import com.telvanex.main.fragment.ContactListWidget;
import com.telvanex.main.fragment.ContactListWidget_MembersInjector;
import com.telvanex.main.fragment.EntCardWidget;
import com.telvanex.main.fragment.EntCardWidget_MembersInjector;
import com.telvanex.main.fragment.ModifyDefaultServerFragment;
import com.telvanex.main.fragment.ModifyDefaultServerFragment_MembersInjector;
import com.telvanex.main.fragment.ModifyDutyWidget;
import com.telvanex.main.fragment.ModifyDutyWidget_MembersInjector;
import com.telvanex.main.fragment.ModifyNickNameFragment;
import com.telvanex.main.fragment.ModifyNickNameFragment_MembersInjector;
import com.telvanex.main.fragment.PersonCardWidget;
import com.telvanex.main.fragment.PersonCardWidget_MembersInjector;
import com.telvanex.main.fragment.PublicCardWidget;
import com.telvanex.main.fragment.PublicCardWidget_MembersInjector;
import com.telvanex.main.fragment.app.AddCustomerWidget;
import com.telvanex.main.fragment.app.AddCustomerWidget_MembersInjector;
import com.telvanex.main.fragment.app.BuildAppWidget;
import com.telvanex.main.fragment.app.BuildAppWidget_MembersInjector;
import com.telvanex.main.fragment.app.BuildTestAppWidget;
import com.telvanex.main.fragment.app.BuildTestAppWidget_MembersInjector;
import com.telvanex.main.fragment.app.BuyStatusWidget;
import com.telvanex.main.fragment.app.BuyStatusWidget_MembersInjector;
import com.telvanex.main.fragment.app.CheckCountWidget;
import com.telvanex.main.fragment.app.CheckCountWidget_MembersInjector;
import com.telvanex.main.fragment.app.CheckInDistanceWidget;
import com.telvanex.main.fragment.app.CheckInDistanceWidget_MembersInjector;
import com.telvanex.main.fragment.app.CheckRecordWidget;
import com.telvanex.main.fragment.app.CheckRecordWidget_MembersInjector;
import com.telvanex.main.fragment.app.CheckRuleWidget;
import com.telvanex.main.fragment.app.CheckRuleWidget_MembersInjector;
import com.telvanex.main.fragment.app.FinishVisitWidget;
import com.telvanex.main.fragment.app.FinishVisitWidget_MembersInjector;
import com.telvanex.main.fragment.app.GetvisitsWidget;
import com.telvanex.main.fragment.app.GetvisitsWidget_MembersInjector;
import com.telvanex.main.fragment.app.GuideImgWidget;
import com.telvanex.main.fragment.app.GuideImgWidget_MembersInjector;
import com.telvanex.main.fragment.app.MappDetailFooter;
import com.telvanex.main.fragment.app.MappDetailFooter_MembersInjector;
import com.telvanex.main.fragment.app.MyCustomersWidget;
import com.telvanex.main.fragment.app.MyCustomersWidget_MembersInjector;
import com.telvanex.main.fragment.app.OrgTreeWidget;
import com.telvanex.main.fragment.app.OrgTreeWidget_MembersInjector;
import com.telvanex.main.fragment.app.SelectCheckRulewidget;
import com.telvanex.main.fragment.app.SelectCheckRulewidget_MembersInjector;
import com.telvanex.main.fragment.app.SelectPortalWidget;
import com.telvanex.main.fragment.app.SelectPortalWidget_MembersInjector;
import com.telvanex.main.fragment.app.VisitCustomerWidget;
import com.telvanex.main.fragment.app.VisitCustomerWidget_MembersInjector;
import com.telvanex.main.fragment.im.microaccount.MicroHistoryMsgWidget;
import com.telvanex.main.fragment.im.microaccount.MicroHistoryMsgWidget_MembersInjector;
import com.telvanex.main.presenter.BuildAppPresenter;
import com.telvanex.main.presenter.BuildAppPresenter_Factory;
import com.telvanex.main.presenter.CheckCountPresenter;
import com.telvanex.main.presenter.CheckCountPresenter_Factory;
import com.telvanex.main.presenter.CheckCountPresenter_MembersInjector;
import com.telvanex.main.presenter.CheckInDistancePresenter;
import com.telvanex.main.presenter.CheckInDistancePresenter_Factory;
import com.telvanex.main.presenter.CheckRuleInfoPresenter;
import com.telvanex.main.presenter.CheckRuleInfoPresenter_Factory;
import com.telvanex.main.presenter.CheckRuleInfoPresenter_MembersInjector;
import com.telvanex.main.presenter.EntCardPresenter;
import com.telvanex.main.presenter.EntCardPresenter_Factory;
import com.telvanex.main.presenter.FinishVisitPresenter;
import com.telvanex.main.presenter.FinishVisitPresenter_Factory;
import com.telvanex.main.presenter.MicroHistoryMsgPresenter;
import com.telvanex.main.presenter.MicroHistoryMsgPresenter_Factory;
import com.telvanex.main.presenter.MicroHistoryMsgPresenter_MembersInjector;
import com.telvanex.main.presenter.ModifyDutyPresenter;
import com.telvanex.main.presenter.ModifyDutyPresenter_Factory;
import com.telvanex.main.presenter.ModifyNickNamePresenter;
import com.telvanex.main.presenter.ModifyNickNamePresenter_Factory;
import com.telvanex.main.presenter.OrgTreePresenter;
import com.telvanex.main.presenter.OrgTreePresenter_Factory;
import com.telvanex.main.presenter.VisitCustomerPresenter;
import com.telvanex.main.presenter.VisitCustomerPresenter_Factory;
import com.telvanex.main.presenter.VisitCustomerPresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DaggerWeFragmentComponent implements WeFragmentComponent {
  /**
   * Executor taken from the base component; the auth-get, submit and post-with-url interactor
   * factories all receive it.
   */
  private Provider<Executor> getExecutorProvider;

  /**
   * REST client from the base component; it feeds the REST data store and also goes straight into
   * the submit and post-with-url interactor factories.
   */
  private Provider<RestAPI> getRestClientProvider;

  private Provider<RestDataStore> restDataStoreProvider;

  private Provider<WeCacheHelper> getCacheProvider;

  private Provider<CacheDataStore> cacheDataStoreProvider;

  /**
   * Repository built by the ds module from the REST and cache data stores; only the auth-get
   * interactor factory receives it.
   */
  private Provider<DsRepository> provideDsRepositoryProvider;

  private Provider<AuthGetDsInteractor> provideAuthGetDsInteractorProvider;

  private Provider<Activity> getActivityProvider;

  private Provider<MainThread> getMainThreadProvider;

  /**
   * View supplied by the fragment module; the check-in-distance, nickname, finish-visit and duty
   * presenter factories are the ones that do not receive it.
   */
  private Provider<MvpView> provideMvpViewProvider;

  /**
   * Shared by the ContactList, ModifyDefaultServer, PersonCard, PublicCard, AddCustomer,
   * VisitCustomer, MyCustomers, Getvisits, MappDetailFooter, SelectPortal, SelectCheckRule,
   * BuyStatus, GuideImg and BuildApp injectors.
   */
  private Provider<GetDsPresenter> getDsPresenterProvider;

  private MembersInjector<ContactListWidget> contactListWidgetMembersInjector;

  private Provider<EntCardPresenter> entCardPresenterProvider;

  private MembersInjector<EntCardWidget> entCardWidgetMembersInjector;

  private MembersInjector<ModifyDefaultServerFragment> modifyDefaultServerFragmentMembersInjector;

  private MembersInjector<PersonCardWidget> personCardWidgetMembersInjector;

  private MembersInjector<PublicCardWidget> publicCardWidgetMembersInjector;

  private MembersInjector<AddCustomerWidget> addCustomerWidgetMembersInjector;

  private Provider<SubmitDsInteractor> provideSubmitDsInteractorProvider;

  /**
   * Sets the submit interactor on a VisitCustomerPresenter after its constructor runs, because the
   * presenter factory passes only activity, view and main thread to the constructor.
   */
  private MembersInjector<VisitCustomerPresenter> visitCustomerPresenterMembersInjector;

  private Provider<VisitCustomerPresenter> visitCustomerPresenterProvider;

  private MembersInjector<VisitCustomerWidget> visitCustomerWidgetMembersInjector;

  private MembersInjector<MyCustomersWidget> myCustomersWidgetMembersInjector;

  private MembersInjector<GetvisitsWidget> getvisitsWidgetMembersInjector;

  private Provider<CheckInDistancePresenter> checkInDistancePresenterProvider;

  private MembersInjector<CheckInDistanceWidget> checkInDistanceWidgetMembersInjector;

  private MembersInjector<CheckCountPresenter> checkCountPresenterMembersInjector;

  private Provider<CheckCountPresenter> checkCountPresenterProvider;

  private MembersInjector<CheckCountWidget> checkCountWidgetMembersInjector;

  private MembersInjector<MappDetailFooter> mappDetailFooterMembersInjector;

  private Provider<PostWithUrlInteractor> providePostWithUrlInteractorProvider;

  private MembersInjector<MicroHistoryMsgPresenter> microHistoryMsgPresenterMembersInjector;

  private Provider<MicroHistoryMsgPresenter> microHistoryMsgPresenterProvider;

  private MembersInjector<MicroHistoryMsgWidget> microHistoryMsgWidgetMembersInjector;

  private Provider<ModifyNickNamePresenter> modifyNickNamePresenterProvider;

  private MembersInjector<ModifyNickNameFragment> modifyNickNameFragmentMembersInjector;

  private MembersInjector<CheckRuleInfoPresenter> checkRuleInfoPresenterMembersInjector;

  /**
   * Both the CheckRecordWidget and CheckRuleWidget injectors take their presenter from this one
   * provider.
   */
  private Provider<CheckRuleInfoPresenter> checkRuleInfoPresenterProvider;

  private MembersInjector<CheckRecordWidget> checkRecordWidgetMembersInjector;

  private MembersInjector<CheckRuleWidget> checkRuleWidgetMembersInjector;

  private Provider<FinishVisitPresenter> finishVisitPresenterProvider;

  private MembersInjector<FinishVisitWidget> finishVisitWidgetMembersInjector;

  private Provider<ModifyDutyPresenter> modifyDutyPresenterProvider;

  private MembersInjector<ModifyDutyWidget> modifyDutyWidgetMembersInjector;

  private MembersInjector<SelectPortalWidget> selectPortalWidgetMembersInjector;

  private MembersInjector<SelectCheckRulewidget> selectCheckRulewidgetMembersInjector;

  private MembersInjector<BuyStatusWidget> buyStatusWidgetMembersInjector;

  private MembersInjector<GuideImgWidget> guideImgWidgetMembersInjector;

  private MembersInjector<BuildAppWidget> buildAppWidgetMembersInjector;

  /**
   * Feeds only the BuildTestAppWidget injector; the BuildAppWidget injector receives the
   * GetDsPresenter provider instead.
   */
  private Provider<BuildAppPresenter> buildAppPresenterProvider;

  private MembersInjector<BuildTestAppWidget> buildTestAppWidgetMembersInjector;

  private Provider<OrgTreePresenter> orgTreePresenterProvider;

  private MembersInjector<OrgTreeWidget> orgTreeWidgetMembersInjector;

  /**
   * Private, so build() is the only way to get an instance, and every provider field is assigned
   * before the caller sees the object. The assert runs only when the JVM has assertions enabled.
   */
  private DaggerWeFragmentComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point for callers; set the base and activity components on the returned Builder, then
   * call build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each create call receives the current value of a provider field, so a
   * field read before its own assignment would be passed as null. For example,
   * restDataStoreProvider needs getRestClientProvider to be assigned first, and
   * visitCustomerPresenterProvider needs visitCustomerPresenterMembersInjector.
   */
  private void initialize(final Builder builder) {
    // The base component is copied into a final field when the factory is created, so later
    // changes to the builder do not reach it. get() asks the base component again on every call
    // and keeps nothing itself. If the base component returns null, checkNotNull throws a
    // NullPointerException with the message below.
    this.getExecutorProvider = new Factory<Executor>() {
      private final BaseComponent baseComponent = builder.baseComponent;

      @Override
      public Executor get() {
        return Preconditions.checkNotNull(
            baseComponent.getExecutor(),
            "Cannot return null from a non-@Nullable component method");
      }
    };

    // Same pattern as the executor factory: it reads the REST client from the base component on
    // every get() and rejects null.
    this.getRestClientProvider = new Factory<RestAPI>() {
      private final BaseComponent baseComponent = builder.baseComponent;

      @Override
      public RestAPI get() {
        return Preconditions.checkNotNull(
            baseComponent.getRestClient(), "Cannot return null from a non-@Nullable component method");
      }
    };

    // Must come after getRestClientProvider is assigned, since the REST data store factory takes
    // that provider.
    this.restDataStoreProvider = RestDataStore_Factory.create(getRestClientProvider);

    // Reads the cache helper from the base component on each get(); a null result throws rather
    // than reaching the cache data store.
    this.getCacheProvider = new Factory<WeCacheHelper>() {
      private final BaseComponent baseComponent = builder.baseComponent;

      @Override
      public WeCacheHelper get() {
        return Preconditions.checkNotNull(
            baseComponent.getCache(), "Cannot return null from a non-@Nullable component method");
      }
    };

    // The cache data store depends only on the cache helper provider assigned just above.
    this.cacheDataStoreProvider = CacheDataStore_Factory.create(getCacheProvider);

    // Uses builder.dsModule, which build() replaces with a new DsModule when the caller set none,
    // so it is never null at this point.
    this.provideDsRepositoryProvider =
        DsModule_ProvideDsRepositoryFactory.create(
            builder.dsModule, restDataStoreProvider, cacheDataStoreProvider);

    // The auth-get interactor combines the executor with the repository, so it reaches both the
    // REST and cache data stores through that repository.
    this.provideAuthGetDsInteractorProvider =
        DsModule_ProvideAuthGetDsInteractorFactory.create(
            builder.dsModule, getExecutorProvider, provideDsRepositoryProvider);

    // This is the only provider drawn from the activity component. Like the base-component
    // factories, it asks again on every get() and rejects a null activity.
    this.getActivityProvider = new Factory<Activity>() {
      private final ActivityComponent activityComponent = builder.activityComponent;

      @Override
      public Activity get() {
        return Preconditions.checkNotNull(
            activityComponent.getActivity(), "Cannot return null from a non-@Nullable component method");
      }
    };

    // Main-thread handle from the base component, passed to most presenter factories alongside the
    // executor-backed interactors.
    this.getMainThreadProvider = new Factory<MainThread>() {
      private final BaseComponent baseComponent = builder.baseComponent;

      @Override
      public MainThread get() {
        return Preconditions.checkNotNull(
            baseComponent.getMainThread(),
            "Cannot return null from a non-@Nullable component method");
      }
    };

    // Uses builder.fragmentModule, which build() replaces with a new FragmentModule when the
    // caller set none.
    this.provideMvpViewProvider =
        FragmentModule_ProvideMvpViewFactory.create(builder.fragmentModule);

    // The no-op members injector means the presenter receives no field injection after
    // construction. All of its inputs come through the four constructor providers: auth-get
    // interactor, activity, main thread and view.
    this.getDsPresenterProvider =
        GetDsPresenter_Factory.create(
            MembersInjectors.<GetDsPresenter>noOp(),
            provideAuthGetDsInteractorProvider,
            getActivityProvider,
            getMainThreadProvider,
            provideMvpViewProvider);

    // Gives each ContactListWidget its presenter from the GetDsPresenter provider when inject is
    // called.
    this.contactListWidgetMembersInjector =
        ContactListWidget_MembersInjector.create(getDsPresenterProvider);

    // Takes the same four inputs as GetDsPresenter and likewise has no field injection.
    this.entCardPresenterProvider =
        EntCardPresenter_Factory.create(
            MembersInjectors.<EntCardPresenter>noOp(),
            provideAuthGetDsInteractorProvider,
            getActivityProvider,
            getMainThreadProvider,
            provideMvpViewProvider);

    this.entCardWidgetMembersInjector =
        EntCardWidget_MembersInjector.create(entCardPresenterProvider);

    this.modifyDefaultServerFragmentMembersInjector =
        ModifyDefaultServerFragment_MembersInjector.create(getDsPresenterProvider);

    this.personCardWidgetMembersInjector =
        PersonCardWidget_MembersInjector.create(getDsPresenterProvider);

    this.publicCardWidgetMembersInjector =
        PublicCardWidget_MembersInjector.create(getDsPresenterProvider);

    this.addCustomerWidgetMembersInjector =
        AddCustomerWidget_MembersInjector.create(getDsPresenterProvider);

    // Receives the executor and the REST client directly. Unlike the auth-get interactor, it gets
    // neither the repository nor the cache data store.
    this.provideSubmitDsInteractorProvider =
        DsModule_ProvideSubmitDsInteractorFactory.create(
            builder.dsModule, getExecutorProvider, getRestClientProvider);

    // Must be assigned before the factory below, which takes this injector as its first argument.
    this.visitCustomerPresenterMembersInjector =
        VisitCustomerPresenter_MembersInjector.create(provideSubmitDsInteractorProvider);

    // Construction uses activity, view and main thread. The injector above then supplies the
    // submit interactor, so the presenter has it only after both steps.
    this.visitCustomerPresenterProvider =
        VisitCustomerPresenter_Factory.create(
            visitCustomerPresenterMembersInjector,
            getActivityProvider,
            provideMvpViewProvider,
            getMainThreadProvider);

    // VisitCustomerWidget gets two presenters, one from the GetDsPresenter provider and one from
    // the VisitCustomerPresenter provider.
    this.visitCustomerWidgetMembersInjector =
        VisitCustomerWidget_MembersInjector.create(
            getDsPresenterProvider, visitCustomerPresenterProvider);

    this.myCustomersWidgetMembersInjector =
        MyCustomersWidget_MembersInjector.create(getDsPresenterProvider);

    this.getvisitsWidgetMembersInjector =
        GetvisitsWidget_MembersInjector.create(getDsPresenterProvider);

    // Only the submit interactor and the activity are passed; this presenter receives neither the
    // view nor the main thread.
    this.checkInDistancePresenterProvider =
        CheckInDistancePresenter_Factory.create(
            MembersInjectors.<CheckInDistancePresenter>noOp(),
            provideSubmitDsInteractorProvider,
            getActivityProvider);

    this.checkInDistanceWidgetMembersInjector =
        CheckInDistanceWidget_MembersInjector.create(checkInDistancePresenterProvider);

    // Sets the auth-get interactor on a CheckCountPresenter by field injection rather than through
    // its constructor.
    this.checkCountPresenterMembersInjector =
        CheckCountPresenter_MembersInjector.create(provideAuthGetDsInteractorProvider);

    // The constructor takes activity, view and main thread, and the injector from the previous
    // step then adds the interactor.
    this.checkCountPresenterProvider =
        CheckCountPresenter_Factory.create(
            checkCountPresenterMembersInjector,
            getActivityProvider,
            provideMvpViewProvider,
            getMainThreadProvider);

    this.checkCountWidgetMembersInjector =
        CheckCountWidget_MembersInjector.create(checkCountPresenterProvider);

    this.mappDetailFooterMembersInjector =
        MappDetailFooter_MembersInjector.create(getDsPresenterProvider);

    // Like the submit interactor, it takes the executor and the REST client directly, with no
    // repository.
    this.providePostWithUrlInteractorProvider =
        DsModule_ProvidePostWithUrlInteractorFactory.create(
            builder.dsModule, getExecutorProvider, getRestClientProvider);

    // Injects two interactors as fields, auth-get and post-with-url, so both providers must
    // already be assigned here.
    this.microHistoryMsgPresenterMembersInjector =
        MicroHistoryMsgPresenter_MembersInjector.create(
            provideAuthGetDsInteractorProvider, providePostWithUrlInteractorProvider);

    // The argument order differs from the CheckCount and VisitCustomer factories: main thread
    // comes before view here.
    this.microHistoryMsgPresenterProvider =
        MicroHistoryMsgPresenter_Factory.create(
            microHistoryMsgPresenterMembersInjector,
            getActivityProvider,
            getMainThreadProvider,
            provideMvpViewProvider);

    this.microHistoryMsgWidgetMembersInjector =
        MicroHistoryMsgWidget_MembersInjector.create(microHistoryMsgPresenterProvider);

    // Constructor inputs are the submit interactor and activity only, with no field injection.
    this.modifyNickNamePresenterProvider =
        ModifyNickNamePresenter_Factory.create(
            MembersInjectors.<ModifyNickNamePresenter>noOp(),
            provideSubmitDsInteractorProvider,
            getActivityProvider);

    this.modifyNickNameFragmentMembersInjector =
        ModifyNickNameFragment_MembersInjector.create(modifyNickNamePresenterProvider);

    // Field-injects the submit interactor into CheckRuleInfoPresenter, the same way as for
    // VisitCustomerPresenter.
    this.checkRuleInfoPresenterMembersInjector =
        CheckRuleInfoPresenter_MembersInjector.create(provideSubmitDsInteractorProvider);

    this.checkRuleInfoPresenterProvider =
        CheckRuleInfoPresenter_Factory.create(
            checkRuleInfoPresenterMembersInjector,
            getActivityProvider,
            provideMvpViewProvider,
            getMainThreadProvider);

    // Shares its presenter provider with the CheckRuleWidget injector below. Whether the two
    // widgets get one instance or separate ones is decided by the presenter factory, not here.
    this.checkRecordWidgetMembersInjector =
        CheckRecordWidget_MembersInjector.create(checkRuleInfoPresenterProvider);

    this.checkRuleWidgetMembersInjector =
        CheckRuleWidget_MembersInjector.create(checkRuleInfoPresenterProvider);

    // Same inputs as the nickname presenter: the submit interactor and activity.
    this.finishVisitPresenterProvider =
        FinishVisitPresenter_Factory.create(
            MembersInjectors.<FinishVisitPresenter>noOp(),
            provideSubmitDsInteractorProvider,
            getActivityProvider);

    this.finishVisitWidgetMembersInjector =
        FinishVisitWidget_MembersInjector.create(finishVisitPresenterProvider);

    // Receives the main thread in addition to the submit interactor and activity, but no view.
    this.modifyDutyPresenterProvider =
        ModifyDutyPresenter_Factory.create(
            MembersInjectors.<ModifyDutyPresenter>noOp(),
            provideSubmitDsInteractorProvider,
            getActivityProvider,
            getMainThreadProvider);

    this.modifyDutyWidgetMembersInjector =
        ModifyDutyWidget_MembersInjector.create(modifyDutyPresenterProvider);

    this.selectPortalWidgetMembersInjector =
        SelectPortalWidget_MembersInjector.create(getDsPresenterProvider);

    this.selectCheckRulewidgetMembersInjector =
        SelectCheckRulewidget_MembersInjector.create(getDsPresenterProvider);

    this.buyStatusWidgetMembersInjector =
        BuyStatusWidget_MembersInjector.create(getDsPresenterProvider);

    this.guideImgWidgetMembersInjector =
        GuideImgWidget_MembersInjector.create(getDsPresenterProvider);

    // BuildAppWidget is wired to the GetDsPresenter provider, not to BuildAppPresenter.
    this.buildAppWidgetMembersInjector =
        BuildAppWidget_MembersInjector.create(getDsPresenterProvider);

    // Same four constructor inputs as GetDsPresenter, with no field injection.
    this.buildAppPresenterProvider =
        BuildAppPresenter_Factory.create(
            MembersInjectors.<BuildAppPresenter>noOp(),
            provideAuthGetDsInteractorProvider,
            getActivityProvider,
            getMainThreadProvider,
            provideMvpViewProvider);

    // BuildTestAppWidget is the only target that uses the BuildAppPresenter provider.
    this.buildTestAppWidgetMembersInjector =
        BuildTestAppWidget_MembersInjector.create(buildAppPresenterProvider);

    // Also built from the auth-get interactor, activity, main thread and view, with no field
    // injection.
    this.orgTreePresenterProvider =
        OrgTreePresenter_Factory.create(
            MembersInjectors.<OrgTreePresenter>noOp(),
            provideAuthGetDsInteractorProvider,
            getActivityProvider,
            getMainThreadProvider,
            provideMvpViewProvider);

    this.orgTreeWidgetMembersInjector =
        OrgTreeWidget_MembersInjector.create(orgTreePresenterProvider);
  }

  /**
   * Each inject overload passes the target to the injector that matches its static type, and that
   * injector sets the target's fields. Java picks the overload from the declared type at the call
   * site, so the argument must be typed as one of these classes.
   */
  @Override
  public void inject(ContactListWidget fragment) {
    contactListWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(EntCardWidget fragment) {
    entCardWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ModifyDefaultServerFragment fragment) {
    modifyDefaultServerFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(PersonCardWidget fragment) {
    personCardWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(PublicCardWidget fragment) {
    publicCardWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(AddCustomerWidget fragment) {
    addCustomerWidgetMembersInjector.injectMembers(fragment);
  }

  /**
   * This is the one target that receives two presenters, so its injector reads from two providers.
   */
  @Override
  public void inject(VisitCustomerWidget fragment) {
    visitCustomerWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(MyCustomersWidget fragment) {
    myCustomersWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(GetvisitsWidget fragment) {
    getvisitsWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(CheckInDistanceWidget fragment) {
    checkInDistanceWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(CheckCountWidget fragment) {
    checkCountWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(MappDetailFooter fragment) {
    mappDetailFooterMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(MicroHistoryMsgWidget fragment) {
    microHistoryMsgWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ModifyNickNameFragment fragment) {
    modifyNickNameFragmentMembersInjector.injectMembers(fragment);
  }

  /**
   * Same presenter provider as CheckRuleWidget.
   */
  @Override
  public void inject(CheckRecordWidget fragment) {
    checkRecordWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(CheckRuleWidget fragment) {
    checkRuleWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FinishVisitWidget fragment) {
    finishVisitWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ModifyDutyWidget fragment) {
    modifyDutyWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(SelectPortalWidget fragment) {
    selectPortalWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(SelectCheckRulewidget fragment) {
    selectCheckRulewidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(BuyStatusWidget fragment) {
    buyStatusWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(GuideImgWidget fragment) {
    guideImgWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(BuildAppWidget fragment) {
    buildAppWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(BuildTestAppWidget fragment) {
    // Fills the target from the BuildAppPresenter provider.
    buildTestAppWidgetMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(OrgTreeWidget fragment) {
    // Last of the targets. A new target type needs its own overload, injector field and initialize
    // step, placed after the providers it uses.
    orgTreeWidgetMembersInjector.injectMembers(fragment);
  }

  /**
   * Holds the two modules and two parent components until build(). The modules may be left unset
   * because defaults are created; the components must be set.
   */
  public static final class Builder {
    private DsModule dsModule;

    private FragmentModule fragmentModule;

    private BaseComponent baseComponent;

    private ActivityComponent activityComponent;

    private Builder() {}

    /**
     * Defaults are filled in before the component checks, so a missing module never causes an
     * error. A missing base or activity component throws IllegalStateException before any provider
     * is created.
     */
    public WeFragmentComponent build() {
      if (dsModule == null) {
        this.dsModule = new DsModule();
      }
      if (fragmentModule == null) {
        this.fragmentModule = new FragmentModule();
      }
      // The message uses the canonical class name, for example BaseComponent's fully qualified
      // name followed by " must be set".
      if (baseComponent == null) {
        throw new IllegalStateException(BaseComponent.class.getCanonicalName() + " must be set");
      }
      if (activityComponent == null) {
        throw new IllegalStateException(ActivityComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerWeFragmentComponent(this);
    }

    /**
     * Rejects null at once with checkNotNull instead of at build() time. A second call replaces
     * the earlier module, and each setter returns the builder for chaining.
     */
    public Builder fragmentModule(FragmentModule fragmentModule) {
      this.fragmentModule = Preconditions.checkNotNull(fragmentModule);
      return this;
    }

    public Builder dsModule(DsModule dsModule) {
      this.dsModule = Preconditions.checkNotNull(dsModule);
      return this;
    }

    /**
     * Required before build(); the executor, REST client, cache and main-thread providers all read
     * from this component.
     */
    public Builder baseComponent(BaseComponent baseComponent) {
      this.baseComponent = Preconditions.checkNotNull(baseComponent);
      return this;
    }

    /**
     * Required before build(); it is the only source of the Activity given to the presenter
     * factories.
     */
    public Builder activityComponent(ActivityComponent activityComponent) {
      this.activityComponent = Preconditions.checkNotNull(activityComponent);
      return this;
    }
  }
}
