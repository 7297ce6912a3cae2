/*
 * Lets swipe-to-reveal rows keep their open or closed state across view recycling. mOpenPositions
 * holds the open positions, and mShownLayouts maps each SwipeLayout bound so far to the position
 * it last showed. getView refreshes that map and snaps each layout to its position's state. The
 * per-layout listener and the public open/close methods keep the set in step. In Single mode,
 * opening a row closes every other shown layout and forgets their positions.
 */
package com.telvanex.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.telvanex.main.widget.swipe.interfaces.SwipeItemMangerInterface;
import com.telvanex.main.widget.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * BaseAdapter whose rows are SwipeLayouts (genConvertView returns one). It remembers which
 * positions are swiped open, so a recycled row shows the state of the position it now holds; in
 * Single mode opening one row closes the others.
 */
public abstract class BaseSwipeAdapter<T> extends BaseAdapter<T> implements SwipeItemMangerInterface {

    /**
     * Single unless setMode changes it.
     */
    private Attributes.Mode mMode = Attributes.Mode.Single;
    /**
     * Holds list positions, not items, so adding or removing rows does not move these entries.
     */
    private final Set<Integer> mOpenPositions = new HashSet<Integer>();
    /**
     * Holds every SwipeLayout bound so far; an entry stays until removeShownLayouts drops it.
     */
    private final Map<SwipeLayout, Integer> mShownLayouts = new HashMap<SwipeLayout, Integer>();

    public BaseSwipeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof SwipeLayout) {
            final SwipeLayout layout = (SwipeLayout) view;
            // Only a layout's first bind adds the listener. Later binds just update its position
            // in the map, which the listener reads when an event arrives.
            if (!mShownLayouts.containsKey(layout)) {
                layout.addSwipeListener(new SimpleSwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout l) {
                        if (mMode == Attributes.Mode.Single) {
                            closeAllExcept(l);
                        }
                    }

                    @Override
                    public void onOpen(SwipeLayout l) {
                        if (mMode == Attributes.Mode.Single) {
                            mOpenPositions.clear();
                        }
                        // The position is looked up at event time, so a recycled layout records
                        // the row it shows now.
                        mOpenPositions.add(mShownLayouts.get(l));
                    }

                    @Override
                    public void onClose(SwipeLayout l) {
                        mOpenPositions.remove(mShownLayouts.get(l));
                    }
                });
            }
            // Recorded before the state is applied so the map is current for any listener call.
            mShownLayouts.put(layout, position);
            // Snaps the layout with no animation to the remembered state of the position it now
            // holds.
            if (isOpen(position)) {
                layout.open(false, false);
            } else {
                layout.close(false, false);
            }
        }
        return view;
    }

    @Override
    public void openItem(int position) {
        // In Single mode, opening one position forgets the rest. notifyDataSetChanged rebinds the
        // visible rows so their layouts match the set.
        if (mMode == Attributes.Mode.Single) {
            mOpenPositions.clear();
        }
        mOpenPositions.add(position);
        notifyDataSetChanged();
    }

    @Override
    public void closeItem(int position) {
        mOpenPositions.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout l : mShownLayouts.keySet()) {
            if (l != layout) {
                l.close();
            }
        }
        // Leaves at most the position of the given layout in the set.
        mOpenPositions.retainAll(Collections.singleton(mShownLayouts.get(layout)));
    }

    @Override
    public void closeAllItems() {
        mOpenPositions.clear();
        // These are animated closes and no rebind follows. The listener's onClose removes
        // positions again as they finish.
        for (SwipeLayout l : mShownLayouts.keySet()) {
            l.close();
        }
    }

    @Override
    public List<Integer> getOpenItems() {
        // Returns a copy, so callers cannot change the adapter's set.
        return new ArrayList<Integer>(mOpenPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> layouts = new ArrayList<SwipeLayout>();
        for (SwipeLayout l : mShownLayouts.keySet()) {
            // Reads each layout's live status, which can differ from mOpenPositions while an
            // animation runs.
            if (l.getOpenStatus() == SwipeLayout.Status.Open) {
                layouts.add(l);
            }
        }
        return layouts;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mShownLayouts.remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mOpenPositions.contains(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mMode;
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        mMode = mode;
        // Changing the mode forgets all open positions and rebinds the rows closed.
        mOpenPositions.clear();
        notifyDataSetChanged();
    }
}
