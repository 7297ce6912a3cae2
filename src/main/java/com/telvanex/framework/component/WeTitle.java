/*
 * Builds a title bar. It centers the parent container when that container sits in a
 * RelativeLayout, puts the title_default_text style class first on every child text component, and
 * inflates the children straight into the parent.
 */
package com.telvanex.framework.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;

import java.util.List;

@Deprecated
public class WeTitle extends WeComponent {

	@Override
	protected View genView(LayoutInflater inflater, ViewGroup parent) {
		ViewGroup.LayoutParams params = parent.getLayoutParams();
		if (params instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			parent.setLayoutParams(params);
		}
		Component[] vCmps = mComponent.getChildCmps();
		for (Component vCmp : vCmps) {
			if ("text".equals(vCmp.getCmpName())) {
				// The default class goes first, so classes already on the component come after it
				// in the list.
				vCmp.setAttribute("class", "title_default_text;" + vCmp.getAttribute("class"));
			}
		}
		InflaterManager manager = InflaterManager.getInstance(getActivity());
		manager.inflate(getActivity(), mComponent, mAppId, parent, getChildFragmentManager());
		// Returns null because the children were added to parent directly and there is no own
		// view.
		return null;
	}

}
