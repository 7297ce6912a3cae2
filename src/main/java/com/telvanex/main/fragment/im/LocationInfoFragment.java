/*
 * Shows one place on a map as a marker with its info window open. The place is a PoiItem passed in
 * the arguments under "location". initView builds the header, then findView takes the AMap from
 * the child SupportMapFragment, and then onFillData sets up the map and calls showLocationInfo.
 * findView must run first because both later steps use mMap.
 */
package com.telvanex.main.fragment.im;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.telvanex.core.model.WeContact;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.im.WeContactsManager;

import java.util.List;

public class LocationInfoFragment extends WeWidget {

    private AMap mMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        findView();
        onFillData();
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // Only when genHeader returns true is the title set here; otherwise the header is left as
        // genHeader built it.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(),
                getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.txt_title_location_info));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_location_info;
    }

    private void showLocationInfo() {
        // Callers must pass a PoiItem with a point under "location": the next line reads it
        // without a null check.
        PoiItem location = getArguments().getParcelable("location");
        MarkerOptions markerOptions = new MarkerOptions();
        LatLng latLng = new LatLng(location.getLatLonPoint().getLatitude(), location.getLatLonPoint().getLongitude());
        // Anchor (0, 0) places the icon's top-left corner on the point.
        markerOptions.anchor(0, 0);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker));
        markerOptions.position(latLng);
        // When both title and snippet are set, they are shown as they are. Otherwise the title is
        // a generic string and the snippet is the place's snippet, or its title when the snippet
        // is empty. For example, title "Cafe" with no snippet gives the generic title and the
        // snippet "Cafe". The snippet check runs last, so the snippet wins when it is present.
        if (!WeUtils.isEmptyOrNull(location.getTitle()) && !WeUtils.isEmptyOrNull(location.getSnippet())) {
            markerOptions.title(location.getTitle());
            markerOptions.snippet(location.getSnippet());
        } else {
            markerOptions.title(getString(R.string.txt_title_location));
            if (!WeUtils.isEmptyOrNull(location.getTitle())) {
                markerOptions.snippet(location.getTitle());
            }
            if (!WeUtils.isEmptyOrNull(location.getSnippet())) {
                markerOptions.snippet(location.getSnippet());
            }
        }
        CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(latLng, 17f);
        // clear removes any earlier marker so this is the only one shown; the camera then zooms to
        // level 17 on the point.
        mMap.clear();
        Marker marker = mMap.addMarker(markerOptions);
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        marker.showInfoWindow();
    }

    private void findView() {
        mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private void onFillData() {
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);//去掉缩放按钮
        mMap.getUiSettings().setMyLocationButtonEnabled(true);//显示定位按钮

        WeContactsManager cm = WeContactsManager.getInstance(getActivity());
        List<WeContact> list = cm.getAll();
        // Marks every contact returned by the manager as not expanded; nothing else in this class
        // reads them.
        for (WeContact contact : list) {
            contact.setExpanded(false);
        }

        showLocationInfo();
    }

}
