/*
 * Supplies the BaseComponent's SettingsManager to the fragment graph, where only
 * ImagePickPresenter consumes it; each get() queries the component again.
 */
package com.telvanex.framework.injector.component;

import com.telvanex.core.manager.SettingsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

class SettingsProvider implements Factory<SettingsManager> {
  private final BaseComponent baseComponent;

  final DaggerFragmentComponent.Builder builder;

  SettingsProvider(DaggerFragmentComponent.Builder builder) {
    this.builder = builder;
    this.baseComponent = builder.baseComponent;
  }

  @Override
  public SettingsManager get() {
    // A null SettingsManager throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        baseComponent.getSettings(), "Cannot return null from a non-@Nullable component method");
  }
}
