/*
 * Declares the fragment-scoped injector that fills the dependencies of seven widget and fragment
 * types, drawing on BaseComponent and ActivityComponent plus the FragmentModule and DsModule
 * bindings.
 */
package com.telvanex.framework.injector.component;

import com.telvanex.framework.component.WeGrid;
import com.telvanex.framework.component.WeList;
import com.telvanex.framework.component.WeSelectArea;
import com.telvanex.framework.component.WeSlides;
import com.telvanex.framework.component.WeTemplate;
import com.telvanex.framework.component.WeWide;
import com.telvanex.framework.component.widget.ImagePickFragment;
import com.telvanex.framework.injector.FragmentScope;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;

import dagger.Component;

@FragmentScope
@Component(
  dependencies = {BaseComponent.class, ActivityComponent.class},
  modules = {FragmentModule.class, DsModule.class}
)
public interface FragmentComponent {

    // Each overload fills the injectable members of the passed instance; the instance must already
    // exist, since no construction happens here.
    void inject(WeGrid weGrid);
    void inject(WeList weList);
    void inject(WeSelectArea weSelectArea);
    void inject(WeSlides weSlides);
    void inject(WeTemplate weTemplate);
    void inject(WeWide weWide);
    void inject(ImagePickFragment imagePickFragment);
}
