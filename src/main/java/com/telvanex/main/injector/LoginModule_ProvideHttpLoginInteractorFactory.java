/*
 * Produces HttpLoginInteractor values by taking an Executor and an HttpLogin from their providers
 * and handing both to LoginModule.provideHttpLoginInteractor. Nothing is cached, so each get
 * repeats both provider lookups and the module call.
 */
package com.telvanex.main.injector;

import com.telvanex.main.domain.login.HttpLogin;
import com.telvanex.main.domain.login.HttpLoginInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class LoginModule_ProvideHttpLoginInteractorFactory implements Factory<HttpLoginInteractor> {
  private final LoginModule module;
  private final Provider<Executor> executorProvider;
  private final Provider<HttpLogin> loginProvider;

  public LoginModule_ProvideHttpLoginInteractorFactory(LoginModule module, Provider<Executor> executorProvider, Provider<HttpLogin> loginProvider) {
    // The asserts take effect only with assertions enabled; without them a null provider is
    // accepted here and fails in get.
    assert module != null;
    this.module = module;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
    assert loginProvider != null;
    this.loginProvider = loginProvider;
  }

  @Override
  public HttpLoginInteractor get() {
    // Java evaluates arguments left to right, so the Executor is fetched before the HttpLogin; a
    // null interactor from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideHttpLoginInteractor(executorProvider.get(), loginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that does the same as the constructor and returns the instance typed as
   * Factory.
   */
  public static Factory<HttpLoginInteractor> create(LoginModule module, Provider<Executor> executorProvider, Provider<HttpLogin> loginProvider) {
    return new LoginModule_ProvideHttpLoginInteractorFactory(module, executorProvider, loginProvider);
  }
}
