/*
 * Shows one level of an organisation tree per request and lets the user pick departments from it,
 * keeping the picks in checkedlist. dsload asks the presenter for the children of a department id.
 * Cached or fresh results replace the adapter's rows. A click on a row either toggles its
 * selection, makes a single pick that is sent to a binder before the activity finishes, or drills
 * one level down. parentId and the parentIds stack record the way back, and onBackPressed uses
 * them to reload earlier levels until it reaches the root and finishes. Any earlier picks passed
 * in the MappManager params seed checkedlist, which getValue hands out as this widget's value.
 */
package com.telvanex.main.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.exp.Case;
import com.telvanex.framework.mapp.exp.CaseItem;
import com.telvanex.framework.widget.WeContainer;
import com.telvanex.framework.widget.WeSelectItem;
import com.telvanex.main.R;
import com.telvanex.main.adapter.OrgTreeWidgetAdapter;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.presenter.OrgTreePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OrgTreeWidget extends WeWidget implements OrgTreePresenter.OrgTreeMvpView, IValueGetter {

    private ListView listView;
    private OrgTreeWidgetAdapter adapter;
    @Inject
    OrgTreePresenter presenter;
    private Context mContext;
    private String openId;
    private InflaterManager inflaterManager;
    /**
     * Department id reloaded by the next back step; "" stands for the root level.
     */
    private String parentId;
    /**
     * Stack of earlier parentId values, pushed on each drill-down and popped on each numeric back
     * step.
     */
    private ArrayList<String> parentIds = new ArrayList<>();

    /**
     * Footer view from the activity; when it is a WeContainer it is given checkedlist after every
     * toggle.
     */
    private View wide;
    private View btnBack;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_org_tree;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the root level ("") once the activity exists, and only if injection supplied a
        // presenter.
        if (presenter != null) {
            parentId = "";
            dsload(parentId);
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
        findView();
        initFromParams();
    }

    private void initFromParams() {
        // Seeds checkedlist from the param bundle stored under unionId(mAppId, mFunId), using this
        // component's id as the entry key ("" when it has none). The entry must be the text of a
        // JSON array of objects; a JSONException is printed and keeps whatever was added before
        // it.
        Bundle dataParams = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
        String key ;
        if (getComponent().getId() != null) {
            key = getComponent().getId();
        } else {
            key = "";
        }
        if (dataParams != null) {
            String values = (String) dataParams.get(key);
            if (!TextUtils.isEmpty(values)) {
                try {
                    JSONTokener jsonTokener = new JSONTokener(values);
                    JSONArray array = (JSONArray) jsonTokener.nextValue();
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            checkedlist.add((JSONObject) array.get(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Current selection, matched everywhere by "DepID"; the click handler, onItemSelect, row
     * styling, the footer and getValue all share this one list.
     */
    private ArrayList<JSONObject> checkedlist = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Whether the item is already selected is worked out before branching, because a
            // selected item always goes to the toggle branch.
            JSONObject data = (JSONObject) parent.getAdapter().getItem(position);
            boolean exist = false;

            for (JSONObject object : checkedlist) {
                if (object.optString("DepID").equals(data.optString("DepID"))) {
                    exist = true;
                    break;
                }
            }

            // Grouped as (data != null && SubDep "0") || exist, so a leaf or an already-selected
            // department toggles instead of drilling down. Only a selected one also has its arrow
            // flipped.
            if (data != null && "0".equals(data.optString("SubDep")) || exist) {

                View arrow = view.findViewById(Utils.generateId("rightArrow"));
                if (exist && arrow != null) {

                    setItemVisibility(arrow);

                }
                onItemSelect(data);

            } else if (data != null && "9".equals(data.optString("SubDep"))) {

                checkedlist.clear();
                checkedlist.add(data);
                adapter.notifyDataSetChanged();

                if (view instanceof WeSelectItem) {
                    Component cmp = ((WeSelectItem) view).getComponent();
                    Case cmpCase = cmp.getCase();
                    if (cmpCase != null) {
                        CaseItem caseItem = (CaseItem) cmpCase.getCaseItems().get(0);
                        Click click = caseItem.getClick();
                        if (click != null) {
                            BindManager.getInstance(getActivity()).notifyBinder(click, checkedlist);
                        }
                    }
                }

                getActivity().finish();
            } else {
                // Drill-down: push the current parentId, remember the item's ParentID as the level
                // to return to, and load the item's children. Example: at the root ("") clicking
                // an item with ParentID "1" and DepID "2" gives stack [""], parentId "1" and loads
                // "2".
                parentIds.add(parentId);
                parentId = data.optString("ParentID");
                dsload(data.optString("DepID"));
            }

        }
    };


    /**
     * Toggles data in checkedlist: removes it if its DepID is present, otherwise adds it. Either
     * way it then drops selected children of it, and refreshes the footer and rows.
     */
    private void onItemSelect(JSONObject data) {
        boolean exist = false;
        for (Iterator<JSONObject> iterator = checkedlist.iterator(); iterator.hasNext(); ) {
            JSONObject object = iterator.next();

            // "SJ" entries are removed through the iterator; only those met before a matching
            // entry go, because the loop stops there.
            if ("SJ".equals(object.optString("DepID"))) {
                iterator.remove();
            } else if (object.optString("DepID").equals(data.optString("DepID"))) {

                // Removed through the list rather than the iterator, which is only safe because
                // the loop breaks at once and the iterator is never advanced again.
                checkedlist.remove(object);
                exist = true;
                break;
            }
        }

        if (!exist) {
            checkedlist.add(data);
        }

        // Drops any selected entry whose ParentID is the clicked DepID, on add and remove alike;
        // e.g. toggling "5" while "7" (ParentID "5") is selected removes "7".
        ArrayList<JSONObject> list = new ArrayList<>();
        for (JSONObject item : checkedlist) {
            if (data.optString("DepID").equals(item.optString("ParentID"))) {
                list.add(item);
            }
        }
        if (list.size() > 0) {
            checkedlist.removeAll(list);
        }

        if (wide instanceof WeContainer) {
            ((WeContainer) wide).setValue(checkedlist);
        }

        adapter.notifyDataSetChanged();
    }

    private void setItemVisibility(View arrow) {
        if (arrow.getVisibility() == View.VISIBLE) {
            arrow.setVisibility(View.INVISIBLE);
        } else {
            arrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // A parentId holding a digit reloads that level and pops the previous one. Continuing the
        // drill-down example, back loads "1" and parentId becomes "". A non-empty id without
        // digits reloads the root. An empty one finishes the activity.
        if (hasNumber(parentId)) {

            dsload(parentId);
            parentId = parentIds.isEmpty() ? "" : parentIds.remove(parentIds.size() - 1);
        } else {
            if (!WeUtils.isEmptyOrNull(parentId)) {
                parentId = "";
                dsload(parentId);
            } else {
                // At the root the activity is finished and the base class's answer is returned;
                // every other path reports the back press as handled.
                getActivity().finish();
                return super.onBackPressed();
            }
        }
        return true;
    }

    private void findView() {
        mContext = getActivity();
        inflaterManager = InflaterManager.getInstance(mContext);
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<String, Component>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"), cmp);
        }

        Component listCmp = components.get("org_selectlist");
        Component component = components.get("org_selectbottom");

        btnBack = getActivity().findViewById(Utils.generateId("btnBack"));
        wide = getActivity().findViewById(Utils.generateId("footDepSelected"));

        listView = (ListView) findViewById(R.id.orgtreelist);
        // The adapter renders rows from the "org_selectlist" component; the list draws no
        // dividers.
        adapter = new OrgTreeWidgetAdapter(mContext, listCmp);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(onItemClickListener);
        listView.setDivider(null);

        // Each row is reset to the normal style before activeItemCss runs, so a row that was
        // active for an earlier item does not keep that style.
        adapter.setListener(new OrgTreeWidgetAdapter.StateChangeListener() {
            @Override
            public void onStateChange(View view, JSONObject item) {
                resetItemCss(view);
                activeItemCss(view, item);
            }
        });

        // Clicks the adapter reports on its own go straight to the selection toggle, without the
        // drill-down and single-pick checks of the list's click listener.
        adapter.setItemClickListener(new OrgTreeWidgetAdapter.AdapterItemClickListener() {
            @Override
            public void onItemClick(JSONObject item) {
                onItemSelect(item);
            }
        });

        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

    }

    /**
     * True when the id contains any digit anywhere: "" gives false, "D12" gives true.
     */
    private boolean hasNumber(String parentId) {
        Pattern pattern = Pattern.compile(".*\\d.*");
        Matcher m = pattern.matcher(parentId);

        return m.find();
    }

    private void resetItemCss(View view) {
        setViewCss(view, Component.State.NORMAL);
    }

    /**
     * Selected rows get the ACTIVE style and a hidden arrow; unselected rows keep the style reset
     * left and show the arrow.
     */
    private void activeItemCss(View view, JSONObject item) {
        View arrow = view.findViewById(Utils.generateId("rightArrow"));
        for (JSONObject object : checkedlist) {
            if (object.optString("DepID").equals(item.optString("DepID"))) {

                setViewCss(view, Component.State.ACTIVE);

                if (arrow != null) {
                    arrow.setVisibility(View.INVISIBLE);
                }

                return;
            }
        }

        if (arrow != null) {
            arrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only starts the request; the list changes when onDataCache or onDataRequest delivers the
     * result.
     */
    private void dsload(String deptid) {
        presenter.getOrgTree(openId, mAppId, deptid);
    }

    @Override
    protected void inject(View view) {
        // Builds the fragment's Dagger graph from the app and activity components, which fills the
        // injected presenter.
        DaggerWeFragmentComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build().inject(this);
    }

    @Override
    public void onDataCache(DsResult data) {
        onDataGet(data, true);
    }

    @Override
    public void onDataRequest(DsResult data) {
        onDataGet(data, false);
    }

    /**
     * The adapter is cleared first, so a response without a "data" array leaves an empty list;
     * cached and fresh results are handled the same way.
     */
    private void onDataGet(DsResult data, boolean isCache) {
        adapter.clear();
        JSONObject object = data.getJSON();
        if (object.optJSONArray("data") != null) {
            adapter.addAll(Utils.toList(object.optJSONArray("data")));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataReqFailure() {

    }

    /**
     * Returns the live selection list itself, so later toggles show through any reference a caller
     * keeps.
     */
    @Override
    public Object getValue() {
        return checkedlist;
    }
}
