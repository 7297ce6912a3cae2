/*
 * Dagger factory that builds a ModifyNickNamePresenter from an interactor provider and an activity
 * provider, then applies the members injector to the result. create is a static shortcut to the
 * constructor.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.framework.domain.interactor.SubmitDsInteractor;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ModifyNickNamePresenter_Factory 
		implements
		Factory<ModifyNickNamePresenter> {
	private final MembersInjector<ModifyNickNamePresenter> modifyNickNamePresenterMembersInjector;
	private final Provider<SubmitDsInteractor> interactorProvider;
	private final Provider<Activity> activityProvider;

	public ModifyNickNamePresenter_Factory(
			MembersInjector<ModifyNickNamePresenter> modifyNickNamePresenterMembersInjector,
			Provider<SubmitDsInteractor> interactorProvider,
			Provider<Activity> activityProvider) {
		// These asserts only take effect when the JVM runs with assertions enabled.
		assert modifyNickNamePresenterMembersInjector != null;
		this.modifyNickNamePresenterMembersInjector = modifyNickNamePresenterMembersInjector;
		assert interactorProvider != null;
		this.interactorProvider = interactorProvider;
		assert activityProvider != null;
		this.activityProvider = activityProvider;
	}

	@Override
	public ModifyNickNamePresenter get() {
		// Both providers are asked again on every get, so sharing of the interactor or activity
		// depends on their scoping.
		return MembersInjectors.injectMembers(
				modifyNickNamePresenterMembersInjector,
				new ModifyNickNamePresenter(interactorProvider.get(),
						activityProvider.get()));
	}

	public static Factory<ModifyNickNamePresenter> create(
			MembersInjector<ModifyNickNamePresenter> modifyNickNamePresenterMembersInjector,
			Provider<SubmitDsInteractor> interactorProvider,
			Provider<Activity> activityProvider) {
		// Same as the constructor, returned through the Factory interface.
		return new ModifyNickNamePresenter_Factory(
				modifyNickNamePresenterMembersInjector, interactorProvider,
				activityProvider);
	}
}
