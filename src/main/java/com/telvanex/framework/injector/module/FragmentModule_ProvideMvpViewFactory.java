/*
 * Dagger Factory that returns the MvpView held by a FragmentModule and rejects null with
 * NullPointerException. If the FragmentModule was made with its no-argument constructor, every
 * get() throws, because its view is never set.
 */
package com.telvanex.framework.injector.module;

import com.telvanex.framework.mvp.view.MvpView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentModule_ProvideMvpViewFactory implements Factory<MvpView> {
    private final FragmentModule module;

    public FragmentModule_ProvideMvpViewFactory(FragmentModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public final MvpView get() {
        return Preconditions.checkNotNull(
                module.provideMvpView(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MvpView> create(FragmentModule module) {
        return new FragmentModule_ProvideMvpViewFactory(module);
    }
}
