/*
 * Lets the user pick a location to share. The first AMap location fix, or a finished camera move
 * that is reverse-geocoded, is wrapped as a pseudo POI item. That item starts a paged search for
 * nearby POIs, and the results fill the list under the map. The adapter's chosen item is the
 * shared state: location fixes only act while nothing is chosen, list taps replace it and redraw
 * the single red marker, and the send button and getValue read it back. Location updates are
 * requested in initView and onResume, and stopped in onPause, in onDestroy or after the first
 * accepted fix.
 */
package com.telvanex.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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
import com.telvanex.core.common.Utils;
import com.telvanex.core.model.WeContact;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.layout.WeHeader;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.adapter.im.PoiResultAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectLocationInfoWidget extends WeWidget implements ContentListView.IXListViewListener, AMapLocationListener, PoiSearch.OnPoiSearchListener, IValueGetter {
	/**
	 * Set to null whenever updates are removed, so null means no request is running; onResume
	 * relies on this to decide whether to ask again.
	 */
	private LocationManagerProxy locationManagerProxy;

	private ProgressBar mProgressBar;
	private ContentListView lvRecord;
	private WeText address, latitude, longtitude;
	/**
	 * Last fix accepted by onLocationChanged; once set, onResume no longer restarts location
	 * requests.
	 */
	private AMapLocation mCurrentLocation;
	
	private PoiResultAdapter mAdapter;
	private AMap mMap;
	/**
	 * Latest result whose query matched the current one; nextSearch reads its page count to decide
	 * whether another page exists.
	 */
	private PoiResult poiResult;
	private PoiSearch poiSearch;
    /**
     * Current search; onPoiSearched ignores any result whose query is not equal to this one, so
     * pages from a search replaced by a newer doSearchQuery are not appended.
     */
    private PoiSearch.Query query;
    
    private LocationManager mLocationManager;
    /**
     * Kept once the GPS dialog is first built and never cleared, so showGpsDialog displays the
     * dialog at most once per widget instance.
     */
    private AlertDialog.Builder builder;
    
    /**
     * Zero-based page index of query; each new search resets it to 0 and nextSearch advances it.
     */
    private int currentPage = 0;
    /**
     * Pipe-separated POI category names, used as the type filter of every query.
     */
    private String deep = "商务住宅|地名地址信息|公司企业|金融保险服务|交通设施服务|科教文化服务|购物服务|政府机构及社会团体|风景名胜|住宿服务|生活服务|医疗保健服务|餐饮服务";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
	
		// Platform location service, used only by showGpsDialog to check whether the GPS provider
		// is on.
		mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	}

	private View btnSubmint;
	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);

		initHeader();
		
		// Must run before onFillData, which uses the mMap and lvRecord fields that findView sets.
		findView();
		
		onFillData();
	    
		// 启动定位功能
		if (locationManagerProxy == null) {
			locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		}
		// Each fix from this request arrives in onLocationChanged(AMapLocation); the proxy is
		// nulled there after the first usable fix.
		locationManagerProxy.requestLocationData("lbs", 2000, 10, this);
	}

	private void initHeader() {
		// A host-provided header supplies its own ok button; otherwise a default header is
		// inflated into the view stub and its text menu becomes the send button.
		WeHeader header = ((WeHeader) getActivity().findViewById(Utils.generateId("header")));
		if (header != null) {
			btnSubmint = header.findViewById(Utils.generateId("btn_ok"));
		} else {
			ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
			DefaultHeader dh = new DefaultHeader();
			// When genHeader returns false, btnSubmint stays null and no send listener is
			// attached.
			boolean isDefault = dh.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
			
			if (isDefault) {
				dh.setTitleContent(getString(R.string.txt_title_location_share));
				btnSubmint = dh.getTxtMenu();
				btnSubmint.setVisibility(View.VISIBLE);
				dh.setTxtMenuContent(getString(R.string.lbl_send));
			}
		}
		if (btnSubmint != null) {
			btnSubmint.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sending needs a chosen item; without one only a toast is shown.
					if (mAdapter.getChoosePoiResult() != null) {
						// A framework-defined button with a click action fires that action
						// instead; otherwise the chosen PoiItem goes back to the caller as the
						// "data" extra with RESULT_OK and the activity finishes.
						if (btnSubmint instanceof Mapp.IDefine && ((Mapp.IDefine) btnSubmint).getComponent().getClick() != null) {
							((Mapp.IDefine) btnSubmint).getComponent().getClick().fire(btnSubmint, null);
						} else {
							Intent intent = new Intent();
							intent.putExtra("data", mAdapter.getChoosePoiResult());
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();
						}
					} else {
						MainService.toast("无位置信息能分享");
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
		// Nulling the proxy after teardown lets onResume request updates again.
		if (locationManagerProxy != null) {
			locationManagerProxy.removeUpdates(SelectLocationInfoWidget.this);
			locationManagerProxy.destroy();
		}
		locationManagerProxy = null;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Requests again only while no fix has been accepted; after the first fix, coming back to
		// the screen does not restart location.
		if (locationManagerProxy == null && mCurrentLocation == null) {
			locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
			locationManagerProxy.requestLocationData("lbs", 2000, 10, this);
		}
	}
	@Override
	public void onDestroy() {
		if (locationManagerProxy != null) {
			locationManagerProxy.removeUpdates(SelectLocationInfoWidget.this);
			locationManagerProxy.destroy();
		}
		locationManagerProxy = null;
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// doSearchQuery marks its seed item as chosen, so the first non-null fix wins, and later
		// fixes, or fixes after a geocode or a tap, are dropped.
		if (aMapLocation != null && mAdapter.getChoosePoiResult() == null) {
			mCurrentLocation = aMapLocation;
			LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
			// Wraps the fix as a PoiItem with id "-1" and the fix address as its snippet, so it
			// can head the list and be chosen like a search result.
			PoiItem poiItem = new PoiItem("-1", latLonPoint, "位置", aMapLocation.getAddress());
			
			// Stops updates after the first accepted fix; because mCurrentLocation is now set,
			// onResume will not request them again.
			locationManagerProxy.removeUpdates(this);
			locationManagerProxy.destroy();
			locationManagerProxy = null;
			if (address != null) {
				address.setValue(poiItem.getSnippet());
			}
			if (latitude != null) {
				latitude.setValue(poiItem.getLatLonPoint().getLatitude());
			}
			if (longtitude != null) {
				longtitude.setValue(poiItem.getLatLonPoint().getLongitude());
			}
			doSearchQuery(poiItem);
			MarkerOptions markerOptions = new MarkerOptions();
			LatLng mapLatlng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
			markerOptions.position(mapLatlng);
			// Centres on the fix at zoom 17; onCameraChangeFinish then finds the target equal to
			// the chosen item and skips the reverse geocode when the coordinates match exactly.
			CameraPosition cp = CameraPosition.fromLatLngZoom(mapLatlng, 17);
			mMap.clear();
			mMap.addMarker(markerOptions);
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		}
	}
	/**
	 * Callbacks of the platform location listener are empty; only AMapLocation fixes are handled.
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

	/**
	 * Pull refresh is disabled in onFillData, so this is never needed.
	 */
	@Override
	public void onRefresh() {
	}
	@Override
	public void onLoadMore() {
		// Called by the list's load-more gesture, which onPoiSearched enables only after a page
		// with items.
		nextSearch();
	}

	private void findView() {
		// Needs a SupportMapFragment with id map among this fragment's children in the layout.
		mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
 		
 		lvRecord = ((ContentListView) findViewById(R.id.lvRecord));
 		mProgressBar = (ProgressBar) findViewById(R.id.pbWaiting);
 		
 		Component body = getComponent();
		//布局解析
		Component[] cmps = body.getChildCmps("widgetcustom");
		Map<String, Component> cmpMap = new HashMap<String, Component>();
		for (Component cmp : cmps) {
			cmp.setAppId(WeUtils.getAppId(body, getArguments()));
			cmpMap.put(cmp.getAttribute("id"), cmp);
		}
		Component contentCmp = cmpMap.get("selectbody");
		LinearLayout ll =(LinearLayout)findViewById(R.id.container);
		InflaterManager.getInstance(getActivity())
				.inflate(getActivity(), contentCmp, mAppId, ll, null);
		address = (WeText) findViewById(Utils.generateId("address"));
		latitude = (WeText) findViewById(Utils.generateId("latitude"));
		longtitude = (WeText) findViewById(Utils.generateId("longtitude"));
		
		mMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {

			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				PoiItem poiItem = mAdapter.getChoosePoiResult();
				// Acts when nothing is chosen or the target differs from the chosen item's
				// coordinates by exact double comparison; for example, a stop exactly on the
				// chosen point does nothing.
				if (poiItem == null || (poiItem.getLatLonPoint().getLatitude() != cameraPosition.target.latitude || poiItem.getLatLonPoint().getLongitude() != cameraPosition.target.longitude)) {
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
					markerOptions.position(cameraPosition.target);
					mMap.clear();
					mMap.addMarker(markerOptions);
					
					GeocodeSearch search = new GeocodeSearch(getActivity());
					final LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
					// Reverse-geocodes the camera target with a 100 radius in AMap coordinates;
					// the answer comes back on the listener below.
					RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);
					search.getFromLocationAsyn(query);
					
					search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
						@Override
						public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
							// isAdded keeps a late answer from touching a detached fragment; only
							// a non-empty formatted address starts a new search, which replaces
							// the list and the chosen item.
							if (result != null && result.getRegeocodeAddress() != null && isAdded()) {
								RegeocodeAddress ga = result.getRegeocodeAddress();
								if(!WeUtils.isEmptyOrNull(ga.getFormatAddress())){
									PoiItem poiItem = new PoiItem("-1", latLonPoint, "位置", ga.getFormatAddress());
									doSearchQuery(poiItem);
								}
							}
						}
						@Override
						public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
						}
						
					});
					
				}
			}
		});
	}

	private void onFillData() {
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setAllGesturesEnabled(false);		// 关闭地图的所有手势效果, 禁止用户操作地图
		
		WeContactsManager cm = WeContactsManager.getInstance(getActivity());
		
		// Clears the expanded flag on every stored contact before the list is set up.
		List<WeContact> list = cm.getAll();
		for (WeContact item : list) {
			item.setExpanded(false);
		}
		mAdapter = new PoiResultAdapter(getActivity());
		// Both pull modes start off; load-more is switched on by onPoiSearched once a page returns
		// items.
		lvRecord.setPullRefreshEnable(false);
		lvRecord.setPullLoadEnable(false);
		lvRecord.setXListViewListener(this);
		lvRecord.setAdapter(mAdapter);
		lvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include header views; with one header, position 1 maps to adapter
				// item 0.
				PoiItem item = (PoiItem) mAdapter.getItem(position - lvRecord.getHeaderViewsCount());
				// The tapped item becomes the chosen item; the marker moves but the camera is not
				// animated, so no reverse geocode follows.
				mAdapter.setChoosePoiResult(item);
				mAdapter.notifyDataSetChanged();
				
                MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
				LatLng latLng = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
				markerOptions.position(latLng);
				mMap.clear();
				mMap.addMarker(markerOptions);
				
				if (address != null)
					address.setValue(item.getSnippet());
				if (latitude != null)
					latitude.setValue(item.getLatLonPoint().getLatitude());
				if (longtitude != null)
					longtitude.setValue(item.getLatLonPoint().getLongitude());
			}
		});
		
	}
	
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// The list and progress bar are restored on every outcome, ending the loading state set by
		// doSearchQuery.
		lvRecord.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		lvRecord.stopLoadMore();
		lvRecord.stopRefresh();
		// Results are appended only when the code is 0 and the result's query equals the current
		// one; a stale result is dropped silently, and every other case turns load-more off and
		// calls showGpsDialog.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得搜索到的poiitems有分页数据
					if (poiItems != null && poiItems.size() > 0) {
						// Pages are appended, so each nextSearch extends the existing list.
						mAdapter.addAll(poiItems);
						mAdapter.notifyDataSetChanged();
						lvRecord.setPullLoadEnable(true);
					} else {
						showGpsDialog();
						lvRecord.setPullLoadEnable(false);
					}
				}
			} else {
				showGpsDialog();
				lvRecord.setPullLoadEnable(false);
			}
		} else if (rCode == 27) {
			showGpsDialog();
			lvRecord.setPullLoadEnable(false);
		} else if (rCode == 32) {
			showGpsDialog();
			lvRecord.setPullLoadEnable(false);
		} else {
			showGpsDialog();
			lvRecord.setPullLoadEnable(false);
		}
	}
	
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {
		
	}
	
	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery(PoiItem poiItem) {
		// Resets the list to the seed item alone and marks it chosen, so it stays first and
		// selected even when the search finds nothing.
		mAdapter.clear();
		mAdapter.setChoosePoiResult(poiItem);
		mAdapter.add(poiItem);
		mAdapter.notifyDataSetChanged();
		lvRecord.smoothScrollToPosition(0);
		
		// The list stays hidden behind the progress bar until onPoiSearched answers.
		lvRecord.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		lvRecord.stopLoadMore();
		lvRecord.stopRefresh();
		currentPage = 0;
		// Empty keyword and city, filtered by the deep categories, 10 items per page, starting at
		// page 0.
		query = new PoiSearch.Query("", deep, "");
		query.setPageSize(10);
		query.setPageNum(currentPage);
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);
		poiSearch = new PoiSearch(getActivity(), query);
 		poiSearch.setOnPoiSearchListener(this);
		poiSearch.setBound(new PoiSearch.SearchBound(poiItem.getLatLonPoint(), 2000, true));// 设置搜索区域为以该位置为圆心，其周围2000米范围
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * 下一页
	 */
	private void nextSearch() {
		// Before the first matching result arrives, poiResult is null and nothing happens.
		if (query != null && poiSearch != null && poiResult != null) {
			// With a page count of 3, pages are 0 to 2: from page 1 it fetches page 2, and at page
			// 2 it only stops the load-more state; the same query object is reused, so the result
			// still matches and is appended.
			if (poiResult.getPageCount() - 1 > currentPage) {
				currentPage++;
				query.setPageNum(currentPage);// 设置查后一页
				poiSearch.searchPOIAsyn();
			} else {
				lvRecord.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				lvRecord.stopLoadMore();
				lvRecord.stopRefresh();
			}
		}
	}

	private void showGpsDialog() {
		// Shown only when GPS is off and the dialog has not been built before.
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && builder == null) {
			builder = new AlertDialog.Builder(getActivity());
			
			builder.setTitle(getActivity().getString(R.string.txt_dialog_title));
			builder.setMessage(getActivity().getString(R.string.txt_gps_not_open));
			DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
                    // Opens the location source settings, falling back to the general settings
                    // when no activity handles the first action; after either one starts, the host
                    // activity finishes.
                    intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
						getActivity().finish();
					} catch (ActivityNotFoundException ex) {
						intent.setAction(android.provider.Settings.ACTION_SETTINGS);
						try {
							startActivity(intent);
							getActivity().finish();
						} catch (Exception e) {
							dialog.dismiss();
						}
					}
					dialog.dismiss();
				}
			};
			// The confirm label goes on the negative button, which opens the settings; the cancel
			// label goes on the positive button, which only dismisses the dialog.
			builder.setNegativeButton(getActivity().getString(R.string.txt_confirm), listener1);
			
			DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			builder.setPositiveButton(getActivity().getString(R.string.txt_cancel), listener2);
			
			builder.create().show();
		}
	}

	@Override
	public Object getValue() {
		// Serializes the chosen item as JSON with lng, lat and add keys; a JSONException makes it
		// return null.
		PoiItem poiresult = mAdapter.getChoosePoiResult();
		JSONObject object = new JSONObject();
		try {
			object.put("lng", poiresult.getLatLonPoint().getLongitude());
			object.put("lat", poiresult.getLatLonPoint().getLatitude());
			object.put("add", poiresult.getSnippet());
		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

}
