/*
 * Shows the chat screen for one micro account. It reads the account id and window model from
 * launch parameters, pages stored messages into a pull-to-refresh list, sends typed text as XMPP
 * chat messages, and reacts to app broadcasts and incoming packets. initView drives the setup:
 * read parameters, bind the header and views, look up the account in the local database, register
 * the receiver and packet listener, refresh the account in the background, then load the first
 * page. Message packets from the account can carry a menu, which rebuilds the bottom bar and is
 * stored, or an input-box state that switches to text entry. mMicroAccount is set during init,
 * replaced from a pool thread, and read by the receiver, the packet listener and the menu clicks.
 */
package com.telvanex.main.fragment.im.microaccount;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.PacketListenerManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.ClientAction;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.InputboxState;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.WeBizProxyClickMenuItem;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.WeBizProxyMenu;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.WeBizProxyMenuItem;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.framework.widget.viewflow.CircleFlowIndicator;
import com.telvanex.framework.widget.viewflow.ViewFlow;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.BarCodeScannerActivity;
import com.telvanex.main.activity.im.microaccount.MicroAccountDetailActivity;
import com.telvanex.main.adapter.MenuVFAdapter;
import com.telvanex.main.adapter.macroaccount.MicroMsgAdapter;
import com.telvanex.main.common.MenuUtils;
import com.telvanex.main.common.DSRPHelper;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.data.dao.im.MicroAccountDao;
import com.telvanex.main.data.dao.im.MicroAccountMenuDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.listener.LoadDataCallback;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.MenuInfo;
import com.telvanex.main.model.MicroAccount;
import com.telvanex.main.model.popup.FafaMsgPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;
import com.telvanex.main.xmppex.ImMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pull-to-refresh on the list calls back into onRefresh through the IXListViewListener interface,
 * which is how older pages get loaded.
 */
public class MicroMessageWidget extends WeWidget implements ContentListView.IXListViewListener {

    /**
     * Key in the launch parameters whose value selects MODEL_NORMAL or MODEL_SHOW_RECORD.
     */
    public static final String KEY_WINDOW_MODEL = "key_window_model";
    public static final int MODEL_NORMAL = 0;
    /**
     * Record-only model: initView hides the header detail button, the bottom menu bar and the
     * input row, and refreshMicroAccount skips the disco query.
     */
    public static final int MODEL_SHOW_RECORD = 1;
    /**
     * Request code for the barcode scanner, checked again in onActivityResult before the scanned
     * text is used.
     */
    public static final int ACT_REQUEST_CODE = 10;

    private LinearLayout llMenu;
    private WeIconfont btnTop;
    private Button ivMenuList;
    private Button btnSend;
    private LinearLayout llBottomMenu;
    private LinearLayout llInput;
    private TextView lblTitle;
    private ContentListView lvMessage;
    private EditText etInputBox;
    // 用户标识-微信公众号id或者企业帐号id
    private String mChatId;
    /**
     * Zero-based index of the oldest page loaded so far; it starts at 0 and onRefresh raises it by
     * one per pull.
     */
    private int mCurrentPage;
    /**
     * Number of stored pages for this chat, set once in initView; onRefresh stops loading at
     * mPageCount - 1.
     */
    private int mPageCount;
    private MicroAccount mMicroAccount;
    private Button unreadMsg;
    /**
     * Becomes true only after a menu packet with at least one item arrives; btnInputClick switches
     * from the menu bar to text input only while it is true.
     */
    private boolean mHasMenu;
    private ViewStub menuStub;
    /**
     * The extra menu panel stays null until the first btnUpArrow inflates menuStub; every later
     * toggle only changes its visibility.
     */
    private View menuView;
    private ViewFlow menuVF;
    private MenuVFAdapter menuVFAdapter;
    private CircleFlowIndicator indicator;
    /**
     * The submenu popup currently shown, if any; showPopWindow replaces it and menu item clicks
     * dismiss it.
     */
    private PopupWindow popMenu;
    private InputMethodManager inputMethodManager;
    /**
     * Starts true and is read by the header button to choose which key_type the detail screen
     * receives.
     */
    private boolean isAtten = true;
    private MicroMsgAdapter mMicroMessageAdapter;
    /**
     * Badge count of messages that arrived while the list was scrolled away from the bottom; the
     * receiver and btnUnreadMsgClick reset it to zero.
     */
    private int unReadNewMsg = 0;
    
