/*
 * Lets the user browse the organisation's department tree and save one department as their own. A
 * horizontal breadcrumb bar (mBarAdapter) holds the path down to mCurrentDept, and the list
 * (DeptAdapter) shows the children of mCurrentDept, read from OrganNodeManager's cache.
 * Pull-to-refresh posts a QueryTask to a background HandlerThread that loads children from the
 * server. Its callbacks return to the UI thread and refill the views only if the result is for the
 * department still shown. Saving posts the checked department, updates the cached login data,
 * broadcasts the change and may finish the activity.
 */
package com.telvanex.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.adapter.im.OrgBarAdapter;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.OrganNodeManager;
import com.telvanex.main.model.Dept;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.model.Node;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyDeptWidget extends WeWidget implements ContentListView.IXListViewListener, AdapterView.OnItemClickListener {
	private OrganNodeManager onm;
	private Handler mQueryHandler;
	private Node mCurrentDept;
	private WeText saveDept;
	private AppManager appManager;
	private ContentListView listView;
	private DeptAdapter adapter;
	private ConstManager constManager;
	private RecyclerView rcyBar;
	private OrgBarAdapter mBarAdapter;
	private String bareId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Server queries run on a dedicated looper thread so the UI thread is not blocked;
        // onDestroy quits this looper.
        onm=OrganNodeManager.getInstance(getActivity());
        bareId=AppManager.getInstance(getActivity()).getBareAddress();
        constManager = ConstManager.getInstance(getActivity());
        HandlerThread ht=new HandlerThread("query_dept");
        ht.start();
        mQueryHandler=new Handler(ht.getLooper());
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mQueryHandler!=null){
			// Quitting the looper ends the thread, and QueryTasks still waiting in its queue are
			// discarded.
			mQueryHandler.getLooper().quit();
		}
	}
	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		findView();
		adapter = new DeptAdapter(getActivity());
		appManager = AppManager.getInstance(getActivity());
		listView.setAdapter(adapter);
		
		// Child components are indexed by their "id" attribute, so a missing "org_bar" entry gives
		// the bar adapter a null component.
		Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> components = new HashMap<String, Component>();
		for(Component cmp: widgetCustoms){
			cmp.setAppId(mAppId);
			components.put(cmp.getAttribute("id"), cmp);
		}
		Component orgBar=components.get("org_bar");
		mBarAdapter=new OrgBarAdapter(getActivity(), orgBar);
		mBarAdapter.setViewHolderItemClick(new OrgBarAdapter.ViewHolderItemClick() {
			@Override
			public void onItemClick(OrgBarAdapter.ViewHolder viewHolder) {
				// getAdapterPosition returns -1 for a holder that is not currently bound, so such
				// taps are ignored.
				int postion=viewHolder.getAdapterPosition();
				if(postion>=0){
					selectBarDept(postion);
				}
			}
		});
		rcyBar.setAdapter(mBarAdapter);
		saveDept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					modifyDept(view);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// initData runs last because it fills both adapters, which must already be attached to
		// their views.
		initData();
	}
	@Override
	protected int getLayoutId(){
		return R.layout.widget_org;
	}
	
	private void findView(){
		// The save button is looked up in the activity's view hierarchy, not the widget's, through
		// a generated id.
		saveDept = (WeText)getActivity().findViewById(Utils.generateId("dept_save"));
		listView=(ContentListView) findViewById(R.id.org_list);
		rcyBar=(RecyclerView) findViewById(R.id.rcyBar);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		// Paging is off, which is why onLoadMore has no body.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		LinearLayoutManager layoutManager=new LinearManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rcyBar.setLayoutManager(layoutManager);
	}
	private void initData(){
		// The database is read only when the in-memory department cache is empty.
		if (onm.getDepts().size() <= 0) {
			onm.loadFromDB();
		}
		List<Node> depts=onm.getDepts();
		// With no departments or no root, the list is refreshed instead of filled. Otherwise the
		// bar starts at the root and the list shows the root's direct children.
		if (depts == null || depts.size() == 0||onm.getRoot()==null) {
			listView.refresh();
		}else{
			Node root=onm.getRoot();
			mCurrentDept=root;
			mBarAdapter.add(root);
			adapter.clear();
			adapter.addAll(onm.getDepts(root.getNodeID()));
			adapter.notifyDataSetChanged();
		}
	}
	
	private void modifyDept(View view) throws JSONException {
		// This is null when no row is checked or the check was toggled off again.
		Node dept=adapter.getCheckedDept();
		if (dept == null) {
			MainService.toast(R.string.txt_unmodify_info);
		} else {
			saveDeptInfo(view,dept);
		}
	}

	@Override
	public void onRefresh() {
		// With no current department, the query uses the fixed id "-10000". The success callback
		// checks for the same string to seed the bar with the root.
		if(mCurrentDept==null){
			mQueryHandler.post(new QueryTask("-10000"));
		}else{
			mQueryHandler.post(new QueryTask(mCurrentDept.getNodeID()));
		}
	}
	
	@Override
	public void onLoadMore() {
		// 不需要实现此功能
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long rowid) {
		// Header rows shift the list positions, so the header count is subtracted to get the
		// adapter index.
		position = position - listView.getHeaderViewsCount();
		if (position >= 0) {
			Node dept=adapter.getItem(position);
			List<Node> list=new ArrayList<Node>();
			list.addAll(onm.getDepts(dept.getNodeID()));
			// A department with the same parent as the current one replaces the last bar entry
			// instead of adding a new one. For example, bar [Root, A] with current A, and a tap on
			// B where B's pid equals A's pid, gives [Root, B].
			if(mCurrentDept.getPid().equals(dept.getPid())){
				mBarAdapter.remove(mCurrentDept);
				mBarAdapter.add(dept);
				mBarAdapter.notifyDataSetChanged();
				if(mBarAdapter.getItemCount()>0){
					rcyBar.scrollToPosition(mBarAdapter.getItemCount()-1);
				}
				mCurrentDept=dept;
			}else{
				mCurrentDept=dept;
				mBarAdapter.add(dept);
				mBarAdapter.notifyDataSetChanged();
				if(mBarAdapter.getItemCount()>0){
					rcyBar.scrollToPosition(mBarAdapter.getItemCount()-1);
				}
			}
			// With no cached children and no network, the method returns early: the bar already
			// shows the new department but the list keeps its old rows.
			if(list.isEmpty()){
				if (!Utils.hasNetwork(getActivity())) {
					MainService.toast(getString(R.string.txt_current_no_network));
					return;
				} else {
					listView.refresh();
				}
			}else{
				adapter.clear();
				adapter.addAll(list);
				adapter.notifyDataSetChanged();
			}
			// Scroll back to the top so the new level is seen from its first row.
			listView.setSelection(0);
			if(mBarAdapter.getItemCount()>0){
				rcyBar.scrollToPosition(mBarAdapter.getItemCount()-1);
			}
		}
	}
	private void selectBarDept(int position){
		// The refresh is stopped because a query still running for the old department will be
		// ignored by the callback's id check.
		listView.stopRefresh();
		Node node=mBarAdapter.getItem(position);
		// Tapping the department that is already current does nothing.
		if(mCurrentDept==null||!mCurrentDept.getNodeID().equals(node.getNodeID())){
			mCurrentDept=node;
			List<Node> tempNodes=new ArrayList<Node>();
			tempNodes.addAll(mBarAdapter.getAll());
			mBarAdapter.clear();
			// tempNodes copies the entries before clear(), so the sublist is taken from the copy.
			// For example, bar [Root, A, B, C] and a tap at position 1 leaves [Root, A].
			mBarAdapter.addAll(tempNodes.subList(0, position+1));
			mBarAdapter.notifyDataSetChanged();
			if(mBarAdapter.getItemCount()>0){
				rcyBar.scrollToPosition(mBarAdapter.getItemCount()-1);
			}
			adapter.clear();
			adapter.addAll(onm.getDepts(node.getNodeID()));
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		}
	}
	/**
	 * Runs on mQueryHandler's thread. Each result is handed back through queryDept, which posts
	 * its UI work with runOnUiThread.
	 */
	private class QueryTask implements Runnable{
		private String pid;
		private OrganNodeManager.IQueryCallback queryDept=new OrganNodeManager.IQueryCallback() {
			
			@Override
			public void onQuerySuccess(final String pid) {
				runOnUiThread(new Runnable() {
					public void run() {
						// First load: with no current department, the root becomes current, the
						// bar is reset to it, and the list shows its children.
						if (("-10000").equals(pid) && mCurrentDept == null) {
							mCurrentDept=onm.getRoot();
							if(mCurrentDept!=null){
								mBarAdapter.clear();
								mBarAdapter.add(mCurrentDept);
								mBarAdapter.notifyDataSetChanged();
								if(mBarAdapter.getItemCount()>0){
									rcyBar.scrollToPosition(mBarAdapter.getItemCount()-1);
								}
								
								List<Node>nodes=onm.getDepts(mCurrentDept.getNodeID());
								adapter.clear();
								adapter.addAll(nodes);
								adapter.notifyDataSetChanged();
							}
						}else if(mCurrentDept!=null&&mCurrentDept.getNodeID().equals(pid)){
							List<Node>nodes=onm.getDepts(pid);
							if(nodes.size()!=0){
								adapter.clear();
								adapter.addAll(nodes);
								adapter.notifyDataSetChanged();
							}else{
								// With no children returned, the current department is dropped
								// from the bar, while mCurrentDept and the list stay as they were.
								mBarAdapter.remove(mCurrentDept);
								mBarAdapter.notifyDataSetChanged();
							}
						}
						listView.stopRefresh();
					}
				});
			}
			
			@Override
			public void onQueryFailure(String id, OrganNodeManager.QueryError error) {
				runOnUiThread(new Runnable() {
					public void run() {
						listView.stopRefresh();
					}
				});
			}
		};
		public QueryTask(String pid) {
			this.pid=pid;
		}
		public void run() {
			onm.loadDeptFromServer(MainService.getService(), pid, bareId,queryDept);
		}
	}
	/**
	 * Single-choice list: checkedDept holds at most one node, and rows are matched to it by node
	 * id, not by object identity.
	 */
	private class DeptAdapter extends BaseAdapter<Node>{
		private Node checkedDept;
		public Node getCheckedDept() {
			return checkedDept;
		}
		public void setCheckedDept(Node checkedDept) {
			this.checkedDept = checkedDept;
		}
		public DeptAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected void convert(int itemViewType, ViewHolderHelper helper, Node item,ViewGroup parent) {
			//绘制控件
			TextView name = (TextView) helper.getView(Utils.generateId("org_name"));
			View checked = helper.getView(Utils.generateId("checked_dept"));
			View icon=helper.getView(Utils.generateId("org_icon"));
			name.setText(item.getNodeName());
			// The icon and name highlight matches on node ID, like the check mark below.
			if (checkedDept!=null&&item.getNodeID().equals(checkedDept.getNodeID())) {
				//选中
				InflaterManager.getInstance(mContext).setCssClass(icon, Component.State.ACTIVE);
				InflaterManager.getInstance(mContext).setCssClass(name, Component.State.ACTIVE);
			} else {
				//未选中
				InflaterManager.getInstance(mContext).setCssClass(icon, Component.State.NORMAL);
				InflaterManager.getInstance(mContext).setCssClass(name, Component.State.NORMAL);
			}
			// The save button is styled active every time any row is drawn.
			InflaterManager.getInstance(getActivity()).setCssClass(saveDept, Component.State.ACTIVE);
			//绘制事件
			if (checkedDept!=null&&item.getNodeID().equals(checkedDept.getNodeID())) {
				//选中
				InflaterManager.getInstance(mContext).setCssClass(checked, Component.State.ACTIVE);
			} else {
				//未选中
				InflaterManager.getInstance(mContext).setCssClass(checked, Component.State.NORMAL);
			}
			// The tag carries the row's node, so the shared listener knows which department was
			// tapped. Tapping the checked row again clears the choice.
			checked.setTag(item);
			checked.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Node dept = (Node) view.getTag();
					if (checkedDept!=null&&checkedDept.getNodeID().equals(dept.getNodeID())) {
						adapter.setCheckedDept(null);
					} else {
						adapter.setCheckedDept(dept);
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
		@Override
		protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
			LinearLayout llBody = new LinearLayout(getActivity());
			llBody.setLayoutParams(new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, android.widget.AbsListView.LayoutParams.WRAP_CONTENT));
			// Each new row view rebuilds the component map and inflates the "org_item" component
			// into a fresh LinearLayout.
			Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
			Map<String, Component> components = new HashMap<String, Component>();
			for(Component cmp: widgetCustoms){
				cmp.setAppId(mAppId);
				components.put(cmp.getAttribute("id"), cmp);
			}
			
			Component body = components.get("org_item");
			InflaterManager.getInstance(getActivity()).inflate(getActivity(), body, mAppId, llBody, null);
			// Blocking descendant focus keeps focusable children from taking row clicks away from
			// onItemClick.
			llBody.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			return llBody;
		}
	}
	
	/**
	 * 保存部门信息
	 * 
	 * @param view
	 * @param node
	 *            选中的部门
	 */
	private void saveDeptInfo(final View view, final Node node) throws JSONException {
		// The id and name are captured as finals for the response callback, which writes them into
		// the login data and the broadcast.
		final String deptId=node.getNodeID();
		final String deptName=node.getNodeName();
		JSONObject param = new JSONObject();
		try {
			// The department id is sent under a key taken from a string resource, inside the
			// "parameters" JSON.
			param.put(getString(R.string.txt_dept_change),deptId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (!Utils.hasNetwork(getActivity())) {
			MainService.toast(R.string.txt_current_no_network);
		} else {
			// The button stays disabled after a successful save and is re-enabled only in
			// onHttpFailure.
			setEnabled(view, false);
			((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload), false);
			DsParam dsParam = new DsParam.Factory().add("dsid", "27").add("appid", this.getComponent().getAppId()).add("openid", appManager.getStaffFull().getOpenId())
			.add("parameters",param.toString()).create();
			IHttpResponse response = new IHttpResponse() {
				@Override
				public void onHttpStart() {
				}
				
				@Override
				public void onHttpSuccess(JSONObject response) {
					// Each callback returns early once the fragment is detached, so it never
					// touches a missing activity.
					if (!isAdded()) {
						return;
					}
					// The cached login JSON gets the new dept_id and dept_name in its "info"
					// object, so local data matches the server without logging in again.
					LoginSettings loginSettings = AppManager.getLoginSettings();
					String data = loginSettings.getLoginData();
					try {
						JSONObject json = new JSONObject(data);
						if (json != null) {
							JSONObject info = json.optJSONObject("info");
							if (info != null) {
								info.put("dept_id", deptId);
								info.put("dept_name", deptName);
							}
						}
						loginSettings.refreshData(json);
						Intent intent = new Intent("com.telvanex.main.activity.ActModifyPersonInfo.modify.dept");
						intent.putExtra("modifyDept", new Dept(deptId, deptName));
						WeUtils.sendBroadcast(intent);
						WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.UPDATE_SELF_STAFF"));
						// The binder is notified and the activity finished only when the save
						// button has a click binding. Otherwise the screen stays open.
						if (MappUtils.getClick(saveDept)!=null) {
							BindManager.getInstance(getActivity()).notifyBinder(MappUtils.getClick(saveDept), deptName);
							getActivity().finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onHttpFailure(JSONObject response) {
					if (!isAdded()) {
						return;
					}
					setEnabled(view, true);
					// A missing response or an empty "msg" falls back to a generic upload-failed
					// message.
					if (response == null || WeUtils.isEmptyOrNull(response.optString("msg"))) {
						MainService.toast(getString(R.string.txt_data_upload_los_check_net));
					} else {
						MainService.toast(response.optString("msg"));
					}
				}

				@Override
				public void onHttpFinish() {
					if (!isAdded()) {
						return;
					}
					((BaseActivity) getActivity()).closeProgressDialog();
				}
			};
			RestClientHelper.post(dsParam, "/interface/dataaccess", response);
		}
	}
	
	/**
	 * Sizes the breadcrumb bar from its first item and keeps that size afterwards.
	 */
	private class LinearManager extends LinearLayoutManager{

		private int measuredWidth = 0;
		private int measuredHeight = 0;
		
		public LinearManager(Context context, AttributeSet attrs, int defStyleAttr,
				int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		public LinearManager(Context context, int orientation, boolean reverseLayout) {
			super(context, orientation, reverseLayout);
		}

		public LinearManager(Context context) {
			super(context);
		}
		@Override
		public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
	        // measure the first item once and keep its height for the bar
	        if (measuredHeight <= 0 && getItemCount() > 0 && recycler.getScrapList().size() > 0) {
	        	View view = recycler.getViewForPosition(0);
	            if (view != null) {
	                measureChild(view, widthSpec, heightSpec);
	                measureChild(view, widthSpec, heightSpec);
	                measuredWidth = View.MeasureSpec.getSize(widthSpec);
	                measuredHeight = view.getMeasuredHeight();
	            }
	        }
	        setMeasuredDimension(measuredWidth, measuredHeight);  
	    }
		
	}
}
