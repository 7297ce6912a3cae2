/*
 * Browses an organization tree. A horizontal breadcrumb (selectNodeAdapter) holds the path from
 * the root to currentDept, and a list (adapter) shows that department's subdepartments followed by
 * its employees. Each view first fills from the OrganNodeManager cache, then posts a QueryTask to
 * a background HandlerThread. The task loads departments from the server; the queryDept callback
 * then loads employees, and queryEmployee rebuilds the list. Callbacks are posted through mHandler
 * and only touch the list while their pid still equals currentDept's ID, so results for a
 * department the user has left are ignored.
 */
package com.telvanex.main.fragment.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.activity.im.chat.ChatGroupActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.adapter.im.NodeAdapter;
import com.telvanex.main.adapter.im.OrgAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.listener.OnResponseListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.OrganNodeManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.Node;
import com.telvanex.main.service.MainService;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 组织架构
 * 
 */
public class OrgFragment extends WeWidget implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private OrgAdapter adapter;
	private ListView listView;
	private RecyclerView horizontalListView;
	private Node currentDept;
	private OrganNodeManager onm;
	private String mBareID;
	private TextView tvNoData;
	private NodeAdapter selectNodeAdapter;
	private Handler mQueryHandler;

	/**
	 * Both actions only rebind the existing rows, so status or friendship changes show without
	 * reloading the tree.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.telvanex.main.ACTION_ORGAN_STATUS_REFRESH".equals(action)) {
				adapter.notifyDataSetChanged();
			} else if ("com.telvanex.main.ACTION_AGREE_ADD_FRIEND"
					.equals(action)) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		// The query thread must be running before init(), because initData posts a QueryTask
		// straight away; creating mQueryHandler later would leave it null at that post.
		HandlerThread ht = new HandlerThread("query_org");
		ht.start();
		mQueryHandler = new Handler(ht.getLooper());
		initHeader();
		registerReceiver();
		init();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_org;
	}

	private void initHeader() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
		DefaultHeader defaultHeader = new DefaultHeader();
		// The refresh menu is wired only when genHeader reports that the default header was built.
		boolean isDefault = defaultHeader.genHeader(getActivity(),
				getComponent(), getArguments().getString("key_app_id"),
				viewStub);

		if (isDefault) {
			defaultHeader.setTitleContent(getString(R.string.txt_org));
			defaultHeader.getTxtMenu().setVisibility(View.VISIBLE);
			defaultHeader.setTxtMenuContent(getString(R.string.txt_refresh));
			defaultHeader.getTxtMenu().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((BaseActivity) getActivity())
									.showProgressDialog(getString(R.string.txt_getting_data));
							// Refresh resets the breadcrumb to the cached root and re-queries it.
							// With no cached root it queries "-10000", which queryDept handles by
							// adopting the root once currentDept is null.
							Node node = onm.getRoot();
							if (node != null) {
								currentDept = node;
								selectNodeAdapter.clear();
								selectNodeAdapter.add(currentDept);
								selectNodeAdapter.notifyDataSetChanged();
								if (selectNodeAdapter.getItemCount() > 0) {
									horizontalListView
											.scrollToPosition(selectNodeAdapter
													.getItemCount() - 1);
								}
								mQueryHandler.post(new QueryTask(node
										.getNodeID()));
							} else {
								mQueryHandler.post(new QueryTask("-10000"));
							}
						}
					});
		}

	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvanex.main.ACTION_ORGAN_STATUS_REFRESH");
		filter.addAction("com.telvanex.main.ACTION_AGREE_ADD_FRIEND");
		// The receiver is unregistered in onDestroy through the activity.
		Utils.registerReceiver(getActivity(), mReceiver, filter);
	}

	private void init() {

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		listView = (ListView) findViewById(R.id.org_list);
		horizontalListView = (RecyclerView) findViewById(R.id.horizontalListView);
		horizontalListView.setLayoutManager(linearLayoutManager);
		tvNoData = (TextView) findViewById(R.id.tvNoData);

		listView.setOnItemClickListener(this);

		// This runs after the views are looked up because initData attaches adapters to them.
		initData();
		registerForContextMenu(listView);
	}

	private void initData() {
		onm = OrganNodeManager.getInstance(getActivity());
		selectNodeAdapter = new NodeAdapter(getActivity());
		horizontalListView.setAdapter(selectNodeAdapter);
		selectNodeAdapter
				.setViewHolderItemClick(new NodeAdapter.ViewHolderItemClick() {
					@Override
					public void onItemClick(NodeAdapter.ViewHolder viewHolder) {
						// getAdapterPosition returns -1 when the holder is no longer bound, so
						// such taps are dropped.
						int postion = viewHolder.getAdapterPosition();
						if (postion >= 0)
							selectDept(postion);

					}
				});

		mBareID = AppManager.getInstance(getActivity()).getBareAddress();

		adapter = new OrgAdapter(getActivity());
		adapter.setOnClickListener(this);
		listView.setAdapter(adapter);
		// The database is read only when the in-memory department cache is empty.
		if (onm.getDepts().size() <= 0)
			onm.loadFromDB();
		List<Node> depts = onm.getDepts();
		// Without departments or a root, nothing can be shown yet, so a progress dialog covers the
		// wait for the "-10000" query.
		if (depts == null || depts.size() == 0 || onm.getRoot() == null) {
			((BaseActivity) getActivity()).showProgressDialog(
					getString(R.string.txt_getting_data));
			mQueryHandler.post(new QueryTask("-10000"));
		} else {
			Node node = onm.getRoot();
			currentDept = node;
			selectNodeAdapter.add(currentDept);
			selectNodeAdapter.notifyDataSetChanged();
			if (selectNodeAdapter.getItemCount() > 0) {
				horizontalListView.scrollToPosition(selectNodeAdapter
						.getItemCount() - 1);
			}
			adapter.clear();
			adapter.addAll(onm.getDepts(node.getNodeID()));
			adapter.addAll(onm.getmEmployees(node.getNodeID()));
			adapter.notifyDataSetChanged();
			// The cached root is already displayed; this server query refreshes it, and its
			// callbacks replace the rows when they arrive.
			mQueryHandler.post(new QueryTask(onm.getRoot().getNodeID()));
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.im_add_friend: {
			// The tag holds the row position; the Integer cast fails if anything else was stored
			// there.
			int pos = (Integer) v.getTag();
			Node node = adapter.getItem(pos);
			if (node != null) {
				WeContactsManager cm = WeContactsManager
						.getInstance(getActivity());
				cm.addFriend(node.getLoginName(), "", "",
						new OnResponseListener() {
							@Override
							public void onSuccess() {
								// On success the pressed view is passed to setEnabled with false;
								// failure leaves it unchanged.
								setEnabled(v, false);
							}

							@Override
							public void onFailed() {

							}
						});
			}
			break;
		}

		case R.id.imgHead:
			if (v.getTag() != null) {
				// A tag that does not parse yields -1 and the tap is ignored.
				int index = Utils.tryParse(v.getTag().toString(), -1);
				if (index != -1) {
					Node node = adapter.getItem(index);
					if (node == null) {
						return;
					}
					Intent intent = new Intent(getActivity(),
							PersonalHomeActivity.class);
					intent.putExtra("login_account", node.getLoginName());
					intent.putExtra("chatSingle", true);
					startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
				}

			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		showListView();
		Node node = adapter.getItem(position);
		// Only employee nodes open a chat; every other node type is treated as a department and
		// navigated into.
		if (node.getNodeType().equals(Node.NodeType.employee)) {
			clickEmployee(node);
		} else {
			clickDept(node);
		}
	}

	/**
	 * Jumps back to a breadcrumb entry and drops every entry after it. For example, with [Root, A,
	 * B, C] and a tap on position 1, the breadcrumb becomes subList(0, 2) = [Root, A]. The list is
	 * rebuilt from the cache only, with no server query. Tapping the current department does
	 * nothing.
	 */
	private void selectDept(int position) {
		Node node = selectNodeAdapter.getItem(position);
		if (currentDept == null || !currentDept.getNodeID().equals(node.getNodeID())) {
			currentDept = node;
			// The entries are copied before clear() so the slice is taken from a snapshot.
			List<Node> tempNodes = new ArrayList<Node>();
			tempNodes.addAll(selectNodeAdapter.getAll());
			selectNodeAdapter.clear();
			selectNodeAdapter.addAll(tempNodes.subList(0, position + 1));
			selectNodeAdapter.notifyDataSetChanged();
			if (selectNodeAdapter.getItemCount() > 0) {
				horizontalListView.scrollToPosition(selectNodeAdapter
						.getItemCount() - 1);
			}

			adapter.clear();
			adapter.addAll(onm.getDepts(node.getNodeID()));
			adapter.addAll(onm.getmEmployees(node.getNodeID()));
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		}
	}

	private void clickEmployee(Node employee) {
		// Tapping your own entry (login name equal to this account's bare address) opens no chat.
		if (!employee.getLoginName().equals(
				AppManager.getInstance(getActivity()).getBareAddress())) {
			gotoChat(employee.getLoginName(), employee.getNodeName(), 0);
		}
	}

	private void clickDept(Node dept) {
		// If the tapped department shares currentDept's parent, it replaces the last breadcrumb
		// entry. Otherwise it is appended: with [Root, A], tapping A1 whose pid is A gives [Root,
		// A, A1].
		if (!currentDept.getNodeID().equals(dept.getNodeID())) {
			if (currentDept.getPid().equals(dept.getPid())) {
				selectNodeAdapter.remove(currentDept);
				selectNodeAdapter.add(dept);
				selectNodeAdapter.notifyDataSetChanged();
				if (selectNodeAdapter.getItemCount() > 0) {
					horizontalListView.scrollToPosition(selectNodeAdapter
							.getItemCount() - 1);
				}
				currentDept = dept;
			} else {
				currentDept = dept;
				selectNodeAdapter.add(dept);
				selectNodeAdapter.notifyDataSetChanged();
				if (selectNodeAdapter.getItemCount() > 0) {
					horizontalListView.scrollToPosition(selectNodeAdapter
							.getItemCount() - 1);
				}
			}
			List<Node> list = new ArrayList<Node>();
			list.addAll(onm.getDepts(dept.getNodeID()));
			list.addAll(onm.getmEmployees(dept.getNodeID()));
			// When nothing is cached, the previous department's rows stay on screen until a query
			// callback replaces them. Offline, the method returns before posting a query, after
			// the breadcrumb has already moved.
			if (list.isEmpty()) {
				((BaseActivity) getActivity())
						.showProgressDialog(getResources().getString(
								R.string.txt_getting_data));
				if (!Utils.hasNetwork(getActivity())) {
					((BaseActivity) getActivity()).closeProgressDialog();
					MainService.toast(getString(R.string.txt_current_no_network));
					return;
				}
			} else {
				adapter.clear();
				adapter.addAll(list);
				adapter.notifyDataSetChanged();
			}
			listView.setSelection(0);
			// This query runs even when cached rows were shown, so the server can refresh them.
			mQueryHandler.post(new QueryTask(dept.getNodeID()));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
		unregisterForContextMenu(listView);
		if (mQueryHandler != null) {
			// quit() stops the query thread and discards any QueryTask still waiting in its queue.
			mQueryHandler.getLooper().quit();
		}
	}

	private class QueryTask implements Runnable {

		/**
		 * pid is the department whose children are requested; "-10000" is sent when no root is
		 * known.
		 */
		private String pid;

		public QueryTask(String pid) {
			this.pid = pid;
		}

		/**
		 * Success and failure take the same path: whatever the cache now holds for pid is shown,
		 * and the progress dialog is closed. isAdded() guards the getActivity() cast after the
		 * fragment has been detached.
		 */
		private OrganNodeManager.IQueryCallback queryEmployee = new OrganNodeManager.IQueryCallback() {

			@Override
			public void onQuerySuccess(final String pid) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (currentDept != null
								&& pid.equals(currentDept.getNodeID())) {
							List<Node> nodes = onm.getDepts(pid);
							nodes.addAll(onm.getmEmployees(pid));
							adapter.clear();
							adapter.addAll(nodes);
							adapter.notifyDataSetChanged();
							if (isAdded()) {
								((BaseActivity) getActivity())
										.closeProgressDialog();
							}
						}
					}
				});
			}

			@Override
			public void onQueryFailure(final String pid, OrganNodeManager.QueryError error) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (currentDept != null
								&& pid.equals(currentDept.getNodeID())) {
							List<Node> nodes = onm.getDepts(pid);
							nodes.addAll(onm.getmEmployees(pid));
							adapter.clear();
							adapter.addAll(nodes);
							adapter.notifyDataSetChanged();
							if (isAdded()) {
								((BaseActivity) getActivity())
										.closeProgressDialog();
							}
						}
					}
				});
			}
		};

		/**
		 * On success, the department query chains into an employee query for the same node, so the
		 * list is rebuilt twice: once with departments, then with employees.
		 */
		private OrganNodeManager.IQueryCallback queryDept = new OrganNodeManager.IQueryCallback() {

			@Override
			public void onQuerySuccess(final String pid) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// This is the first-load case. The root now exists in the cache, so it
						// becomes currentDept, the only breadcrumb entry and the listed node. If
						// the root is still missing, the dialog is just closed.
						if ("-10000".equals(pid) && currentDept == null) {
							currentDept = onm.getRoot();
							if (currentDept != null) {
								selectNodeAdapter.clear();
								selectNodeAdapter.add(currentDept);
								selectNodeAdapter.notifyDataSetChanged();
								if (selectNodeAdapter.getItemCount() > 0) {
									horizontalListView
											.scrollToPosition(selectNodeAdapter
													.getItemCount() - 1);
								}
								List<Node> nodes = onm.getDepts(currentDept
										.getNodeID());
								nodes.addAll(onm.getmEmployees(currentDept
										.getNodeID()));
								adapter.clear();
								adapter.addAll(nodes);
								adapter.notifyDataSetChanged();
								onm.loadEmployeeFromServer(
										MainService.getService(),
										currentDept.getNodeID(), queryEmployee);
							} else if (isAdded()) {
								((BaseActivity) getActivity())
										.closeProgressDialog();
							}
						} else {
							// A result for a department the user has already left is dropped here,
							// and no employee query follows it.
							if (currentDept != null
									&& currentDept.getNodeID().equals(pid)) {
								List<Node> nodes = onm.getDepts(pid);
								nodes.addAll(onm.getmEmployees(pid));
								adapter.clear();
								adapter.addAll(nodes);
								adapter.notifyDataSetChanged();
								onm.loadEmployeeFromServer(
										MainService.getService(), pid,
										queryEmployee);
							}
						}
					}
				});
			}

			@Override
			public void onQueryFailure(final String pid, OrganNodeManager.QueryError error) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// A failed root lookup with nothing shown ends the wait. For any other
						// pid, employees are still requested, so they can appear even when
						// departments failed to load.
						if ("-10000".equals(pid) && currentDept == null) {
							if (isAdded()) {
								((BaseActivity) getActivity())
										.closeProgressDialog();
							}
						} else {
							onm.loadEmployeeFromServer(
									MainService.getService(), pid,
									queryEmployee);
						}
					}
				});
			}
		};

		@Override
		public void run() {
			// Runs on the query_org thread. mBareID identifies the current account to the manager,
			// and queryDept receives the outcome.
			onm.loadDeptFromServer(MainService.getService(), pid, mBareID,
					queryDept);
		}
	}

	private void gotoChat(String chatId, String name, int type) {
		Intent intent = null;

		// type 1 opens a group chat, anything else a single chat
		if (type == 1) {
			intent = new Intent(getActivity(), ChatGroupActivity.class);
		} else {
			intent = new Intent(getActivity(), ChatSingleActivity.class);
		}
		// The bare address is split on commas. For "x,y" the chat ID becomes "x/y" and "y" is also
		// passed as chat_resource; with a single part, that part is used unchanged.
		String[] ids = StringUtils.parseBareAddress(chatId).split(",");
		intent.putExtra("chat_id",
				ids.length > 1 ? String.format("%s/%s", ids[0], ids[1]) : ids[0]);
		intent.putExtra("chat_name", name);
		if (ids.length > 1) {
			intent.putExtra("chat_resource", ids[1]);
		}
		startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
	}

	private void hideListView() {
		tvNoData.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * Called on every list tap, so the no-data text never stays over the list once the user
	 * navigates.
	 */
	private void showListView() {
		tvNoData.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

}
