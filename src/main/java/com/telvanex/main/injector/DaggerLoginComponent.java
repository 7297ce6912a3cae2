/*
 * Dagger component that injects a LoginWidget. initialize wires providers in dependency order:
 * five app-wide services are read through the parent BaseComponent. LoginModule turns the REST
 * client into an HttpLogin, and then, with the executor, into an HttpLoginInteractor.
 * LoginPresenter is built from that interactor and the activity, and it then receives the
 * database, settings and main-thread members. The widget finally receives the database and the
 * presenter. Builder.build checks that the activity module and base component were supplied before
 * any of this runs.
 */
package com.telvanex.main.injector;

import android.app.Activity;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.data.net.RestAPI;
import com.telvanex.framework.injector.component.BaseComponent;
import com.telvanex.framework.injector.module.ActivityModule;
import com.telvanex.framework.injector.module.ActivityModule_ProvideActivityFactory;
import com.telvanex.main.domain.login.HttpLogin;
import com.telvanex.main.domain.login.HttpLoginInteractor;
import com.telvanex.main.fragment.LoginWidget;
import com.telvanex.main.fragment.LoginWidget_MembersInjector;
import com.telvanex.main.presenter.LoginPresenter;
import com.telvanex.main.presenter.LoginPresenter_Factory;
import com.telvanex.main.presenter.LoginPresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DaggerLoginComponent implements LoginComponent {
  /**
   * Each BaseComponent-backed provider asks the parent on every get() and caches nothing here.
   */
  private Provider<SQLiteManager> getSQLiteManagerProvider;

  private Provider<SettingsManager> getSettingsProvider;

  private Provider<MainThread> getMainThreadProvider;

  private MembersInjector<LoginPresenter> loginPresenterMembersInjector;

  private Provider<Executor> getExecutorProvider;

  private Provider<RestAPI> getRestClientProvider;

  private Provider<HttpLogin> provideHttpLoginProvider;

  private Provider<HttpLoginInteractor> provideHttpLoginInteractorProvider;

  private Provider<Activity> provideActivityProvider;

  private Provider<LoginPresenter> loginPresenterProvider;

  private MembersInjector<LoginWidget> loginWidgetMembersInjector;

  private DaggerLoginComponent(Builder builder) {
    // Only Builder.build calls this private constructor, after its checks, so the builder fields
    // initialize reads are already set, with loginModule defaulted if it was absent.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.getSQLiteManagerProvider =
        new Factory<SQLiteManager>() {
          // The parent is captured when the provider is created, so a later setter call on the
          // builder does not affect this component.
          private final BaseComponent baseComponent = builder.baseComponent;

          @Override
          public SQLiteManager get() {
            // Throws a NullPointerException with this message if the parent returns null, instead
            // of injecting null.
            return Preconditions.checkNotNull(
                baseComponent.getSQLiteManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getSettingsProvider =
        new Factory<SettingsManager>() {
          private final BaseComponent baseComponent = builder.baseComponent;

          @Override
          public SettingsManager get() {
            return Preconditions.checkNotNull(
                baseComponent.getSettings(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getMainThreadProvider =
        new Factory<MainThread>() {
          private final BaseComponent baseComponent = builder.baseComponent;

          @Override
          public MainThread get() {
            return Preconditions.checkNotNull(
                baseComponent.getMainThread(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // Assigned before loginPresenterProvider, which takes it as an argument; a later assignment
    // would hand the factory null.
    this.loginPresenterMembersInjector =
        LoginPresenter_MembersInjector.create(
            getSQLiteManagerProvider, getSettingsProvider, getMainThreadProvider);
    this.getExecutorProvider =
        new Factory<Executor>() {
          private final BaseComponent baseComponent = builder.baseComponent;

          @Override
          public Executor get() {
            return Preconditions.checkNotNull(
                baseComponent.getExecutor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getRestClientProvider =
        new Factory<RestAPI>() {
          private final BaseComponent baseComponent = builder.baseComponent;

          @Override
          public RestAPI get() {
            return Preconditions.checkNotNull(
                baseComponent.getRestClient(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // The HttpLogin provider must exist before the interactor provider that consumes it, together
    // with the executor provider.
    this.provideHttpLoginProvider =
        LoginModule_ProvideHttpLoginFactory.create(builder.loginModule, getRestClientProvider);
    this.provideHttpLoginInteractorProvider =
        LoginModule_ProvideHttpLoginInteractorFactory.create(
            builder.loginModule, getExecutorProvider, provideHttpLoginProvider);
    this.provideActivityProvider =
        ActivityModule_ProvideActivityFactory.create(builder.activityModule);
    this.loginPresenterProvider =
        LoginPresenter_Factory.create(
            loginPresenterMembersInjector,
            provideHttpLoginInteractorProvider,
            provideActivityProvider);
    // Built last because it depends on loginPresenterProvider; inject uses only this injector.
    this.loginWidgetMembersInjector =
        LoginWidget_MembersInjector.create(getSQLiteManagerProvider, loginPresenterProvider);
  }

  @Override
  public void inject(LoginWidget fragment) {
    loginWidgetMembersInjector.injectMembers(fragment);
  }

  public static final class Builder {
    private BaseComponent baseComponent;

    private LoginModule loginModule;

    private ActivityModule activityModule;

    private Builder() {}

    public LoginComponent build() {
      // A missing LoginModule is replaced by a default instance, unlike the activity module and
      // base component, whose absence throws IllegalStateException.
      if (loginModule == null) {
        this.loginModule = new LoginModule();
      }
      if (activityModule == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      if (baseComponent == null) {
        throw new IllegalStateException(BaseComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerLoginComponent(this);
    }

    public Builder activityModule(ActivityModule activityModule) {
      // Null is rejected when set, so build's null checks catch only setters that were never
      // called.
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder loginModule(LoginModule loginModule) {
      this.loginModule = Preconditions.checkNotNull(loginModule);
      return this;
    }

    public Builder baseComponent(BaseComponent baseComponent) {
      this.baseComponent = Preconditions.checkNotNull(baseComponent);
      return this;
    }
  }
}