    private int mWindowModel;

    /**
     * Routes clicks by view id after the base class has handled them; rlTalk and ivMenuList both
     * open the menu bar.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.unreadMsg:
                btnUnreadMsgClick(v);
                break;
            case R.id.rlTalk:
            case R.id.ivMenuList:
                btnMenuClick(v);
                break;
            case R.id.btnSend:
                btnSendClick(v);
                break;
            case R.id.ivInput:
                btnInputClick(v);
                break;
            case R.id.ivArrow:
                btnUpArrow(v);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_micro_message;
    }
    
    
    /**
     * 用户标识-微信公众号id或者企业帐号id
     * micro_id
     * 窗口模型：
     * 正常模型：0
     * 只显示发布记录模型：1
     * key_window_model
     */
    private void fillParams() {
        // Any exception leaves mChatId unset, so initView then finds it empty and closes the host
        // activity.
        try {
            // Parameters are keyed by the combined app and function ids. The window model uses MODEL_NORMAL
            // as the fallback passed to tryParse.
            Bundle param = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
            if (param != null) {
                mChatId = param.getString("micro_id");
                mWindowModel = Utils.tryParse(param.getString(KEY_WINDOW_MODEL), MODEL_NORMAL);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        fillParams();
        initHeader();
        findView();
        registerListener();
        // The menu adapter is built now but only attached to a ViewFlow when btnUpArrow first
        // inflates the panel.
        menuVFAdapter = new MenuVFAdapter(getActivity(), MenuUtils.getMircoMenus());

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!WeUtils.isEmptyOrNull(mChatId)) {
            SQLiteManager sm = SQLiteManager.getInstance(getActivity());
            // The same id is matched against either the bareid or the account column, so either
            // form of id finds the record.
            mMicroAccount = (MicroAccount) sm.querySingle(MicroAccountDao.class, "bareid=? or account=?", new String[]{mChatId, mChatId});
            if (mMicroAccount != null) {
                lblTitle.setText(mMicroAccount.getActName());
            } else {
                // With no local record the detail button stays hidden until refreshMicroAccount
                // loads the account and shows it again.
                btnTop.setVisibility(View.GONE);
            } 
            if(mWindowModel == MODEL_SHOW_RECORD) {
                btnTop.setVisibility(View.GONE);
                llBottomMenu.setVisibility(View.GONE);
                llInput.setVisibility(View.GONE);
            }
            // A count of zero turns pull-to-refresh off, since there is no older page to load.
            int pgcount = sm.getPageCount(ImMessageDao.class, "msg_bareid=?", new String[]{mChatId});
            mPageCount = pgcount;
            if (pgcount == 0) {
                lvMessage.setPullRefreshEnable(false);
            } else {
                lvMessage.setPullRefreshEnable(true);
            }
            lvMessage.setXListViewListener(this);
            // Loading at the bottom stays off, and onLoadMore does nothing.
            lvMessage.setPullLoadEnable(false);
            lvMessage.setHandler(new Handler());
            // Touching the input hides the extra menu panel; returning false lets the EditText
            // still take focus and place the caret.
            etInputBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (menuView != null) {
                        menuView.setVisibility(View.GONE);
                    }

                    return false;
                }
            });
            // The send button and the menu toggle take turns by text length: typing one character
            // hides ivMenuList and shows btnSend, and clearing the text, including the clear in
            // btnSendClick, swaps them back.
            etInputBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        ivMenuList.setVisibility(View.GONE);
                        btnSend.setVisibility(View.VISIBLE);
                    } else {
                        ivMenuList.setVisibility(View.VISIBLE);
                        btnSend.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // mReceiver handles these four actions; the matching unregister happens in onDestroy
            // under the same non-empty mChatId condition.
            IntentFilter filter = new IntentFilter("com.telvanex.main.action.NEW_FAFAMSG");
            filter.addAction("com.telvanex.main.action.REFRESH_MICR_MSG");
            filter.addAction("com.telvanex.main.action.MSG_REVOKE");
            filter.addAction("com.telvanex.main.action.MICROACCOUNT_CHANGED");
            Utils.registerReceiver(getActivity(), mReceiver, filter);
            // Only Message packets reach the listener, and processPacket further keeps only those
            // sent from this account.
            PacketListenerManager.getInstance().addPacketListener(mPacketListener, new PacketTypeFilter(Message.class));
            // Runs on a pool thread, so mMicroAccount, the title and the disco query are updated
            // later, after the rest of initView.
            refreshMicroAccount();

            // Custom child components are keyed by their id attribute for the adapter, and each
            // takes the widget's app id first; if two share an id, the later one replaces the
            // earlier.
            Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
            Map<String, Component> components = new HashMap<String, Component>();
            for (Component cmp : widgetCustoms) {
                cmp.setAppId(getComponent().getAppId());
                components.put(cmp.getAttribute("id"), cmp);
            }
            mMicroMessageAdapter = new MicroMsgAdapter(getActivity(), components, getComponent(), getArguments());
            lvMessage.setAdapter(mMicroMessageAdapter);

            // Page 0 is loaded first; selecting the position equal to the count scrolls the list
            // to its last message.
            List<ImMessage> messageList = ImMessageDao.queryPaged(sm, mCurrentPage, mChatId, 0);
            mMicroMessageAdapter.addAll(messageList);
            mMicroMessageAdapter.notifyDataSetChanged();
            if (mMicroMessageAdapter.getCount() > 0) {
                lvMessage.setSelection(mMicroMessageAdapter.getCount());
            }
            //获取公众号发布纪录
            if(mMicroAccount != null){
            	// Posts a request for the account's publication record, using the account field of
            	// the locally stored record.
            	getMicroMsg(mMicroAccount.getAccount());
            }
            
        } else {
            // Without a chat id there is nothing to show, so the host activity is closed and no
            // receiver or listener is registered.
            getActivity().finish();
        }
    }

    /**
     * unreadMsg, ivMenuList and btnSend are passed as view objects, so findView must already have
     * run; the rest are passed by id.
     */
    private void registerListener() {
        setOnClickListener(unreadMsg);
        setOnClickListener(R.id.ivInput);
        setOnClickListener(R.id.ivArrow);
        setOnClickListener(R.id.rlTalk);
        setOnClickListener(ivMenuList);
        setOnClickListener(btnSend);
    }


    /**
     * The title and menu icon belong to the host activity's header, not to this widget's layout,
     * so they are looked up on the activity by generated ids.
     */
    private void initHeader() {
        lblTitle = (TextView) getActivity().findViewById(Utils.generateId("title"));
        btnTop = (WeIconfont) getActivity().findViewById(Utils.generateId("iconfont_menu"));
        // Forced visible here; initView hides it again when no local account is found or the
        // record-only model is set.
        btnTop.setVisibility(View.VISIBLE);
        btnTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The detail screen receives the current account as an extra.
                Intent intent = new Intent(getActivity(), MicroAccountDetailActivity.class);
                intent.putExtra(MicroAccount.class.getName(), mMicroAccount);
                // key_type is TYPE_FOLLOW_CANCEL while isAtten holds, otherwise TYPE_FOLLOW.
                if (isAtten) {
                    intent.putExtra("key_type", MicroAccountDetailFragment.TYPE_FOLLOW_CANCEL);
                } else {
                    intent.putExtra("key_type", MicroAccountDetailFragment.TYPE_FOLLOW);
                }
                startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
            }
        });
    }

    private void findView() {
        lvMessage = (ContentListView) findViewById(R.id.lvMessage);
        unreadMsg = (Button) findViewById(R.id.unreadMsg);
        llBottomMenu = (LinearLayout) findViewById(R.id.llBottomMenu);
        llInput = (LinearLayout) findViewById(R.id.llInput);
        ivMenuList = (Button) findViewById(R.id.ivMenuList);
        etInputBox = (EditText) findViewById(R.id.etInputBox);
        btnSend = (Button) findViewById(R.id.btnSend);
        menuStub = (ViewStub) findViewById(R.id.chatMoreStub);
        llMenu = (LinearLayout) findViewById(R.id.llMenu);
    }


    /**
     * Toggles the extra menu panel. ViewStub.inflate can run only once, so the first open inflates
     * and wires the panel and caches it in menuView, and later opens only change visibility.
     * Opening also hides the soft keyboard so the two do not overlap.
     */
    public void btnUpArrow(View v) {
        if (menuView == null || menuView.getVisibility() == View.GONE) {
            if (menuView == null) {
                menuView = menuStub.inflate();
                menuVF = (ViewFlow) menuView.findViewById(R.id.menuVF);
                indicator = (CircleFlowIndicator) menuView.findViewById(R.id.indicator);
                menuVFAdapter.setOnMenuClick(new MenuVFAdapter.OnMenuClick() {
                    @Override
                    public void onItemClick(MenuInfo menuInfo) {
                        // Only the QR code entry has an action, keyed by its icon resource; it
                        // starts the scanner.
                        if (menuInfo != null) {
                            switch (menuInfo.imgsrc) {
                                case R.drawable.menuicon_qrcode:
                                    btnFindCodeClick(null);
                                    break;
                            }
                        }
                    }
                });
                menuVF.setAdapter(menuVFAdapter);
                menuVF.setFlowIndicator(indicator);
                // A page indicator is pointless with one page or fewer, so it is hidden.
                if (menuVFAdapter.getCount() <= 1) {
                    indicator.setVisibility(View.GONE);
                }
            }
            menuView.setVisibility(View.VISIBLE);
            if (inputMethodManager.isActive(etInputBox)) {
                inputMethodManager.hideSoftInputFromWindow(etInputBox.getWindowToken(), 0);
            }
        } else {
            if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
                menuView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The scanner result comes back in onActivityResult under ACT_REQUEST_CODE.
     */
    public void btnFindCodeClick(View v) {
        Intent intent = new Intent(getActivity(), BarCodeScannerActivity.class);
        startActivityForResult(intent, MicroMessageWidget.ACT_REQUEST_CODE);
    }

    /**
     * Switches from the menu bar to the input row only when the bar is showing and a server menu
     * has been received; otherwise the click does nothing.
     */
    public void btnInputClick(View v) {
        if (llBottomMenu.getVisibility() == View.VISIBLE) {
            if (mHasMenu) {
                llBottomMenu.setVisibility(View.GONE);
                llInput.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Does the reverse of btnInputClick and also closes the extra panel and the keyboard. The
     * no-argument isActive reports whether any view has the input method.
     */
    public void btnMenuClick(View v) {
        llInput.setVisibility(View.GONE);
        llBottomMenu.setVisibility(View.VISIBLE);
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(etInputBox.getWindowToken(), 0);
        }
    }

    /**
     * The text is read before the box is cleared, and clearing it fires the TextWatcher, which
     * swaps the send button back to the menu toggle. Empty input sends nothing.
     */
    public void btnSendClick(View v) {
        String s = etInputBox.getText().toString();
        etInputBox.getText().clear();
        if (!WeUtils.isEmptyOrNull(s)) {
            // The outgoing message is shown and saved locally as a self message, with flag "0" and
            // the current time, before the packet is handed to the service.
            ImMessage im = new ImMessage();
            im.setMsgTime(System.currentTimeMillis());
            im.setFlag("0");
            im.setMsgBareId(mChatId);
            im.setMsgText(s);
            im.setSelf(ImMessage.TYPE_SELF);
            mMicroMessageAdapter.add(im);
            mMicroMessageAdapter.notifyDataSetChanged();
            SQLiteManager.getInstance(getActivity()).save(ImMessageDao.class, im);
            // Addressed to the raw chat id as a plain chat message; menu clicks instead address
            // the account's IM JID.
            Message message = new Message(mChatId, Message.Type.chat);
            message.setBody(s);
            try {
                MainService.getService().sendPacket(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the four actions registered in initView. The new-message, revoke and
     * account-changed actions each check their own data before acting.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.NEW_FAFAMSG".equals(action)) {
                ImMessage im = intent.getParcelableExtra(ImMessage.class.getName());
                // Drops the message when no account is loaded yet or when the sender address does
                // not contain the account's bare id, so other conversations do not leak into this
                // list.
                if(im == null || mMicroAccount == null || im.getJidFrom().indexOf(mMicroAccount.getBareid()) < 0){
                	return;
                }
                mMicroMessageAdapter.add(im);
                // The list's transcript mode is treated as the sign of whether the user is at the
                // bottom. While it is disabled, each message of this account raises the badge count
                // by one. One that arrives while at the bottom resets the count to zero and hides
                // the badge.
                if(lvMessage.getTranscriptMode() == AbsListView.TRANSCRIPT_MODE_DISABLED){//listview没有滚动到最底部
                    unReadNewMsg = unReadNewMsg + 1;
                    unreadMsg.setText("" + unReadNewMsg);
                    unreadMsg.setVisibility(View.VISIBLE);
                }else{
                    unReadNewMsg = 0;
                    if(unreadMsg.getVisibility() != View.GONE){
                        unreadMsg.setText("");
                        unreadMsg.setVisibility(View.GONE);
                    }
                }
                mMicroMessageAdapter.notifyDataSetChanged();
            } else if ("com.telvanex.main.action.REFRESH_MICR_MSG".equals(action)) {
                // Refresh empties the visible list without reloading from the database.
                mMicroMessageAdapter.clear();
                mMicroMessageAdapter.notifyDataSetChanged();
            } else if ("com.telvanex.main.action.MSG_REVOKE".equals(action)) {
                String msgId = intent.getStringExtra("key_msg_id");
                // The message is fetched before removal so its bare id is still available for the
                // popup lookup below.
                ImMessage im = mMicroMessageAdapter.get(msgId);
                mMicroMessageAdapter.remove(msgId);
                mMicroMessageAdapter.notifyDataSetChanged();
                // Once the last visible message is revoked, the conversation's popup entry is
                // deleted as well.
                if (mMicroMessageAdapter.isEmpty()) {
                    PopupManager pm = PopupManager.getInstance(getActivity());
                    Popup pop = im == null ? null : pm.findPopup(im.getMsgBareId(), Popup.getType(FafaMsgPopup.class));
                    if (pop != null) {
                        pm.delPopup(pop);
                    }
                }
            } else if ("com.telvanex.main.action.MICROACCOUNT_CHANGED".equals(action)) {
                MicroAccount ma = intent.getParcelableExtra(MicroAccount.class.getName());
                // Only a change to the account shown here closes the screen, and only while the
                // widget is still attached to an activity.
                if (mMicroAccount != null && mMicroAccount.equals(ma) && getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Jumps to the newest message and clears the badge, the same reset the receiver applies when a
     * message arrives at the bottom.
     */
    public void btnUnreadMsgClick(View v) {
        if(mMicroMessageAdapter.getCount() > 0){
            lvMessage.setSelection(mMicroMessageAdapter.getCount());
        }
        unreadMsg.setText("");
        unreadMsg.setVisibility(View.GONE);
        unReadNewMsg = 0;
    }

    /**
     * Database work here runs on the thread that delivers the packet, while every view change is
     * posted with runOnUiThread.
     */
    private PacketListener mPacketListener = new PacketListener() {

        @Override
        public void processPacket(Packet packet) {
            // A substring match: any sender address containing the account's bare id, with or
            // without a resource part, is accepted.
            if (packet != null && mMicroAccount != null && packet instanceof Message && packet.getFrom().indexOf(mMicroAccount.getBareid())>=0) {
                // The menu extension is checked first; the input-box state is looked for only when
                // there is no menu.
                PacketExtension pe = packet.getExtension("webizproxymenu", "http://im.fafacn.com/namespace/webizproxy");
                if (pe != null && pe instanceof WeBizProxyMenu) {
                    final WeBizProxyMenu menu = (WeBizProxyMenu) pe;
                    menu.setBareId(StringUtils.parseBareAddress(packet.getFrom()));
                    final List<WeBizProxyMenuItem> menuItems = menu.getWeBizProxyMenuItems();
                    // A menu with no items changes nothing, and mHasMenu keeps its value.
                    if (menuItems != null && menuItems.size() > 0) {
                        mHasMenu = true;
                        SQLiteManager sm = SQLiteManager.getInstance(getActivity());
                        List<WeBizProxyMenuItem> actionMenus = new ArrayList<WeBizProxyMenuItem>();
                        // Every stored menu row for this sender is deleted before the new set is
                        // saved, so the table always reflects the latest menu packet.
                        sm.delete(MicroAccountMenuDao.class, "bareid=?", new String[]{StringUtils.parseBareAddress(packet.getFrom())});
                        // The tree is flattened to the items that carry a client action. For a
                        // parent with children only the children are checked, never the parent.
                        // Example: top item A with children B (action) and C (none), plus top item
                        // D (action), saves B and D.
                        for (WeBizProxyMenuItem weBizProxyMenuItem : menuItems) {
                            List<WeBizProxyMenuItem> wbpmis = weBizProxyMenuItem.getWeBizProxyMenuItems();
                            if (wbpmis != null && wbpmis.size() > 0) {
                                for (WeBizProxyMenuItem weBizProxyMenuItem1 : wbpmis) {
                                    if (weBizProxyMenuItem1.getClientAction() != null) {
                                        actionMenus.add(weBizProxyMenuItem1);
                                    }
                                }
                            } else {
                                if (weBizProxyMenuItem.getClientAction() != null) {
                                    actionMenus.add(weBizProxyMenuItem);
                                }
                            }
                        }
                        sm.save(MicroAccountMenuDao.class, actionMenus);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The bar is built from the full tree, not the flattened list, so
                                // parents with children still appear and open a popup.
                                getMenuItemEnd(menuItems);
                            }
                        });
                    }
                } else {
                    pe = packet.getExtension("inputboxstate", "http://im.fafacn.com/namespace/webizproxy");
                    if (pe != null && pe instanceof InputboxState) {
                        final String state = ((InputboxState) pe).getState();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Both INPUT and INPUT_EXTERNAL swap the menu bar for the input
                                // row; any other state changes nothing.
                                if ("INPUT".equals(state)) {
                                    llBottomMenu.setVisibility(View.GONE);
                                    llInput.setVisibility(View.VISIBLE);
                                }
                                if ("INPUT_EXTERNAL".equals(state)) {
                                    llBottomMenu.setVisibility(View.GONE);
                                    llInput.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        }

    };

    /**
     * Rebuilds the bottom bar from the top-level items. Each item becomes an equally weighted
     * TextView, and a 2x27dp divider goes between neighbours, so three items give five children.
     * An empty or null list shows the input row instead.
     */
    private void getMenuItemEnd(final List<WeBizProxyMenuItem> menuItems) {
        if (menuItems != null && menuItems.size() > 0) {
            llInput.setVisibility(View.GONE);
            llBottomMenu.setVisibility(View.VISIBLE);
            llMenu.removeAllViews();
            int i = 0;
            for (WeBizProxyMenuItem weBizProxyMenuItem : menuItems) {
                LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mlp.weight = 1;
                TextView tv = new TextView(getActivity());
                tv.setLayoutParams(mlp);
                tv.setText(weBizProxyMenuItem.getText());
                tv.setTextColor(getResources().getColor(R.color.c000000));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setGravity(Gravity.CENTER);
                llMenu.addView(tv);
                i++;
                // i counts the items added so far, so no divider follows the last item.
                if (i < menuItems.size()) {
                    View v = new View(getActivity());
                    v.setLayoutParams(new ViewGroup.LayoutParams((int) Utils.dipToPx(getActivity(), 2), (int) Utils.dipToPx(getActivity(), 27)));
                    v.setBackgroundColor(getResources().getColor(R.color.cbbbbbb));
                    llMenu.addView(v);
                }
                tv.setOnClickListener(new MenuItemClickListener(weBizProxyMenuItem));
            }
        } else {
            llInput.setVisibility(View.VISIBLE);
            llBottomMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the next older page and puts it at the top of the list. Selecting list.size() keeps
     * the message that was at the top in view instead of jumping. Example: with mPageCount 3, two
     * pulls load pages 1 and 2, and a third pull only stops the refresh indicator.
     */
    @Override
    public void onRefresh() {
        if (mCurrentPage < mPageCount - 1) {
            mCurrentPage += 1;
            SQLiteManager sm = SQLiteManager.getInstance(getActivity());
            List<ImMessage> list = ImMessageDao.queryPaged(sm, mCurrentPage, mChatId, 0);
            mMicroMessageAdapter.addAll(0, list);
            mMicroMessageAdapter.notifyDataSetChanged();
            lvMessage.setSelection(list.size());
            lvMessage.setRefreshTime(WeUtils.getStringDateTime(new Date()));
        }
        lvMessage.stopRefresh();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Handles a menu item tap in one of three ways: show its children in a popup, send a click
     * packet, or run its client action.
     */
    private class MenuItemClickListener implements View.OnClickListener {

        private WeBizProxyMenuItem menuItem;

        public MenuItemClickListener(WeBizProxyMenuItem menuItem) {
            super();
            this.menuItem = menuItem;
        }

        @Override
        public void onClick(View v) {
            ClientAction ca = menuItem.getClientAction();
            List<WeBizProxyMenuItem> subItems = menuItem.getWeBizProxyMenuItems();
            // Children take priority: a parent with sub-items opens a popup and nothing is sent.
            if(subItems != null && subItems.size()>0){
                showPopWindow(v, subItems);
            }else if (ca == null) {
                // The click goes to the account's IM JID once the account is loaded, otherwise to
                // the raw chat id; the packet carries only the item id in the click extension.
                Message msg = new Message(mMicroAccount == null ? mChatId : mMicroAccount.getImJid());
                WeBizProxyClickMenuItem ci = new WeBizProxyClickMenuItem();
                ci.setMenuItemId(menuItem.getId());
                msg.addExtension(ci);
                try {
                    MainService.getService().sendPacket(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (popMenu != null && popMenu.isShowing()) {
                    popMenu.dismiss();
                }
            } else {
            	// A plugin is started only when the action names no Android class but does name a
            	// plugin id; otherwise nothing is launched, but the popup still closes.
            	if (WeUtils.isEmptyOrNull(ca.getAndroidClass()) && !WeUtils.isEmptyOrNull(ca.getHPluginId())) {
                    WeUtils.startAppPlugin(getActivity(), ca, mMicroAccount.getImJid(), menuItem.getText());
                }
                if (popMenu != null && popMenu.isShowing()) {
                    popMenu.dismiss();
                }
            }
        }
    }

    /**
     * Replaces any open popup with a vertical list of 40dp rows and 1dp dividers, as wide as the
     * tapped bar item. Each row gets its own MenuItemClickListener, so a nested item with children
     * opens a further popup.
     */
    private void showPopWindow(View parent, List<WeBizProxyMenuItem> items) {
        if (popMenu != null && popMenu.isShowing()) {
            popMenu.dismiss();
        }
        LinearLayout popMenuView = new LinearLayout(getActivity());
        popMenuView.setOrientation(LinearLayout.VERTICAL);
        int i = 0;
        for (WeBizProxyMenuItem itm : items) {
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dipToPx(getActivity(), 40)));
            tv.setText(itm.getText());
            tv.setTextColor(getResources().getColor(R.color.cffffff));
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER);
            popMenuView.addView(tv);
            i++;
            if (i < items.size()) {
                View v = new View(getActivity());
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dipToPx(getActivity(), 1)));
                v.setBackgroundColor(getResources().getColor(R.color.c26ffffff));
                popMenuView.addView(v);
            }
            tv.setOnClickListener(new MenuItemClickListener(itm));
        }
        popMenu = new PopupWindow(popMenuView, parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_menu_bgdown_center));
        popMenu.setFocusable(true);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // With bottom-left gravity, x is the anchor's left edge on screen and y is measured up
        // from the screen bottom by the anchor's height.
        popMenu.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, location[0], parent.getHeight());
    }
    
    /**
     * The request is built from the module's fixed parameters plus a "params" entry holding JSON
     * with the account under "publicaccount", then posted to the data-access path. Only building
     * the JSON can throw the caught exception.
     */
    private void getMicroMsg(String microAccount) {
    	IHttpResponse response = new IHttpResponse() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHttpSuccess(JSONObject response) {
            }

            @Override
            public void onHttpFailure(JSONObject response) {

            }

            @Override
            public void onHttpFinish() {

            }
        };
        try {
            JSONObject json = new JSONObject();
            json.put("publicaccount", microAccount);
            DsParam.Factory factory = new DsParam.Factory();
            for (Map.Entry<String, String> entry : DSRPHelper.Module.MICROACCOUNT_GETMSG.getParams().entrySet()) {
                factory.add(entry.getKey(), entry.getValue());
            }
            RestClientHelper.post(factory.add("params", json.toString()).create(), "/interface/dataaccess", response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
    
    /**
     * Runs the remote lookup on a cached pool thread. On success it saves the account (after
     * checkMicroAccount succeeds), updates the popup title and swaps in the new account. The UI
     * update is posted afterwards, and a disco query is sent unless the record-only model is set.
     * Failure changes nothing.
     */
    private void refreshMicroAccount(){
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {
                WeUtils.getMicroAccountById(mChatId, new LoadDataCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        final MicroAccount ma = (MicroAccount) data;
                        final SQLiteManager sm = SQLiteManager.getInstance(getActivity());
                        PopupManager pm = PopupManager.getInstance(getActivity());
                        WeUtils.checkMicroAccount(mChatId, new LoadDataCallback() {

                            @Override
                            public void onSuccess(Object data) {
                                // The fetched account is written to the database only after
                                // checkMicroAccount reports success.
                                sm.save(MicroAccountDao.class, ma);
                            }

                            @Override
                            public void onFailed(Object data) {

                            }
                        });
                        Popup po = pm.findPopup(ma.getBareid(), Popup.getType(FafaMsgPopup.class));
                        if (po != null) {
                            // The stored popup title is saved again only when the account name has
                            // changed; the popup list is notified either way.
                            if (!ma.getActName().equals(po.getContentTitle())) {
                                po.setContentTitle(ma.getActName());
                                sm.save(PopupDao.class, po);
                            }
                            pm.notifyDataSetChanged();
                        }
                        // Assigned before the UI runnable is posted, so that runnable reads the
                        // new account.
                        mMicroAccount = ma;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblTitle.setText(mMicroAccount.getActName());
                                btnTop.setVisibility(View.VISIBLE);
                                // When micro use is "1" and an IM resource is set, the input row
                                // replaces the menu bar.
                                if("1".equals(mMicroAccount.getMicroUse()) && !WeUtils.isEmptyOrNull(mMicroAccount.getImResource())){
                                    llBottomMenu.setVisibility(View.GONE);
                                    llInput.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        if(mWindowModel != MODEL_SHOW_RECORD) {
                            if(mMicroAccount != null) {
                                // The disco info query goes to the account's IM JID through the
                                // service.
                                DiscoverInfo di = new DiscoverInfo();
                                di.setTo(mMicroAccount.getImJid());
                                try {
                                    MainService.getService().sendPacket(di);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object data) {
                    }
                });
            }
        });
    }

    /**
     * Only an OK result from the scanner is used; the scanned text replaces the input, and the
     * TextWatcher then shows the send button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == ACT_REQUEST_CODE) {
            String result = data.getStringExtra("result_data");
            etInputBox.setText("");
            etInputBox.setText(result);
        }

    }

    /**
     * Resets the conversation's popup unread count to zero and saves it, using the application
     * object rather than the activity. The receiver is unregistered only when mChatId is
     * non-empty, matching the condition under which initView registered it. The packet listener is
     * removed in every case.
     */
    @Override
    public void onDestroy() {
        PopupManager pm = PopupManager.getInstance(WeApp.get());
        Popup pop = pm.findPopup(mChatId, Popup.getType(FafaMsgPopup.class));
        if (pop != null) {
            pop.setNum(0);
            pm.notifyDataSetChanged();
            SQLiteManager.getInstance(WeApp.get()).save(PopupDao.class, pop);
        }
        if (!WeUtils.isEmptyOrNull(mChatId)) {
            getActivity().unregisterReceiver(mReceiver);
        }
        PacketListenerManager.getInstance().removePacketListener(mPacketListener);
        super.onDestroy();
    }

}
