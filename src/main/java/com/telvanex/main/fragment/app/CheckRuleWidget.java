/*
 * Shows one attendance check rule inside a widget. initView inflates the "checking_rule" child
 * component into a container and looks up the views it creates. onActivityCreated asks the
 * injected presenter for the rule whose id is in the "id" view, and onRequestSuccess writes the
 * first returned record into the container. fillInfo runs on every resume and after each
 * successful load; it turns JSON array text held in the admin, visible-member, exempt-member and
 * check-day views into head counts and a day summary. Tapping the location view opens a function
 * screen, and the PoiItem it returns is written back in onActivityResult. The container is bound
 * to BindManager in initView and unbound in onDestroy.
 */
package com.telvanex.main.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amap.api.services.core.PoiItem;
import com.telvanex.core.common.Utils;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeGroupItem;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.presenter.CheckRuleInfoPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckRuleWidget extends WeWidget implements CheckRuleInfoPresenter.CheckRuleInfoMvpView {
    /**
     * Request code sent with the location-picker launch and matched in onActivityResult, so other
     * results are ignored.
     */
    private static final int RQ_CHANGE_LOCATION = 10003;
    /**
     * Filled through inject(); it must be set before onActivityCreated calls requestCheckinfo on
     * it.
     */
    @Inject
    CheckRuleInfoPresenter presenter;
    private AppManager appManager;
    private WeText mCheckLocation;    //签到位置
    private WeText admins;
    private WeText admin; //管理员
    private WeText viewuser;//可见成员
    private WeText viewusercount;//可见成员数量
    private WeText checkwithout;//免签成员
    private WeText checkwithoutcount;//免签成员数量
    private WeText checkday;
    private WeText checkdaydesc;//考勤日期描述
    private WeText ruleid;
    private WeText checkco;
    private WeText btnChangeCheck;
    /**
     * Extra check-in and check-out rows that switchCheckShow hides or shows together.
     */
    private WeGroupItem checkInitem, checkOutitem;
    /**
     * True while the two extra rows are visible; set to true in initView and flipped on each
     * switchCheckShow call.
     */
    private boolean isShowTwo;
    private LinearLayout containerLayout;
    private Comparator<JSONObject> comparator;
    /**
     * Last location returned by the picker screen, kept after its snippet and coordinates are
     * copied into the views.
     */
    private PoiItem mPoiItem;

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        appManager = AppManager.getInstance(getActivity());
        // Each custom child gets this widget's app and function ids and is keyed by its "id"
        // attribute; a later child with the same id replaces an earlier one in the map.
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"), cmp);
        }
        // Null if no child has the id "checking_rule"; the value is passed to the inflater as it
        // is.
        Component body = components.get("checking_rule");
        containerLayout = (LinearLayout) findViewById(R.id.container);
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), body, mAppId, containerLayout, getChildFragmentManager());

        // These lookups use ids generated from component names, so they find views only after the
        // inflate above has added them; a view the layout lacks stays null, which is why later
        // code null-checks each one.
        btnChangeCheck = (WeText) findViewById(Utils.generateId("change_check"));
        checkInitem = (WeGroupItem) findViewById(Utils.generateId("checkin2_item"));
        checkOutitem = (WeGroupItem) findViewById(Utils.generateId("checkout2_item"));
        mCheckLocation = (WeText) findViewById(Utils.generateId("checkposition"));
        admin = (WeText) findViewById(Utils.generateId("admin"));
        admins = (WeText) findViewById(Utils.generateId("admins"));
        viewuser = (WeText) findViewById(Utils.generateId("viewuser"));
        viewusercount = (WeText) findViewById(Utils.generateId("viewusercount"));
        checkwithout = (WeText) findViewById(Utils.generateId("checkwithout"));
        checkwithoutcount = (WeText) findViewById(Utils.generateId("checkwithoutcount"));
        checkday = (WeText) findViewById(Utils.generateId("checkday"));
        checkdaydesc = (WeText) findViewById(Utils.generateId("checkdaydesc"));
        ruleid = (WeText) findViewById(Utils.generateId("id"));
        checkco = (WeText) findViewById(Utils.generateId("checkco"));
        comparator = new CheckRuleWidget.ComparatorJSONobject();
        isShowTwo = true;

        if (btnChangeCheck != null) {
            btnChangeCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchCheckShow();
                }
            });
        }
        // Opens the function named by the tapped view's Click in a BaseActivity of FUNCTION type,
        // passing the app and function ids in a nested Bundle; nothing starts if the view has no
        // component, no click or no matching function.
        if (mCheckLocation != null)
            mCheckLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof WeText) {
                        Component component = ((WeText) v).getComponent();
                        if (component != null) {
                            Click click = component.getClick();
                            if (click != null) {
                                String functionid = click.getFunId();
                                com.telvanex.framework.manager.MappManager instance = MappManager.getInstance(getActivity());
                                com.telvanex.framework.mapp.Function function = instance.getFunction(mAppId, functionid);
                                if (function != null) {
                                    Intent intent = new Intent(getActivity(), BaseActivity.class);
                                    intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
                                    Bundle data = new Bundle();
                                    data.putString("__KEY__APPID__", mAppId);
                                    data.putString("__KEY__FUNID__", function.getFunctionid());
                                    intent.putExtra("__KEY__DATA__", data);
                                    // Started on the host activity with RQ_CHANGE_LOCATION so the
                                    // reply can be told apart in onActivityResult.
                                    getActivity().startActivityForResult(intent, RQ_CHANGE_LOCATION);
                                }
                            }
                        }
                    }
                }
            });
        // Bound only after every view has been inflated and looked up; onDestroy undoes this
        // binding.
        BindManager.getInstance(getActivity()).bind(containerLayout);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "1");
            // The query is sent only when the id view has non-empty text; for example, text "12"
            // sends {"type":"1","ruleid":"12"}.
            if (ruleid != null && !WeUtils.isEmptyOrNull(ruleid.getText().toString())) {
                jsonObject.put("ruleid", ruleid.getText().toString());
                presenter.requestCheckinfo(mAppId, jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the counts and day summary from whatever text the views hold now, so labels
        // follow values that changed while paused.
        fillInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the location request with an OK result; the picked PoiItem is read from the
        // "data" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == RQ_CHANGE_LOCATION) {
            PoiItem result = data.getParcelableExtra("data");
            if (result != null) {
                mPoiItem = result;
                mCheckLocation.setValue(mPoiItem.getSnippet());
                // The coordinate text comes from the LatLonPoint's toString form.
                checkco.setValue(mPoiItem.getLatLonPoint().toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the binding made at the end of initView before the fragment is torn down.
        BindManager.getInstance(getActivity()).unbind(containerLayout);
        super.onDestroy();
    }

    /**
     * Toggles the extra check-in and check-out rows along with the button label. The flag flips
     * even when the rows are missing, so calls still alternate.
     */
    public void switchCheckShow() {
        if (isShowTwo) {
            if (checkInitem != null && checkOutitem != null) {
                checkInitem.setVisibility(View.GONE);
                checkOutitem.setVisibility(View.GONE);
                btnChangeCheck.setText(R.string.txt_change_four_sign);
            }
            isShowTwo = false;
        } else {
            if (checkInitem != null && checkOutitem != null) {
                checkInitem.setVisibility(View.VISIBLE);
                checkOutitem.setVisibility(View.VISIBLE);
                btnChangeCheck.setText(R.string.txt_change_two_sign);
            }
            isShowTwo = true;
        }
    }

    @Override
    protected void inject(View view) {
        // Builds the fragment component from the app component, the host's activity component and
        // a module for this fragment. The cast requires the host activity to be a BaseActivity.
        DaggerWeFragmentComponent.builder()
            .baseComponent(DaggerApp.getComponent())
            .activityComponent(((BaseActivity) getActivity()).getComponent())
            .fragmentModule(new FragmentModule(this))
            .dsModule(new DsModule())
            .build()
            .inject(this);
    }


    @Override
    public void onRequestSuccess(JSONObject data) {
        // The reply can arrive after the fragment has left its activity; in that case nothing is
        // touched.
        if (!isAdded()) return;
        // Only return code "0000" is handled; any other code leaves the views unchanged.
        if (data.optString("returncode").equals("0000")) {//成功
            JSONArray array = data.optJSONArray("data");
            if (array == null) return;
            try {
                // Only the first record is used; an empty array throws JSONException here, which
                // is caught below, so nothing is filled.
                JSONObject object = array.getJSONObject(0);
                MappUtils.setValue(containerLayout, object);
                fillInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A failed request leaves every view as it was.
     */
    @Override
    public void onRequestFailure(String msg) {

    }

    /**
     * Each of the three member views holds JSON array text, and its length plus "人" goes into the
     * paired count view; for example, a three-element array gives "3人". Text that does not parse
     * leaves that count unchanged.
     */
    private void fillInfo() {
        if (admin != null && !WeUtils.isEmptyOrNull(admin.getText().toString())) {
            JSONArray array = null;
            try {
                array = new JSONArray(admin.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (admins != null && array != null) {
                admins.setValue(array.length() + "人");
            }
        }

        if (viewuser != null && !WeUtils.isEmptyOrNull(viewuser.getText().toString())) {
            JSONArray array = null;
            try {
                array = new JSONArray(viewuser.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (viewusercount != null && array != null) {
                viewusercount.setValue(array.length() + "人");
            }
        }

        if (checkwithout != null && !WeUtils.isEmptyOrNull(checkwithout.getText().toString())) {
            JSONArray array = null;
            try {
                array = new JSONArray(checkwithout.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (checkwithoutcount != null && array != null) {
                checkwithoutcount.setValue(array.length() + "人");
            }
        }
        // Builds a weekday summary from the check-day view's JSON array of objects with "typeid"
        // and "typename".
        if (checkday != null && !WeUtils.isEmptyOrNull(checkday.getText().toString())) {
            JSONArray array = null;
            List<JSONObject> jsonlist = new ArrayList<>();
            if (checkdaydesc != null) {
                StringBuilder desc = new StringBuilder();
                int arrayLength = 0;
                try {
                    array = new JSONArray(checkday.getText().toString());
                    arrayLength = array.length();
                    // If an element is not an object, the loop stops: jsonlist keeps only earlier
                    // entries, unsorted, while arrayLength already holds the full length.
                    for (int i = 0; i < arrayLength; i++) {
                        jsonlist.add(array.getJSONObject(i));
                    }
                    Collections.sort(jsonlist, comparator);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The first name is kept whole; later names lose "星期" and are joined with "、". For
                // example, 星期一, 星期三 and 星期五 give "星期一、三、五".
                for (int i = 0; i < jsonlist.size(); i++) {
                    if (i == 0)
                        desc.append(jsonlist.get(i).optString("typename") + "、");
                    else {
                        if (i < jsonlist.size() - 1) {
                            desc.append(jsonlist.get(i).optString("typename").replaceAll("星期", "") + "、");
                        } else {
                            desc.append(jsonlist.get(i).optString("typename").replaceAll("星期", ""));
                        }
                    }
                }
                // The label depends on the entry count. One entry shows its typename as given, and
                // a failed read leaves the label unchanged.
                if (arrayLength == 1) {
                    JSONObject object = null;
                    try {
                        object = array.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (object != null)
                        checkdaydesc.setValue(object.optString("typename"));
                } else if (arrayLength == 7) {
                    checkdaydesc.setValue("每天");
                } else if (arrayLength == 2) {
                    if (desc.toString().contains("六") && desc.toString().contains("日")) {
                        checkdaydesc.setValue("休息日");
                    } else {
                        checkdaydesc.setValue(desc.toString());
                    }
                } else if (arrayLength == 5) {
                    if (desc.toString().contains("六") || desc.toString().contains("日")) {
                        checkdaydesc.setValue(desc.toString());
                    } else
                        checkdaydesc.setValue("工作日");
                } else {
                    checkdaydesc.setValue(desc.toString());
                }
            }
        }

    }

    /**
     * Orders day objects by ascending "typeid". A missing or non-numeric typeid reads as 0 through
     * optInt and sorts first. The three-way comparison avoids subtraction, so extreme values
     * cannot overflow.
     */
    public static class ComparatorJSONobject implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            int thisValue = lhs.optInt("typeid");
            int thatValue = rhs.optInt("typeid");
            return (thisValue < thatValue ? -1 : (thisValue == thatValue ? 0 : 1));
        }

    }

}
