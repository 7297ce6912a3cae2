/*
 * Shows the user's contacts in an indexable list whose header rows are built from configured
 * components. Long-pressing a contact opens a menu for the personal home page, a single chat or
 * deletion. Text typed in the search box is posted to a private background thread, which matches
 * each contact by pinyin, Chinese name or name and then switches the view from the main list to a
 * second list of results. mQueryText is written on the UI thread and read on the search thread so
 * that searches for outdated text are dropped. A contact-changed broadcast only redraws the main
 * list; initView must run before the other methods, and onDestroy undoes its setup.
 */
package com.telvanex.main.fragment.im;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.telvanex.core.common.PinYinConverterUtil;
import com.telvanex.core.common.Utils;
import com.telvanex.core.model.WeContact;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.widget.WeGroupItem;
import com.telvanex.framework.widget.indexable.IndexableListView;
import com.telvanex.main.R;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.activity.im.chat.ChatGroupActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.adapter.im.ContactAdapter;
import com.telvanex.main.adapter.im.IndexContactAdapter;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.dialog.DialogDelete;
import com.telvanex.main.glide.WeContactModelLoader;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class WeContactsFragment extends WeWidget implements AdapterView.OnItemClickListener, View.OnTouchListener {

    /**
     * Item ids added in onCreateContextMenu and matched again in onContextItemSelected; each
     * action is chosen only by these values.
     */
    private static final int MENU_CONTACT_INFO = 0;
    private static final int MENU_CONTACT_CHAT = 1;
    private static final int MENU_CONTACT_DELETE = 3;

    private IndexableListView lv;

    private IndexContactAdapter mAdpater;

    private Handler mHandlerQuery;
    private EditText txtSearchFriend;
    private ListView lvSearch;
    private ContactAdapter mSearchResultAdapter;

    private InputMethodManager imm;

    private Button btnClear;

    private TextView tvNoData;

    /**
     * Latest search text, set by the text watcher before each task is posted; volatile so the
     * search thread sees the newest value when it checks for staleness.
     */
    private volatile String mQueryText = "";

    private ViewPreloadSizeProvider<WeContact> preloadSizeProvider;

    private DrawableRequestBuilder<WeContact> glideRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // If a step throws, the rest of the cleanup is skipped, but the catch still lets
        // super.onDestroy run; quitting the looper ends the search thread started in initView.
        try {
            imm.hideSoftInputFromWindow(txtSearchFriend.getWindowToken(), 0);
            if (mHandlerQuery != null) {
                mHandlerQuery.getLooper().quit();
            }
            getActivity().unregisterReceiver(mReceiver);
            unregisterForContextMenu(lv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // List positions 0 to headerCount-1 are the header rows, so they get no menu; with 2
        // headers, position 1 returns here, and position 2 maps to adapter item 0.
        if (lv.getHeaderViewsCount() > 0 && info.position <= lv.getHeaderViewsCount() - 1) {
            return;
        }
        WeContact contact = mAdpater.getItem(info.position - lv.getHeaderViewsCount());
        menu.setHeaderTitle(contact.getChName());
        menu.add(0, MENU_CONTACT_INFO, 0, getString(R.string.txt_personal_home));
        menu.add(0, MENU_CONTACT_CHAT, 0, getString(R.string.txt_show_chat));
        menu.add(0, MENU_CONTACT_DELETE, 0, getString(R.string.txt_del_friend));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Uses the same header offset as onCreateContextMenu; the menu is only filled for contact
        // rows, so items are only selected for them.
        WeContact contact = mAdpater.getItem(mi.position - lv.getHeaderViewsCount());
        switch (item.getItemId()) {
            case MENU_CONTACT_INFO:
                showUserInfo(contact.getBareAddr());
                break;
            case MENU_CONTACT_CHAT:
                gotoChat(contact.getBareAddr(), contact.getChName(), 0);
                break;
            case MENU_CONTACT_DELETE:
                new DialogDelete(getActivity(), contact).create().show();
                break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        // Every touch passed here closes the soft keyboard opened for the search box.
        imm.hideSoftInputFromWindow(txtSearchFriend.getWindowToken(), 0);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        lv = (IndexableListView) findViewById(R.id.lvContact);
        // Each widgetcustom child gets the app id and is stored under its id attribute; a repeated
        // id keeps the last component.
        final Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        final Map<String, Component> components = new HashMap<String, Component>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }
        WeContactModelLoader loader = new WeContactModelLoader(getActivity());
        // One shared Glide request loads contact avatars through the custom model loader, with the
        // default head as placeholder and error image.
        glideRequest = Glide.with(this).using(loader).from(WeContact.class)
                .placeholder(R.drawable.default_person_head)
                .error(R.drawable.default_person_head)
                .animate(R.anim.glide_alpha);
        preloadSizeProvider = new ViewPreloadSizeProvider<WeContact>();
        mAdpater = new IndexContactAdapter(getActivity(), components, lv, glideRequest, preloadSizeProvider);
        // The preloader, attached below as the scroll listener, loads images for the next 5 items
        // in the scroll direction, sized by the shared size provider.
        ListPreloader<WeContact> preloader = new ListPreloader<WeContact>(mAdpater, preloadSizeProvider, 5);
        // The components are expected to include one with id listheader; its group child becomes
        // the header rows, added before setAdapter as older ListView versions require.
        genHeaderView(components.get("listheader").getChildCmp("group"));
        lv.setAdapter(mAdpater);
        lv.setOnItemClickListener(this);
        lv.setFastScrollEnabled(true);
        lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lv.setOnScrollListener(preloader);

        lvSearch = (ListView) findViewById(R.id.lvSearch);
        txtSearchFriend = (EditText) findViewById(R.id.search_content);
        btnClear = (Button) findViewById(R.id.btnClear);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        lvSearch.setOnItemClickListener(this);
        txtSearchFriend.setOnTouchListener(this);
        txtSearchFriend.addTextChangedListener(mTextWatcher);
        setOnClickListener(R.id.btnClear);

        // Long-press on the main list opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        IntentFilter filter = new IntentFilter("com.telvanex.main.action.CONTACT_CHANGED");
        Utils.registerReceiver(getActivity(), mReceiver, filter);
        // Search tasks run one at a time, in posting order, on this looper so filtering never
        // blocks the UI thread.
        HandlerThread ht = new HandlerThread("Search Thread");
        ht.start();
        mHandlerQuery = new Handler(ht.getLooper());
    }

    /**
     * Only redraws the main list with the adapter's current data; open search results are not
     * recomputed.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.CONTACT_CHANGED".equals(action)) {
                mAdpater.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClear:
                btnClearClick(v);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cotact_list;
    }

    public void btnClearClick(View v) {
        // Setting empty text runs the watcher's empty branch, which shows the full list again.
        txtSearchFriend.setText("");
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stored before posting so that any older task still queued sees a mismatch and does
            // nothing.
            mQueryText = s.toString();
            if (s.length() > 0) {
                lv.setVisibility(View.GONE);
                btnClear.setVisibility(View.VISIBLE);
                // The result list and the no-data text stay as they were until the task posts its
                // result back to the UI thread.
                mHandlerQuery.post(new QueryTask(s.toString()));
            } else {
                // Empty text means no search, so every search view is hidden and no task is
                // posted.
                lv.setVisibility(View.VISIBLE);
                lvSearch.setVisibility(View.GONE);
                tvNoData.setVisibility(View.GONE);
                btnClear.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Filters all contacts against one search string on the search thread and hands the matches to
     * the UI thread.
     */
    private class QueryTask implements Runnable {
        String name;

        QueryTask(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            // Drops stale searches: typing z, zh, zha posts three tasks, and if mQueryText is
            // already zha when the first runs, that task does nothing.
            if (name.equals(mQueryText)) {
                if (!WeUtils.isEmptyOrNull(name)) {
                    List<WeContact> contacts = WeContactsManager.getInstance(getActivity()).getAll();
                    final List<WeContact> res = new ArrayList<WeContact>();
                    for (WeContact contact : contacts) {
                        // The signed-in user's own account is never listed in the results.
                        if (contact.getBareAddr().equals(AppManager.getInstance(getActivity()).getBareAddress())) {
                            continue;
                        }
                        String chName = contact.getChName();
                        // Pinyin of the Chinese name, lowercased so the match ignores case; a
                        // contact with empty pinyin goes straight to the name checks below.
                        String pinyin = PinYinConverterUtil.getPin(chName, true);
                        pinyin = pinyin.toLowerCase(Locale.getDefault());
                        if (!WeUtils.isEmptyOrNull(pinyin)) {
                            // A plain substring of the pinyin is the first and cheapest test.
                            if (pinyin.contains(name.toLowerCase(Locale.getDefault()))) {
                                res.add(contact);
                                continue;
                            } else {
                                // Match the search characters in order against the pinyin
                                char[] searchKeys = name.toLowerCase(Locale.getDefault()).toCharArray();
                                // Each search character must occur in the pinyin; a repeated
                                // character must occur that many times, because its search starts
                                // just past its own last match. For zhangsan, zs matches (z at 0,
                                // s at 5), and sz also matches, since z is searched from 0 again.
                                boolean has = false;
                                int index = 0;
                                Map<String, Integer> indexs = new HashMap<String, Integer>();
                                for (char c : searchKeys) {
                                    index = 0;
                                    Object oIndex = indexs.get(String.valueOf(c));
                                    if (oIndex != null) {
                                        index = (Integer) oIndex;
                                    }
                                    index = pinyin.indexOf(c, index);
                                    if (index >= 0) {
                                        // Moves past the matched character so a repeat of it must
                                        // be found further on.
                                        index += String.valueOf(c).length();
                                        has = true;
                                        indexs.put(String.valueOf(c), index);
                                    } else {
                                        has = false;
                                        break;
                                    }
                                }
                                if (has) {
                                    res.add(contact);
                                    continue;
                                }
                            }
                        }
                        // Fallback: case-insensitive substring of the Chinese name, then of the
                        // name.
                        if (!WeUtils.isEmptyOrNull(contact.getChName())
                                && contact.getChName().toLowerCase(Locale.getDefault()).contains(name.toLowerCase(Locale.getDefault()))) {
                            res.add(contact);
                            continue;
                        }
                        if (!WeUtils.isEmptyOrNull(contact.getName())
                                && contact.getName().toLowerCase(Locale.getDefault()).contains(name.toLowerCase(Locale.getDefault()))) {
                            res.add(contact);
                            continue;
                        }
                    }
                    // Checked again after the slow loop so results for text changed meanwhile are
                    // never shown.
                    if (name.equals(mQueryText)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty result shows the no-data text instead of the result
                                // list.
                                if (res.size() > 0) {
                                    lvSearch.setVisibility(View.VISIBLE);
                                    tvNoData.setVisibility(View.GONE);
                                } else {
                                    lvSearch.setVisibility(View.GONE);
                                    tvNoData.setVisibility(View.VISIBLE);
                                }
                                // A fresh adapter over this result list replaces the previous one
                                // on each search.
                                mSearchResultAdapter = new ContactAdapter(getActivity(), res);
                                lvSearch.setAdapter(mSearchResultAdapter);
                                mSearchResultAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
        // Both lists share this listener, so the list id decides how the click is handled.
        if (parent.getId() == R.id.lvContact) {
            // Header rows are wrappers made in genHeaderView; the group item inside fires its
            // configured click.
            if (lv.getHeaderViewsCount() > 0 && position <= lv.getHeaderViewsCount() - 1) {
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    View child = viewGroup.getChildAt(0);
                    if (child != null && child instanceof WeGroupItem) {
                        WeGroupItem groupItem = (WeGroupItem) child;
                        Component cmp = ((Mapp.IDefine) groupItem).getComponent();
                        if (cmp.getClick() != null) {
                            cmp.getClick().fire(child, null);
                        }
                    }
                }
            } else {
                // Contact rows fire the click defined on their first child's component, if it has
                // one.
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    View childView = viewGroup.getChildAt(0);
                    if (childView != null && childView instanceof Mapp.IDefine) {
                        Mapp.IDefine define = (Mapp.IDefine) childView;
                        Click click = define.getComponent().getClick();
                        if (click != null) {
                            click.fire(childView, null);
                        }
                    }
                }

            }
        } else if (parent.getId() == R.id.lvSearch) {
            // A search result always opens a single chat with that contact.
            WeContact contact = mSearchResultAdapter.getItem(position);
            if (mSearchResultAdapter == null || contact == null) {
                return;
            }
            gotoChat(contact.getBareAddr(), contact.getChName(), 0);
        }
    }

    /**
     * @param name
     * @param type 0:单聊，1:群聊
     */
    private void gotoChat(String chatId, String name, int type) {
        Intent intent = null;
        if (type == 1) {
            intent = new Intent(getActivity(), ChatGroupActivity.class);
        } else {
            intent = new Intent(getActivity(), ChatSingleActivity.class);
        }
        String bareAddress = StringUtils.parseBareAddress(chatId);
        String[] ids = bareAddress.split(",");
        intent.putExtra("chat_id", ids.length > 1 ? String.format("%s/%s", ids[0], ids[1]) : ids[0]);
        intent.putExtra("chat_name", name);
        if (ids.length > 1) {
            intent.putExtra("chat_resource", ids[1]);
        }
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With a hardware keyboard open only focus is needed; otherwise the soft keyboard is also
        // forced open.
        Configuration config = getResources().getConfiguration();
        if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            v.requestFocusFromTouch();
        } else {
            v.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        // Returning false lets the EditText handle the touch itself, such as placing the cursor.
        return false;
    }

    /**
     * Opens the contact's personal home page, with the app id added to the intent as for chats.
     */
    private void showUserInfo(String userId) {
        Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
        intent.putExtra("login_account", userId);
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }

    /**
     * Inflates the component into a temporary layout, then moves each child into its own wrapper
     * so every one becomes a separate header row; onItemClick reads child 0 of these wrappers.
     */
    private void genHeaderView(final Component component) {
        if (component == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(getActivity());
        InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
        String appId = getComponent().getAppId();
        inflaterManager.inflate(getActivity(), component, appId, layout, getChildFragmentManager());
        final int count = layout.getChildCount();
        // Children are copied out before removeAllViews, because a view can only be added to a new
        // parent once detached from the old one.
        View[] views = new View[count];
        for (int i = 0; i < count; i++) {
            views[i] = layout.getChildAt(i);
        }
        layout.removeAllViews();
        for (View v : views) {
            LinearLayout ll = new LinearLayout(getActivity());
            // AbsListView layout params are needed because the wrapper becomes a ListView row.
            ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.addView(v);
            lv.addHeaderView(ll);
        }
    }
}
