/*
 * Supplies the BaseComponent's RestAPI to the fragment graph, where RestDataStore and the upload
 * and post-with-url interactors use it.
 */
package com.telvanex.framework.injector.component;

import com.telvanex.framework.data.net.RestAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

class RestApiProvider implements Factory<RestAPI> {
  private final BaseComponent baseComponent;

  final DaggerFragmentComponent.Builder builder;

  RestApiProvider(DaggerFragmentComponent.Builder builder) {
    this.builder = builder;
    this.baseComponent = builder.baseComponent;
  }

  @Override
  public RestAPI get() {
    // A null from getRestClient() throws NullPointerException rather than reaching those
    // consumers.
    return Preconditions.checkNotNull(
        baseComponent.getRestClient(), "Cannot return null from a non-@Nullable component method");
  }
}
