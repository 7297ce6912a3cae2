/*
 * Shows a fragment widget with today's attendance: the check style, the in/out punch slots and a
 * count summary. initView must run first, because every presenter callback uses the views and the
 * mComponents templates that it sets up. On activity creation, and again whenever the
 * check-in-success broadcast arrives, the widget asks the presenter for the check style and, if
 * the count view declares a dsname, for the count. onRequestForLocation stores the scheduled times
 * and then asks for the punch list. onFullCheckNum then picks a template for each in/out pair from
 * its punch state and fills it. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.telvanex.main.fragment.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.xml.dom.Element;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.presenter.CheckCountPresenter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤 统计
 */
public class CheckCountWidget extends WeWidget implements CheckCountPresenter.CheckCountMvpView {

    /**
     * Set by CheckCountWidget_MembersInjector during inject(view); every lifecycle method and the
     * receiver below call it without a null check, so injection must happen before them.
     */
    @Inject
    CheckCountPresenter presenter;
    /**
     * Templates from the widget's "widgetcustom" children, keyed by their "id" attribute. If two
     * children share an id, the later one replaces the earlier. Filled in initView and read by
     * onFullCheckNum to inflate slot templates.
     */
    private Map<String, Component> mComponents;

    private WeText mDate;
    private WeText position;
    private WeText styleid;
    private WeText ename;
    private WeText enabledis;
    private WeSpan mCheckin1;
    private WeSpan mCheckout1;
    private WeSpan mCheckin2;
    private WeSpan mCheckout2;
    /**
     * The "checkcount" view. It is used both as the source of the dsname for loadCheckCount (when
     * it is a Mapp.IDefine) and as the target of onLoadCheckCount.
     */
    private View mCheckConut;
    private WeIconfont btnRule;
    /**
     * Set once slot 1 (the first in/out pair) has a template inflated for the answer being shown.
     */
    private boolean isShowntwo;
    /**
     * Slot 2 counterpart of isShowntwo, covering the second in/out pair when the day has four
     * punches.
     */
    private boolean isShownfour;
    /**
     * Scheduled in/out times read from the check-style response. They are null until
     * onRequestForLocation succeeds, and while null or empty the checkindate/checkoutdate texts
     * keep what the template set.
     */
    private String checkintime_txt1;
    private String checkouttime_txt1;
    private String checkintime_txt2;
    private String checkouttime_txt2;

