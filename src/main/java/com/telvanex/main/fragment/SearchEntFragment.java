/*
 * Searches enterprises by name as the user types and lets the user apply to join one. Each text
 * change is checked against a length rule and posted as a QueryTask to a background HandlerThread.
 * A task does nothing unless its text is still the latest query; otherwise it sends a search
 * request, and its results are posted back to refill SearchEntAdapter. Tapping an item's apply
 * control opens a confirm dialog that calls jionApply, which records the outcome in LoginSettings
 * and MappManager and broadcasts a status change. This fragment also receives that broadcast and
 * closes its host activity once the join flag is set.
 */
package com.telvanex.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.main.R;
import com.telvanex.main.adapter.SearchEntAdapter;
import com.telvanex.main.common.DSRPHelper;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.EnterpriseInfo;
import com.telvanex.main.model.JoinEntInfo;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchEntFragment extends WeWidget {
	private InputMethodManager im;
	private LinearLayout llHeader;
	private EditText searchEntInput;
	private ListView lv;
	private SearchEntAdapter mAdapter;
	/**
	 * Backed by the "search" HandlerThread started at the end of initView, so QueryTasks run one
	 * at a time, in posting order, away from the text watcher.
	 */
	private Handler mSearchHandler;
	/**
	 * Both patterns match a single character. mPatternZh matches one character in the CJK range
	 * U+4E00 to U+9FA5, and mPatternEn matches any character outside it, so between them every
	 * character of a string is counted once.
	 */
	private Pattern mPatternZh, mPatternEn;
	/**
	 * Written by the text watcher on every change and read by QueryTask on the search thread. It
	 * is volatile so the search thread sees the newest text when it decides whether a queued task
	 * is stale.
	 */
	private volatile String mLatestQuery;
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		mPatternZh = Pattern.compile("[\\u4e00-\\u9fa5]");
		mPatternEn = Pattern.compile("[^\\u4e00-\\u9fa5]");
		// Registered when attached and unregistered in onDestroy; mReceiver reacts to the same
		// action that jionApply broadcasts.
		IntentFilter mFilter = new IntentFilter("com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE");
		Utils.registerReceiver(act, mReceiver, mFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSearchHandler != null) {
			// Quitting the looper ends the search thread, and any QueryTasks still queued are
			// dropped without running.
			mSearchHandler.getLooper().quit();
		}
		im.hideSoftInputFromWindow(searchEntInput.getWindowToken(), 0);
		if (mReceiver != null)
			getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		llHeader = (LinearLayout) findViewById(R.id.llHeader);
		lv = (ListView) findViewById(R.id.lv);
		
		// Every "widgetcustom" child gets the app id and is indexed by its "id" attribute, so the
		// header and list components can be picked by name below. If two children share an id, the
		// later one wins.
		Component[] cmps = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> mapCmps = new HashMap<String, Component>();
		for (Component c : cmps) {
			c.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
			mapCmps.put(c.getAttribute("id"), c);
		}
		Component cmpHeader = mapCmps.get("search_ent_header");
		InflaterManager infle = InflaterManager.getInstance(getActivity());
		// Inflates the header component into llHeader. The search input is looked up by its
		// generated id only after this inflation.
		infle.inflate(getActivity(), cmpHeader, mAppId, llHeader, null);
		
		Component cmp = mapCmps.get("search_list");
		cmp.setAppId(mAppId);
		mAdapter = new SearchEntAdapter(getActivity(), cmp);
		lv.setDividerHeight(0);
		lv.setAdapter(mAdapter);
		lv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard whenever the list is touched. Returning false leaves the
				// touch unconsumed, so the ListView still scrolls and handles clicks.
				if (im.isActive(searchEntInput)) {
					im.hideSoftInputFromWindow(searchEntInput.getWindowToken(), 0);
				}
				return false;
			}
		});
		searchEntInput = (EditText)findViewById(Utils.generateId("search_ent_input"));
		searchEntInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Stored before the early returns below, so emptying or shortening the text also
				// makes queued tasks for older text stale.
				mLatestQuery = s.toString();
				if (TextUtils.isEmpty(s)) {
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
					return;
				}
				// A query is sent only with at least 4 non-CJK characters or at least 2 CJK
				// characters. For example, "abc" gives 3 and 0, so the list is cleared; "ab中国"
				// gives 2 and 2, so a QueryTask is posted.
				if (getEnLength(s.toString()) < 4 && getZhLength(s.toString()) < 2) {
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
					return;
				}
				mSearchHandler.post(new QueryTask(s.toString()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mAdapter.setApplyListner(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The adapter puts an EnterpriseInfo in the tag of the view it passes to this
				// listener; any other tag is ignored.
				Object obj = v.getTag();
				if (obj instanceof EnterpriseInfo) {
					final EnterpriseInfo info = (EnterpriseInfo) obj;
					AlertDialog.Builder  builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getActivity().getString(R.string.txt_dialog_title));  //提示框标题
					
					builder.setMessage(getActivity().getString(R.string.tex_apply_cmp)); 
					
					android.content.DialogInterface.OnClickListener confirmListen = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						jionApply(v, info);
						dialog.dismiss();
						}
					};
					android.content.DialogInterface.OnClickListener cancelListen = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};
					// The positive button carries the cancel label and only dismisses; the
					// negative button carries the confirm label and starts jionApply.
					builder.setPositiveButton(
							getActivity().getString(R.string.txt_cancel), cancelListen);
					builder.setNegativeButton(getActivity().getString(R.string.txt_confirm), confirmListen);
					//参数都设置完成了，创建并显示出来
					builder.create().show();
				}
				
			}
		});
		HandlerThread ht = new HandlerThread("search");
		ht.start();
		mSearchHandler = new Handler(ht.getLooper());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_search_ent;
	}
	/**
	 * Runs on the search thread for one typed string, and is compared with mLatestQuery when it
	 * actually runs.
	 */
	private class QueryTask implements Runnable {
		String name;
		QueryTask(String n) {
			name = n;
		}
		@Override
		public void run() {
			  // Skips tasks overtaken by newer typing. If "abcd" and then "abcde" are posted
			  // quickly, mLatestQuery is already "abcde" when the first task runs, so only the
			  // second task sends a request.
			  if (name.equals(mLatestQuery)) {
				  if (WeUtils.isEmptyOrNull(name)) {
					  mHandler.post(new Runnable() {
						  
						  @Override
						  public void run() {
							  mAdapter.clear();
							  mAdapter.notifyDataSetChanged();
						  }
					  });
				  } else {
					  JSONObject json = new JSONObject();
					  try {
						  json.put("name", name);
					  } catch (JSONException e) {
						  e.printStackTrace();
					  }
					  // The request carries the fixed parameters of the ENTERPRISE_SEARCH module,
					  // plus "params" holding the JSON object {"name": name}.
					  DsParam.Factory factory = new DsParam.Factory();
					  for (Map.Entry<String, String> entry : DSRPHelper.Module.ENTERPRISE_SEARCH.getParams().entrySet()) {
					  	factory.add(entry.getKey(), entry.getValue());
					  }
					  DsParam param = factory.add("params", json.toString()).create();
					  IHttpResponse rep = new IHttpResponse() {
						  @Override
						  public void onHttpSuccess(JSONObject result) {
							  // Null entries in the "data" array are skipped. A missing array
							  // clears the list, just as a failure does.
							  JSONArray arr = result.optJSONArray("data");
							  if (arr != null) {
								  List<EnterpriseInfo> data = new ArrayList<EnterpriseInfo>();
								  int len = arr.length();
								  for (int i = 0; i < len; i++) {
									  JSONObject o = arr.optJSONObject(i);
										  if (o != null)
											  data.add(SnsUtil.getEnterpriseInfo(o));
								  }
								  // Adapter changes are posted through mHandler rather than made
								  // inside the HTTP callback.
								  mHandler.post(new Runnable() {
									  
									  @Override
									  public void run() {
										  mAdapter.clear();
										  mAdapter.addAll(data);
										  mAdapter.notifyDataSetChanged();
									  }
								  });
							  } else {
								  mHandler.post(new Runnable() {
									  
									  @Override
									  public void run() {
										  mAdapter.clear();
										  mAdapter.notifyDataSetChanged();
									  }
								  });
							  }
						  }
						  
						  @Override
						  public void onHttpStart() {
							  
						  }
						  
						  @Override
						  public void onHttpFinish() {
							  
						  }
						  
						  @Override
						  public void onHttpFailure(JSONObject result) {
							  mHandler.post(new Runnable() {
								  
								  @Override
								  public void run() {
									  mAdapter.clear();
									  mAdapter.notifyDataSetChanged();
								  }
							  });
						  }
					  };
					  RestClientHelper.post(param, "/interface/dataaccess", rep);
				  }
			  }
		}
	}
	/**
	 * The patterns have no groups, so groupCount() is 0 and the inner loop adds exactly 1 per
	 * match. The result is the number of characters outside the CJK range; for "ab中", it is 2.
	 */
	private int getEnLength(String str){
		int len=0;
		Matcher mat = mPatternEn.matcher(str);
		while(mat.find()){  
		    for(int i=0;i<=mat.groupCount();i++){  
		    	len++;
		   }
		 }
		return len;
	}
	/**
	 * Same counting as getEnLength with mPatternZh, so it returns the number of CJK characters;
	 * for "ab中", it is 1.
	 */
	private int getZhLength(String str){
		int len=0;
		Matcher mat = mPatternZh.matcher(str);
		while(mat.find()){  
		    for(int i=0;i<=mat.groupCount();i++){  
		    	len++;
		   }  
		 }
		return len;
	}
	/**
	 * Sends a join request with the fixed ENTERPRISE_JOINAPPLY parameters plus "params" holding
	 * {"eno", "ename"} of the chosen enterprise. v is the view that was tapped, and its
	 * component's click action runs when the request is accepted.
	 */
	private void jionApply(final View v, final EnterpriseInfo info) {
		JSONObject json = new JSONObject();
		try {
			json.put("eno", info.getEno());
			json.put("ename", info.geteName());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		DsParam.Factory factory = new DsParam.Factory();
		for (Map.Entry<String, String> entry : DSRPHelper.Module.ENTERPRISE_JOINAPPLY.getParams().entrySet()) {
			factory.add(entry.getKey(), entry.getValue());
		}
		DsParam param = factory.add("params", json.toString()).create();
		// A blocking progress dialog opens when the request starts. It is closed from the success,
		// failure and finish callbacks alike.
		IHttpResponse jionAppreq=new IHttpResponse(){

			@Override
			public void onHttpStart() {
				((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_processing_please_wait), false);
			}

			@Override
			public void onHttpSuccess(JSONObject result) {
				JSONObject jsonEntInfo = result.optJSONObject("data");
				AppManager.getInstance(getActivity());
				LoginSettings loginSettings = AppManager.getLoginSettings();
				// A "data" object means the application was accepted. Its fields are stored as
				// JoinEntInfo under "joinapplyed_ent_telvanex" for this app id.
				if(jsonEntInfo != null){
					loginSettings.setJionApply(true);
					mAdapter.notifyDataSetChanged();
					JoinEntInfo joinEntInfo = new JoinEntInfo();
					joinEntInfo.setEno(jsonEntInfo.optString("eno"));
					joinEntInfo.seteName(jsonEntInfo.optString("ename"));
					joinEntInfo.setLogo(jsonEntInfo.optString("logo_path"));
					joinEntInfo.setSubmitDate(jsonEntInfo.optString("submit_date"));
					joinEntInfo.setHttp(jsonEntInfo.optString("http"));
					joinEntInfo.setNodeId(jsonEntInfo.optString("node_id"));
					joinEntInfo.setNodeName(jsonEntInfo.optString("node_name"));
					joinEntInfo.setStatus(jsonEntInfo.optString("status"));
					joinEntInfo.setWfId(jsonEntInfo.optString("wf_id"));
					joinEntInfo.setWfName(jsonEntInfo.optString("wf_name"));
					joinEntInfo.setContent(jsonEntInfo.optString("content"));
					Bundle bundle = new Bundle();
					bundle.putParcelable("info", joinEntInfo);
					MappManager.getInstance(getActivity()).setParam(mAppId, "joinapplyed_ent_telvanex", bundle);
					// The click action and finish() run only while the fragment is still attached.
					// The broadcast below goes out either way.
					if(isAdded()){
						if(v instanceof Mapp.IDefine){
					  		Component cmp = ((Mapp.IDefine)v).getComponent();
					  		if(cmp.getClick() != null){
					  			cmp.getClick().fire(v, null);
					  		}
				  		}
						getActivity().finish();
					}
					// Because the join flag was set above, receivers such as mReceiver here finish
					// their activities when they get this broadcast.
					Intent intent = new Intent("com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE");
					WeUtils.sendBroadcast(intent);
					
				}else{
					// With no "data" object, the join flag is cleared and the server's "msg" is
					// shown, or a default text if the message is empty.
					loginSettings.setJionApply(false);
					if(isAdded()){
						if(!WeUtils.isEmptyOrNull(result.optString("msg"))){
							MainService.toast(result.optString("msg"));
						}else{
							MainService.toast(R.string.txt_to_apply_send_failed);
						}
					}
				}
				closeProgressDialog();
			}

			@Override
			public void onHttpFailure(JSONObject result) {
				closeProgressDialog();
				if(isAdded()){
					// result may be null on failure, so it is checked before "msg" is read.
					if(result != null && !WeUtils.isEmptyOrNull(result.optString("msg"))){
						MainService.toast(result.optString("msg"));
					}else{
						MainService.toast(R.string.txt_to_apply_send_failed);
					}
				}
			}

			@Override
			public void onHttpFinish() {
				closeProgressDialog();
			}

		};
		RestClientHelper.post(param, "/interface/dataaccess", jionAppreq);
	}
	/**
	 * Finishes the host activity only when the stored join flag is true and the fragment is still
	 * attached to an activity.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE".equals(action)){
				AppManager.getInstance(context);
				LoginSettings loginSettings = AppManager.getLoginSettings();
				if(loginSettings != null && loginSettings.isJionApply()){
					if(getActivity() != null){
						getActivity().finish();
					}
				}
			}
		}
	};

	
}
