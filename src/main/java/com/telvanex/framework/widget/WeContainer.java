/*
 * A FrameLayout that stands for a component in the screen and passes value reads and writes on to
 * handlers installed separately. Each of setValue, addValue, delValue and getValue calls its
 * matching handler if one is set. Otherwise it does nothing, and getValue returns null. The
 * container stores no value of its own, so handlers must be installed through the setters before
 * values can flow through it.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.telvanex.framework.component.WeComponent;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueAdder;
import com.telvanex.framework.mapp.IValueDeleter;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.Mapp;

public class WeContainer extends FrameLayout implements IValueAdder,IValueDeleter,IValueGetter, IValueSetter, Mapp.IDefine {
	private Component component;
	/**
	 * Handlers for the four value operations. Each stays null until its setter runs, and while it
	 * is null that operation is a no-op.
	 */
	private IValueAdder valueAdder;
	private IValueDeleter valueDeleter;
	private IValueGetter valueGetter;
	private IValueSetter valueSetter;
	private WeComponent weComponent;//界面中的WeComponent表示
	public WeComponent getWeComponent() {
		return weComponent;
	}
	public void setWeComponent(WeComponent weComponent) {
		this.weComponent = weComponent;
	}
	public WeContainer(Context context) {
		super(context);
	}
	/**
	 * Keeps the component so getComponent can return it; the one-argument constructor leaves it
	 * null.
	 */
	public WeContainer(Context context, Component component) {
		super(context);
		this.component = component;
	}
	@Override
	public void setValue(Object value) {
		if (valueSetter != null)
			valueSetter.setValue(value);
	}
	@Override
	public void addValue(Object value) {
		if (valueAdder != null)
			valueAdder.addValue(value);
	}

	@Override
	public void delValue(Object value) {
		if (valueDeleter != null)
			valueDeleter.delValue(value);
	}
	/**
	 * Installs the handler that delValue forwards to, replacing any earlier one.
	 */
	public void setmValueDeleter(IValueDeleter deleter){
		this.valueDeleter=deleter;
	}
	@Override
	public Component getComponent() {
		return component;
	}

	@Override
	public Object getValue() {
		return valueGetter == null ? null : valueGetter.getValue();
	}

	public void setValueGetter(IValueGetter valueGetter) {
		this.valueGetter = valueGetter;
	}

	public void setValueSetter(IValueSetter vs) {
		this.valueSetter = vs;
	}
	public void setValueAdder(IValueAdder adder){
		this.valueAdder=adder;
	}
}
