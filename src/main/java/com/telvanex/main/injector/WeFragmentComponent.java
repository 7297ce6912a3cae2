/*
 * Declares the fragment-scoped component that injects the app's fragments and widgets: profile and
 * card screens, server and nickname editing, check-in, customer and visit widgets, app-building
 * widgets, and one micro-account message history widget. Its bindings come from BaseComponent,
 * ActivityComponent, FragmentModule and DsModule. So when the component is built, both the base
 * and the activity components must be supplied, and every dependency of every listed target must
 * resolve from those four sources.
 */
package com.telvanex.main.injector;

import com.telvanex.framework.injector.FragmentScope;
import com.telvanex.framework.injector.component.ActivityComponent;
import com.telvanex.framework.injector.component.BaseComponent;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.main.fragment.ContactListWidget;
import com.telvanex.main.fragment.EntCardWidget;
import com.telvanex.main.fragment.ModifyDefaultServerFragment;
import com.telvanex.main.fragment.ModifyDutyWidget;
import com.telvanex.main.fragment.ModifyNickNameFragment;
import com.telvanex.main.fragment.PersonCardWidget;
import com.telvanex.main.fragment.PublicCardWidget;
import com.telvanex.main.fragment.app.AddCustomerWidget;
import com.telvanex.main.fragment.app.BuildAppWidget;
import com.telvanex.main.fragment.app.BuildTestAppWidget;
import com.telvanex.main.fragment.app.BuyStatusWidget;
import com.telvanex.main.fragment.app.CheckCountWidget;
import com.telvanex.main.fragment.app.CheckInDistanceWidget;
import com.telvanex.main.fragment.app.CheckRecordWidget;
import com.telvanex.main.fragment.app.CheckRuleWidget;
import com.telvanex.main.fragment.app.FinishVisitWidget;
import com.telvanex.main.fragment.app.GetvisitsWidget;
import com.telvanex.main.fragment.app.GuideImgWidget;
import com.telvanex.main.fragment.app.MappDetailFooter;
import com.telvanex.main.fragment.app.MyCustomersWidget;
import com.telvanex.main.fragment.app.OrgTreeWidget;
import com.telvanex.main.fragment.app.SelectCheckRulewidget;
import com.telvanex.main.fragment.app.SelectPortalWidget;
import com.telvanex.main.fragment.app.VisitCustomerWidget;
import com.telvanex.main.fragment.im.microaccount.MicroHistoryMsgWidget;

import dagger.Component;

@FragmentScope
@Component(dependencies = {BaseComponent.class, ActivityComponent.class}, modules = {FragmentModule.class, DsModule.class})
public interface WeFragmentComponent {

    //targets
	void inject(PersonCardWidget target);
	// Dagger chooses an inject overload by the argument's static type, so a widget passed in as a
	// supertype gets only that supertype's injected fields.
	void inject(EntCardWidget target);
	void inject(ModifyDefaultServerFragment target);
	void inject(ModifyNickNameFragment target);
	void inject(ContactListWidget target);
	void inject(ModifyDutyWidget target);
	void inject(PublicCardWidget target);
	
    //app-----------------------
	void inject(BuildAppWidget target);
	void inject(MappDetailFooter target);
	void inject(BuildTestAppWidget target);
	void inject(AddCustomerWidget target);
	void inject(CheckRecordWidget target);
	void inject(CheckInDistanceWidget target);
	void inject(CheckCountWidget target);
	void inject(MyCustomersWidget target);
	void inject(SelectCheckRulewidget target);
	void inject(CheckRuleWidget target);
	void inject(SelectPortalWidget target);
	void inject(OrgTreeWidget target);
	void inject(GuideImgWidget target);
	void inject(BuyStatusWidget target);
	void inject(GetvisitsWidget target);
	void inject(VisitCustomerWidget target);
	void inject(FinishVisitWidget target);

    //-------------------------微客-------------------------------
    //-------消息--------
    void inject(MicroHistoryMsgWidget target);
}
