/*
 * Searches staff accounts on a server and lists them so the user can send friend requests or open
 * a person's profile. Typing in a search box owned by the host activity posts one shared runnable
 * to a private background thread. That runnable sends a paged HTTP request of 20 rows. Its reply
 * is tagged with the query text, and loadMoreEnd drops any reply whose tag no longer matches the
 * current input. A full page advances the page counter and enables pull-to-load-more. The host
 * activity is finished after a confirmed profile result or an add-friend-agreed broadcast.
 */
package com.telvanex.main.fragment.im;

import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.adapter.im.AddFriendListAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.listener.OnResponseListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.FriendInfo;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFriendFragment extends WeWidget implements View.OnClickListener, ContentListView.IXListViewListener {
    private int curStart = 0;
    private int page = 0;
    private String inputValue = "";
    private boolean isPullUp = false;
    private boolean isChecked = false;

    private EditText searchFriendGroup;
    private ContentListView addFriendList;
    private TextView tvNoData;

    private AddFriendListAdapter friendAdapter;
    private Handler loadDataHandler;

    private InputMethodManager mInputMethodManager;

    protected static final int RC_BTNADAPTERITEM = 1;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        findView();
        setData();

    }

    @Override
    public void onClick(View v) {
        // Matches both the layout id and the generated "friend_add" id, so either form of the
        // row's add button ends up here.
        if (v.getId() == R.id.im_add_friend || v.getId() == Utils.generateId("friend_add")) {

            // Relies on the clicked view's tag holding the row position as an Integer; a missing
            // tag would fail this cast.
            int pos = (Integer) v.getTag();

            final FriendInfo info = friendAdapter.getItem(pos);
            // Blocks a request to the user's own jid; search results already exclude it, so this
            // guards rows that came from elsewhere.
            if (info.getJid().equals(AppManager.getInstance(getActivity()).getJid())) {
                MainService.toast(getString(R.string.txt_can_not_add_yourself_as_a_friend));
            } else {
                WeContactsManager cm = WeContactsManager.getInstance(getActivity());
                // On success the jid is marked as checked on the UI thread so the row redraws as
                // invited; a failed request leaves the row unchanged.
                cm.addFriend(info.getJid(), "", "", new OnResponseListener() {
                    @Override
                    public void onSuccess() {
                        AddFriendFragment .this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                friendAdapter.addChecked(info.getJid());
                                friendAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                    @Override
                    public void onFailed() {

                    }
                });
            }


        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_friend;
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub)findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // genHeader reports whether the default header was built; the title is only set in that
        // case.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.txt_add_friend));
        }
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the search thread created in setData; the receiver registered
        // there is released next.
        if(loadDataHandler != null)
            loadDataHandler.getLooper().quit();
        if (mReceiver != null)
            getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void findView() {
        // The search box is looked up in the activity's view tree, not this fragment's layout, so
        // the host screen must supply it.
        searchFriendGroup = (EditText) getActivity().findViewById(Utils.generateId("search_ent_input"));
        addFriendList = (ContentListView) findViewById(R.id.friendList);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
    }

    @SuppressWarnings("deprecation")
    private void setData() {

        // Custom child components are keyed by their "id" attribute and get this component's app
        // id; a repeated id keeps only the last one.
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<String, Component>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(getComponent().getAppId());
            components.put(cmp.getAttribute("id"), cmp);
        }
        if (mComponent != null && mComponent.getChildCmp("list") != null) {
            addFriendList.setDividerHeight(0);
        }
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        friendAdapter = new AddFriendListAdapter(getActivity(), components);
        // All searches run one at a time on this thread; search and onLoadMore remove a queued,
        // not yet started runnable before posting again.
        HandlerThread ht = new HandlerThread("search_friend_load");
        ht.start();
        loadDataHandler = new Handler(ht.getLooper());
        friendAdapter.setOnClickListener(this);
        addFriendList.setAdapter(friendAdapter);
        addFriendList.setXListViewListener(this);
        // Both pull gestures start off; loadMoreEnd turns load-more on only after a full page.
        addFriendList.setPullRefreshEnable(false);
        addFriendList.setPullLoadEnable(false);
        addFriendList.setVisibility(View.VISIBLE);
        searchFriendGroup.addTextChangedListener(new SearchTextSwitcher());
        // Hides the keyboard when the list is touched; returning false lets the list still scroll
        // and take clicks.
        addFriendList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mInputMethodManager.isActive()) {
                    mInputMethodManager.hideSoftInputFromWindow(searchFriendGroup.getWindowToken(), 0);
                }
                return false;
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvanex.main.ACTION_AGREE_ADD_FRIEND");
        Utils.registerReceiver(getActivity(), mReceiver, filter);
        friendAdapter.clear();

        addFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicked positions count header views, so they are subtracted; with one header,
                // position 3 is adapter row 2, and a tapped header gives a negative value and is
                // ignored.
                int pos = position - addFriendList.getHeaderViewsCount();

                if (pos >= 0) {
                    FriendInfo friendInfo = (FriendInfo) friendAdapter.getItem(pos);
                    // Whether the friend request was already sent is kept in a field and passed as
                    // "friend_invited", so the profile screen knows about the invitation.
                    isChecked = friendAdapter.isChecked(friendInfo.getJid());
                    Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
                    intent.putExtra("login_account", friendInfo.getLoginAccount());
                    intent.putExtra("friend_invited", isChecked);
                    getActivity().startActivityForResult(WeUtils.setAppId(intent, getComponent(), getArguments()), RC_BTNADAPTERITEM);

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the profile screen (request code 1) closes the whole add-friend
        // activity, but only while this fragment is still attached.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RC_BTNADAPTERITEM) {
                if (isAdded()) {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(searchFriendGroup.getWindowToken(), 0);
        }
    }

    /**
     * Emptying the text fires the watcher's empty branch, which clears and hides the list.
     */
    public void btnClear() {
        searchFriendGroup.setText("");
    }


    /**
     * inputValue is the value loadMoreEnd compares reply tags against, so it is set before the
     * request is queued.
     */
    private void search(String txt){
        inputValue = txt;

        loadDataHandler.removeCallbacks(searchFriendRunnable);
        loadDataHandler.post(searchFriendRunnable);
    }

    private Runnable searchFriendRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a network the request is skipped and only a toast is shown; the load-more
            // footer is not stopped on this path.
            if (!Utils.hasNetwork(WeApp.get())) {
                MainService.toast(R.string.txt_current_no_network);
                return;
            }
            // The query is read from the box when the runnable runs, not from inputValue, so the
            // request reflects the latest text.
            final String search = searchFriendGroup.getText().toString();
            final DsParam param = new DsParam.Factory().add("search", search).add("pagesize", "20").add("page", "" + page).create();
            IHttpResponse response = new IHttpResponse() {

                @Override
                public void onHttpStart() {
                }

                @Override
                public void onHttpSuccess(JSONObject response) {
                    // A reply whose text no longer matches the box is dropped here, before
                    // parsing.
                    if (searchFriendGroup.getText().toString().equals(search)) {
                        List<FriendInfo> infos = new ArrayList<FriendInfo>();
                        JSONArray array = response.optJSONArray("staffs");
                        for (int i = 0; i < array.length(); i++) {
                            FriendInfo info = FriendInfo.jsonToFriendInfo(array.optJSONObject(i));
                            // The signed-in user is filtered out of every page, so a page of 20
                            // rows from the server can arrive here with 19.
                            if (!info.getJid().equals(AppManager.getInstance(getActivity()).getJid())) {
                                infos.add(info);
                            }
                        }
                        Bundle bundle = new Bundle();
                        // The query travels with the rows so loadMoreEnd can reject it if the
                        // input changed in the meantime.
                        bundle.putString("SearchFriend", search);
                        bundle.putParcelableArrayList("FriendInfo", (ArrayList) infos);
                        loadMoreEnd(bundle);
                    }
                }

                // A failure is delivered as an empty page, so load-more turns off and the no-data
                // view shows if the list holds no rows.
                @Override
                public void onHttpFailure(JSONObject response) {
                    Bundle bundle = new Bundle();
                    bundle.putString("SearchFriend", search);
                    bundle.putParcelableArrayList("FriendInfo", new ArrayList<FriendInfo>());
                    loadMoreEnd(bundle);
                }

                @Override
                public void onHttpFinish() {

                }
            };
            RestClientHelper.post(param, "/interface/baseinfo/searchstaffs", response);
        }
    };

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // page was already advanced in loadMoreEnd after the last full page; isPullUp makes the
        // next result append instead of replace.
        loadDataHandler.removeCallbacks(searchFriendRunnable);
        isPullUp = true;
        loadDataHandler.post(searchFriendRunnable);
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When a friend request is agreed, the screen has done its job and the host activity
            // is closed.
            if ("com.telvanex.main.ACTION_AGREE_ADD_FRIEND".equals(action)) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    };

    private void loadMoreEnd(Object obj) {
        Bundle bundle = (Bundle) obj;
        String threadValue = bundle.getString("SearchFriend");
        // The load-more footer is stopped for every reply, including stale ones that are then
        // ignored.
        addFriendList.stopLoadMore();

        // With text entered, only a reply tagged with that exact text is used; with empty input,
        // only a reply tagged "Default" is accepted.
        if (inputValue.length() > 0 ? inputValue.equals(threadValue) : "Default".equals(threadValue)) {
            loadDataHandler.removeCallbacks(searchFriendRunnable);
            List<FriendInfo> fs = bundle.getParcelableArrayList("FriendInfo");
            if (fs != null) {
                // Invited marks are cleared when a new search replaces the list, not on appended pages.
                if (!isPullUp) {
                    friendAdapter.clearChecked();
                    friendAdapter.clear();
                }
                friendAdapter.addAll(fs);
                friendAdapter.notifyDataSetChanged();
                // A full page means more may follow: page 0 returning 20 rows moves page to 1 and
                // enables load-more, while 7 rows disables it.
                if (fs.size() >= 20) {
                    page++;
                    addFriendList.setPullLoadEnable(true);
                } else {
                    addFriendList.setPullLoadEnable(false);
                }

                // The no-data label replaces the list whenever the adapter holds no rows after
                // this page is applied.
                if (friendAdapter.isEmpty()) {
                    tvNoData.setVisibility(View.VISIBLE);
                    addFriendList.setVisibility(View.GONE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                    addFriendList.setVisibility(View.VISIBLE);
                }

            }
        }
    }


    /**
     * Each non-empty edit starts a fresh first-page search; an empty box clears and hides the list
     * without a request.
     */
    private class SearchTextSwitcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String txt = s.toString();
            if (txt.length() >= 1) {
                // Resetting page and isPullUp makes the next reply replace the list from page 0,
                // and load-more stays off until that reply proves a full page.
                page = 0;
                isPullUp = false;
                addFriendList.setPullLoadEnable(false);
                search(txt);
            } else {
                curStart = 0;
                friendAdapter.clear();
                friendAdapter.notifyDataSetChanged();
                addFriendList.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
