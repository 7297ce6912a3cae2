/*
 * Supplies the ActivityComponent's Activity to the fragment graph, asking that component anew on
 * every get().
 */
package com.telvanex.framework.injector.component;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

class ActivityProvider implements Factory<Activity> {
  private final ActivityComponent activityComponent;

  final DaggerFragmentComponent.Builder builder;

  ActivityProvider(DaggerFragmentComponent.Builder builder) {
    this.builder = builder;
    this.activityComponent = builder.activityComponent;
  }

  @Override
  public Activity get() {
    // A null Activity throws NullPointerException with this message instead of being injected.
    return Preconditions.checkNotNull(
        activityComponent.getActivity(), "Cannot return null from a non-@Nullable component method");
  }
}
