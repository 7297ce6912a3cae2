/*
 * Produces HttpLogin values on request by taking a RestAPI from its provider and passing it to
 * LoginModule.provideHttpLogin. It keeps no cached result, so each get call runs the provider
 * method and asks the RestAPI provider again.
 */
package com.telvanex.main.injector;

import com.telvanex.framework.data.net.RestAPI;
import com.telvanex.main.domain.login.HttpLogin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoginModule_ProvideHttpLoginFactory implements Factory<HttpLogin> {
  private final LoginModule module;
  private final Provider<RestAPI> clientProvider;

  public LoginModule_ProvideHttpLoginFactory(LoginModule module, Provider<RestAPI> clientProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null argument is
    // stored and fails later, inside get.
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
  }

  @Override
  public HttpLogin get() {
    // checkNotNull throws a NullPointerException with this message if the module returns null,
    // because the binding is not marked nullable.
    return Preconditions.checkNotNull(
        module.provideHttpLogin(clientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HttpLogin> create(LoginModule module, Provider<RestAPI> clientProvider) {
    return new LoginModule_ProvideHttpLoginFactory(module, clientProvider);
  }
}