    /**
     * Shared inflater from InflaterManager.getInstance. It is used for the body in initView and
     * for every slot template in onFullCheckNum.
     */
    private InflaterManager inflaterManager;
    /**
     * Refreshes the same data as onActivityCreated after a successful check-in, so the slots and
     * the count reflect the new punch without recreating the fragment.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.ACTION_CHECKIN_SUC".equals(action)) {
                presenter.requestForLocation("get_checkstyle", mAppId, mFunId);

                // The instanceof test is false for null, so the null check before it adds nothing.
                // When the view is not an IDefine, or its component has no dsname, the count is
                // simply not reloaded.
                if (mCheckConut != null && mCheckConut instanceof Mapp.IDefine) {
                    Element dsEl = ((Mapp.IDefine) mCheckConut).getComponent().selectSingleElement("dsname");
                    if (dsEl != null) {
                        presenter.loadCheckCount(dsEl.getValue(), mAppId, mFunId);
                    }
                }
            }
        }
    };

    /**
     * Registers for the check-in action as soon as the fragment exists, so a punch made elsewhere
     * in the activity triggers a refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvanex.main.action.ACTION_CHECKIN_SUC");
        Utils.registerReceiver(getActivity(), mReceiver, filter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The initial load. It runs after the views exist, because the callbacks write into the
        // fields that initView looked up.
        presenter.requestForLocation("get_checkstyle", mAppId, mFunId);

        if (mCheckConut != null && mCheckConut instanceof Mapp.IDefine) {
            Element dsEl = ((Mapp.IDefine) mCheckConut).getComponent().selectSingleElement("dsname");
            if (dsEl != null) {
                presenter.loadCheckCount(dsEl.getValue(), mAppId, mFunId);
            }
        }
    }

    @Override
    public void onDestroy() {
        // 取消注册广播
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void inject(View view) {
        // Chains the app-wide component and the hosting activity's component with this fragment's
        // modules. The activity must be a BaseActivity, or the cast throws ClassCastException.
        DaggerWeFragmentComponent.builder().baseComponent(DaggerApp.getComponent()).activityComponent(((BaseActivity) getActivity()).getComponent()).fragmentModule(new FragmentModule(this)).dsModule(new DsModule()).build().inject(this);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        // Each template gets the app id from the widget component and arguments and this widget's
        // fun id before it is stored, so inflated slots resolve data against the same app.
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        mComponents = new HashMap<>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            mComponents.put(cmp.getAttribute("id"), cmp);
        }
        // The body template is inflated into R.id.container first. The generated-id lookups below
        // only find views that this template created.
        Component body = mComponents.get("body");
        LinearLayout ll = (LinearLayout) findViewById(R.id.container);
        inflaterManager = InflaterManager.getInstance(getActivity());
        inflaterManager.inflate(getActivity(), body, mAppId, ll, null);
        // Views are found by ids generated from their names. A name the body template lacks gives
        // null. Only mDate and btnRule are checked here, while the callbacks use the other fields
        // directly, so the template must declare those ids.
        mDate = (WeText) findViewById(Utils.generateId("date"));
        mCheckConut = findViewById(Utils.generateId("checkcount"));
        mCheckin1 = (WeSpan) findViewById(Utils.generateId("checkin1"));
        mCheckout1 = (WeSpan) findViewById(Utils.generateId("checkout1"));
        mCheckin2 = (WeSpan) findViewById(Utils.generateId("checkin2"));
        mCheckout2 = (WeSpan) findViewById(Utils.generateId("checkout2"));
        styleid = (WeText) findViewById(Utils.generateId("styleid"));
        position = (WeText) findViewById(Utils.generateId("position"));
        ename = (WeText) findViewById(Utils.generateId("ename"));
        enabledis = (WeText) findViewById(Utils.generateId("enabledis"));

        // Searched in the whole activity rather than in this widget's views, so a rule button
        // anywhere in the activity layout is hidden.
        btnRule = (WeIconfont) getActivity().findViewById(Utils.generateId("rule_bnt"));
        if (btnRule != null) {
            btnRule.setVisibility(View.GONE);
        }

        if (mDate != null) {
            // Today's date is set once when the view is built and is not refreshed on later
            // reloads.
            mDate.setValue(WeUtils.getStringDateTime(new Date(), "yyyy-MM-dd EEEE"));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    /**
     * Fills the punch slots from the "data" array. Two entries form one in/out pair (slot 1); four
     * entries form two pairs (slot 1 from entries 0–1, slot 2 from entries 2–3). Any other length,
     * an empty array or a return code other than "0000" leaves the slots unchanged.
     */
    @Override
    public void onFullCheckNum(DsResult data) {
        // Each load answers twice (the cached punches, then the server's): every answer shows its own.
        isShowntwo = isShownfour = false;
        try {
            if (data.getReturnCode().equals("0000")) {
                JSONArray array = data.getJSON().optJSONArray("data");
                if (array != null && array.length() > 0) {
                    // Entries are taken by position: entry 0 is the check-in and entry 1 the
                    // check-out. optString yields "" for a missing "checktime", so a missing key
                    // counts as not punched.
                    if (array.length() == 2) { // 两次打卡上下班
                        JSONObject object1 = array.getJSONObject(0);
                        JSONObject object2 = array.getJSONObject(1);
                        String inTime1 = object1.optString("checktime");
                        String outTime1 = object2.optString("checktime");

                        // A missing check-in wins even if a check-out time exists: the no-check-in
                        // templates are used, and the check-out state is not looked at.
                        if (WeUtils.isEmptyOrNull(inTime1)) {
                            if (!isShowntwo) {
                                isShowntwo = true;
                                mCheckin1.removeAllViews();
                                mCheckout1.removeAllViews();
                                inflaterManager.inflate(getActivity(), mComponents.get("checkin_noin_1"), mAppId, mCheckin1, null);
                                inflaterManager.inflate(getActivity(), mComponents.get("checkout_noin"), mAppId, mCheckout1, null);
                            }
                            // Values are set after inflation, so they land in the freshly inflated
                            // views. The scheduled-time labels are written afterwards so they
                            // replace what setValue put into checkindate/checkoutdate.
                            MappUtils.setValue(mCheckin1, object1);
                            MappUtils.setValue(mCheckout1, object2);
                            if (!WeUtils.isEmptyOrNull(checkintime_txt1)) {
                                WeText checkindate = (WeText) mCheckin1.findViewById(Utils.generateId("checkindate"));
                                if (checkindate != null) {
                                    checkindate.setValue(checkintime_txt1);
                                }
                            }
                            if (!WeUtils.isEmptyOrNull(checkouttime_txt1)) {
                                WeText checkoutdate = (WeText) mCheckout1.findViewById(Utils.generateId("checkoutdate"));
                                if (checkoutdate != null) {
                                    checkoutdate.setValue(checkouttime_txt1);
                                }
                            }
                        } else if (WeUtils.isEmptyOrNull(outTime1)) {
                            if (!isShowntwo) {
                                isShowntwo = true;
                                mCheckin1.removeAllViews();
                                mCheckout1.removeAllViews();
                                inflaterManager.inflate(getActivity(), mComponents.get("checkin_okin"), mAppId, mCheckin1, null);
                                inflaterManager.inflate(getActivity(), mComponents.get("checkout_okin_1"), mAppId, mCheckout1, null);
                            }
                            MappUtils.setValue(mCheckin1, object1);
                            MappUtils.setValue(mCheckout1, object2);
                            if (!WeUtils.isEmptyOrNull(checkintime_txt1)) {
                                WeText checkindate = (WeText) mCheckin1.findViewById(Utils.generateId("checkindate"));
                                if (checkindate != null) {
                                    checkindate.setValue(checkintime_txt1);
                                }
                            }
                            if (!WeUtils.isEmptyOrNull(checkouttime_txt1)) {
                                WeText checkoutdate = (WeText) mCheckout1.findViewById(Utils.generateId("checkoutdate"));
                                if (checkoutdate != null) {
                                    checkoutdate.setValue(checkouttime_txt1);
                                }
                            }
                        } else {
                            if (!isShowntwo) {
                                isShowntwo = true;
                                mCheckin1.removeAllViews();
                                mCheckout1.removeAllViews();
                                inflaterManager.inflate(getActivity(), mComponents.get("checkin_okin"), mAppId, mCheckin1, null);
                                inflaterManager.inflate(getActivity(), mComponents.get("checkout_okout"), mAppId, mCheckout1, null);
                            }
                            MappUtils.setValue(mCheckin1, object1);
                            MappUtils.setValue(mCheckout1, object2);
                            if (!WeUtils.isEmptyOrNull(checkintime_txt1)) {
                                WeText checkindate = (WeText) mCheckin1.findViewById(Utils.generateId("checkindate"));
                                if (checkindate != null) {
                                    checkindate.setValue(checkintime_txt1);
                                }
                            }
                            if (!WeUtils.isEmptyOrNull(checkouttime_txt1)) {
                                WeText checkoutdate = (WeText) mCheckout1.findViewById(Utils.generateId("checkoutdate"));
                                if (checkoutdate != null) {
                                    checkoutdate.setValue(checkouttime_txt1);
                                }
                            }
                        }
                    } else if (array.length() == 4) { // 四次打卡上下班
                        JSONObject object1 = array.getJSONObject(0);
                        JSONObject object2 = array.getJSONObject(1);
                        JSONObject object3 = array.getJSONObject(2);
                        JSONObject object4 = array.getJSONObject(3);
                        String inTime1 = object1.optString("checktime");
                        String outTime1 = object2.optString("checktime");
                        String inTime2 = object3.optString("checktime");
                        String outTime2 = object4.optString("checktime");
                        // Slot 1 is handled exactly as in the two-punch case, including the shared
                        // checkout_noin / checkout_okout templates.
                        if (WeUtils.isEmptyOrNull(inTime1)) {
                            if (!isShowntwo) {
                                isShowntwo = true;
                                mCheckin1.removeAllViews();
                                mCheckout1.removeAllViews();
                                inflaterManager.inflate(getActivity(), mComponents.get("checkin_noin_1"), mAppId, mCheckin1, null);
                                inflaterManager.inflate(getActivity(), mComponents.get("checkout_noin"), mAppId, mCheckout1, null);
                            }
                            MappUtils.setValue(mCheckin1, object1);
                            MappUtils.setValue(mCheckout1, object2);
                            if (!WeUtils.isEmptyOrNull(checkintime_txt1)) {
                                WeText checkindate = (WeText) mCheckin1.findViewById(Utils.generateId("checkindate"));
                                if (checkindate != null) {
                                    checkindate.setValue(checkintime_txt1);
                                }
                            }
                            if (!WeUtils.isEmptyOrNull(checkouttime_txt1)) {
                                WeText checkoutdate = (WeText) mCheckout1.findViewById(Utils.generateId("checkoutdate"));
                                if (checkoutdate != null) {
                                    checkoutdate.setValue(checkouttime_txt1);
                                }
                            }
                        } else if (WeUtils.isEmptyOrNull(outTime1)) {
                            if (!isShowntwo) {
                                isShowntwo = true;
                                mCheckin1.removeAllViews();
                                mCheckout1.removeAllViews();
                                inflaterManager.inflate(getActivity(), mComponents.get("checkin_okin"), mAppId, mCheckin1, null);
                                inflaterManager.inflate(getActivity(), mComponents.get("checkout_okin_1"), mAppId, mCheckout1, null);
                            }
                            MappUtils.setValue(mCheckin1, object1);
                            MappUtils.setValue(mCheckout1, object2);
                            if (!WeUtils.isEmptyOrNull(checkintime_txt1)) {
                                WeText checkindate = (WeText) mCheckin1.findViewById(Utils.generateId("checkindate"));
                                if (checkindate != null) {
                                    checkindate.setValue(checkintime_txt1);
                                }
                            }
                            if (!WeUtils.isEmptyOrNull(checkouttime_txt1)) {
                                WeText checkoutdate = (WeText) mCheckout1.findViewById(Utils.generateId("checkoutdate"));
                                if (checkoutdate != null) {
                                    checkoutdate.setValue(checkouttime_txt1);
                                }
                            }
                        } else {
                            if (!isShowntwo) {
                                isShowntwo = true;
                                mCheckin1.removeAllViews();
                                mCheckout1.removeAllViews();
                                inflaterManager.inflate(getActivity(), mComponents.get("checkin_okin"), mAppId, mCheckin1, null);
                                inflaterManager.inflate(getActivity(), mComponents.get("checkout_okout"), mAppId, mCheckout1, null);
                            }
                            MappUtils.setValue(mCheckin1, object1);
                            MappUtils.setValue(mCheckout1, object2);
                            if (!WeUtils.isEmptyOrNull(checkintime_txt1)) {
                                WeText checkindate = (WeText) mCheckin1.findViewById(Utils.generateId("checkindate"));
                                if (checkindate != null) {
                                    checkindate.setValue(checkintime_txt1);
                                }
                            }
                            if (!WeUtils.isEmptyOrNull(checkouttime_txt1)) {
                                WeText checkoutdate = (WeText) mCheckout1.findViewById(Utils.generateId("checkoutdate"));
                                if (checkoutdate != null) {
                                    checkoutdate.setValue(checkouttime_txt1);
                                }
                            }
                        }
                        // Slot 2 repeats the slot 1 logic on entries 2 and 3, with its own flag,
                        // scheduled times and slot-specific templates (checkin_noin_2,
                        // checkout_okin_2).
                        if (WeUtils.isEmptyOrNull(inTime2)) {
                            if (!isShownfour) {
                                isShownfour = true;
                                mCheckin2.removeAllViews();
                                mCheckout2.removeAllViews();
                                inflaterManager.inflate(getActivity(), mComponents.get("checkin_noin_2"), mAppId, mCheckin2, null);
                                inflaterManager.inflate(getActivity(), mComponents.get("checkout_noin"), mAppId, mCheckout2, null);
                            }
                            MappUtils.setValue(mCheckin2, object3);
                            MappUtils.setValue(mCheckout2, object4);
                            if (!WeUtils.isEmptyOrNull(checkintime_txt2)) {
                                WeText checkindate = (WeText) mCheckin2.findViewById(Utils.generateId("checkindate"));
                                if (checkindate != null) {
                                    checkindate.setValue(checkintime_txt2);
                                }
                            }
                            if (!WeUtils.isEmptyOrNull(checkouttime_txt2)) {
                                WeText checkoutdate = (WeText) mCheckout2.findViewById(Utils.generateId("checkoutdate"));
                                if (checkoutdate != null) {
                                    checkoutdate.setValue(checkouttime_txt2);
                                }
                            }
                        } else if (WeUtils.isEmptyOrNull(outTime2)) {
                            if (!isShownfour) {
                                isShownfour = true;
                                mCheckin2.removeAllViews();
                                mCheckout2.removeAllViews();
                                inflaterManager.inflate(getActivity(), mComponents.get("checkin_okin"), mAppId, mCheckin2, null);
                                inflaterManager.inflate(getActivity(), mComponents.get("checkout_okin_2"), mAppId, mCheckout2, null);
                            }
                            MappUtils.setValue(mCheckin2, object3);
                            MappUtils.setValue(mCheckout2, object4);
                            if (!WeUtils.isEmptyOrNull(checkintime_txt2)) {
                                WeText checkindate = (WeText) mCheckin2.findViewById(Utils.generateId("checkindate"));
                                if (checkindate != null) {
                                    checkindate.setValue(checkintime_txt2);
                                }
                            }
                            if (!WeUtils.isEmptyOrNull(checkouttime_txt2)) {
                                WeText checkoutdate = (WeText) mCheckout2.findViewById(Utils.generateId("checkoutdate"));
                                if (checkoutdate != null) {
                                    checkoutdate.setValue(checkouttime_txt2);
                                }
                            }
                        } else {
                            if (!isShownfour) {
                                isShownfour = true;
                                mCheckin2.removeAllViews();
                                mCheckout2.removeAllViews();
                                inflaterManager.inflate(getActivity(), mComponents.get("checkin_okin"), mAppId, mCheckin2, null);
                                inflaterManager.inflate(getActivity(), mComponents.get("checkout_okout"), mAppId, mCheckout2, null);
                            }
                            MappUtils.setValue(mCheckin2, object3);
                            MappUtils.setValue(mCheckout2, object4);
                            if (!WeUtils.isEmptyOrNull(checkintime_txt2)) {
                                WeText checkindate = (WeText) mCheckin2.findViewById(Utils.generateId("checkindate"));
                                if (checkindate != null) {
                                    checkindate.setValue(checkintime_txt2);
                                }
                            }
                            if (!WeUtils.isEmptyOrNull(checkouttime_txt2)) {
                                WeText checkoutdate = (WeText) mCheckout2.findViewById(Utils.generateId("checkoutdate"));
                                if (checkoutdate != null) {
                                    checkoutdate.setValue(checkouttime_txt2);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestForLocation(DsResult data) {
        // Only a "0000" response changes anything. Other codes leave the style texts and the
        // stored times unchanged, and no punch list is requested.
        if (data.getReturnCode().equals("0000")) {
            try {
                JSONArray array = data.getJSON().getJSONArray("data");
                // Only the first entry is read. An empty array makes get(0) throw a JSONException,
                // which is caught below, so nothing after it runs.
                JSONObject response = (JSONObject) array.get(0);

                styleid.setValue(response.optString("id"));
                ename.setValue(response.optString("ename"));
                position.setValue(response.optString("position"));
                enabledis.setValue(response.optString("enabledis"));
                // These must be stored before loadCheckNum is called, because onFullCheckNum reads
                // them to label the slots. Missing keys become "" and so leave the template's
                // labels in place.
                checkintime_txt1 = response.optString("checkin1");
                checkouttime_txt1 = response.optString("checkout1");

                checkintime_txt2 = response.optString("checkin2");
                checkouttime_txt2 = response.optString("checkout2");

                // The punch list is requested with the widget component's own dsname, not the
                // count view's. Without that element, no punch data is loaded.
                Element element = getComponent().selectSingleElement("dsname");
                if (element != null) {
                    // Cleared so that the next punch result inflates templates again for its
                    // current state.
                    isShowntwo = false;
                    isShownfour = false;
                    presenter.loadCheckNum(element.getValue(), mAppId, mFunId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoadCheckCount(DsResult data) {
        try {
            // Only the first entry is written into the count view. The return code is not checked
            // here, so any response that has a non-empty "data" array updates the summary.
            JSONArray array = data.getJSON().optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject object = array.getJSONObject(0);
                MappUtils.setValue(mCheckConut, object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
