package com.telvanex.framework.widget.wheel;

import android.view.View;

import com.telvanex.framework.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Three linked wheels (ids wvProvince, wvCity, wvArea inside the given view) for choosing a
 * province, a city of it and an area of that city. Cities are looked up by the province text and
 * areas by the city's "value"; cities and areas are {"text", "value"} objects. Turning a wheel
 * refills the wheels after it, starting at their first item.
 */
public class WheelOptions {
    /** Screen height in pixels; the wheel text is sized from it. */
    public int screenheight;
    private final WheelView provinceWheel;
    private final WheelView cityWheel;
    private final WheelView areaWheel;
    private List<String> provinces = new ArrayList<String>();
    private HashMap<String, JSONArray> cities = new HashMap<String, JSONArray>();
    private HashMap<String, JSONArray> areas = new HashMap<String, JSONArray>();
    private JSONArray cityItems, areaItems;

    public WheelOptions(View view) {
        provinceWheel = (WheelView) view.findViewById(R.id.wvProvince);
        cityWheel = (WheelView) view.findViewById(R.id.wvCity);
        areaWheel = (WheelView) view.findViewById(R.id.wvArea);
        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                showCities(newValue);
            }
        });
        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                showAreas(newValue);
            }
        });
    }

    public void setPicker(ArrayList<String> provinces, HashMap<String, JSONArray> cities, HashMap<String, JSONArray> areas) {
        this.provinces = provinces;
        this.cities = cities;
        this.areas = areas;
        if (screenheight > 0) {
            int textSize = screenheight / 40;
            provinceWheel.TEXT_SIZE = textSize;
            cityWheel.TEXT_SIZE = textSize;
            areaWheel.TEXT_SIZE = textSize;
        }
        provinceWheel.setAdapter(new WheelView.WheelAdapter() {
            @Override
            public int getItemsCount() {
                return WheelOptions.this.provinces.size();
            }

            @Override
            public String getItem(int index) {
                return WheelOptions.this.provinces.get(index);
            }
        });
        showCities(0);
    }

    public void setCurrentItems(int province, int city, int area) {
        provinceWheel.setCurrentItem(province);
        showCities(provinceWheel.getCurrentItem());
        cityWheel.setCurrentItem(city);
        showAreas(cityWheel.getCurrentItem());
        areaWheel.setCurrentItem(area);
    }

    /** The chosen texts, e.g. "Guangdong Shenzhen Nanshan"; levels without items are left out. */
    public String getCurrentItem() {
        StringBuilder value = new StringBuilder();
        if (!provinces.isEmpty())
            value.append(provinces.get(provinceWheel.getCurrentItem()));
        append(value, cityItems, cityWheel.getCurrentItem());
        append(value, areaItems, areaWheel.getCurrentItem());
        return value.toString();
    }

    private static void append(StringBuilder value, JSONArray items, int index) {
        JSONObject item = items == null ? null : items.optJSONObject(index);
        if (item != null)
            value.append(value.length() > 0 ? " " : "").append(item.optString("text"));
    }

    private void showCities(int province) {
        cityItems = province < provinces.size() ? cities.get(provinces.get(province)) : null;
        cityWheel.setAdapter(new JsonWheelAdapter(cityItems));
        showAreas(0);
    }

    private void showAreas(int city) {
        JSONObject item = cityItems == null ? null : cityItems.optJSONObject(city);
        areaItems = item == null ? null : areas.get(item.optString("value"));
        areaWheel.setAdapter(new JsonWheelAdapter(areaItems));
    }

    /** The "text" of each object in a JSON array. */
    private static final class JsonWheelAdapter implements WheelView.WheelAdapter {
        private final JSONArray items;

        JsonWheelAdapter(JSONArray items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items == null ? 0 : items.length();
        }

        @Override
        public String getItem(int index) {
            JSONObject item = items.optJSONObject(index);
            return item == null ? null : item.optString("text");
        }
    }
}
