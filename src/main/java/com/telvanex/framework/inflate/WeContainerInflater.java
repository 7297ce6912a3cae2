/*
 * Hosts a fragment-based component. getView returns a WeContainer and adds a new instance of the
 * configured class to it as a fragment. The instance is wired into the container through whichever
 * value interfaces it implements, and it receives the Component in its arguments.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.component.WeComponent;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueAdder;
import com.telvanex.framework.mapp.IValueDeleter;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.widget.WeContainer;

public class WeContainerInflater extends ViewInflater {
    /**
     * Instantiated once per getView call. It needs a public no-argument constructor and must be a
     * Fragment subclass; otherwise creation or the cast fails inside the try, and the container is
     * returned without a fragment.
     */
    private Class<? extends WeComponent> widgetClass;

    public WeContainerInflater(Class<? extends WeComponent> widgetClass) {
        super();
        this.widgetClass = widgetClass;
    }

    @Override
    protected View getView(Context context, Component cmp, FragmentManager fragmentManager) {
        WeContainer weContainer = new WeContainer(context, cmp);
        String id = cmp.getId();
        // Without an id the component name is used, e.g. "list", which also becomes the fragment
        // tag.
        if (TextUtils.isEmpty(id)) {
            id = cmp.getCmpName();
        }
        weContainer.setId(Utils.generateId(id));
        try {
            Object instance = widgetClass.newInstance();
            if (instance instanceof IValueGetter) {
                weContainer.setValueGetter((IValueGetter) instance);
            }
            if (instance instanceof IValueSetter) {
                weContainer.setValueSetter((IValueSetter) instance);
            }
            if (instance instanceof IValueAdder) {
                weContainer.setValueAdder((IValueAdder) instance);
            }
            if (instance instanceof IValueDeleter) {
                weContainer.setmValueDeleter((IValueDeleter) instance);
            }

            Fragment fragment = (Fragment) instance;
            weContainer.setWeComponent((WeComponent) instance);
            Bundle args = new Bundle();
            args.putParcelable("component", cmp);
            fragment.setArguments(args);
            // commit() only schedules the transaction, which lets InflaterManager attach the
            // container to its parent first so the fragment manager can find the view with this
            // id.
            fragmentManager.beginTransaction().add(weContainer.getId(), fragment, id).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return weContainer;
    }

}
