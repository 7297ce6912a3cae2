/*
 * Fills the widget's package-visible presenter field from a provider, taking the value from
 * Provider.get on each injection, so whether widgets share one presenter depends on that provider.
 */
package com.telvanex.main.fragment.im.microaccount;

import com.telvanex.main.presenter.MicroHistoryMsgPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MicroHistoryMsgWidget_MembersInjector
    implements MembersInjector<MicroHistoryMsgWidget> {
  private final Provider<MicroHistoryMsgPresenter> presenterProvider;

  public MicroHistoryMsgWidget_MembersInjector(
      Provider<MicroHistoryMsgPresenter> presenterProvider) {
    // Checked only when Java assertions are enabled; otherwise a null provider fails later, inside
    // injectMembers.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MicroHistoryMsgWidget> create(
      Provider<MicroHistoryMsgPresenter> presenterProvider) {
    return new MicroHistoryMsgWidget_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MicroHistoryMsgWidget instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  /**
   * Static variant that writes the field without the null check on the instance.
   */
  public static void injectPresenter(
      MicroHistoryMsgWidget instance, Provider<MicroHistoryMsgPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
