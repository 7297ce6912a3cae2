/*
 * Shows a map from the AMap library with a single marker, and keeps that marker's coordinates and
 * address as the component's value. genView takes lng, lat and add through setMapInfoValue. When
 * both coordinates are present it places the marker at once; otherwise it starts location updates,
 * places the marker on the first AMapLocation fix and then stops them. setValue moves the marker
 * to a given JSON position, and getValue returns locationInfo as a JSON string. locationManager is
 * shared by these paths and by onPause and onDestroy, each of which stops it and sets it to null.
 */
package com.telvanex.framework.component;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.telvanex.framework.R;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.MappUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图组件
 * <map>
 * <lng><#?param type='string',title='',default='',required='false',desc='经度'#></lng>
 * <lat><#?param type='string',title='',default='',required='false',desc='纬度'#></lat>
 * <add><#?param type='string',title='',default='',required='false',desc='地址'#></add>
 * <attrs>
 * <attr name="zoom"><?param/></attr> //是否显示地图上的“+”、“-”缩放按钮，默认false
 * </attrs>
 * </map>
 */
public class WeMap extends WeComponent implements AMapLocationListener,IValueGetter,IValueSetter {

   private MarkerOptions markerOptions ;

   private String longitude;
   private String latitude;
   private String address;
   private LocationManagerProxy locationManager;

   private AMap aMap;
   private View rootView;
   /**
    * Holds lng, lat and add for getValue. It is created anew in genView, so getValue returns null
    * only before the view is built.
    */
   private JSONObject locationInfo;
   private boolean zoomEnabled;
   /**
    * True when either coordinate is empty after setMapInfoValue. It decides whether a location fix
    * is used and whether setValue stops the location manager.
    */
   private boolean needLocate;

