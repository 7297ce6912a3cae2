/*
 * Searches micro accounts by name as the user types, and passes a tapped result to its list item's
 * click action. Each non-blank change to the trimmed text posts a QueryTask to a background
 * HandlerThread, and that task sends the query. The response fills MicroSearchAdapter only while
 * the fragment is added and the input still holds the same trimmed text. A receiver drops entries
 * matching a refresh broadcast's bareid and closes the host activity on a change broadcast.
 * onCreate starts the thread and registers the receiver, and onDestroy undoes both.
 */
package com.telvanex.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.widget.WeInputText;
import com.telvanex.main.R;
import com.telvanex.main.adapter.macroaccount.MicroSearchAdapter;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.MicroAccount;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMicroAccountWidget extends WeWidget implements TextWatcher,AdapterView.OnItemClickListener{
	private WeInputText searchTxt;
	private ListView listView;
	
	private MicroSearchAdapter adapter;
	private Handler queryHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A single background thread, so QueryTasks run one at a time in the order they were
		// typed.
		HandlerThread ht = new HandlerThread("search_microaccount_thread");
		ht.start();
		IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.telvanex.main.action.MICROACCOUNT_REFRESH");
        mFilter.addAction("com.telvanex.main.action.MICROACCOUNT_CHANGED");
		Utils.registerReceiver(getActivity(), mReceiver, mFilter);
		queryHandler = new Handler(ht.getLooper());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
		// Quitting the looper stops the thread and drops any QueryTasks not yet run.
		queryHandler.getLooper().quit();
	}
	
	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		LinearLayout container_message = (LinearLayout)findViewById(R.id.container);
		Component[] cmps = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> mapCmps = new HashMap<String, Component>();
		// Every "widgetcustom" child is given mAppId and indexed by its "id" attribute; the
		// "search_body" and "search_list" entries are used below.
		for (Component c : cmps) {
			c.setAppId(mAppId);
			mapCmps.put(c.getAttribute("id"), c);
		}
		
		InflaterManager infle = InflaterManager.getInstance(getActivity());
		infle.inflate(getActivity(), mapCmps.get("search_body"), mAppId, container_message, null);
		
		searchTxt = (WeInputText) findViewById(Utils.generateId("search_public_input"));
		// The input is found by generated id after "search_body" is inflated. If it is absent, no
		// listener is attached and no search is ever posted.
		if(searchTxt != null){
			searchTxt.addTextChangedListener(this);
		}
		
		// The adapter is built from the "listitem" component nested under "search_list" then
		// "list", so each row is rendered from that component.
		Component component = mapCmps.get("search_list").getChildCmp("list").getChildCmp("listitem");
		component.setAppId(mAppId);
		adapter = new MicroSearchAdapter(getActivity(),component);
		listView.setAdapter(adapter);
	}
	
	private class QueryTask implements Runnable {
		private String name;
		
		QueryTask(String s) {
			name = s;
		}
		@Override
		public void run() {
			// Parameters are the searched name, "micro_use" set to "0" and "mode" set to
			// "EXCLUDE-ATTEN", posted to the microaccount query endpoint.
			DsParam param = new DsParam.Factory().add("microaccount", name).add("micro_use", "0").add("mode", "EXCLUDE-ATTEN").create();
			IHttpResponse rep = new IHttpResponse() {
				@Override
				public void onHttpSuccess(JSONObject result) {
					// Drops the response if the fragment is detached or the input has changed
					// since. For example, a reply for "ab" arriving after the user typed "abc" is
					// ignored, so older replies cannot overwrite newer results.
					if(!isAdded() || !searchTxt.getText().toString().trim().equals(name)){
						return;
					}
					JSONArray arr = result.optJSONArray("list");
					if (arr != null) {
						int len = arr.length();
						// A missing or empty "list" falls through and clears the adapter.
						if(len != 0){
							adapter.clear();
							for (int i = 0 ; i < len ; i ++){
								JSONObject o = arr.optJSONObject(i);
								adapter.add(WeUtils.parseMicroAccount(o));
							}
							adapter.notifyDataSetChanged();
							return;
						}
						
					} 
					
					adapter.clear();
					adapter.notifyDataSetChanged();
						  
				}
				
				@Override
				public void onHttpStart() {
					  
				}
				
				@Override
				public void onHttpFinish() {
					  
				}
				  
				@Override
				public void onHttpFailure(JSONObject result) {
					if(isAdded()){
						MainService.toast(getString(R.string.txt_get_data_error));
					}
				}
			};
			RestClientHelper.post(param, "/interface/microaccount/query", rep);
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.widget_search_microaccount;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Blank or whitespace-only text clears the results at once without a request. Other text
		// is sent trimmed, so "  ab " queries "ab".
		if(WeUtils.isEmptyOrNull(s.toString().trim())){
			adapter.clear();
			adapter.notifyDataSetChanged();
		}else{
			queryHandler.post(new QueryTask(s.toString().trim()));
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.telvanex.main.action.MICROACCOUNT_REFRESH".equals(action)){
				String mbareid = intent.getStringExtra("key_bareid");
				for(int i = 0; i < adapter.getCount(); i++){
					// After a removal the following items shift down by one, so i is stepped back
					// to check the item that moved into slot i.
					if(mbareid.equals(adapter.getItem(i).getBareid())){
						adapter.remove(i);
						i--;
					}
				}
				adapter.notifyDataSetChanged();
			}
			if("com.telvanex.main.action.MICROACCOUNT_CHANGED".equals(action)){
				if(getActivity() != null){
					getActivity().finish();
				}
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows come before adapter rows in the ListView's positions, so they are
		// subtracted; a tap on a header gives p below 0 and is ignored.
		int p = position  - listView.getHeaderViewsCount();
		if(p >= 0){
			MicroAccount microAccount = adapter.getItem(p);
			View table = view.findViewById(Utils.generateId("list_item"));
			JSONObject obj = new JSONObject();
			try {
				obj.put("login_account",microAccount.getAccount());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The item's component click action is fired with {"login_account": account} only when
			// the "list_item" view carries a component and that component has a click action.
			if (table instanceof Mapp.IDefine) {
				Component cmp = ((Mapp.IDefine) table).getComponent();
				if (cmp.getClick() != null) {
					cmp.getClick().fire(table, obj);
				}
			}
		}
	}
}
