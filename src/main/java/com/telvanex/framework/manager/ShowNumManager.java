/*
 * Tracks views that show counters and raises those counts when a parameter name and value are
 * announced. registerShowNum puts views whose ShowNum has no name into views, keyed by view hash,
 * and named ones into namedViews under their name, all through soft references. Stored
 * ShowNumMapping entries are applied to a view at its first anonymous registration, and the
 * display is refreshed 200 ms later on the main thread. notify(paramName, paramValue) walks the
 * anonymous views and increments the ShowNum of each matching component.
 */
package com.telvanex.framework.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.ParamType;
import com.telvanex.framework.mapp.Params;
import com.telvanex.framework.mapp.ShowNum;
import com.telvanex.framework.mapp.ShowNumMapping;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowNumManager {
    private static volatile ShowNumManager instance;
    private Context context;
    /**
     * Maps a name to a map of view hash to soft reference; filled by registerShowNum.
     */
    Map<String, Map<Integer, Reference<View>>> namedViews = new HashMap<String, Map<Integer, Reference<View>>>();
    private Map<Integer, Reference<View>> views = new HashMap<Integer, Reference<View>>();
    private List<ShowNumMapping> mappings = new ArrayList<ShowNumMapping>();
    /**
     * Bound to the main looper, so view updates from other threads are posted there.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ShowNumManager(Context context) {
        this.context = context;
    }

    private static Reference<View> toSoftReference(View view) {
        return new SoftReference<View>(view);
    }

    /**
     * Returns true when some param item with this name matches the value; a ShowNum without params
     * never matches. A value that MappUtils.matchParamType recognises is compared only if its type
     * is CONST, using the constant named after the colon. Otherwise the raw text must equal
     * paramValue, so "5" matches "5".
     */
    private boolean matches(ShowNum showNum, String paramName, String paramValue) {
        if (showNum.getParams() != null && showNum.getParams().getItems().size() != 0) {
            for (Params.Item item : showNum.getParams().getItems()) {
                if (paramName.equals(item.getParamName())) {
                    boolean matches = false;
                    String matchedParamType = MappUtils.matchParamType(item.getParamValue());
                    if (!TextUtils.isEmpty(matchedParamType)) {
                        String[] temp = matchedParamType.split(":");
                        if (ParamType.parse(temp[0]) == ParamType.CONST) {
                            matches = ConstManager.getInstance(context).getConst(temp[1]).equals(paramValue);
                        }
                    } else {
                        matches = item.getParamValue().equals(paramValue);
                    }

                    if (matches) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses double-checked creation. The first caller's context is kept for constant lookups.
     */
    public static ShowNumManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MappManager.class) {
                if (instance == null) {
                    instance = new ShowNumManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Mappings are appended, duplicates included, and only views registered afterwards see them.
     */
    public void addShowNumMapping(List<ShowNumMapping> mappings) {
        if (mappings != null) {
            this.mappings.addAll(mappings);
        }
    }

    /**
     * Runs the broadcast inline on the main thread and posts it from any other thread.
     */
    public void notify(String paramName, int num) {
        ShowNumBroadcast broadcast = new ShowNumBroadcast(this, paramName, num);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            broadcast.run();
        } else {
            handler.post(broadcast);
        }
    }

    /**
     * Only anonymous registrations are checked. Cleared references yield null and fail the
     * instanceof test. Each match raises the count by one and updates the view. Calls from other
     * threads are posted to the main thread, where the views register.
     */
    public void notify(final String paramName, final String paramValue) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ShowNumManager.this.notify(paramName, paramValue);
                }
            });
            return;
        }
        final Collection<Reference<View>> refs = views.values();
        for (Reference<View> ref : refs) {
            View view = ref.get();
            if (view instanceof Mapp.IShowNum && view instanceof Mapp.IDefine) {
                // The count is kept on the component's ShowNum, so it accumulates across
                // notifications.
                final Component component = ((Mapp.IDefine) view).getComponent();
                ShowNum showNum = component.getShowNum();
                if (showNum == null) {
                    continue;
                }
                if (matches(showNum, paramName, paramValue)) {
                    showNum.addNum();
                    Mapp.IShowNum target = (Mapp.IShowNum) view;
                    ShowNumUpdate update = new ShowNumUpdate(this, target, showNum);
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        update.run();
                    } else {
                        handler.post(update);
                    }
                }
            }
        }
    }

    /**
     * An anonymous ShowNum registers by view hash once. A repeat with the same hash does nothing,
     * so mappings are not applied twice.
     */
    public void registerShowNum(ShowNum showNum, View view) {
        final String name = showNum.getValue();
        if (TextUtils.isEmpty(name)) { //匿名Name值
            final int key = view.hashCode();
            if (!views.containsKey(key)) {
                views.put(key, toSoftReference(view));
                for (ShowNumMapping mapping : mappings) {
                    if (matches(showNum, mapping.getParamName(), mapping.getParamValue())) {
                        int num = showNum.getNum();
                        // Each matching mapping adds its count and posts its own refresh. For
                        // example, a count of 0 with matching mappings of 2 and 3 ends at 5, and
                        // both refreshes show 5.
                        showNum.setNum(num + mapping.getNum());
                        handler.postDelayed(new ShowNumUpdater(this, view, showNum), 200);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(name)) {
                // Named registrations require an IShowNum view and throw IllegalArgumentException
                // otherwise.
                if (!(view instanceof Mapp.IShowNum)) {
                    throw new IllegalArgumentException("this view is not implements Mapp.IShowNum.");
                }
                Map<Integer, Reference<View>> namedView = namedViews.get(name);
                if (namedView == null) {
                    namedView = new HashMap<Integer, Reference<View>>();
                    namedViews.put(name, namedView);
                }
                final int key = view.hashCode();
                // An existing reference for the same hash is kept, so re-registering a view does
                // not replace it.
                Reference<View> ref = namedView.get(key);
                if (ref == null) {
                    ref = toSoftReference(view);
                }
                namedView.put(key, ref);
            }
        }
    }


}
