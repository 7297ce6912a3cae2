/*
 * Dagger factory that builds an OrgTreePresenter through its constructor from four providers
 * (interactor, activity, main thread and MvpView) and then applies the members injector. create is
 * a static shortcut for the constructor.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.mvp.view.MvpView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class OrgTreePresenter_Factory 
		implements
		Factory<OrgTreePresenter> {
	private final MembersInjector<OrgTreePresenter> orgTreePresenterMembersInjector;
	private final Provider<AuthGetDsInteractor> interactorProvider;
	private final Provider<Activity> activityProvider;
	private final Provider<MainThread> mainThreadProvider;
	private final Provider<MvpView> mvpViewProvider;

	public OrgTreePresenter_Factory(
			MembersInjector<OrgTreePresenter> orgTreePresenterMembersInjector,
			Provider<AuthGetDsInteractor> interactorProvider,
			Provider<Activity> activityProvider,
			Provider<MainThread> mainThreadProvider,
			Provider<MvpView> mvpViewProvider) {
		// These asserts only run when the JVM has assertions enabled.
		assert orgTreePresenterMembersInjector != null;
		this.orgTreePresenterMembersInjector = orgTreePresenterMembersInjector;
		assert interactorProvider != null;
		this.interactorProvider = interactorProvider;
		assert activityProvider != null;
		this.activityProvider = activityProvider;
		assert mainThreadProvider != null;
		this.mainThreadProvider = mainThreadProvider;
		assert mvpViewProvider != null;
		this.mvpViewProvider = mvpViewProvider;
	}

	@Override
	public OrgTreePresenter get() {
		// The MvpView provider must yield an object that also implements OrgTreeMvpView, since the
		// presenter's constructor casts it. Every get asks all four providers again.
		return MembersInjectors.injectMembers(
				orgTreePresenterMembersInjector,
				new OrgTreePresenter(interactorProvider.get(), activityProvider
						.get(), mainThreadProvider.get(), mvpViewProvider.get()));
	}

	public static Factory<OrgTreePresenter> create(
			MembersInjector<OrgTreePresenter> orgTreePresenterMembersInjector,
			Provider<AuthGetDsInteractor> interactorProvider,
			Provider<Activity> activityProvider,
			Provider<MainThread> mainThreadProvider,
			Provider<MvpView> mvpViewProvider) {
		// Same as the constructor, returned through the Factory interface.
		return new OrgTreePresenter_Factory(orgTreePresenterMembersInjector,
				interactorProvider, activityProvider, mainThreadProvider,
				mvpViewProvider);
	}
}
