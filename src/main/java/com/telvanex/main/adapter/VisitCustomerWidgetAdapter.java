/*
 * Renders customer records (JSONObject rows) from a component description and lets the user start
 * a visit to one of them. genConvertView builds each row from the "list" child component, choosing
 * a case branch per item, and convert fills the row and arms its "visit" button. The button is
 * enabled only when selectCurrentLocation has supplied a position within ENABLEDIS meters of the
 * customer. A confirmed click flows into btnVisitButton, which builds a JSON request for the
 * presenter set via setPresenter, and the presenter answers through onVisitSuccess or
 * onVisitFailure.
 */
package com.telvanex.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.exp.Case;
import com.telvanex.framework.mapp.exp.CaseItem;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.presenter.VisitCustomerPresenter;
import com.telvanex.main.service.MainService;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitCustomerWidgetAdapter extends BaseAdapter<JSONObject> implements VisitCustomerPresenter.VisitCustomerMvpView {

    /**
     * Distance threshold in meters, compared against the straight-line distance from
     * AMapUtils.calculateLineDistance.
     */
    private static final int ENABLEDIS = 500;
    private Component component;
    private String mAppId, mFunId;
    private BaseActivity activity;
    private VisitCustomerPresenter visitCustomerPresenter;
    private WeText btnVisit;
    /**
     * Stays null until selectCurrentLocation is called; while it is null, convert leaves the
     * distance label and the button state as inflated.
     */
    private LatLng currentLocation;
    private double itemLatitude;
    private double itemLongtitude;

    public VisitCustomerWidgetAdapter(Context context, Component component, String appId, String funId) {
        super(context);
        this.component = component;
        this.mAppId = appId;
        this.mFunId = funId;
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) mContext;
    }

    /**
     * Only stores the location; rows pick it up the next time convert runs for them, for example
     * after notifyDataSetChanged.
     */
    public void selectCurrentLocation(LatLng latLng) {
        currentLocation = latLng;
    }

    public void setPresenter(VisitCustomerPresenter visitCustomerPresenter) {
        this.visitCustomerPresenter = visitCustomerPresenter;
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, final JSONObject item, ViewGroup parent) {
        // Fills the row's bound views from the item's fields before the visit-specific handling
        // below.
        MappUtils.setValue(helper.convertView, item);

        // optDouble yields NaN when the key is missing or not numeric.
        itemLatitude = item.optDouble("latitude");
        itemLongtitude = item.optDouble("longtitude");
        LatLng itemLocation = new LatLng(itemLatitude, itemLongtitude);
        btnVisit = (WeText) helper.convertView.findViewById(Utils.generateId("visit"));
        if (btnVisit != null) {
            // The item travels on the button's tag so the confirm handler reads the data of the
            // row that was clicked, not whatever the fields hold by then.
            btnVisit.setTag(item);
            btnVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final DialogSure  dialogSure = new DialogSure((Activity) mContext);
                    dialogSure.setTipMsg(mContext.getString(R.string.txt_are_you_sure_visit_customer));
                    dialogSure.setLeftButton(mContext.getString(R.string.txt_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogSure.dimissDialog();
                        }
                    });
                    dialogSure.setRightButton(mContext.getString(R.string.txt_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The item is read from the view's tag at confirm time; if the tag is
                            // null nothing is sent and the dialog stays open.
                            JSONObject item = (JSONObject) view.getTag();
                            if (item != null) {
                                String cusID=  item.optString("CusID");
                                String latitude =  item.optString("latitude");
                                String longtitude =  item.optString("longtitude");
                                String CusName =  item.optString("CusName");
                                // Coordinates are forwarded as the item's strings, not as the
                                // parsed doubles.
                                btnVisitButton(view,cusID,latitude,longtitude,CusName);
                                dialogSure.dimissDialog();
                            }
                        }
                    });

                }
            });
        }

        if (currentLocation != null && btnVisit != null) {
            double currentDistance = AMapUtils.calculateLineDistance(currentLocation,
                    itemLocation);
            DecimalFormat df = new DecimalFormat("0.00");
            // Two decimals are kept; for example a distance of 123.456 m becomes "123.46" followed
            // by the unit suffix.
            String temp = String.format(df.format(currentDistance) + "米");
            helper.setText(Utils.generateId("meter"), temp);
            // Visiting is only allowed within ENABLEDIS meters of the customer
            if (currentDistance > ENABLEDIS) {
                // A distance of exactly 500 meters is not greater than ENABLEDIS, so it takes the
                // else branch and the button stays enabled.
                InflaterManager.getInstance(mContext).setCssClass(btnVisit, Component.State.NORMAL);
                // A fixed prefix is prepended to the button's current text, shown together with
                // the NORMAL style and the disabled state.
                String showtext = String.format("%s" + btnVisit.getText().toString(), "不可");

                btnVisit.setValue(showtext);
                btnVisit.setEnabled(false);
            } else {
                InflaterManager.getInstance(mContext).setCssClass(btnVisit, Component.State.ACTIVE);
                btnVisit.setEnabled(true);
            }
        }

    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        // The item is needed before inflating because the case branch that shapes the row depends
        // on it.
        JSONObject item = getItem(position);
        if (item == null) {
            throw new IllegalArgumentException("the item is null, position=" + position);
        }
        LinearLayout layout = new LinearLayout(mContext);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        Component list = component.getChildCmp("list");
        Component showCmp = null;
        Component listitem = list.getChildCmp("listitem");
        // With a Case on listitem, its children are rebuilt for this item; otherwise the whole
        // "list" component is inflated unchanged.
        if (listitem != null && listitem.getCase() != null) {
            showCmp = listitem;
            // listitem is one shared component object, so its children are cleared before each row
            // adds its chosen branch; without this they would pile up across rows.
            showCmp.removeAllChildNodes();
            Component[] components = null;
            Case cas = listitem.getCase();
            List<CaseItem> caseList = cas.getCaseItems();
            // type indexes into caseList; an index past the end falls back to the default branch,
            // and without a default to a single empty Component.
            int type = MappUtils.getCaseItemType(activity, listitem, component, item);
            if (type < caseList.size()) {
                components = caseList.get(type).getChildCmps();
            } else if (cas.getDefault() != null) {
                components = cas.getDefault().getChildCmps();
            } else {
                components = new Component[]{new Component()};
            }
            for (Component cmp : components) {
                showCmp.addChild(cmp);
                showCmp.setAppId(component.getAppId());
                showCmp.setFunId(component.getFunId());
            }
        } else {
            showCmp = list;
        }
        // Inflates into a fresh LinearLayout that carries AbsListView.LayoutParams, full width and
        // content height.
        InflaterManager.getInstance(mContext).inflate((Activity) mContext, showCmp, component.getAppId(), layout, null);
        return layout;
    }


    public void btnVisitButton(View view, String cusID, String latitude, String longtitude, String CusName) {
        // checktype comes from the params stored for this app and function pair; a fixed text is
        // used when none is set.
        String unionId = MappUtils.unionId(mAppId, mFunId);
        String openId = ConstManager.getInstance(activity).getConst("OPENID");
        String chectType;
        Bundle bun = MappManager.getInstance(mContext).getParam(unionId);
        if (bun.getString("checktype") != null) {
            chectType = bun.getString("checktype");
        } else {
            chectType = "完成拜访";
        }
        // Customer id and both coordinates must be non-empty; the customer name may be empty.
        if (!WeUtils.isEmptyOrNull(cusID) && !WeUtils.isEmptyOrNull(latitude) && !WeUtils.isEmptyOrNull(longtitude)) {
            if (!Utils.hasNetwork(mContext)) {
                MainService.toast(R.string.txt_current_no_network);
            } else {
                // The button is disabled before the request goes out, to stop repeated taps from
                // sending it again.
                view.setEnabled(false);
                JSONObject json = new JSONObject();
                try {
                    json.put("customerid", cusID);
                    json.put("latitude", latitude);
                    json.put("longtitude", longtitude);
                    json.put("checktype", chectType);
                    json.put("customer", CusName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The view and the visit fields are passed along so the presenter can hand them
                // back to onVisitSuccess.
                visitCustomerPresenter.visitCustomer(mAppId,"34",openId, json.toString(),view,cusID,latitude, longtitude, CusName,chectType);
            }
        } else {
            MainService.toast("参数有误！");
        }

    }

    @Override
    public void onVisitSuccess(JSONObject data,View view,String customerId, String latitude, String longtitude, String customer,String checktype) {
        // The broadcast is sent on every success, before the navigation checks below.
        mContext.sendBroadcast(new Intent("com.telvanex.main.action.ACTION_VISITED_COSTUMER"));


        // A screen is opened only when the button is a component-backed widget whose click names a
        // function and whose component has an app id.
        if (view instanceof Mapp.IDefine) {
            Click mclick = ((Mapp.IDefine) view).getComponent().getClick();
            String showAppId = ((Mapp.IDefine) view).getComponent().getAppId();
            if (mclick != null && !WeUtils.isEmptyOrNull(showAppId)) {
                String showFunId = mclick.getFunId();

                if (!WeUtils.isEmptyOrNull(showFunId)) {
                    Bundle bundleButton = new Bundle();
                    Bundle bundle = new Bundle();
                    bundle.putString("customerid", customerId);
                    bundle.putString("latitude", latitude);
                    bundle.putString("longtitude", longtitude);
                    bundle.putString("checktype", checktype);
                    bundle.putString("customer", customer);
                    try {
                        // visitid is read from the first element of the response's "data" array;
                        // if that lookup throws, the error is logged and the bundle goes on
                        // without visitid.
                        bundle.putString("visitid", ((JSONObject) data.getJSONArray("data").get(0)).optString("visitid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(activity, BaseActivity.class);
                    intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
                    // The visit fields are stored as params of the target function, while the
                    // intent carries only the app and function ids, so the opened screen reads its
                    // data through MappManager.
                    MappManager.getInstance(activity).setParam(showAppId, showFunId, bundle);

                    bundleButton.putString("__KEY__APPID__", showAppId);
                    bundleButton.putString("__KEY__FUNID__", showFunId);
                    intent.putExtra("__KEY__DATA__", bundleButton);

                    activity.startActivity(intent);
                }
            }
        }

    }

    @Override
    public void onVisitFailure(String msg) {
     // The presenter's message is shown unchanged.
     MainService.toast(msg);
    }



}
