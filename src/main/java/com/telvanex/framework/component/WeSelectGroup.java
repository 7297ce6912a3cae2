/*
 * Selectable list built on WeList that records chosen rows by position and reports them back as
 * their JSON rows tagged with "idx". genView reads any preselection passed in through MappManager
 * parameters and keeps it pending, since the rows are not loaded yet. onDataRequested applies it
 * on the first load. Row styling follows selectedIndexes, which setValue replaces and getValue
 * reads. With more than one selectitem child, the list is replaced by a plain vertical layout of
 * those items.
 */
package com.telvanex.framework.component;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.MappUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WeSelectGroup extends WeList implements IValueGetter, IValueSetter {

    public interface OnDataChanged {
        public void getData(List<JSONObject> object);
    }

    boolean singleMode;
    /**
     * Row positions in mData, kept in the order they were added; duplicates are not filtered.
     */
    List<Integer> selectedIndexes = new ArrayList<Integer>();

    private List<JSONObject> pendingSelections = new ArrayList<>();
    OnDataChanged onDataChangedListener;

    private AdapterView.OnItemClickListener onItemClickListener = new SelectGroupItemClickListener(this);
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new SelectGroupItemLongClickListener(this);

    @Override
    protected View genView(LayoutInflater baseInflater, ViewGroup container) {
        singleMode = "single".equals(mComponent.getAttribute("mode"));
        ViewGroup view = (ViewGroup) super.genView(baseInflater, container);
        ListView listView = (ListView) view;
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        MappManager mappManager = MappManager.getInstance(getActivity());
        // Parameters are looked up under the combined app and function id. The value under this
        // component's id, or under an empty id when it has none, is JSON array text such as
        // [{"idx":1},{"idx":3}].
        Bundle params = mappManager.getParam(MappUtils.unionId(mAppId, mFunId));
        String compId = getComponent().getId() != null ? getComponent().getId() : "";
        if (params != null) {
            String value = (String) params.get(compId);
            if (!TextUtils.isEmpty(value)) {
                try {
                    JSONArray jsonArray = (JSONArray) new JSONTokener(value).nextValue();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            pendingSelections.add((JSONObject) jsonArray.get(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // With several selectitem children, each is inflated once into a vertical LinearLayout,
        // and that layout is returned instead of the ListView. With exactly one, it becomes the
        // row template cmpListItem for the adapter.
        Component[] childcomps = mComponent.getChildCmps("selectitem");
        if (childcomps.length > 1) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            view = layout;
            InflaterManager im = InflaterManager.getInstance(getActivity());
            for (Component o : childcomps) {
                im.inflate(getActivity(), (Component) o, mAppId, layout, getChildFragmentManager());
            }
        } else {
            cmpListItem = childcomps[0];
            listView.setAdapter(mAdapter);
            BindManager.getInstance(getActivity()).bind(listView);
        }
        
        return view;
    }
    
    public void setOnDataChanged(OnDataChanged onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
    }

    @Override
    protected void activeItemCss(View view, int position) {
        // Only adds the active style; clearing earlier styling is left to resetItemCss.
        if (selectedIndexes.contains(position)) {
            setViewCss(view, Component.State.ACTIVE);
        }
    }
    
    @Override
    protected void resetItemCss(View view) {
        setViewCss(view, Component.State.NORMAL);
    }

    @Override
    public void setValue(Object object) {
        // Expects a list of JSONObjects; a missing "idx" reads as 0 and selects the first row.
        List<JSONObject> results = (List<JSONObject>) object;
        selectedIndexes.clear();
        for (JSONObject result : results) {
            selectedIndexes.add(result.optInt("idx"));
        }
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public Object getValue() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Integer index : selectedIndexes) {
            // The "idx" is written into the row object itself, so feeding getValue's output back
            // to setValue restores the same positions: selected [2, 5] give rows with idx 2 and 5,
            // which setValue turns back into [2, 5].
            JSONObject jsonObject = mData.get(index);
            try {
                jsonObject.put("idx", index);
                list.add(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    protected void onDataRequested(JSONObject cache, boolean update) {
        // The base class handles the new data before the pending selection is applied and the
        // adapter refreshed.
        super.onDataRequested(cache, update);
        // pendingSelections is applied on the first data load only, then cleared so later loads
        // keep the current selection.
        if (pendingSelections.size() > 0) {
            selectedIndexes.clear();
            for (JSONObject jsonIndexObj : pendingSelections) {
                int index = jsonIndexObj.optInt("idx");
                selectedIndexes.add(index);
            }
            pendingSelections.clear();
            mAdapter.notifyDataSetChanged();
        }
    }
}
