/*
 * Runs a staff search screen that queries the server as the user types and shows the matches in a
 * list. Each text change stores the latest text in mCurrentQuery and posts a QueryTask to a
 * private background handler thread. A task whose text no longer matches the box is dropped.
 * Otherwise it posts a paged search request, and its callbacks hand the parsed list to
 * searchFriendEnd, which rebuilds the adapter on the UI thread. Tapping a result opens either a
 * profile card or a single chat, depending on the key_add_friend argument. init must run before
 * any text change, because it creates loadDataHandler.
 */
package com.telvanex.main.fragment.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.main.R;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.activity.im.chat.ChatGroupActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.adapter.SearchAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.FriendInfo;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrgSearchFragment extends WeWidget implements TextWatcher, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    private InputMethodManager mInputMethodManager;
    private ContentListView contentListView;
    private EditText searchText;
    private ProgressBar progressBar;
    private Button clearBtn;
    private Button backBtn;
    private SearchAdapter adapter;
    private Handler loadDataHandler;
    /**
     * Written on the UI thread in onTextChanged and read on the search thread in QueryTask.run, so
     * volatile makes the newest text visible to queued tasks.
     */
    private volatile String mCurrentQuery;
    /**
     * Sent as the page parameter of every search request, alongside a fixed page size of 20.
     */
    private int page = 0;
    /**
     * Chooses what a tapped result does: true opens the profile card, false opens a single chat.
     */
    private boolean isFriend = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be present here; a missing key leaves the flag false, so taps
        // open chats.
        isFriend = getArguments().getBoolean("key_add_friend", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper stops the thread started in init and discards QueryTasks still
        // queued; the null check covers a fragment destroyed before initView ran.
        if (loadDataHandler != null)
            loadDataHandler.getLooper().quit();
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnClear:
                clearBtn.setVisibility(View.GONE);
                // Setting empty text fires onTextChanged, which queues an empty query; the adapter
                // is also cleared here directly.
                searchText.setText("");
                adapter.clearData();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_org_search;
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // The title is set only when genHeader reports that the default header was used.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.txt_search));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void init() {
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        contentListView = (ContentListView) findViewById(R.id.friendList);
        searchText = (EditText) findViewById(R.id.search_content);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        clearBtn = (Button) findViewById(R.id.btnClear);
        backBtn = (Button) findViewById(R.id.btnBack);

        searchText.addTextChangedListener(this);
        contentListView.setOnTouchListener(this);
        contentListView.setOnItemClickListener(this);
        adapter = new SearchAdapter(getActivity());
        contentListView.setAdapter(adapter);
        contentListView.setPullRefreshEnable(false);
        // A single thread runs the queued queries one at a time, in the order they were posted.
        HandlerThread ht = new HandlerThread("search_org");
        ht.start();
        loadDataHandler = new Handler(ht.getLooper());
        clearBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Stored before posting, so that tasks queued for earlier keystrokes see newer text and
        // skip themselves.
        mCurrentQuery = s.toString();
        // Non-empty text queues a search. Emptying the box hides the clear button and queues an
        // empty query, which clears the list and hides the progress bar.
        if (s.length() > 0) {
            clearBtn.setVisibility(View.VISIBLE);
            loadDataHandler.post(new QueryTask(s.toString()));
        } else {
            clearBtn.setVisibility(View.GONE);
            loadDataHandler.post(new QueryTask(""));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Carries the text as it was when the task was queued, for comparison against the live query.
     */
    private class QueryTask implements Runnable {
        String name;

        QueryTask(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            // Skip stale queries whose text no longer matches the search box
            if (name.equals(mCurrentQuery)) {
                // An empty query clears the results without a network call, for example after the
                // clear button empties the box.
                if (WeUtils.isEmptyOrNull(name)) {
                    searchFriendEnd(new ArrayList());
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                    // Requests one page of up to 20 staff entries matching the text; the results
                    // arrive through the IHttpResponse callbacks below.
                    RestClientHelper.post(
                            new DsParam.Factory().add("search", name).add("pagesize", "20").add("page", "" + page).create(),
                            "/interface/baseinfo/searchstaffs",
                            new IHttpResponse() {

                                @Override
                                public void onHttpStart() {

                                }

                                @Override
                                public void onHttpSuccess(JSONObject jsonObject) {
                                    // Each element of the staffs array becomes one FriendInfo, in
                                    // server order.
                                    List<FriendInfo> friendInfoList = new ArrayList<FriendInfo>();

                                    JSONArray jsonArray = jsonObject.optJSONArray("staffs");
                                    FriendInfo friendInfo;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        friendInfo = FriendInfo.jsonToFriendInfo(jsonArray.optJSONObject(i));
                                        friendInfoList.add(friendInfo);
                                    }
                                    // A second staleness check against the live box catches late
                                    // responses. For example, results for "ab" that arrive after
                                    // the user has typed "abc" are ignored, and the list is left
                                    // alone.
                                    if (searchText.getText().toString().equals(name)) {

                                        searchFriendEnd(friendInfoList);
                                    }

                                }

                                @Override
                                public void onHttpFailure(JSONObject errorResponse) {
                                    // A failed request for the current text shows an empty list
                                    // and hides the progress bar, rather than leaving old results
                                    // on screen.
                                    if (searchText.getText().toString().equals(name)) {
                                        searchFriendEnd(new ArrayList());
                                    }
                                }

                                @Override
                                public void onHttpFinish() {
                                }
                            });
                }
            }
        }
    }


    /**
     * Replaces the whole adapter contents with the given list, never appending. Clear-button
     * visibility is recomputed from the current text, since the box may have changed while the
     * request ran.
     */
    private void searchFriendEnd(final List<FriendInfo> friendInfoList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearBtn.setVisibility(searchText.length() > 0 ? View.VISIBLE : View.GONE);
                progressBar.setVisibility(View.GONE);
                adapter.clearData();
                adapter.addData(friendInfoList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the keyboard when the list is touched; returning false lets the list still scroll
        // and handle clicks.
        mInputMethodManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        return false;
    }

    /**
     * A type of 1 opens a group chat and any other value opens a single chat; onItemClick always
     * passes 0.
     */
    private void gotoChat(String chatId, String name, int type) {
        Intent intent;
        if (type == 1) {
            intent = new Intent(getActivity(), ChatGroupActivity.class);
        } else {
            intent = new Intent(getActivity(), ChatSingleActivity.class);
        }
        // The bare address is split on commas. For example, "alice@host,r1" gives chat_id
        // "alice@host/r1" and chat_resource "r1", while "alice@host" alone gives chat_id
        // "alice@host" and no resource extra.
        String[] ids = StringUtils.parseBareAddress(chatId).split(",");
        intent.putExtra("chat_id", ids.length > 1 ? String.format("%s/%s", ids[0], ids[1]) : ids[0]);
        intent.putExtra("chat_name", name);
        if (ids.length > 1) {
            intent.putExtra("chat_resource", ids[1]);
        }
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        // The adapter index is the list position minus one, so list row 0 maps to no adapter
        // entry.
        FriendInfo friendInfo = adapter.getItem(position - 1);
        // Entries with no jid and the signed-in user's own bare address are ignored, so tapping
        // oneself does nothing.
        if (friendInfo.getJid() != null && !friendInfo.getJid().equals(AppManager.getInstance(getActivity()).getBareAddress())) {
            if (isFriend)
                showFriendCard(friendInfo.getJid());
            else
                gotoChat(friendInfo.getJid(), friendInfo.getNickName(), 0);
        }
    }


    private void showFriendCard(String chatId) {
        // Opens the tapped person's profile by account id, marking it as reached from a
        // single-chat context.
        Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
        intent.putExtra("login_account", chatId);
        intent.putExtra("chatSingle", true);
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }

}
