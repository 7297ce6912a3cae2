/*
 * Shows one staff member's profile page: account, name, signature, company, department, phone,
 * fans count, avatar and tags, with actions to follow or unfollow, chat, refresh and send a friend
 * request. The account comes from the fragment arguments, or is the logged-in account if none is
 * given. getDate shows the cached staff row first, then refreshes from the server.
 * loadStaffInfoEnd fills the views and starts two async loads: the tags (a version check, then a
 * fetch when needed) and the follow list. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, updates the page on follow-list, own-profile and friend-accepted
 * events. Shared fields such as staffFull, isAtten, fansNum and tagList connect these async
 * callbacks to the views.
 */
package com.telvanex.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.widget.roundedimageview.RoundedImageView;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.data.dao.VersionDao;
import com.telvanex.main.data.dao.sns.StaffTagDao;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.listener.OnResponseListener;
import com.telvanex.main.listener.RoleListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.RoleManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.sns.StaffFull;
import com.telvanex.main.model.sns.StafffTag;
import com.telvanex.main.service.MainService;
import com.telvanex.main.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人主页
 *
 */
public class PersonalHomeFragment extends WeWidget implements View.OnTouchListener, View.OnClickListener {

    /**
     * Whether the current user follows the viewed staff. It is set from the local follow list in
     * initAttenStaffList and by the follow and unfollow callbacks, and it picks both the icon and
     * label and the request a tap on the follow area sends.
     */
    private boolean isAtten = false;
    /**
     * Busy flag for a pending follow or unfollow request. atten and cancelAtten return at once
     * while it is set, so repeated taps send no second request, and each request's success or
     * failure callback clears it.
     */
    private boolean isDo = false;
    /**
     * Read from the "friend_invited" argument; when true, loadStaffInfoEnd keeps the add-friend
     * controls hidden even for a staff member who is not yet a friend.
     */
    private boolean isChecked = false;

    private FlowLayout tagLayout;
    private LinearLayout tagDefaultLayout;
    private TextView tagDefault;
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvSig;
    private TextView tvCompany;
    private TextView tvDep;
    private TextView tvFans;
    private TextView attention;
    private TextView tvWeiBo;
    private TextView tvPhone;
    private TextView tvTelphone;
    private TextView tvEmail;
    private TextView tvAttention;
    private TextView tvCollect;
    private TextView tvChat;
    private TextView tvRefresh;

    private ImageView ivAttention;
    private ImageView ivChat;
    private ImageView ivCollect;
    private ImageView ivRefresh;

    private LinearLayout attentionLayout;
    private LinearLayout chatLayout;
    private LinearLayout llAttention;
    private LinearLayout llChat;
    private LinearLayout llCollect;
    private LinearLayout llRefresh;
    private LinearLayout bottomBar;
    private LinearLayout llAddFriend;
    private LinearLayout llAddFriend2;
    private ImageView ivAddFriend;
    private TextView tvAddFriend;
    /**
     * Background of ivAddFriend saved on ACTION_DOWN, so the pressed image can be swapped back to
     * it when the touch ends.
     */
    private Drawable addFriendBg;

    private Button btnAddFriend;

    private SQLiteManager sqm;

    /**
     * Tags of the viewed staff, first read from StaffTagDao, then replaced by the server rows;
     * getPersonTagVer checks it to decide whether to fetch when the versions match.
     */
    private List<StafffTag> tagList;
    /**
     * Server tag version kept by getPersonTagVer and saved by getPersonTag, so getPersonTag relies
     * on the version request having completed first.
     */
    private String tagVersionNet;

    private SnsManager sm;
    /**
     * Account whose page is shown. initData reduces it to a bare address, and it is the key for
     * the local lookup and for every server request here.
     */
    private String staffAccount;
    /**
     * Null until the first loadStaffInfoEnd run; the receiver and the chat action check it before
     * use.
     */
    private StaffFull staffFull;//对方信息

