/*
 * Keeps binders by notify id and routes a notification to the matching binder's setValue or
 * addValue.
 */
package com.telvanex.framework.mapp.data;

import java.util.HashMap;
import java.util.Map;

public class BinderSet {

    private Map<String, AbstractBinder> binders = new HashMap<String, AbstractBinder>();

    public void addBinder(String nid, AbstractBinder binder) {
        if (binder != null) {
            // A null binder is skipped; a repeated id replaces the earlier binder.
            binders.put(nid, binder);
        }
    }

    public boolean notifyBinder(String notifyId, Object value, NotifyValue.Type type) {
        AbstractBinder binder = binders.get(notifyId);
        if (binder != null) {
            switch (type) {
                case ADD:
                    binder.addValue(value);
                    break;
                case UPDATE:
                    binder.setValue(value);
                    break;
            }
            // True whenever a binder is registered, even for DELETE, which no case handles.
            return true;
        }
        return false;
    }

    public int size() {
        return binders.size();
    }

}
