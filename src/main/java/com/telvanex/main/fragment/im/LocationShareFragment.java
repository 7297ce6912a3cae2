/*
 * Lets the user pick a place to send and returns it to the calling activity as the "data" extra
 * with RESULT_OK. The first location fix, or a reverse-geocoded map centre after the user pans,
 * becomes a PoiItem with id "-1". doSearchQuery makes that item the chosen first row and starts an
 * async POI search within 2000 m. onPoiSearched appends each page of results, and onLoadMore pages
 * through them with nextSearch. Tapping a row makes it the chosen item. The adapter's chosen item
 * and the query, poiSearch, poiResult and currentPage fields are shared by all these paths.
 */
package com.telvanex.main.fragment.im;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.telvanex.core.model.WeContact;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.adapter.im.PoiResultAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.List;

public class LocationShareFragment extends WeWidget implements ContentListView.IXListViewListener, AMapLocationListener, PoiSearch.OnPoiSearchListener {

    private AMap mMap;
    private ContentListView lvRecord;
    private ProgressBar mProgressBar;
    private LocationManagerProxy locationManagerProxy;
    private AMapLocation mCurrentLocation;
    private TextView btnSubmint;
    private PoiResultAdapter mAdapter;

    private int currentPage = 0;
    /**
     * A "|"-separated list of category names, passed as the type filter of every query built in
     * doSearchQuery.
     */
    private String deep = "商务住宅|地名地址信息|公司企业|金融保险服务|交通设施服务|" +
            "科教文化服务|购物服务|政府机构及社会团体|风景名胜|住宿服务|生活服务|医疗保健服务|餐饮服务";
    /**
     * The latest query; onPoiSearched drops any result whose query is not equal to it, so a late
     * answer to an earlier search adds nothing.
     */
    private PoiSearch.Query query;
    private PoiResult poiResult; // poi返回的结果
    private PoiSearch poiSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The proxy made here is reused by initView, unless onPause has already nulled it.
        locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        findView();
        onFillData();
        // Uses the "lbs" provider, with at least 2000 ms and 10 m between updates. Only the first
        // fix is used; see onLocationChanged(AMapLocation). A view made again after a pause or a
        // fix finds the proxy gone and makes a new one.
        if (locationManagerProxy == null) {
            locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
        }
        locationManagerProxy.requestLocationData("lbs", 2000, 10, this);
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(),
                getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.txt_title_location_share));
            // The send button only exists when genHeader returns true; with any other header this
            // class sets no send action.
            btnSubmint = defaultHeader.getTxtMenu();
            btnSubmint.setVisibility(View.VISIBLE);
            defaultHeader.setTxtMenuContent(getString(R.string.lbl_send));
            btnSubmint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen item is set by doSearchQuery or by tapping a row, so it is null
                    // only until the first fix or geocoded map centre arrives.
                    if (mAdapter.getChoosePoiResult() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("data", mAdapter.getChoosePoiResult());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        MainService.toast(getString(R.string.txt_location_share_no));
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_location_share;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The proxy is created in onCreate, and again in onResume while no fix has come. Once it
        // is nulled here, onDestroy and the location callback skip it.
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(this);
            locationManagerProxy.destroy();
        }
        locationManagerProxy = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fix already received means the list is filled, so no new updates are requested.
        if (locationManagerProxy == null && mCurrentLocation == null) {
            locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
            locationManagerProxy.requestLocationData("lbs", 2000, 10, this);
        }
    }

    @Override
    public void onDestroy() {
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(this);
            locationManagerProxy.destroy();
        }
        locationManagerProxy = null;
        super.onDestroy();
    }

    /**
     * These four callbacks come from the implemented listener interface and do nothing; fixes are
     * handled in the AMapLocation overload.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Once doSearchQuery has made this fix the chosen item, later calls do nothing.
            // Updates are also stopped and the proxy dropped after the first fix, so the current
            // place is taken only once.
            if (mAdapter.getChoosePoiResult() == null) {
                mCurrentLocation = aMapLocation;
                final LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // Id "-1" is also used for the map-centre item built after a reverse-geocode
                // search.
                PoiItem poiItem = new PoiItem("-1", latLonPoint, getString(R.string.lbl_place), aMapLocation.getAddress());
                locationManagerProxy.removeUpdates(this);
                locationManagerProxy.destroy();
                locationManagerProxy = null;
                doSearchQuery(poiItem);

                MarkerOptions markerOptions = new MarkerOptions();
                LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                markerOptions.anchor(0, 0);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker));
                markerOptions.position(latLng);
                CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(latLng, 17f);
                mMap.clear();
                mMap.addMarker(markerOptions);
                // When this animation ends, onCameraChangeFinish sees a target equal to the chosen
                // item's point and skips a second search.
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

    }

    /**
     * Pull refresh is turned off in onFillData and never turned back on.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        nextSearch();
    }

    private void findView() {
        mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        lvRecord = (ContentListView) findViewById(R.id.lvRecord);
        mProgressBar = (ProgressBar) findViewById(R.id.pbWaiting);

        mMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The coordinates are compared exactly. Stopping on the chosen item's point, as
                // after the first-fix animation, does not redo the search.
                PoiItem poiItem = mAdapter.getChoosePoiResult();
                if (poiItem != null
                        && poiItem.getLatLonPoint().getLatitude() == cameraPosition.target.latitude
                        && poiItem.getLatLonPoint().getLongitude() == cameraPosition.target.longitude)
                    return;

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.anchor(0, 0);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker));
                markerOptions.position(cameraPosition.target);
                mMap.clear();
                mMap.addMarker(markerOptions);

                // Every camera stop that passes the check above starts a new search. The
                // map-centre marker is placed at once; the list is only replaced when the address
                // lookup succeeds.
                GeocodeSearch geocodeSearch = new GeocodeSearch(getActivity());
                final LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                // Looks up the address within 100 m of the map centre, in the "autonavi"
                // coordinate type.
                RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 100, "autonavi");
                geocodeSearch.getFromLocationAsyn(regeocodeQuery);
                geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                        // A failed search, or one that ends after the screen has gone, changes
                        // nothing.
                        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && isAdded()) {
                            RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                            // An empty formatted address leaves the list and chosen item as they
                            // were, although the marker has already moved.
                            if (!WeUtils.isEmptyOrNull(regeocodeAddress.getFormatAddress())) {
                                PoiItem poiItem = new PoiItem("-1", latLonPoint, getString(R.string.lbl_place), regeocodeAddress.getFormatAddress());
                                doSearchQuery(poiItem);
                            }
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                    }
                });
            }
        });
    }

    private void onFillData() {
        mMap.getUiSettings().setZoomControlsEnabled(false);//去掉缩放按钮
        mMap.getUiSettings().setMyLocationButtonEnabled(true);//显示定位按钮

        WeContactsManager cm = WeContactsManager.getInstance(getActivity());
        List<WeContact> list = cm.getAll();
        for (WeContact contact : list) {
            contact.setExpanded(false);
        }

        mAdapter = new PoiResultAdapter(getActivity());
        // Both pull actions start off; onPoiSearched turns load-more on after a page that returns
        // items.
        lvRecord.setPullRefreshEnable(false);
        lvRecord.setPullLoadEnable(false);
        lvRecord.setXListViewListener(this);
        lvRecord.setAdapter(mAdapter);
        lvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so the header count is subtracted to get
                // the adapter index.
                PoiItem item = (PoiItem) mAdapter.getItem(position - lvRecord.getHeaderViewsCount());
                mAdapter.setChoosePoiResult(item);
                mAdapter.notifyDataSetChanged();
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.anchor(0, 0);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker));
                LatLng latLng = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
                markerOptions.position(latLng);
                mMap.clear();
                // Only the marker moves; the camera stays where it is, so no camera-stop search
                // starts.
                mMap.addMarker(markerOptions);
            }
        });
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Whatever the result code, the list is shown again and the loading indicators stop.
        lvRecord.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        lvRecord.stopLoadMore();
        lvRecord.stopRefresh();
        // Load-more stays on only after a successful page with items. Every other code, an empty
        // page or a result without a query turns it off.
        if (rCode == 0) {
            if (poiResult != null && poiResult.getQuery() != null) {
                if (poiResult.getQuery().equals(query)) {
                    this.poiResult = poiResult;
                    List<PoiItem> poiItems = this.poiResult.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        // addAll appends, so later pages accumulate below the "-1" item that
                        // doSearchQuery put first.
                        mAdapter.addAll(poiItems);
                        mAdapter.notifyDataSetChanged();
                        lvRecord.setPullLoadEnable(true);
                    } else {
                        lvRecord.setPullLoadEnable(false);
                    }
                }
            } else {
                lvRecord.setPullLoadEnable(false);
            }
        } else if (rCode == 27) {
            lvRecord.setPullLoadEnable(false);
        } else if (rCode == 32) {
            lvRecord.setPullLoadEnable(false);
        } else {
            lvRecord.setPullLoadEnable(false);
        }
    }

    protected void doSearchQuery(PoiItem poiItem) {
        // The list is reset to just the given item, which is also made the chosen one, before any
        // results arrive.
        mAdapter.clear();
        mAdapter.setChoosePoiResult(poiItem);
        mAdapter.add(poiItem);
        mAdapter.notifyDataSetChanged();
        lvRecord.smoothScrollToPosition(0);

        // The list stays hidden behind the progress bar until onPoiSearched runs.
        lvRecord.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        lvRecord.stopLoadMore();
        lvRecord.stopRefresh();

        // Each new search restarts at page 0, with 10 items per page, an empty keyword, the
        // category filter and an empty city.
        currentPage = 0;
        query = new PoiSearch.Query("", deep, "");
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查询页码
        query.setLimitDiscount(false);
        query.setLimitGroupbuy(false);

        // A new PoiSearch is made for each query; nextSearch reuses it, so later pages keep the
        // same 2000 m bound around this item.
        poiSearch = new PoiSearch(getActivity(), query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(new PoiSearch.SearchBound(poiItem.getLatLonPoint(), 2000, true));
        poiSearch.searchPOIAsyn();
    }

    private void nextSearch() {
        // Needs a first result, because the page count comes from it.
        if (query != null
                && poiSearch != null
                && poiResult != null) {
            // For example, with 3 pages and currentPage 0, it asks for page 1. When currentPage is
            // 2, it stops the loaders. The query object is changed in place, so the equality check
            // in onPoiSearched still accepts the answer.
            if (poiResult.getPageCount() - 1 > currentPage) {
                currentPage++;
                query.setPageNum(currentPage);// 设置查询页码
                poiSearch.searchPOIAsyn();
            } else {
                lvRecord.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                lvRecord.stopLoadMore();
                lvRecord.stopRefresh();
            }
        }
    }
}
