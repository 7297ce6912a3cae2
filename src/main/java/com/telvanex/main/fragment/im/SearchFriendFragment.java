/*
 * Searches the user's contacts as the shared search box in the host activity changes, and opens a
 * one-to-one chat with the tapped result. Each keystroke stores the text in mCurrentQuery and
 * posts a QueryTask to a background HandlerThread. The task filters the contact list off the UI
 * thread, then hands the results to the UI thread to swap between the tip area, the result list
 * and the no-data text. Tasks whose text no longer matches mCurrentQuery drop out, so only the
 * newest query updates the screen. onDestroy stops the worker thread's looper.
 */
package com.telvanex.main.fragment.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.core.common.PinYinConverterUtil;
import com.telvanex.core.common.Utils;
import com.telvanex.core.model.WeContact;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.activity.im.chat.ChatGroupActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.adapter.im.ContactAdapter;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class SearchFriendFragment extends WeWidget implements View.OnTouchListener{

	private ListView lvSearch;
	private EditText etSearch;
	private ContactAdapter mSearchResultAdapter;
	private Handler mHandlerQuery;
	/**
	 * Written on the UI thread by the text watcher and read on the search thread, so each
	 * QueryTask can tell whether it is stale.
	 */
	private volatile String mCurrentQuery;
	private TextView nodatatv;
	private LinearLayout llTip;
	private InputMethodManager imm;
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		super.onDestroy();
		// Quitting the looper ends the "Search Thread" started in initView; tasks still queued are
		// not run.
		if(mHandlerQuery != null){
			mHandlerQuery.getLooper().quit();
		}
	}
	
	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		imm = (InputMethodManager) getActivity()
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each "widgetcustom" child is given the app id and keyed by its "id" attribute, so the
		// "nodata" entry can be fetched below.
		Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> components = new HashMap<String, Component>();
		for (Component cmp : widgetCustoms) {
			cmp.setAppId(WeUtils.getAppId(getComponent(),getArguments()));
			components.put(cmp.getAttribute("id"), cmp);
		}

		lvSearch = (ListView)findViewById(R.id.lvSearch);
		nodatatv = (TextView) findViewById(R.id.nodataTv);
		// The search box belongs to the host activity's layout, not this fragment's, so it is
		// found by a generated id through getActivity().
		etSearch= (EditText) getActivity().findViewById(Utils.generateId("search_input"));
		llTip = (LinearLayout) findViewById(R.id.llTip);
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				WeContact contact = mSearchResultAdapter.getItem(position);
				if (mSearchResultAdapter != null && contact != null) {
					gotoChat(contact.getBareAddr(), contact.getChName(), 0);
				}
			}
		});
		etSearch.setOnTouchListener(this);
		etSearch.addTextChangedListener(mTextWatcher);

		// All QueryTask work runs on this single thread, so queued queries run one after another
		// in posting order.
		HandlerThread ht = new HandlerThread("Search Thread");
		ht.start();
		mHandlerQuery = new Handler(ht.getLooper());
		
		// The "nodata" component is inflated into llTip, which is the hint shown while the search
		// text is empty.
		Component nodata = components.get("nodata");
		InflaterManager.getInstance(getActivity()).inflate(getActivity(),
				nodata, mAppId, llTip, null);
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_search_friend;
	}

	
	private final TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mCurrentQuery = s.toString();
			// Empty text posts no query and goes straight back to the hint view.
			if (s.length() > 0) {
				mHandlerQuery.post(new QueryTask(s.toString()));
			} else {
				llTip.setVisibility(View.VISIBLE);
				lvSearch.setVisibility(View.GONE);
				nodatatv.setVisibility(View.GONE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};
	
	private class QueryTask implements Runnable{
		String name;
		QueryTask(String name){
			this.name = name;
		}
		@Override
		public void run() {
			// Returns early if a newer keystroke has already replaced this query, which skips work
			// for outdated text.
			if (!name.equals(mCurrentQuery) || WeUtils.isEmptyOrNull(name)) {
				return;
			}
			List<WeContact> contacts = WeContactsManager.getInstance(getActivity()).getAll();
			final List<WeContact> res = new ArrayList<WeContact>();
			for (WeContact contact : contacts) {
				// The logged-in user's own entry is never offered as a result.
				if (contact.getBareAddr().equals(AppManager.getInstance(getActivity()).getBareAddress())) {
					continue;
				}
				// The full pinyin of the Chinese name is lowercased and tested first for a plain
				// substring match with the query.
				String pinyin = PinYinConverterUtil.getPin(contact.getChName(), true).toLowerCase(Locale.getDefault());
				if (!WeUtils.isEmptyOrNull(pinyin) 
						&& pinyin.contains(name.toLowerCase(Locale.getDefault()))) { // 先匹配拼音
					res.add(contact);
					continue;
				}

				boolean has = false; // 最后匹配 中文 英文名
				char[] searchKeys = name.toLowerCase(Locale.getDefault()).toCharArray();
				int index, oldIndex;
				Map<String, Integer> indexs = new HashMap<String, Integer>();
				// Each query character must appear in the pinyin, searched from just past that
				// same character's last hit, so repeats must occur repeatedly but different
				// characters may come in any order. For "aa" against "zhangsan", the first 'a' is
				// found at 2 and stored as 3, then the second is found at 6, so it matches.
				for(char c : searchKeys){
					index = 0;
					oldIndex = indexs.get(String.valueOf(c))==null? 0:indexs.get(String.valueOf(c));
					if((index=pinyin.indexOf(c, oldIndex))<0){
						has = false;
						break;
					}
					// String.valueOf(c).length() is 1, so the next search for this character
					// starts right after the hit.
					index += String.valueOf(c).length();
					has = true;
					indexs.put(String.valueOf(c), index);
				}
				if(has){
					res.add(contact); 
				}else if(!WeUtils.isEmptyOrNull(contact.getChName()) && contact.getChName().toLowerCase(Locale.getDefault()).contains(name.toLowerCase(Locale.getDefault()))){
					res.add(contact); 
				}else if(!WeUtils.isEmptyOrNull(contact.getName()) && contact.getName().toLowerCase(Locale.getDefault()).contains(name.toLowerCase(Locale.getDefault()))){
					res.add(contact); 
				}
			}
			// Checked again after the scan, since the user may have typed more while this task
			// ran.
			if(name.equals(mCurrentQuery)){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (res.size() > 0) {
							llTip.setVisibility(View.GONE);
							lvSearch.setVisibility(View.VISIBLE);
							nodatatv.setVisibility(View.GONE);
							// A fresh adapter is built around this query's results instead of
							// changing the old one.
							mSearchResultAdapter = new ContactAdapter(getActivity(), res);
							lvSearch.setAdapter(mSearchResultAdapter);
							mSearchResultAdapter.notifyDataSetChanged();
						} else {
							llTip.setVisibility(View.GONE);
							lvSearch.setVisibility(View.GONE);
							nodatatv.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	}
	
	
	//进入聊天界面
	private void gotoChat(String chatId,String name, int type) {
		//切换聊天
		Intent intent;
		if (type == 1) {
			intent = new Intent(getActivity(),
					ChatGroupActivity.class);
		} else {
			intent = new Intent(getActivity(),
					ChatSingleActivity.class);
		}
		// A bare address holding a comma is split in two: "a,b" becomes chat_id "a/b" with
		// chat_resource "b". Without a comma, chat_id is the address itself.
		String[] ids = StringUtils.parseBareAddress(chatId).split(",");
		intent.putExtra("chat_id", ids.length > 1? String.format("%s/%s", ids[0], ids[1]) : ids[0]);
		intent.putExtra("chat_name", name);
		if (ids.length > 1) {
			intent.putExtra("chat_resource", ids[1]);
		}
		startActivity(WeUtils.setAppId(intent , getComponent(), getArguments()));

	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Configuration config = getResources().getConfiguration();
		// With a hardware keyboard exposed, only focus is taken; otherwise the soft keyboard is
		// forced open as well.
		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			v.requestFocusFromTouch();
		} else {
			v.requestFocus();
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
		}
		return false;
	}
	
	
	/**
	 * Opens the personal home page for the given account, passed as "login_account", with the app
	 * id attached.
	 */
	private void showUserInfo(String userid) {
		Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
		intent.putExtra("login_account", userid);
		startActivity(WeUtils.setAppId(intent , getComponent(), getArguments()));
	}
}