    private String phoneNumber = "";
    private String msg = "";
    /**
     * Fans count parsed from the staff record. It is raised by one on follow success and lowered
     * by one on unfollow success, and shown in tvFans each time.
     */
    private int fansNum = 0;

    /**
     * From the "chatSingle" argument, false by default; when true, initData hides chatLayout.
     */
    private boolean isChatSingle;
    /**
     * Stays true unless getAttenStaffList finds a non-empty local follow list; it decides how the
     * receiver handles ATTEN_SUCCESS.
     */
    private boolean isFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; both keys are read before any view exists.
        staffAccount = getArguments().getString("login_account");
        isChecked = getArguments().getBoolean("friend_invited");

        AppManager am = AppManager.getInstance(getActivity());
        // An empty or null account falls back to the logged-in account, so the page then shows the
        // user's own profile.
        staffAccount = WeUtils.isEmptyOrNull(staffAccount) ? am.getLoginAccount() : staffAccount;

        // The receiver is registered before the views are created, so its handlers read views that
        // initView must already have found by the time a broadcast arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvanex.main.action.ATTEN_SUCCESS");
        filter.addAction("com.telvanex.main.action.ATTEN_FAILE");
        filter.addAction("com.telvanex.main.action.UPDATE_SELF_STAFF");
        filter.addAction("com.telvanex.main.ACTION_AGREE_ADD_FRIEND");
        Utils.registerReceiver(getActivity(), mReceiver, filter);
    }

    /**
     * Reacts to three of the registered actions: a finished follow-list load, an update of the
     * user's own profile, and a friend request accepted by the viewed staff.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.ATTEN_SUCCESS".equals(action)) {
                // On first load the update goes through loadAttenStaffEnd, which also closes the
                // progress dialog; otherwise the follow state is recomputed and redrawn directly.
                if (isFirstLoad) {
                    loadAttenStaffEnd();
                } else {
                    initAttenStaffList();
                    initAttenView();
                }
            } else if ("com.telvanex.main.action.UPDATE_SELF_STAFF".equals(action)) {
                AppManager am = AppManager.getInstance(getActivity());
                // Only matters when the page shows the logged-in user's own profile.
                if (!staffAccount.equals(am.getLoginAccount())) return;
                setText(tvSig, am.getStaffFull().getSelfDesc());
                // A minimal StaffFull holding only the jid and account is enough for the image
                // helper to reload the user's own avatar.
                StaffFull sf = new StaffFull();
                sf.setFafaJid(am.getJid());
                sf.setLoginAccount(am.getLoginAccount());
                UILHelper.displayStaffImage(am.getJid(), sf, ivHead, 0, true);
            } else if ("com.telvanex.main.ACTION_AGREE_ADD_FRIEND".equals(action)) {
                String bareId = intent.getStringExtra("key_bareid");
                // Reduced to a bare address so it can be compared with the staff jid's bare form;
                // for example, "a@host/res" and "a@host" then match.
                bareId = WeUtils.jidToBareAddr(bareId);
                if (!TextUtils.isEmpty(bareId) && staffFull != null
                        && bareId.equals(StringUtils.parseBareAddress(staffFull.getFafaJid()))) {
                    WeContactsManager cm = WeContactsManager.getInstance(getActivity());
                    WeContact contact = cm.getFriend(bareId);
                    // The add-friend controls are hidden only once the contact manager really
                    // lists the staff as a friend.
                    if (contact != null) {
                        llAddFriend.setVisibility(View.GONE);
                        btnAddFriend.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        // Order matters: findControl must run before initData, which sets visibility on the views
        // it finds, and getDate runs last because its results fill those views.
        initHeader();
        findControl();
        initData();
        getDate();
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // genHeader returns true when the default header was inflated into the stub; only then is
        // the title set here.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.txt_personal_home));
        }
    }

    private void findControl() {
        attentionLayout = (LinearLayout) findViewById(R.id.attentionLayout);
        chatLayout = (LinearLayout) findViewById(R.id.chatLayout);
        tagLayout = (FlowLayout) findViewById(R.id.tagLayout);
        tagDefaultLayout = (LinearLayout) findViewById(R.id.tagDefaultLayout);
        tagDefault = (TextView) findViewById(R.id.tvTagDefault);
        tvName = (TextView) findViewById(R.id.txtUserName);
        tvSig = (TextView) findViewById(R.id.txtSignature);
        tvCompany = (TextView) findViewById(R.id.tvCompany);
        tvDep = (TextView) findViewById(R.id.tvDep);
        tvFans = (TextView) findViewById(R.id.tvFans);
        attention = (TextView) findViewById(R.id.attention);
        tvWeiBo = (TextView) findViewById(R.id.tvWeiBo);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvTelphone = (TextView) findViewById(R.id.tvTel);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvAttention = (TextView) findViewById(R.id.tvAttention);
        tvCollect = (TextView) findViewById(R.id.tvCollect);
        tvChat = (TextView) findViewById(R.id.tvChat);
        tvRefresh = (TextView) findViewById(R.id.tvRefresh);
        ivHead = (RoundedImageView) findViewById(R.id.imgHead);
        ivAttention = (ImageView) findViewById(R.id.imgAttention);
        ivChat = (ImageView) findViewById(R.id.imgChat);
        ivCollect = (ImageView) findViewById(R.id.ivCollect);
        ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
        llAttention = (LinearLayout) findViewById(R.id.llAttention);
        llChat = (LinearLayout) findViewById(R.id.llChat);
        llCollect = (LinearLayout) findViewById(R.id.llCollect);
        llRefresh = (LinearLayout) findViewById(R.id.llRefresh);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        llAddFriend = (LinearLayout) findViewById(R.id.llAddFriend);
        llAddFriend2 = (LinearLayout) findViewById(R.id.llAddFriend2);
        ivAddFriend = (ImageView) findViewById(R.id.ivAddFriend);
        tvAddFriend = (TextView) findViewById(R.id.tvAddFriend);
        btnAddFriend = (Button) findViewById(R.id.btnAddFriend);

        // The container, icon and label of each action all get this listener, so pressing any of
        // them shows the pressed state; onTouch treats all three ids of a group as one case.
        llAttention.setOnTouchListener(this);
        llChat.setOnTouchListener(this);
        llCollect.setOnTouchListener(this);
        llRefresh.setOnTouchListener(this);
        ivAttention.setOnTouchListener(this);
        ivChat.setOnTouchListener(this);
        ivCollect.setOnTouchListener(this);
        ivRefresh.setOnTouchListener(this);
        tvAttention.setOnTouchListener(this);
        tvCollect.setOnTouchListener(this);
        tvChat.setOnTouchListener(this);
        tvRefresh.setOnTouchListener(this);
        // The phone fields use click handling; onClick passes them on to super.onClick.
        tvPhone.setOnClickListener(this);
        tvTelphone.setOnClickListener(this);

        llAddFriend2.setOnTouchListener(this);
        ivAddFriend.setOnTouchListener(this);
        tvAddFriend.setOnTouchListener(this);
        btnAddFriend.setOnClickListener(this);
    }

    private void initData() {

        // Strips any resource part, so a full jid passed in as the argument matches bare keys in
        // the database and on the server.
        staffAccount = WeUtils.jidToBareAddr(staffAccount);
        sm = SnsManager.getInstance(getActivity());
        sqm = SQLiteManager.getInstance(getActivity());

        isChatSingle = getArguments().getBoolean("chatSingle", false);

        ((RoundedImageView) ivHead).setCornerRadius(8);

        tagList = new ArrayList<StafffTag>();

        // The add-friend controls start hidden until loadStaffInfoEnd knows the staff's friend
        // status.
        llAddFriend.setVisibility(View.GONE);
        btnAddFriend.setVisibility(View.GONE);
        if (isChatSingle) {
            chatLayout.setVisibility(View.GONE);
        } else {
            chatLayout.setVisibility(View.VISIBLE);
        }
    }

    private void getDate() {
        // The same value is matched against both columns, because staffAccount may hold either a
        // login account or a jid.
        Object obj = sqm.querySingle(WeStaffDao.class, "login_account=? or fafa_jid=?",
                new String[]{staffAccount, staffAccount});
        if (obj != null && obj instanceof StaffFull) {
            // With a cached jid the page is filled from the cache at once and refreshed quietly,
            // so a server failure keeps the cached data; without a usable cached row, a failure
            // closes the page.
            if (((StaffFull)obj).getFafaJid()!=null){
                loadDataFromServer(false);
                loadStaffInfoEnd((StaffFull)obj);
            }else{
                loadDataFromServer(true);
            }
        } else {
            loadDataFromServer(true);
        }
    }

    /**
     * isShowError decides whether a failed or empty response calls initDataError, which closes the
     * page.
     */
    private void loadDataFromServer(final boolean isShowError) {
        DsParam param = new DsParam.Factory().add("staff", staffAccount).create();
        IHttpResponse response = new IHttpResponse() {

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                JSONObject jsonObject = response.optJSONObject("staff_full");
                StaffFull sf = SnsUtil.converStaffFullObj(jsonObject);
                if (sf != null) {
                    // Callbacks that arrive after the fragment is detached stop here and do not
                    // touch views.
                    if (!isAdded()) return;
                    loadStaffInfoEnd(sf);
                } else {
                    if (!isShowError) return;
                    if (!isAdded()) return;
                    initDataError();
                }
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                if (!isShowError) return;
                if (!isAdded()) return;
                initDataError();
            }

            @Override
            public void onHttpFinish() {

            }
        };
        RestClientHelper.post(param, "/interface/baseinfo/getstaffcard", response);
    }

    private void getAttenStaffList() {
        // A non-empty local follow list lets the follow state show at once and clears isFirstLoad.
        // The list is refreshed in every case, and a later ATTEN_SUCCESS broadcast redraws the
        // state through the receiver.
        boolean isexist = sm.attenListSize() > 0;
        if (isexist) {
            isFirstLoad = false;
            loadAttenStaffEnd();
        }
        sm.refreshAttenList();
    }

    private void initAttenView() {
        // Icon and label always follow isAtten; the pressed images are set separately in onTouch.
        if (isAtten) {
            ivAttention.setBackgroundResource(R.drawable.cancelat_default);
            tvAttention.setText("取消关注");
        } else {
            ivAttention.setBackgroundResource(R.drawable.at_default);
            tvAttention.setText("关注");
        }
    }

    private void initAttenStaffList() {
        // On one's own page the follow, chat and collect actions are hidden. Otherwise isAtten is
        // set to true here when the follow list contains the staff; the unfollow callback is what
        // sets it back to false.
        if (staffAccount.equals(AppManager.getInstance(getActivity()).getLoginAccount())) {// 查看自己
            llAttention.setVisibility(View.GONE);
            llChat.setVisibility(View.GONE);
            llCollect.setVisibility(View.GONE);
        } else {
            if (sm.containsAtten(staffFull.getLoginAccount())) {
                isAtten = true;
            }
        }
    }

    private void setText(TextView tView, String string) {
        // Null or empty text becomes "", so a missing field shows as blank.
        tView.setText(WeUtils.isEmptyOrNull(string) ? "" : string);
    }

    private void initDataError() {
        ((BaseActivity) getActivity()).closeProgressDialog();
        MainService.toast(getString(R.string.txt_failed_to_load));
        this.getActivity().finish();
    }

    private void initPersonTag(StaffFull staff) {
        // Local tags for the staff's login account. A null result leaves the tag views unchanged,
        // and an empty one shows a default message that differs for one's own page and someone
        // else's. The server version check runs in every case.
        tagList = (List<StafffTag>) sqm.query(StaffTagDao.class, "login_account=?", new String[]{staff.getLoginAccount()});
        if (tagList != null) {
            if (tagList.size() <= 0) {
                tagDefaultLayout.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.GONE);
                if (!staff.getLoginAccount().equals(AppManager.getInstance(getActivity()).getLoginAccount())) {
                    tagDefault.setText("对方还没有贴任何标签!");
                } else {
                    tagDefault.setText("你还没有贴标签!");
                }
            } else {
                addTag(tagList);
            }
        }
        getPersonTagVer(staffAccount);
    }

    private void loadAttenStaffEnd() {
        // Posts to the UI thread, so the method can be called from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                initAttenStaffList();
                initAttenView();
                ((BaseActivity) getActivity()).closeProgressDialog();
            }
        });
    }

    private void loadStaffInfoEnd(final StaffFull sf) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The previous big-photo path is read before staffFull is replaced, so a change of
                // photo can be detected further down.
                String old = "";
                if (staffFull != null && staffFull.getPhotoPathBig() != null) {
                    old = staffFull.getPhotoPathBig();
                }
                staffFull = sf;
                String bareAddress = StringUtils.parseBareAddress(staffFull.getFafaJid());
                if (!TextUtils.equals(bareAddress, AppManager.getInstance(getActivity()).getBareAddress())) {
                }

                WeContactsManager cm = WeContactsManager.getInstance(getActivity());
                // A null bare address means no friend lookup is done.
                WeContact contact = bareAddress == null ? null : cm.getFriend(bareAddress);
                // The add-friend controls show only when the staff is not a friend, is not the
                // user, and isChecked is false. For example, a stranger opened without
                // "friend_invited" sees them, but the same stranger opened with it set does not.
                if (contact == null && !AppManager.getInstance(getActivity()).getBareAddress().equals(bareAddress)) {
                    if (!isChecked) {
                        llAddFriend.setVisibility(View.VISIBLE);
                        btnAddFriend.setVisibility(View.VISIBLE);
                    } else {
                        llAddFriend.setVisibility(View.GONE);
                        btnAddFriend.setVisibility(View.GONE);
                    }
                } else {
                    llAddFriend.setVisibility(View.GONE);
                    btnAddFriend.setVisibility(View.GONE);
                }

                setText(tvName, staffFull.getNickName());
                setText(tvSig, staffFull.getSelfDesc());
                setText(tvDep, staffFull.getDeptName());
                setText(tvCompany, staffFull.getEname());
                setText(tvPhone, staffFull.getMobile());
                // The fans count arrives as a string and becomes the base that the follow and
                // unfollow callbacks then adjust.
                fansNum = Integer.parseInt(staffFull.getFansNum());
                tvFans.setText(String.valueOf(fansNum));

                String[] str = staffFull.getLoginAccount().split("@");
                if (str.length >= 2 && "accounts.example".equals(str[1]) && str[0].matches("^1[0-9]{10}$"))
                    setText(tvEmail, staffFull.getLoginAccount());
                else
                    setText(tvEmail, staffFull.getLoginAccount());

                String bareId;
                // The image key is the jid, or the login account when the jid is empty.
                if (WeUtils.isEmptyOrNull(staffFull.getFafaJid())) {
                    bareId = staffFull.getLoginAccount();
                } else {
                    bareId = staffFull.getFafaJid();
                }
                // A changed big-photo path, for example "" before and a real path now, forces a
                // refresh that drops the old image; the same path just displays the current one.
                if (!old.equals(staffFull.getPhotoPathBig())) {
                    UILHelper.refreshStaffImage(bareId, old, staffFull, ivHead, 0, true);
                } else {
                    UILHelper.displayStaffImage(bareId, staffFull, ivHead, 0, true);
                }
                // The tags and the follow state need the staff just set.
                initPersonTag(staffFull);
                getAttenStaffList();
            }
        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN only swaps in pressed images. ACTION_UP and ACTION_CANCEL both restore them
        // and run the action.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.llRefresh:
                case R.id.ivRefresh:
                case R.id.tvRefresh:
                    ivRefresh.setBackgroundResource(R.drawable.flush_click);
                    llRefresh.setBackgroundResource(R.drawable.bg_menu_selected);
                    break;
                case R.id.llAttention:
                case R.id.imgAttention:
                case R.id.tvAttention:
                    // The pressed image matches the current state: unfollow art when followed,
                    // follow art otherwise.
                    if (isAtten) {
                        ivAttention.setBackgroundResource(R.drawable.cancelat_click);
                    } else {
                        ivAttention.setBackgroundResource(R.drawable.at_click);
                    }
                    llAttention.setBackgroundResource(R.drawable.bg_menu_selected);
                    break;
                case R.id.llChat:
                case R.id.imgChat:
                case R.id.tvChat:
                    ivChat.setBackgroundResource(R.drawable.chat_click);
                    llChat.setBackgroundResource(R.drawable.bg_menu_selected);
                    break;
                case R.id.llAddFriend2:
                case R.id.ivAddFriend:
                case R.id.tvAddFriend:
                    // Saved before the pressed image replaces it, so the up branch can restore it.
                    addFriendBg = ivAddFriend.getBackground();
                    ivAddFriend.setBackgroundResource(R.drawable.public_add_friend_click);
                    llAddFriend2.setBackgroundResource(R.drawable.bg_menu_selected);
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.llRefresh:
                case R.id.ivRefresh:
                case R.id.tvRefresh:
                    ivRefresh.setBackgroundResource(R.drawable.flush_default);
                    llRefresh.setBackgroundDrawable(null);
                    // Refresh reruns the full load: the cached row first, then the server.
                    getDate();
                    break;
                case R.id.llAttention:
                case R.id.imgAttention:
                case R.id.tvAttention:
                    // The current state decides the request: followed sends cancelAtten, not
                    // followed sends atten.
                    if (isAtten) {
                        ivAttention.setBackgroundResource(R.drawable.cancelat_default);
                        cancelAtten();
                    } else {
                        ivAttention.setBackgroundResource(R.drawable.at_default);
                        atten();
                    }
                    llAttention.setBackgroundDrawable(null);
                    break;
                case R.id.llChat:
                case R.id.imgChat:
                case R.id.tvChat:
                    ivChat.setBackgroundResource(R.drawable.chat_default);
                    llChat.setBackgroundDrawable(null);
                    // Without a jid there is no chat target, so the event is consumed without
                    // opening a chat.
                    if (staffFull == null || WeUtils.isEmptyOrNull(staffFull.getFafaJid())) {
                        return true;
                    }
                    gotoChat(staffFull.getFafaJid(), staffFull.getNickName());
                    break;
                case R.id.llAddFriend2:
                case R.id.ivAddFriend:
                case R.id.tvAddFriend:
                    // After restoring the images, the tap goes on to onClick as if btnAddFriend
                    // were pressed, which opens the confirmation dialog.
                    ivAddFriend.setBackgroundDrawable(addFriendBg);
                    llAddFriend2.setBackgroundDrawable(null);
                    onClick(btnAddFriend);
                    break;
            }
        }
        // Returning true for every event makes the touched view keep getting the rest of the
        // gesture, including the UP or CANCEL that runs the action.
        return true;
    }

    private void gotoChat(String chatId, String name) {
        Intent intent = new Intent(getActivity(), ChatSingleActivity.class);
        // The chat id is the bare jid, and setAppId adds the component and argument data to the
        // intent.
        intent.putExtra("chat_id", StringUtils.parseBareAddress(chatId));
        intent.putExtra("chat_name", name);
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }

    private void atten() {
        // Returns while a follow or unfollow request is in flight.
        if (isDo) {
            return;
        }
        //判断角色是否有权限
        RoleManager.getInstance(getActivity()).checkRole("ROSTER_ADD", getString(R.string.txt_not_role), new RoleListener() {
            @Override
            public void onHaveRoleCallback() {

                isDo = true;
                if (isAdded()) {
                    ((BaseActivity) getActivity()).showProgressDialog("处理中...");
                }
                DsParam param = new DsParam.Factory().add("staff", staffAccount).create();
                IHttpResponse response = new IHttpResponse() {

                    @Override
                    public void onHttpStart() {

                    }

                    @Override
                    public void onHttpSuccess(JSONObject response) {
                        SnsManager.getInstance(WeApp.get()).refreshAttenList();
                        // Prefix increment, so a count of 5 is shown as 6 and fansNum keeps 6.
                        tvFans.setText(String.format("%s", ++fansNum));
                        // Adds the staff to the local follow list right away, so containsAtten
                        // sees the follow before the refreshed list comes back.
                        sm.addAtten(staffFull.getLoginAccount());
                        isAtten = true;
                        isDo = false;
                        initAttenView();
                        if (isAdded()) {
                            MainService.toast(getString(R.string.txt_per_atten_suc));
                        }
                    }

                    @Override
                    public void onHttpFailure(JSONObject response) {
                        isDo = false;
                        if (isAdded()) {
                            MainService.toast(R.string.txt_per_atten_los);
                        }
                    }

                    @Override
                    public void onHttpFinish() {
                        if (isAdded()) {
                            ((BaseActivity) getActivity()).closeProgressDialog();
                        }
                    }
                };
                // Posts the follow request for staffAccount. Success and failure both clear isDo,
                // and onHttpFinish closes the dialog.
                RestClientHelper.post(param, "/interface/baseinfo/attenstaff", response);

            }

            @Override
            public void onHaveNoRoleCallback() {

            }
        });

    }

    private void cancelAtten() {
        if (isDo) {
            return;
        }
        // The flag is set before the dialog opens and the request is sent, so a second tap during
        // the request is ignored.
        isDo = true;
        ((BaseActivity) getActivity()).showProgressDialog("处理中...");
        DsParam param = new DsParam.Factory().add("staff", staffAccount).create();
        IHttpResponse response = new IHttpResponse() {

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                SnsManager.getInstance(getActivity()).refreshAttenList();
                // Decrements first, then shows the result, with anything at or below zero shown as
                // 0; for example, 1 becomes 0 and is shown as 0.
                tvFans.setText(String.format("%s", --fansNum <= 0 ? 0 : fansNum));
                // Drops the staff from the local follow list, the reverse of atten's addAtten.
                sm.removeAtten(staffFull.getLoginAccount());
                isAtten = false;
                isDo = false;
                initAttenView();
                isDo = false;
                if (isAdded()) {
                    MainService.toast(R.string.txt_per_unatten_suc);
                }
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                if (isAdded()) {
                    MainService.toast(R.string.txt_per_unatten_los);
                }
                isDo = false;
            }

            @Override
            public void onHttpFinish() {
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                }
            }
        };
        RestClientHelper.post(param, "/interface/baseinfo/cancelattenstaff", response);
    }

    /**
     * Rebuilds the tag views from scratch. An empty list changes nothing, so callers show the
     * default message themselves, and tags with an empty name are skipped.
     */
    private void addTag(List<StafffTag> tags) {
        int tagLength = tags.size();
        if (tagLength > 0) {
            tagLayout.removeAllViews();
            tagDefaultLayout.setVisibility(View.GONE);

            for (StafffTag stafffTag : tags) {
                if (!WeUtils.isEmptyOrNull(stafffTag.getTagName())) {
                    // Each tag is a plain TextView with wrap-content size and black text, created
                    // with the application context and laid out by FlowLayout.
                    TextView tvTag = new TextView(WeApp.get());

                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tvTag.setLayoutParams(layoutParams);

                    tvTag.setText(stafffTag.getTagName());
                    tvTag.setTextColor(getResources().getColor(R.color.c000000));

                    tagLayout.addView(tvTag);
                }
            }

            tagLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The server version is stored once the tags have been fetched, keyed per account as "staff_tag"
     * plus the account. Tags are fetched when there is no local version, when the versions differ, or when
     * no tags are loaded yet.
     */
    private void getPersonTagVer(final String bareJid) {
        // Asks the server for the current tag version of the account before deciding whether to
        // download the tags.
        DsParam param = new DsParam.Factory().add("account", bareJid).create();
        IHttpResponse response = new IHttpResponse() {

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                String versionNet = response.optString("version");
                String versionLocal = VersionDao.getVersion(sqm, "staff_tag" + bareJid);
                tagVersionNet = versionNet;
                // For example, no local version means fetch; local "3" and server "4" means fetch;
                // equal versions mean fetch only when tagList is null or empty.
                if (WeUtils.isEmptyOrNull(versionLocal)) {
                    getPersonTag(bareJid);
                } else if (!WeUtils.isEmptyOrNull(versionLocal) && !versionNet.equals(versionLocal)) {
                    getPersonTag(bareJid);
                } else {
                    if (tagList == null || tagList.size() <= 0) {
                        getPersonTag(bareJid);
                    }
                }
            }

            @Override
            public void onHttpFailure(JSONObject response) {

            }

            @Override
            public void onHttpFinish() {

            }
        };
        RestClientHelper.post(param, "/interface/check/usertag/version", response);
    }

    private void getPersonTag(final String bareJid) {
        DsParam param = new DsParam.Factory().add("account", bareJid).create();
        IHttpResponse response = new IHttpResponse() {

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                // The version saved is the one getPersonTagVer kept, and it is stored before the
                // rows are parsed.
                VersionDao.saveVersion(sqm, "staff_tag" + bareJid, tagVersionNet);
                JSONArray jsonArray = response.optJSONArray("rows");
                int count = jsonArray.length();
                if (count > 0) {
                    tagList = new ArrayList<StafffTag>();
                    for (int i = 0; i < count; i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        StafffTag tag = WeUtils.getPersonTag(obj);
                        tagList.add(tag);
                    }
                    // The parsed tags are stored locally, so the next initPersonTag can show them
                    // without a request, and are then drawn.
                    sqm.save(StaffTagDao.class, tagList);
                    addTag(tagList);
                } else {
                    // No rows from the server means the default message replaces the tag area,
                    // worded for one's own page or someone else's.
                    tagDefaultLayout.setVisibility(View.VISIBLE);
                    tagLayout.setVisibility(View.GONE);
                    if (!staffFull.getLoginAccount().equals(AppManager.getInstance(getActivity()).getLoginAccount())) {
                        tagDefault.setText("对方还没有贴任何标签!");
                    } else {
                        tagDefault.setText("你还没有贴标签!");
                    }
                }
            }

            @Override
            public void onHttpFailure(JSONObject response) {

            }

            @Override
            public void onHttpFinish() {

            }
        };
        RestClientHelper.post(param, "/interface/get/usertag", response);
    }

    @Override
    public void onClick(final View vi) {
        // super.onClick runs first, so the base widget also sees every click; only btnAddFriend
        // gets extra handling.
        super.onClick(vi);
        switch (vi.getId()) {

            case R.id.btnAddFriend:
                final DialogSure dialog = new DialogSure(getActivity());
                // The confirmation message includes the staff's nickname.
                dialog.setTipMsg(getActivity().getString(R.string.txt_add_friend_tips, staffFull.getNickName()));
                dialog.setLeftButton(getString(R.string.txt_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dimissDialog();
                    }
                });
                dialog.setRightButton(getString(R.string.txt_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dimissDialog();
                        Intent intent = new Intent();
                        // Confirming finishes the host activity with RESULT_OK, then sends the
                        // friend request with the staff jid and two empty strings; on success the
                        // clicked view is disabled on the UI thread.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();

                        WeContactsManager cm = WeContactsManager.getInstance(getActivity());
                        cm.addFriend(staffFull.getFafaJid(), "", "", new OnResponseListener() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setEnabled(vi, false);
                                    }
                                });
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    }
                });
                break;
        }
    }

    private void btnAddFriend() {
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {

                WeContactsManager.getInstance(getActivity());
                Object staff = sqm.querySingle(WeStaffDao.class, "login_account=? or fafa_jid=?",
                        new String[]{staffAccount, staffAccount});
                if (staff == null) {
                    MainService.toast(getString(R.string.txt_to_apply_send_failed));
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        // Layout inflated by the base widget, which holds every view id that findControl and
        // initHeader look up.
        return R.layout.fragment_personal_home;
    }
}
