/*
 * Shows a three-wheel province, city and area picker whose options come from a server request.
 * onActivityCreated asks the injected presenter for the data, then fills the wheels with one
 * placeholder entry so they show something until the answer arrives. onPostRespond turns the
 * response into a province list and two maps: cities keyed by province text and areas keyed by
 * city value. It then hands all three to WheelOptions again. onPostFailure only shows the message
 * as a toast, and the presenter field is filled by inject through Dagger.
 */
package com.telvanex.framework.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.R;
import com.telvanex.framework.injector.component.DaggerFragmentComponent;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mvp.presenter.WeSelectAreaPresenter;
import com.telvanex.framework.widget.wheel.ScreenInfo;
import com.telvanex.framework.widget.wheel.WheelOptions;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeSelectArea extends WeComponent implements IValueGetter, WeSelectAreaPresenter.WeSelectAreaMvpView{

    //BaseInfo
    private SettingsManager settingsManager;
    private String provinceCityUrl = "/interface/provincecity/getProvinceCity";

    //UI Element
    private View view;
    private WheelOptions wheelOptions;
    /**
     * The placeholder is added first in onActivityCreated, so provinces from the response follow
     * it.
     */
    private ArrayList<String> provinces = new ArrayList<>();
    private HashMap<String, JSONArray> cities = new HashMap<String,JSONArray>();
    private HashMap<String, JSONArray> areas = new HashMap<String,JSONArray>();

    /**
     * Scratch state for parsing, carried across loop iterations of onPostRespond and not read
     * anywhere else.
     */
    private JSONObject provinceObject, cityObject;
    private String provinceText, provinceValue, areaValue;

    @Inject
    WeSelectAreaPresenter presenter;
    @Override
    protected View genView(LayoutInflater baseInflater, ViewGroup container) {
        LayoutInflater inflater = baseInflater.cloneInContext(getActivity());
        view = inflater.inflate(R.layout.pw_options, container, false);
        return view;
    }

    @Override
    public Object getValue() {

        return wheelOptions.getCurrentItem();
    }

    @Override
    protected void inject(View view) {
        // Builds the fragment graph on top of the app-wide and activity components; the cast means
        // the host activity must be a BaseActivity.
        DaggerFragmentComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build().inject(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settingsManager = SettingsManager.getInstance(getActivity());
        // The request is sent before the wheels below are set up.
        presenter.getAreaInfo(provinceCityUrl);
        View optionspicker = view.findViewById(R.id.optionspicker);

        ScreenInfo screenInfo = new ScreenInfo(getActivity());

        wheelOptions = new WheelOptions(optionspicker);
        wheelOptions.screenheight = screenInfo.getHeight();

        // The placeholder label serves as the only province and as the key of a one-item city list
        // and area list, whose text and value are both that label, so every wheel has one row.
        provinces.add("请选择");
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text", "请选择");
            jsonObject.put("value", "请选择");
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cities.put("请选择", jsonArray);
        areas.put("请选择", jsonArray);

        wheelOptions.setPicker(provinces, cities, areas);
        wheelOptions.setCurrentItems(0, 0, 0);

    }

    @Override
    public void onPostFailure(String message) {
        ((BaseActivity) getActivity()).toast(message);
    }

    @Override
    public void onPostRespond(JSONObject response) {
        JSONObject jsonObjectCity = null;
        JSONObject jsonObjectArea = null;
        JSONArray provinceArray = null;

        // Expected shape: returndata.province is an array of {text, value}, returndata.city maps a
        // province value to its city array, and returndata.area maps a city value to its area
        // array. If returndata, city or area is absent, the method returns with the wheels
        // unchanged.
        JSONObject returndataObject = response.optJSONObject("returndata");
        if (returndataObject == null) {
            return;
        }
        try {
            jsonObjectCity = returndataObject.getJSONObject("city");
            jsonObjectArea = returndataObject.getJSONObject("area");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        provinceArray = returndataObject.optJSONArray("province");
        if (provinceArray == null) {
            return;
        }

        // For province {text:"A", value:"p1"} with city.p1 = [{value:"c1"}] and an array at
        // area.c1, this adds "A" to provinces. It also stores cities["A"] = the p1 array and
        // areas["c1"] = the c1 array.
        for (int i = 0; i < provinceArray.length(); i++) {

            try {
                provinceObject = provinceArray.getJSONObject(i);
                if(provinceObject.has("text")){
                    provinceText = provinceObject.getString("text");
                    provinceValue = provinceObject.getString("value");
                }
                provinces.add(provinceText);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray cityArr = jsonObjectCity.optJSONArray(provinceValue);
            // A province with no city array is still listed but gets no cities entry.
            if(cityArr==null) continue;

            for (int j = 0; j < cityArr.length(); j++) {

                try {
                    cityObject = cityArr.getJSONObject(j);
                    areaValue = cityObject.getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray areaArr = jsonObjectArea.optJSONArray(areaValue);
                if(areaArr!=null){
                    // Area arrays are keyed by city value alone, so equal city values in different
                    // provinces share one entry, and the last one stored wins.
                    areas.put(areaValue, areaArr);
                }
            }
            cities.put(provinceText, cityArr);
        }

        // Reapplies the full data and selects the first row of each wheel, which is the
        // placeholder province.
        wheelOptions.setPicker(provinces, cities, areas);
        wheelOptions.setCurrentItems(0, 0, 0);

    }
}
