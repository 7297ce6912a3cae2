/*
 * Shows the contact list as a multi-select picker whose layout and custom sub-widgets come from
 * Component definitions. Tapping a contact row toggles its adapter position in selected, and each
 * tap rebuilds a strip of avatar tiles inside the WeWide found among mGroup's children. Typing in
 * the search box posts a QueryTask to a background HandlerThread, which matches contacts by pinyin
 * or name and hands the results to the UI thread for lvSearch. getValue turns the current
 * selection into JSON objects, and a contact-change broadcast drops the selection once stored
 * positions stop matching. The listeners and onActivityCreated rely on initView having already set
 * mGroup, lv, cmpWide and wideContainer.
 */
package com.telvanex.main.fragment;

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
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.telvanex.core.common.PinYinConverterUtil;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.core.xml.dom.Element;
import com.telvanex.framework.component.WeComponent;
import com.telvanex.framework.component.WeWide;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.widget.WeContainer;
import com.telvanex.framework.widget.WeGroupItem;
import com.telvanex.framework.widget.indexable.IndexableListView;
import com.telvanex.main.R;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.activity.im.chat.ChatGroupActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.adapter.im.ContactAdapter;
import com.telvanex.main.adapter.im.IndexContactSelectFriendAdapter;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.dialog.DialogDelete;
import com.telvanex.main.glide.WeContactModelLoader;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.sns.StaffFull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFriendFragment extends WeWidget implements AdapterView.OnItemClickListener, View.OnTouchListener, IValueGetter {
    /**
     * Item ids for the contact context menu, matched by the switch in onContextItemSelected.
     */
    private static final int MENU_CONTACT_INFO = 0;
    private static final int MENU_CONTACT_CHAT = 1;
    private static final int MENU_CONTACT_DELETE = 3;
    private EditText txtSearchFriend;
    private Button btnClear;
    private ListView lvSearch;

    /**
     * Replaced by a new adapter for every finished search in QueryTask, and null until the first
     * results arrive.
     */
    private ContactAdapter mSearchResultAdapter;
    
    /**
     * Runs QueryTask on the looper of the "Search Thread" HandlerThread created at the end of
     * initView; onDestroy quits that looper.
     */
    private Handler mHandlerQuery;
    /**
     * Latest search text, written by the TextWatcher on the UI thread and read by QueryTask on the
     * search thread, hence volatile; a task whose text no longer equals it drops its work.
     */
    private volatile String mQueryText = "";
    /**
     * Index adapter for lv, handed the same selected list instance that the click listener edits.
     */
    private IndexContactSelectFriendAdapter mAdpater;
    private InputMethodManager imm;
    private IndexableListView lv;
    private TextView tvNoData;
    private DrawableRequestBuilder<WeContact> glideRequest;
    private ViewGroup mGroup;
    /**
     * Container of the "wide" component, hidden while selected is empty and shown while it holds
     * any entry.
     */
    private View wideContainer;
    private ViewPreloadSizeProvider<WeContact> preloadSizeProvider;

    /**
     * Found in onActivityCreated among mGroup's children; its getWide() row holds one tile per
     * selected contact inside getScroll().
     */
    private WeWide mWeWide;
    /**
     * The custom widget whose id is "selected"; its "wideitem" element is the template for every
     * tile in the strip.
     */
    private Component cmpWide;
    /**
     * Adapter positions of chosen contacts, header rows excluded, in the order they were tapped;
     * the toggle removes a position that is already present, so each position appears at most
     * once.
     */
    private List<Integer> selected = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v;
        // Scans only the direct children of mGroup, and the last WeContainer wrapping a WeWide
        // wins; mGroup is only assigned in initView, so that method must have run first.
        for (int i = 0; i < mGroup.getChildCount(); i++) {
            v = mGroup.getChildAt(i);
            if (v instanceof WeContainer) {
                WeComponent wcp = ((WeContainer) v).getWeComponent();
                if (wcp instanceof WeWide) {
                    mWeWide = (WeWide) wcp;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cotact_list;
    }

    @Override
    protected void initView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        lv = (IndexableListView) findViewById(R.id.lvContact);
        // Each "widgetcustom" child is indexed by its id attribute so the adapter and the list
        // header can look up their parts; with a duplicate id the later component replaces the
        // earlier one.
        Component widgetCustoms[] = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }
        final WeContactModelLoader loader = new WeContactModelLoader(getActivity());
        // One Glide request is shared by the list adapter and the selection tiles;
        // WeContactModelLoader turns a WeContact into the image to load, and the default head
        // picture shows while loading or on error.
        glideRequest = Glide.with(this)
                .using(loader).from(WeContact.class)
                .placeholder(R.drawable.default_person_head)
                .error(R.drawable.default_person_head)
                .animate(R.anim.glide_alpha);
        preloadSizeProvider = new ViewPreloadSizeProvider<WeContact>();
        mAdpater = new IndexContactSelectFriendAdapter(getActivity(), components, lv, glideRequest, preloadSizeProvider, selected);
        // Preloads images for the next 5 rows, which works only because it is installed as lv's
        // scroll listener further down.
        ListPreloader<WeContact> preloader = new ListPreloader<WeContact>(mAdpater, preloadSizeProvider, 5);

        // The "group" child of the "listheader" widget becomes header rows here, before
        // lv.setAdapter, which older ListView versions require for addHeaderView.
        Component c = components.get("listheader");
        if(c != null){
            genHeaderView(c.getChildCmp("group"));
        }

        InflaterManager instance = InflaterManager.getInstance(getActivity());

        mGroup = (ViewGroup) findViewById(R.id.container);
        for (Component widget : widgetCustoms) {
            // Replaces the app id set in the loop above with mAppId and sets mFunId before each
            // widget is inflated into mGroup.
            widget.setAppId(mAppId);
            widget.setFunId(mFunId);
            if ("selected".equals(widget.getId())) {
                this.cmpWide = widget;
            }
            instance.inflate(getActivity(), widget, mAppId, mGroup, getChildFragmentManager());
        }
        if (mGroup != null) {
            // Removing and re-adding lv moves it to the end of mGroup's children, after every
            // widget inflated above.
            mGroup.removeView(lv);
            mGroup.addView(lv);
            View v;
            for (int i = 0; i < mGroup.getChildCount(); i++) {
                v = mGroup.getChildAt(i);
                // Each container whose component is named "wide" is hidden now; the last match
                // becomes wideContainer.
                if (v instanceof WeContainer && "wide".equals(((WeContainer) v).getComponent().getCmpName())) {
                    v.setVisibility(View.GONE);
                    this.wideContainer = v;
                }
            }
        }

        lv.setAdapter(mAdpater);
        lv.setOnItemClickListener(listener);
        lv.setFastScrollEnabled(true);
        // A transparent selector hides the pressed-row highlight of the platform list.
        lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lv.setOnScrollListener(preloader);
        
        lvSearch = (ListView) findViewById(R.id.lvSearch);
        txtSearchFriend = (EditText) findViewById(R.id.search_content);
        btnClear = (Button) findViewById(R.id.btnClear);
        tvNoData = (TextView) findViewById(R.id.tvNoData);

        lvSearch.setOnItemClickListener(this);
        // Touching the search box takes focus and may force the soft keyboard; see onTouch.
        txtSearchFriend.setOnTouchListener(this);

        txtSearchFriend.addTextChangedListener(mTextWatcher);

        // Routes btnClear clicks to onClick below.
        setOnClickListener(R.id.btnClear);

        registerForContextMenu(lv);

        // Contact changes arrive as this broadcast, and mReceiver then checks whether the stored
        // positions still hold.
        IntentFilter filter = new IntentFilter("com.telvanex.main.action.CONTACT_CHANGED");
        Utils.registerReceiver(getActivity(), mReceiver, filter);
        
        // Searches run one at a time on this single thread, so a newer query waits behind an older
        // one, and the older one returns early once mQueryText has moved on.
        HandlerThread ht = new HandlerThread("Search Thread");
        ht.start();
        mHandlerQuery = new Handler(ht.getLooper());
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        // All clean-up sits in one try so a failure is logged and super.onDestroy still runs,
        // though the steps after the failing one are skipped.
        try {
            imm.hideSoftInputFromWindow(txtSearchFriend.getWindowToken(), 0);
            if(mHandlerQuery != null) mHandlerQuery.getLooper().quit();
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
        // Header rows get no menu. The adapter index is the list position minus the header count,
        // e.g. with 2 headers list position 2 is contact 0.
        if (lv.getHeaderViewsCount() > 0 && info.position <= lv.getHeaderViewsCount() - 1) return;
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
        // Uses the same header offset as onCreateContextMenu; header rows never get a menu, so the
        // index here is not negative.
        WeContact contact = mAdpater.getItem(mi.position - lv.getHeaderViewsCount());
        switch (item.getItemId()) {
            case MENU_CONTACT_INFO:// 资料
                showUserInfo(contact.getBareAddr());
                break;
            case MENU_CONTACT_CHAT:// 聊天
                gotoChat(contact.getBareAddr(), contact.getChName(), 0);
                break;
            case MENU_CONTACT_DELETE:// 解除好友
                new DialogDelete(getActivity(), contact).create().show();
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        // Any touch dispatched to the widget only hides the soft keyboard; nothing else is done
        // with the event.
        imm.hideSoftInputFromWindow(txtSearchFriend.getWindowToken(), 0);
    }

    /**
     * Click handler for lv: header rows go to onItemClick, which fires their component's click,
     * and contact rows toggle selection and rebuild the tile strip.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < lv.getHeaderViewsCount()) {
                SelectFriendFragment.this.onItemClick(parent, view, position, id);
                return;
            }
            // Converts to an adapter position, e.g. with one header list position 3 becomes
            // contact 2.
            position -= lv.getHeaderViewsCount();
            if (selected.contains(position)) {
                // The cast makes this a remove by value: with selected [4, 1], tapping contact 1
                // leaves [4], whereas remove(int) would drop index 1 and leave [4] only by chance.
                selected.remove((Integer) position);
            } else {
                selected.add(position);
            }
            mAdpater.notifyDataSetChanged();
            // The strip's container is visible exactly when at least one position is selected.
            if (selected.size() == 0) {
                wideContainer.setVisibility(View.GONE);
            } else {
                wideContainer.setVisibility(View.VISIBLE);
            }
            //wide
            Element el = cmpWide.selectSingleElement("wideitem", true);
            // Tiles are built only when the "selected" widget holds a "wideitem" element that is a
            // Component; otherwise the strip keeps its previous tiles.
            if (el instanceof Component) {
                Component cmp = (Component) el;
                // The strip is rebuilt from scratch on every click, with one tile per selected
                // position in selection order; scroll view and row fill the container's height and
                // tiles are centred vertically.
                mWeWide.getWide().removeAllViews();
                mWeWide.getScroll().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                mWeWide.getWide().setGravity(Gravity.CENTER_VERTICAL);
                mWeWide.getWide().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                for (final Integer i : selected) {
                    FrameLayout fl = new FrameLayout(getActivity());
                    // Each tile inflates the wideitem template, then moves its "headpic" and
                    // "username" views into a new FrameLayout so the name sits over the bottom of
                    // the picture; the rest of the template is discarded.
                    ViewGroup item = (ViewGroup) InflaterManager.getInstance(getActivity()).inflate(getActivity(), cmp, mComponent.getAppId(), null);

                    // 加载头像
                    WeContact contact = mAdpater.getItem(i);
                    View v = item.findViewById(Utils.generateId("headpic"));
                    // A failed image load or cast is only logged, so the remaining tiles are still
                    // built.
                    try {
                        glideRequest.load(contact).into((ImageView) v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A view must leave its old parent before addView, otherwise addView throws.
                    item.removeView(v);
                    fl.addView(v);

                    // 加载名称
                    v = item.findViewById(Utils.generateId("username"));
                    if(v instanceof IValueSetter) {
                        ((IValueSetter)v).setValue(contact.getChName());
                    }
                    item.removeView(v);
                    fl.addView(v);
                    ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity = Gravity.BOTTOM;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int margin = Utils.scaleByDensity(getActivity(), 5);
                    // Margins go on the left, top and bottom only, so neighbouring tiles are
                    // separated by a single margin.
                    lp.setMargins(margin, margin, 0, margin);

                    // The tag holds the adapter position; the tile's click handler uses it to find
                    // itself in the strip and to remove that position from selected.
                    fl.setTag(i);
                    mWeWide.getWide().addView(fl, lp);
                    fl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Scans the strip for the child whose tag equals the clicked tile's
                            // tag, removes the clicked tile, and rebuilds the Integer from the tag
                            // text so the list removal is by value.
                            for (int i=0; i<mWeWide.getWide().getChildCount(); i++) {
                                View c = mWeWide.getWide().getChildAt(i);
                                if (v.getTag().equals(c.getTag())) {
                                    mWeWide.getWide().removeView(v);
                                    try {
                                        selected.remove(Integer.valueOf(v.getTag().toString()));
                                        if (selected.size() == 0) {
                                            wideContainer.setVisibility(View.GONE);
                                        } else {
                                            wideContainer.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Refreshes lv so its rows follow the updated selected list.
                            mAdpater.notifyDataSetChanged();
                        }
                    });
                }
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

    public void btnClearClick(View v) {
        // Clearing the text fires mTextWatcher with an empty string, which brings back lv and
        // hides the search views.
        txtSearchFriend.setText("");
    }

    private void gotoChat(String chatId, String name, int type) {
        Intent intent;
        // Only type 1 opens a group chat; every caller in this class passes 0.
        if (type == 1) {
            intent = new Intent(getActivity(), ChatGroupActivity.class);
        } else {
            intent = new Intent(getActivity(), ChatSingleActivity.class);
        }
        // The address is cut to its bare part and split on commas: "a@host,res" gives chat_id
        // "a@host/res" plus chat_resource "res", while an address with no comma is used as is;
        // pieces after the second are ignored.
        String[] ids = StringUtils.parseBareAddress(chatId).split(",");
        intent.putExtra("chat_id", ids.length > 1 ? String.format("%s/%s", ids[0], ids[1]) : ids[0]);
        intent.putExtra("chat_name", name);
        if (ids.length > 1) {
            intent.putExtra("chat_resource", ids[1]);
        }
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        Configuration config = getResources().getConfiguration();
        // With a hardware keyboard exposed the view only takes focus; otherwise the soft keyboard
        // is forced open. Returning false lets the EditText still handle the touch, for example to
        // place the cursor.
        if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            v.requestFocusFromTouch();
        } else {
            v.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        return false;
    }

    private void showUserInfo(String userid) {
        Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
        intent.putExtra("login_account", userid);
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }

    private void genHeaderView(com.telvanex.framework.mapp.Component component) {
        if (component == null) return;
        LinearLayout layout = new LinearLayout(getActivity());
        InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
        String appId = getComponent().getAppId();
        inflaterManager.inflate(getActivity(), component, appId, layout, getChildFragmentManager());
        // Children are copied to an array first because removing them by index would shift
        // positions. Each is wrapped in its own LinearLayout with AbsListView params, as ListView
        // rows need, so one header is added per inflated child.
        int count = layout.getChildCount();
        View[] views = new View[count];
        for (int i=0; i<count; i++) {
            views[i] = layout.getChildAt(i);
        }
        layout.removeAllViews();
        for (View v : views) {
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.addView(v);
            lv.addHeaderView(ll);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        // For lv this is reached only through the header branch of listener; lvSearch calls it
        // directly.
        if (parent.getId() == R.id.lvContact) {
            // For a header, child 0 is the view genHeaderView wrapped; its component's click fires
            // only when that view is a WeGroupItem whose component defines one.
            if (lv.getHeaderViewsCount() > 0 && position <= lv.getHeaderViewsCount() - 1) {
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    View child = viewGroup.getChildAt(0);
                    if (child != null && child instanceof WeGroupItem) {
                        Component cmp = ((Mapp.IDefine) child).getComponent();
                        if (cmp.getClick() != null) {
                            cmp.getClick().fire(child, null);
                        }
                    }
                }
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                View childView = viewGroup.getChildAt(0);
                if (childView != null && childView instanceof Mapp.IDefine) {
                    Click click = ((Mapp.IDefine) childView).getComponent().getClick();
                    if(click != null) {
                        click.fire(childView, null);
                    }
                }
            }
        } else if (parent.getId() == R.id.lvSearch) {
            // Search rows open a single chat with the contact; positions map straight to the
            // adapter because lvSearch has no headers.
            WeContact contact = mSearchResultAdapter.getItem(position);
            if (mSearchResultAdapter != null && contact != null) {
                gotoChat(contact.getBareAddr(), contact.getChName(), 0);
            }
        }
    }

    @Override
    public Object getValue() {
        // Builds one JSON object per selected position, in selection order. nick_name is always
        // set, while jid and photo_path are set only when the staff table holds a StaffFull whose
        // fafa_jid equals the contact's bare address. A JSONException stops the loop and returns
        // what was already collected.
        List<JSONObject> data = new ArrayList<>();
        SQLiteManager sqlite = SQLiteManager.getInstance(getActivity());
        try {
            for (int i=0; i<selected.size(); i++) {
                WeContact c = mAdpater.getItem(selected.get(i));
                JSONObject js = new JSONObject();
                Object o = sqlite.querySingle(WeStaffDao.class, "fafa_jid=?", new String[]{c.getBareAddr()});
                if (o instanceof StaffFull) {
                    StaffFull sf = (StaffFull) o;
                    // An empty photo path leaves photo_path as "", because getURL then returns
                    // null and the later put is skipped.
                    if (TextUtils.isEmpty(sf.getPhotoPathBig())) {
                        js.put("photo_path", "");
                    }
                    String url = getURL(IMAGE_SIZE_ORIGINAL, sf.getPhotoPathBig());
                    if (url != null) js.put("photo_path", url);
                    js.put("jid", c.getBareAddr());
                }
                js.put("nick_name", c.getChName());
                data.add(js);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Size codes for getURL; any other value selects the middle size.
     */
    private static final int IMAGE_SIZE_SMALL = 1;
    private static final int IMAGE_SIZE_ORIGINAL = 2;
    /**
     * Returns null for an empty file id; otherwise builds a relative /getfile/image path for the
     * chosen size and passes it through compSnsUrl and then converUrl.
     */
    private String getURL(int imageSize,String fileId){
        if(TextUtils.isEmpty(fileId)){
            return null;
        }
        String url = "";
        if(imageSize == IMAGE_SIZE_ORIGINAL)
            url = "/getfile/image/original/" + fileId;
        else if(imageSize == IMAGE_SIZE_SMALL)
            url = "/getfile/image/small/" + fileId;
        else
            url = "/getfile/image/middle/" + fileId;
        return WeUtils.converUrl(WeUtils.compSnsUrl(url));
    }

    // 搜索
	private final TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mQueryText = s.toString();
			if (s.length() > 0) {
				lv.setVisibility(View.GONE);
				btnClear.setVisibility(View.VISIBLE);
				mHandlerQuery.post(new QueryTask(s.toString()));
			} else {
				lv.setVisibility(View.VISIBLE);
				lvSearch.setVisibility(View.GONE);
				tvNoData.setVisibility(View.GONE);
				btnClear.setVisibility(View.GONE);
			}		
		}
    };
    
    /**
     * A search for one text on the background thread; it returns early for empty or stale text and
     * checks staleness again before touching the UI, so only the newest query's results appear.
     */
    private class QueryTask implements Runnable {
    	String name;
    	QueryTask(String str) {
    		name = str;
    	}

		@Override
		public void run() {
			if (!name.equals(mQueryText) || WeUtils.isEmptyOrNull(name)) {//已经变化了 直接返回
				return;
			}
			List<WeContact> contacts = WeContactsManager.getInstance(getActivity()).getAll();
			final List<WeContact> res = new ArrayList<WeContact>();
			for (WeContact contact : contacts) {
				// The logged-in user's own entry is never a result.
				if (contact.getBareAddr().equals(AppManager.getInstance(getActivity()).getBareAddress())) {
					continue;
				}
				// First test: the lower-cased pinyin of the Chinese name contains the query as a
				// substring.
				String pinyin = PinYinConverterUtil.getPin(contact.getChName(), true).toLowerCase(Locale.getDefault());
				if (!WeUtils.isEmptyOrNull(pinyin) && pinyin.contains(name.toLowerCase(Locale.getDefault()))) {
					res.add(contact);
				} else {
					// Second test: each query character must occur in the pinyin, searching from
					// just after the previous match of that same character. Repeats therefore need
					// repeated occurrences, but different characters may appear in any order: "gz"
					// matches "zhang" ('g' at 4, 'z' at 0), while "aa" fails because the second
					// 'a' is searched from index 3.
					char[] searchKeys = name.toLowerCase(Locale.getDefault()).toCharArray();
					boolean has = false;
					Map<String, Integer> indexs = new HashMap<String, Integer>();
					for (char c : searchKeys) {
						int index = 0;
						Integer oldIndex = indexs.get(String.valueOf(c));
						if (oldIndex != null) {
							index = oldIndex;
						}
						index = pinyin.indexOf(c, index);
						if (index < 0) {
							has = false;
							break;
						} else {
							// Always adds 1, since a single char makes a one-character string.
							index += String.valueOf(c).length();
							has = true;
							indexs.put(String.valueOf(c), index);
						}
					}
					if (has) {
						res.add(contact);
						continue;
					} else {
						// Last tests: the Chinese name, then the name, contain the query without
						// regard to case.
						if (!WeUtils.isEmptyOrNull(contact.getChName()) && contact.getChName().toLowerCase(Locale.getDefault()).contains(name.toLowerCase(Locale.getDefault()))) {
							res.add(contact);
							continue;
                        } else if (!WeUtils.isEmptyOrNull(contact.getName()) && contact.getName().toLowerCase(Locale.getDefault()).contains(name.toLowerCase(Locale.getDefault()))) {
							res.add(contact);
						}
					}
				}
			}
			// Checked again because mQueryText may have changed during the scan.
			if (name.equals(mQueryText)) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(res.size()>0){
							lvSearch.setVisibility(View.VISIBLE);
							tvNoData.setVisibility(View.GONE);
						}else{
							lvSearch.setVisibility(View.GONE);
							tvNoData.setVisibility(View.VISIBLE);
						}
						// A new adapter replaces the previous one for each result set.
						mSearchResultAdapter = new ContactAdapter(getActivity(), res);
						lvSearch.setAdapter(mSearchResultAdapter);
						mSearchResultAdapter.notifyDataSetChanged();

					}
				});
			}
		}
    	
    }
    
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Redraws the list. The selection is dropped when a stored position no longer points
			// at the contact it was made for.
			if ("com.telvanex.main.action.CONTACT_CHANGED".equals(action)) {
				// Captures the contact at each selected position before the refresh, then compares
				// position k of selected with entry k of picked afterwards; when every position
				// still matches, the existing tiles are kept.
				List<WeContact> picked = new ArrayList<>();
				for (Integer i : selected) {
					picked.add(mAdpater.getItem(i));
				}
				mAdpater.notifyDataSetChanged();
				for (int k = 0; k < picked.size(); k++) {
					int i = selected.get(k);
					// A single mismatch clears all of selected, empties the strip, hides its
					// container and refreshes lv again.
					if (i >= mAdpater.getCount() || !mAdpater.getItem(i).equals(picked.get(k))) {
						selected.clear();
						mWeWide.getWide().removeAllViews();
						wideContainer.setVisibility(View.GONE);
						mAdpater.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};
}
