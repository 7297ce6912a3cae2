/*
 * Builds a roster data source from local contacts and then inflates the first custom child
 * component into this widget's container. prepareData turns every contact except the logged-in
 * user into an entry with fafa_jid, nick_name and photo_path. It attaches the result as a
 * get_roster datasource item under the current function. getValue forwards to the inflated child
 * view when that view can supply a value.
 */
package com.telvanex.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.core.xml.dom.Element;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.listener.LoadStaffFullListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.sns.StaffFull;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectRosterFragment extends WeWidget implements IValueGetter{
    private ViewGroup mGroup;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Component[] widgetcustoms = mComponent.getChildCmps("widgetcustom");
        // Without a widgetcustom child nothing is prepared or inflated, mGroup stays null and
        // getValue returns null.
        if(widgetcustoms.length > 0) {
            // Runs before inflation so the get_roster datasource is attached to the function by
            // the time the child component is built.
            prepareData();
            widgetcustoms[0].setFunId(mFunId);
            InflaterManager instance = InflaterManager.getInstance(getActivity());
            mGroup = (ViewGroup) findViewById(R.id.container);
            instance.inflate(getActivity(), widgetcustoms[0], mAppId, mGroup, getChildFragmentManager());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    public Object getValue() {
        // Only the first child of the container is asked for its value, and only if it implements
        // IValueGetter.
        View view = mGroup == null ? null : mGroup.getChildAt(0);
        if(view instanceof  IValueGetter) {
            return ((IValueGetter) view).getValue();
        }else {
            return null;
        }

    }

    private void prepareData() {
        Function function = MappManager.getInstance(getActivity()).getFunction(mAppId, mFunId);
        if(function != null){
            SQLiteManager sqLiteManager = SQLiteManager.getInstance(getActivity());
            List<WeContact> weContacts = WeContactsManager.getInstance(getActivity()).getAllExceptXiaoWei();
            // Contacts are sorted by the index comparator, so roster entries follow that order.
            Collections.sort(weContacts, new WeContact.ComparatorIndexContact());

            final SettingsManager settings = SettingsManager.getInstance(getActivity());
            // Photo paths are appended to this base URL, built from the KEY_SERVER setting plus
            // the original-image route.
            final String imgUrl = Utils.getAbsoluteUrl(settings.getString("KEY_SERVER"), "/getfile/image/original/");
            JSONObject jsonObject = new JSONObject();
            final JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("data", jsonArray);
                if(weContacts != null){
                    for (final WeContact contact : weContacts) {
                        final JSONObject obj = new JSONObject();
                        // The logged-in user's own jid is skipped, so a user never appears in the
                        // roster they pick from.
                        if (!AppManager.getLoginSettings().getJid().equals(contact.getBareAddr())) {
                            // A local staff record supplies the photo right away; a contact
                            // without one falls through to a background fetch.
                            StaffFull staff = (StaffFull) sqLiteManager.querySingle(WeStaffDao.class, "fafa_jid=?", new String[]{contact.getBareAddr()});
                            if (staff != null) {
                                obj.put("fafa_jid", contact.getBareAddr());
                                obj.put("nick_name", contact.getChName());
                                obj.put("photo_path", imgUrl + staff.getPhotoPathBig());
                                jsonArray.put(obj);
                            } else {
                                // The fetch runs on the cached thread pool and appends the entry
                                // only on success. onError adds nothing, so that contact is left
                                // out.
                                ThreadPoolHelper.getInstance().execInCached(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadStaffFullListener loadStaffFullListener = new LoadStaffFullListener() {
                                            @Override
                                            public void onSuccess(StaffFull staffFull) {
                                                try {
                                                    obj.put("fafa_jid", contact.getBareAddr());
                                                    obj.put("nick_name", contact.getChName());
                                                    obj.put("photo_path", imgUrl + staffFull.getPhotoPathBig());
                                                    jsonArray.put(obj);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError() {

                                            }
                                        };
                                        WeUtils.getStaffFull(contact.getBareAddr(), loadStaffFullListener);
                                    }
                                });
                            }
                        }
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

            // The datasource is attached only while the function has no functiondata child, so a
            // later call leaves the first get_roster value in place.
            if(!function.hasTag("functiondata")){
                Element functiondata = new Element("functiondata");
                function.addChild(functiondata);
                Datasource.Item dsItem = new Datasource.Item();
                dsItem.addTag("dsname", "get_roster");
                // The value stored is the whole {"data": [...]} object serialized as a JSON
                // string.
                dsItem.addTag("dsvalue", jsonObject.toString());
                functiondata.addChild(dsItem);
                function.addDsItem(dsItem);
            }
        }
    }
}