   @Override
   protected View genView(LayoutInflater inflater, ViewGroup container) {
      locationManager = LocationManagerProxy.getInstance(getActivity());
      inflater = inflater.cloneInContext(getActivity());
      Component component = getComponent();
      locationInfo = new JSONObject();
      // Zoom buttons show only for the exact attribute value "true".
      zoomEnabled = "true".equals(component.getAttribute("zoom"));
      // Parameters are looked up under the app id and function id joined by MappUtils.unionId. b
      // may be null, and setMapInfoValue then falls back to the literal element values.
      Bundle b = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
      longitude = "";
      latitude = "";
      address = "";
      setMapInfoValue(b, component);
      needLocate = TextUtils.isEmpty(longitude)||TextUtils.isEmpty(latitude);
      rootView = inflater.inflate(R.layout.layout_map, container, false);
      markerOptions = new MarkerOptions();
      markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0));

      final String finalLongitude = longitude;
      final String finalLatitude = latitude;
      final String finalAddress = address;

      // The map comes from the SupportMapFragment with id map inside layout_map, found through the
      // child fragment manager.
      aMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
      aMap.getUiSettings().setZoomControlsEnabled(zoomEnabled);

      if(!needLocate){
         // Both strings must parse as numbers, since Double.valueOf throws NumberFormatException
         // otherwise.
         LatLng latLng = new LatLng(Double.valueOf(finalLatitude), Double.valueOf(finalLongitude));
         markerOptions.position(latLng);
         markerOptions.title(finalAddress);
         CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(latLng,17);
         // clear removes any earlier marker so only this one shows. The same clear, add and
         // animate steps recur in onLocationChanged and setValue.
         aMap.clear();
         aMap.addMarker(markerOptions);
         aMap.setOnMarkerClickListener(new ValueMarkerClickListener(this));
         aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

         try {
            locationInfo.put("lng", finalLongitude);
            locationInfo.put("lat", finalLatitude);
            locationInfo.put("add", finalAddress);
         } catch (JSONException e) {
            e.printStackTrace();
         }
      } else {
         // With a coordinate missing, the marker waits for onLocationChanged(AMapLocation), and
         // locationInfo stays empty until then.
         locationManager.requestLocationData("lbs", 2000, 10, this);
      }
      return rootView;
   }

   @Override
   public Object getValue() {
      return locationInfo!=null?locationInfo.toString():null;
   }

   @Override
   public void onDestroy() {
      // The null check covers an earlier stop in onPause or after the first location fix, since
      // both already destroyed the manager and set it to null.
      if(locationManager != null){
         locationManager.removeUpdates(this);
         locationManager.destroy();
      }
      locationManager = null;
      super.onDestroy();
   }

   @Override
   public void onLocationChanged(Location location) {

   }


   @Override
   public void onLocationChanged(AMapLocation amapLocation) {
      // Acts only while a location is still needed. After the first fix the manager is destroyed
      // and set to null, so no further fixes arrive.
      if(amapLocation != null &&needLocate){
         // 当前位置
         LatLonPoint latlngPoint = new LatLonPoint(amapLocation.getLatitude(),amapLocation.getLongitude());
         LatLng latLng = new LatLng(latlngPoint.getLatitude(), latlngPoint.getLongitude());

         markerOptions.title(amapLocation.getAddress());
         markerOptions.position(latLng);
         CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(latLng,17);
         aMap.clear();
         aMap.addMarker(markerOptions);
         aMap.setOnMarkerClickListener(new ValueMarkerClickListener(this));
         aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
         try {
            // Here lng and lat are stored as numbers, while genView and setValue store strings, so
            // the value types in getValue's JSON depend on which path last ran.
            locationInfo.put("lng", amapLocation.getLongitude());
            locationInfo.put("lat", amapLocation.getLatitude());
            locationInfo.put("add", amapLocation.getAddress());
         } catch (JSONException e) {
            e.printStackTrace();
         }
         locationManager.removeUpdates(this);
         locationManager.destroy();
         locationManager  = null;
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      // Locating stops when the fragment pauses, and this class restarts it only if genView runs
      // again. A fix that has not arrived by then never places the marker.
      if(locationManager != null){
         locationManager.removeUpdates(this);
         locationManager.destroy();
      }
      locationManager = null;
   }

   @Override
   public void onProviderDisabled(String arg0) {

   }

   @Override
   public void onProviderEnabled(String arg0) {

   }

   @Override
   public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

   }


   /**
    * 设置地图信息值
    * @param component
    */
   public void setMapInfoValue(Bundle b,Component component){
      // For each of lng, lat and add: when MappUtils.matchParamType finds a parameter reference
      // and a bundle exists, the second colon-separated part is the bundle key, for example "a:b"
      // reads key b. Otherwise the element text is used as is. A missing bundle key gives null,
      // which counts as empty for needLocate.
      if(!TextUtils.isEmpty(MappUtils.matchParamType(component.getSingleElementValue("lng")))
              &&b!=null){
         longitude = b.getString(MappUtils.matchParamType(component.getSingleElementValue("lng")).split(":")[1]);
      }else{
         longitude = component.getSingleElementValue("lng");
      }
      if(!TextUtils.isEmpty(MappUtils.matchParamType(component.getSingleElementValue("lat")))
              &&b!=null){
         latitude = b.getString(MappUtils.matchParamType(component.getSingleElementValue("lat")).split(":")[1]);
      }else{
         latitude = component.getSingleElementValue("lat");
      }
      if(!TextUtils.isEmpty(MappUtils.matchParamType(component.getSingleElementValue("add")))
              &&b!=null){
         address = b.getString(MappUtils.matchParamType(component.getSingleElementValue("add")).split(":")[1]);
      }else{
         address = component.getSingleElementValue("add");
      }
   }

   @Override
   public void setValue(Object value) {
      // Values that are not a JSONObject are ignored.
      if(value instanceof JSONObject){
         if(needLocate){
            // A position set from outside takes over from locating, so pending updates are stopped
            // first.
            if(locationManager != null){
               locationManager.removeUpdates(this);
               locationManager.destroy();
            }
            locationManager = null;
         }

         // lat and lng must be numbers or numeric strings, or Double.valueOf throws before the
         // marker is moved.
         Double lat = Double.valueOf(((JSONObject) value).optString("lat"));
         Double lng = Double.valueOf(((JSONObject) value).optString("lng"));
         String add = ((JSONObject) value).optString("add");
         LatLonPoint latlngPoint = new LatLonPoint(lat,lng);
         LatLng latLng = new LatLng(latlngPoint.getLatitude(), latlngPoint.getLongitude());

         markerOptions.title(add);
         markerOptions.position(latLng);
         CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(latLng,17);
         aMap.clear();
         aMap.addMarker(markerOptions);
         aMap.setOnMarkerClickListener(new ValueMarkerClickListener(this));
         aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
         try {
            locationInfo.put("lng", ((JSONObject) value).optString("lng"));
            locationInfo.put("lat", ((JSONObject) value).optString("lat"));
            locationInfo.put("add", ((JSONObject) value).optString("add"));
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }
   }
}
