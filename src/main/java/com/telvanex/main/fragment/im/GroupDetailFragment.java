/*
 * Shows one chat group's details and lets the user edit the group, its settings and its
 * membership. The screen covers the header title, group name, logo, member grid, do-not-disturb
 * and pin switches, clearing history, and leaving or dissolving the group. initView builds the
 * header and views, then initData loads the GroupItem for the "chat_id" argument and picks the
 * layout: default group or discussion group, creator or not. initData also fills the member grid
 * from the local database and sets both switches from stored rows. Edits go out as XMPP IQ packets
 * through MainService, and their reply callbacks update local stores, send broadcasts and close
 * activities. A receiver registered in onCreate keeps the shared fields item and adapter in step
 * with group-info, delete-group and exit-group broadcasts.
 */
package com.telvanex.main.fragment.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.ApplicationManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.core.xmpp.IPacketReceiver;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.core.xmpp.extension.group.GroupMember;
import com.telvanex.core.xmpp.iq.group.DeleteGroupIQ;
import com.telvanex.core.xmpp.iq.group.QueryMemberIQ;
import com.telvanex.core.xmpp.iq.group.RemoveMemberIQ;
import com.telvanex.core.xmpp.iq.group.UpdateGroupIQ;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.widget.roundedimageview.RoundedImageView;
import com.telvanex.main.Keys;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.ImagePickActivity;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.activity.im.GroupInviteActivity;
import com.telvanex.main.activity.im.chat.ChatGroupActivity;
import com.telvanex.main.activity.im.chat.ChatRecordActivity;
import com.telvanex.main.adapter.im.GroupMemberAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.data.dao.VersionDao;
import com.telvanex.main.data.dao.im.GroupMemberDao;
import com.telvanex.main.data.dao.im.ImChatGroupDao;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.data.dao.msgcenter.GroupMsgSetDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.fragment.ModifyGroupNameWidget;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.GroupMsgSet;
import com.telvanex.main.model.popup.ChatGroupPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;
import com.telvanex.main.widget.WeGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.json.JSONObject;

/**
 * Acts as the click handler for the layout, for the dialog buttons and for the member adapter's
 * buttons, and as the item-click listener of the member grid. All of these route into onClick or
 * onItemClick.
 */
public class GroupDetailFragment extends WeWidget implements AdapterView.OnItemClickListener {

    /**
     * Request code for the single-image picker started in btnImagePic. That call goes through the
     * host activity, so this case depends on that activity passing its result on to this widget.
     */
    public final static int IMAGE_PIC_RESULT = 100;
    /**
     * Request code for the rename screen opened from rlGroupName. onActivityResult reads the new
     * name from the "key_discuss_group_name_modify" extra.
     */
    public final static int MODIFY_GROUP_NAME = 101;

    private TextView lblTitle;
    private RoundedImageView imgHead;

    private ImageView ivModifyGroupName, ivChanageHead;
    private WeGridView gvContactList;
    private TextView tvName, tvGroupNameDef, tvGroupName, tvChangeHead, tvGroupMemberNum;
    /**
     * Holds whichever bottom sheet was shown last, either the photo options or the creator's exit
     * options. The btnCancel, btnCamera and btnPic cases and the confirm callbacks dismiss it, so
     * they expect it to have been set first.
     */
    private AlertDialog dialog;
    private Button btnReceiveMsg, btnMsgTop, btnExit;
    private RelativeLayout rlInviteGroupMember, rlGroupName, llGroupChatRecord, rlModifyHead, rlGroupMember;

    /**
     * The group id taken from the "chat_id" argument. It is the key for the group lookup, the pin
     * popup, the message-setting row and the member refresh.
     */
    private String mChatId;
    /**
     * The group being shown. The group-info broadcast replaces it, and a successful rename in
     * createModifyGroupNameDialog also does. If initData cannot find it, the activity finishes.
     */
    private GroupItem item;
    private LayoutInflater inflater;
    private AppManager mAppManager;
    private PopupManager pm;
    private SQLiteManager sqm;

    private GroupMemberAdapter adapter;
    /**
     * cameraTempFile is set when the camera option is chosen, and cutTempFile holds the crop
     * output. upload deletes both once the request ends or fails.
     */
    private File cameraTempFile, cutTempFile;
    /**
     * True when the local bare address equals the creator's bare address. setGroupInfo recomputes
     * it because item can be replaced.
     */
    private boolean isCreator = false;
    /**
     * Mirrors the receive-message switch and is stored as "1" for on and "0" for off.
     */
    private boolean isDNDMsg = false;
    /**
     * Set when the group class is "defaultgroup". Such groups show a member-count row instead of
     * the grid, have no adapter and no exit button, and skip the member refresh.
     */
    private boolean isDefaultGroup = false;

    /**
     * Registers for the three group actions before any view exists, so broadcasts are handled for
     * the whole life of the widget. onDestroy unregisters the same receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("com.telvanex.main.action.ACTION_GROUP_INFO_CHANGED");
        filter.addAction("com.telvanex.main.action.ACTION_DELETE_GROUP");
        filter.addAction("com.telvanex.main.action.ACTION_EXIT_GROUP");
        Utils.registerReceiver(getActivity(), mReceiver, filter);
    }

    /**
     * Refreshes members from the server on each return to the screen. Only discussion groups do
     * this, because the adapter that loadMember's callback fills exists only for them. A null item
     * means initData has already finished the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (item != null && !isDefaultGroup) {
            loadMember(mChatId);
        }
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * The header must come first because initData writes to lblTitle. findView must also run
     * before initData, which uses every found view. The listeners for rlGroupName and rlModifyHead
     * are attached later by setRoleControl, depending on role.
     */
    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        initHeader();
        findView();

        setOnClickListener(R.id.btnBack);
        setOnClickListener(R.id.btnReceiveMsg);
        setOnClickListener(R.id.btnMsgTop);
        setOnClickListener(R.id.tvClearChatRecord);
        setOnClickListener(R.id.btnExit);
        setOnClickListener(R.id.llGroupChatRecord);
        setOnClickListener(rlInviteGroupMember);

        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discussgroup_detail;
    }

    /**
     * One dispatcher for the layout views, the photo-sheet buttons (btnCamera, btnPic, btnCancel)
     * and the adapter's btnAdd and btnDel, which reach it through
     * adapter.setOnClickListener(this).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            // Opens ModifyGroupNameWidget inside a native BaseActivity and passes the whole group
            // item. The new name comes back under MODIFY_GROUP_NAME.
            case R.id.rlGroupName:
                Intent intent = new Intent(getActivity(), BaseActivity.class);
                intent.putExtra("_activity_type_", ActivityType.NATIVE.toString());
                intent.putExtra("_fragment_class_name_", ModifyGroupNameWidget.class.getName());
                intent.putExtra("key_discuss_group_info", item);
                startActivityForResult(WeUtils.setAppId(intent, getComponent(), getArguments()), MODIFY_GROUP_NAME);
                break;
            case R.id.rlInviteGroupMember:
                inviteGroupMember();
                break;
            case R.id.llGroupChatRecord:
                showChatRecord();
                break;
            case R.id.btnReceiveMsg:
                btnSetMsgDND();
                break;
            case R.id.btnMsgTop:
                btnSetMsgTop();
                break;
            case R.id.tvClearChatRecord:
                btnClearChatRecord();
                break;
            case R.id.btnExit:
                btnRemoveMemberDialog();
                break;
            case R.id.rlModifyHead:
                showChangePhotoDialog();
                break;
            // The three photo-sheet cases close the dialog stored by showChangePhotoDialog before
            // acting.
            case R.id.btnCancel:
                dialog.dismiss();
                break;
            case R.id.btnCamera:
                dialog.dismiss();
                // Keeps the camera output file so the FLAG_CAMERA_PICS result can crop it.
                cameraTempFile = WeUtils.cameraPic(getActivity());
                break;
            case R.id.btnPic:
                dialog.dismiss();
                btnImagePic(v);
                break;
            case R.id.btnAdd:
                inviteGroupMember();
                break;
            case R.id.btnDel:
                delGroupMember();
                break;
            default:
                break;
        }
    }

    private void findView() {
        tvGroupMemberNum = (TextView) findViewById(R.id.tvGroupMemberNum);
        imgHead = (RoundedImageView) findViewById(R.id.imgHead);
        ivModifyGroupName = (ImageView) findViewById(R.id.ivModifyGroupName);
        gvContactList = (WeGridView) findViewById(R.id.gvContactList);
        tvGroupName = (TextView) findViewById(R.id.tvGroupName);
        btnReceiveMsg = (Button) findViewById(R.id.btnReceiveMsg);
        btnMsgTop = (Button) findViewById(R.id.btnMsgTop);
        btnExit = (Button) findViewById(R.id.btnExit);
        rlGroupMember = (RelativeLayout) findViewById(R.id.rlGroupMember);
        llGroupChatRecord = (RelativeLayout) findViewById(R.id.llGroupChatRecord);
        tvName = (TextView) findViewById(R.id.tvName);
        tvChangeHead = (TextView) findViewById(R.id.tvChangeHead);
        ivChanageHead = (ImageView) findViewById(R.id.ivChanageHead);
        rlInviteGroupMember = (RelativeLayout) findViewById(R.id.rlInviteGroupMember);
        rlGroupName = (RelativeLayout) findViewById(R.id.rlGroupName);
        rlModifyHead = (RelativeLayout) findViewById(R.id.rlModifyHead);
        tvGroupNameDef = (TextView) findViewById(R.id.tvGroupNameDef);
    }

    /**
     * Builds the title bar into the view stub using the "key_app_id" argument. lblTitle is
     * assigned only when genHeader returns true, and initData sets it without a check, so this
     * screen expects the default header.
     */
    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            lblTitle = defaultHeader.getTitle();
            // The menu icon is hidden, so its invite click handler only runs if something makes
            // the icon visible again.
            defaultHeader.getIconFontMenu().setVisibility(View.GONE);
            defaultHeader.getIconFontMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GroupInviteActivity.class);
                    startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
                }
            });
        }
    }

    /**
     * Resolves the managers and the group, then sets up the layout for the group kind, then role
     * controls, then the two switch states. The switches are read here once and then changed only
     * by their click handlers.
     */
    private void initData() {
        mAppManager = AppManager.getInstance(getActivity());
        inflater = LayoutInflater.from(getActivity());
        sqm = SQLiteManager.getInstance(getActivity());
        pm = PopupManager.getInstance(getActivity());
        mChatId = getArguments().getString("chat_id");
        item = ChatGroupManager.getInstance(getActivity()).getGroup(mChatId);

        if (item == null) {
            // With no cached group there is nothing to show. Everything below depends on item, so
            // the method only finishes the activity.
            getActivity().finish();
        } else {
            isDefaultGroup = "defaultgroup".equals(item.getGroupClass());
            // Both sides are reduced to bare addresses, so a creator JID such as name@host/phone
            // still matches the local name@host.
            isCreator = mAppManager.getBareAddress().equals(WeUtils.jidToBareAddr(item.getCreator()));
            if (isDefaultGroup) {
                btnExit.setVisibility(View.GONE);
                lblTitle.setText(getString(R.string.txt_group_info));
                rlGroupMember.setVisibility(View.VISIBLE);
                gvContactList.setVisibility(View.GONE);
            } else {
                // The title becomes the chat-info label followed by the member count in
                // parentheses, for example "<label>(12)".
                lblTitle.setText(String.format("%s(%s)", getString(R.string.txt_group_chat_info), item.getGroupNumber()));
                rlGroupMember.setVisibility(View.GONE);
                gvContactList.setVisibility(View.VISIBLE);
                btnExit.setVisibility(View.VISIBLE);
                // A creator's exit button reads as delete-and-exit, and btnRemoveMemberDialog then
                // offers dissolving as well as leaving.
                btnExit.setText(isCreator ? getString(R.string.txt_deletion_and_exit) : getString(R.string.txt_exits_group));

                adapter = new GroupMemberAdapter(getActivity(), item);
                gvContactList.setAdapter(adapter);
                gvContactList.setOnItemClickListener(this);
                adapter.setOnClickListener(this);

                // Shows the members cached in the database straight away. onResume then replaces
                // them with the server's list.
                List<GroupMember.Item> list = (List<GroupMember.Item>) sqm.query(GroupMemberDao.class, "group_id=?", new String[]{item.getGroupId()});
                adapter.addAll(list);
                adapter.notifyDataSetChanged();
            }

            setGroupInfo();
            queryGroupMsgSetStatus();
            Popup pop = pm.findPopup(mChatId, Popup.getType(ChatGroupPopup.class));
            // The switch shows on only when a ChatGroupPopup exists and its sort order is exactly
            // 10000, the same value btnSetMsgTop writes when pinning.
            if (pop != null && pop.getSortOrder() == 10000) {
                btnMsgTop.setBackgroundResource(R.drawable.public_switch_on);
            } else {
                btnMsgTop.setBackgroundResource(R.drawable.public_switch_off);
            }
        }
    }

    /**
     * Called from initData and again when the group-info broadcast arrives, so every field it sets
     * must be safe to set twice.
     */
    private void setGroupInfo() {
        if (isDefaultGroup) {
            // A width of 0 means tvName has not been laid out yet, and the icon-span text is built
            // from the view. The text is therefore built in a one-time pre-draw listener that
            // removes itself after the first pass.
            if (tvName.getWidth() == 0) {
                ViewTreeObserver viewTreeObserver = tvName.getViewTreeObserver();
                viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        CharSequence groupName = WeUtils.setImagSpanTextString(tvName, GroupDetailFragment.this.item.getGroupName(), " ", R.drawable.group_official);
                        tvName.setText(groupName);
                        tvName.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
            } else {
                CharSequence groupName = WeUtils.setImagSpanTextString(tvName, item.getGroupName(), " ", R.drawable.group_official);
                tvName.setText(groupName);
            }
            tvGroupNameDef.setVisibility(View.VISIBLE);
            tvGroupName.setVisibility(View.GONE);

            // A default group shows its member count with the 人 suffix, for example "12人".
            tvGroupMemberNum.setText(String.format("%s人", item.getGroupNumber()));
            tvGroupNameDef.setText(item.getGroupName());
        } else {
            tvGroupNameDef.setVisibility(View.GONE);
            tvGroupName.setVisibility(View.VISIBLE);
            tvName.setText(item.getGroupName());
            lblTitle.setText(String.format("%s(%s)", getString(R.string.txt_group_chat_info), item.getGroupNumber()));
            tvGroupName.setText(item.getGroupName());
        }
        isCreator = mAppManager.getBareAddress().equals(WeUtils.jidToBareAddr(item.getCreator()));
        // The logo gets rounded corners of radius 8. If the logo value does not load,
        // default_group_head is used.
        imgHead.setCornerRadius(8);
        UILHelper.displayHeadImage(item.getGroupLogo(), imgHead, R.drawable.default_group_head, true);
        setRoleControl();
    }

    /**
     * In a default group, only the creator or a listed manager may change the logo, and nobody may
     * rename. In a discussion group, every member may change both. The invite row is hidden in
     * every branch.
     */
    private void setRoleControl() {
        if (isDefaultGroup) {
            if (isCreator || item.getGroupManagerList().contains(mAppManager.getBareAddress())) {
                setOnClickListener(rlModifyHead);
                tvChangeHead.setVisibility(View.VISIBLE);
                ivChanageHead.setVisibility(View.VISIBLE);
                ivModifyGroupName.setVisibility(View.INVISIBLE);
                rlInviteGroupMember.setVisibility(View.GONE);
            } else {
                // Listeners are cleared explicitly because this can run again after a broadcast,
                // and an earlier pass may have attached them.
                rlModifyHead.setOnClickListener(null);
                rlGroupName.setOnClickListener(null);
                tvChangeHead.setVisibility(View.GONE);
                ivChanageHead.setVisibility(View.INVISIBLE);
                ivModifyGroupName.setVisibility(View.INVISIBLE);
                rlInviteGroupMember.setVisibility(View.GONE);
            }
        } else {
            setOnClickListener(rlModifyHead);
            setOnClickListener(rlGroupName);
            tvChangeHead.setVisibility(View.VISIBLE);
            ivChanageHead.setVisibility(View.VISIBLE);
            ivModifyGroupName.setVisibility(View.VISIBLE);
            rlInviteGroupMember.setVisibility(View.GONE);
        }
    }

    /**
     * A missing row counts as off. Only the stored flag "1" turns do-not-disturb on, and any other
     * value counts as off.
     */
    private void queryGroupMsgSetStatus() {
        GroupMsgSet ms = (GroupMsgSet) sqm.querySingle(GroupMsgSetDao.class, "group_id=?", new String[]{mChatId});
        if (ms == null) {
            btnReceiveMsg.setBackgroundResource(R.drawable.public_switch_off);
            isDNDMsg = false;
        } else {
            String msgStatues = ms.getGroupMsgFlag();
            if ("1".equals(msgStatues)) {
                btnReceiveMsg.setBackgroundResource(R.drawable.public_switch_on);
                isDNDMsg = true;
            } else {
                btnReceiveMsg.setBackgroundResource(R.drawable.public_switch_off);
                isDNDMsg = false;
            }
        }
    }

    /**
     * 本地图片
     */
    private void btnImagePic(View v) {
        Intent intent = new Intent(getActivity(), ImagePickActivity.class);
        intent.putExtra("key_single_check", true);
        getActivity().startActivityForResult(WeUtils.setAppId(intent, getComponent(), getArguments()), IMAGE_PIC_RESULT);
    }

    /**
     * 显示聊天记录
     */
    private void showChatRecord() {
        Intent intent = new Intent(getActivity(), ChatRecordActivity.class);
        intent.putExtra("chat_id", mChatId);
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }

    /**
     * 显示更换头像对话框
     */
    private void showChangePhotoDialog() {
        // The sheet's three buttons use this widget as their click listener, so their handling
        // lives in onClick. Calling builder.show() before setContentView gives the content view a
        // live window to replace.
        View view = inflater.inflate(R.layout.layout_dialog_setting, null);

        Button btnCameraBut = (Button) view.findViewById(R.id.btnCamera);
        Button btnPicBut = (Button) view.findViewById(R.id.btnPic);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        btnCameraBut.setOnClickListener(this);
        btnPicBut.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Stored in the shared field so that onClick can dismiss the sheet when a button is
        // pressed.
        dialog = builder.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window wind = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = wind.getAttributes();
        wind.setWindowAnimations(R.style.dialogAnim);
        // Full width, wrapped height and bottom gravity make the dialog sit as a nearly opaque
        // sheet along the screen's lower edge.
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.alpha = 0.98f;
        dialog.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Codes FLAG_SELECT_PICS, FLAG_CAMERA_PICS and
        // FLAG_CUT_PIC_RESULT form the head-image chain: FLAG_SELECT_PICS crops a picked content
        // URI, FLAG_CAMERA_PICS crops the camera file made in onClick, and FLAG_CUT_PIC_RESULT
        // means the crop has finished and the cut file is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Keys.FLAG_SELECT_PICS:
                    if (data != null) {
                        cutTempFile = WeUtils.startCutPic(getActivity(), data.getData(), 120);
                    }
                    // Codes FLAG_SELECT_PICS to FLAG_CUT_PIC_RESULT return without passing the
                    // result to super. The other codes fall through to it.
                    return;
                case Keys.FLAG_CAMERA_PICS:
                    // Crops the file kept by the camera option. This case relies on cameraTempFile
                    // having been set in onClick.
                    cutTempFile = WeUtils.startCutPic(getActivity(), Uri.fromFile(cameraTempFile), 120);
                    return;
                case Keys.FLAG_CUT_PIC_RESULT:
                    upload();
                    return;
                // Crops the first path the picker returned. This case breaks instead of returning,
                // so the result still reaches super.
                case IMAGE_PIC_RESULT:
                    ArrayList<String> strs = data.getStringArrayListExtra("key_checked_path");
                    String filePath = strs.get(0);
                    cutTempFile = WeUtils.startCutPic(getActivity(), Uri.fromFile(new File(filePath)), 120);
                    break;
                case MODIFY_GROUP_NAME:
                    // Shows the name the rename screen returned in both name labels. item itself
                    // is not changed here.
                    String groupname = data.getStringExtra("key_discuss_group_name_modify");
                    tvGroupName.setText(groupname);
                    tvName.setText(groupname);
                    break;
            }
        }
        // Receives every non-OK result and the OK results for codes outside the crop chain.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the cropped logo as a multipart request to "/interface/set/grouplogo". Without a
     * network it only shows a message and removes the temp files. The temp files are removed on
     * finish, and also when building the request throws.
     */
    private void upload() {
        try {
            if (!Utils.hasNetwork(WeApp.get())) {
                ((BaseActivity) getActivity()).toast(getString(R.string.txt_current_no_network));
                if (cameraTempFile != null) {
                    cameraTempFile.delete();
                }
                cutTempFile.delete();
            } else {
                ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
                DsParam param = new DsParam.Factory(cutTempFile)
                        .add("photofile", cutTempFile.getAbsolutePath())
                        .add("groupid", mChatId)
                        .create();
                IHttpResponse response = new IHttpResponse() {
                    @Override
                    public void onHttpStart() {
                    }

                    @Override
                    public void onHttpSuccess(JSONObject response) {
                        // The returned file id becomes the new logo only when returncode is
                        // "0000". The id is shown at once, stored on the cached group, and
                        // announced through CHATGROUP_CHANGED.
                        if (response.optString("returncode").equals("0000")) {
                            response.optString("path");
                            String fileId = response.optString("fileid");
                            UILHelper.displayHeadImage(fileId, imgHead, R.drawable.default_group_head, true);
                            GroupItem group = ChatGroupManager.getInstance(WeApp.get()).getGroup(item.getGroupId());
                            if (group != null) {
                                group.setGroupLogo(fileId);
                            }
                            WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.CHATGROUP_CHANGED"));
                        }

                    }

                    @Override
                    public void onHttpFailure(JSONObject response) {
                        // getString needs an attached fragment, so the failure message is shown
                        // only when the widget is still added.
                        if (isAdded()) MainService.toast(getString(R.string.txt_image_upload_failed));
                    }

                    @Override
                    public void onHttpFinish() {
                        // Cleanup happens in onHttpFinish so the files are removed whether the
                        // upload succeeds or fails.
                        if (cameraTempFile != null) {
                            cameraTempFile.delete();
                        }
                        cutTempFile.delete();
                        if (isAdded()) ((BaseActivity) getActivity()).closeProgressDialog();
                    }
                };
                RestClientHelper.upload(param, "/interface/set/grouplogo", response);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (cameraTempFile != null) {
                cameraTempFile.delete();
            }
            cutTempFile.delete();
            MainService.toast(getString(R.string.txt_image_upload_failed));
            if (isAdded()) ((BaseActivity) getActivity()).closeProgressDialog();
        }
    }

    /**
     * 邀请群成员
     */
    private void inviteGroupMember() {
        int memberNum = Utils.tryParse(item.getGroupNumber(), 0);
        int maxNum = Utils.tryParse(item.getGroupMaxNumber(), 0);
        if (memberNum < maxNum) {
            int inviteMaxGroupMember = maxNum - memberNum;
            Intent intent = new Intent(getActivity(), GroupInviteActivity.class);
            intent.putExtra("GroupId", item.getGroupId());
            intent.putExtra("max_groupmember", inviteMaxGroupMember);
            startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
            // The isDefaultGroup check comes first because default groups have no adapter. Opening
            // the invite screen also leaves delete mode.
            if (!isDefaultGroup && adapter.isShowDel()) {
                adapter.setIsShowDel(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            MainService.toast(getString(R.string.txt_groupmember_max_content));
        }
    }

    /**
     * 删除群成员
     */
    private void delGroupMember() {
        if (adapter.isShowDel()) {
            adapter.setIsShowDel(false);
        } else {
            adapter.setIsShowDel(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 创建修改群名称对话框
     */
    private void createModifyGroupNameDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_modify_groupname, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        final EditText etInput = (EditText) view.findViewById(R.id.etInput);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText placed by setContentView bring up the
        // soft keyboard. The keyboard is then forced visible.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        tvTitle.setText(getString(R.string.txt_group_chat_name));
        etInput.setText(tvGroupName.getText());
        WeUtils.setTextSelection(etInput);


        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Utils.hasNetwork(WeApp.get())) {
                    MainService.toast(R.string.txt_current_no_network);
                } else {
                    final String name = etInput.getText().toString().trim();
                    if (WeUtils.isEmptyOrNull(name)) {
                        MainService.toast(getString(R.string.txt_group_name_must_not_be_empty));
                    } else if (name.equals(item.getGroupName())) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
                        UpdateGroupIQ mUpdateGroupInfoIQ = new UpdateGroupIQ();
                        mUpdateGroupInfoIQ.setType(IQ.Type.SET);
                        mUpdateGroupInfoIQ.setGroupId(item.getGroupId());
                        mUpdateGroupInfoIQ.setGroupName(name);
                        // The class sent keeps the group's current kind, so a rename never changes
                        // a default group into a discussion group or the reverse.
                        mUpdateGroupInfoIQ.setGroupClass(isDefaultGroup ? "defaultgroup" : "discussgroup");
                        try {
                            MainService.getService().sendPacketWithResponse(mUpdateGroupInfoIQ, new IPacketReceiver.Stub() {

                                @Override
                                public void onRecivePacket(Packet packet) throws RemoteException {
                                    if (packet != null && packet instanceof IQ) {
                                        IQ.Type type = ((IQ) packet).getType();
                                        // Only a RESULT reply counts as success. An error reply
                                        // changes nothing here apart from closing the progress
                                        // dialog.
                                        if ((IQ.Type.RESULT.toString()).equals(type.toString())) {
                                            // The reply callback may not run on the UI thread, so
                                            // the label updates are posted. The cache, broadcast
                                            // and popup updates that follow run on the callback
                                            // thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tvGroupName.setText(name);
                                                    tvName.setText(name);
                                                }
                                            });
                                            // Updates the cached group in place and points item at
                                            // it, so later actions use the new name.
                                            GroupItem group = ChatGroupManager.getInstance(getActivity()).getGroup(item.getGroupId());
                                            group.setGroupName(name);
                                            item = group;

                                            Intent intent = new Intent("com.telvanex.main.action.ACTION_MODIFY_GROUP_NAME");
                                            intent.putExtra("key_discuss_group_name_modify", name);
                                            WeUtils.sendBroadcast(intent);
                                            WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.CHATGROUP_CHANGED"));
                                            PopupManager pm = PopupManager.getInstance(getActivity());
                                            Popup pop = pm.findPopup(mChatId, Popup.getType(ChatGroupPopup.class));
                                            // A pinned conversation entry keeps its own title, so
                                            // it is renamed, re-sorted and saved as well.
                                            if (pop != null) {
                                                pop.setContentTitle(name);
                                                pm.notifyDataSetChanged();
                                                SQLiteManager.getInstance(getActivity()).save(PopupDao.class, pop);
                                            }
                                        }
                                    }
                                    // Runs for every reply, success or not, so the progress dialog
                                    // always closes once an answer arrives.
                                    if (isAdded()) ((BaseActivity) getActivity()).closeProgressDialog();
                                }
                            });
                        } catch (RemoteException e) {
                            ((BaseActivity) getActivity()).closeProgressDialog();
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        DisplayMetrics dis = getActivity().getResources().getDisplayMetrics();
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.anim.in_alpha);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The dialog is sized from the screen: two thirds of the width and a quarter of the
        // height. On a 1080×1920 screen that gives 720×480.
        attributes.width = dis.widthPixels * 2 / 3;
        attributes.height = dis.heightPixels / 4;
        window.setAttributes(attributes);

    }

    /**
     * 删除或退出群对话框
     */
    private void btnRemoveMemberDialog() {
        // A creator chooses between dissolving and leaving. Other members only get a leave
        // confirmation. The left button is cancel and the right is confirm.
        if (isCreator) {
            showGroupExitDialog();
        } else {
            final DialogSure dialog = new DialogSure(getActivity());
            dialog.setTipMsg(getString(R.string.txt_remove_member_tips_normal));
            String btnCancelText = getString(R.string.txt_cancel);
            String btnOKText = getString(R.string.txt_confirm);

            dialog.setLeftButton(btnCancelText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dimissDialog();
                }
            });
            dialog.setRightButton(btnOKText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dimissDialog();
                    // Leaving means removing the user's own full JID with isFinish set, so success
                    // clears local data and closes the chat screens.
                    btnRemoveGroupMember(item.getGroupId(), AppManager.getInstance(getActivity()).getJid(), true);
                }
            });
        }
    }

    /**
     * 退出群对话框
     */
    private void showGroupExitDialog() {
        View view = inflater.inflate(R.layout.layout_remove_group_dialog, null);

        TextView tvDelGroup = (TextView) view.findViewById(R.id.tvDelGroup);
        TextView tvExitGroup = (TextView) view.findViewById(R.id.tvExitGroup);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);

        tvDelGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDismissGroup();
            }
        });

        tvExitGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmExitGroup();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Window wind = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = wind.getAttributes();
        wind.setWindowAnimations(R.style.dialogAnim);
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.alpha = 0.98f;
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * 确认解散群
     */
    private void confirmDismissGroup() {
        final DialogSure dialogd = new DialogSure(getActivity());
        dialogd.setTipMsg(getString(R.string.txt_dismiss_group_tips));
        String btnCancelText = getString(R.string.txt_cancel);
        String btnOKText = getString(R.string.txt_confirm);

        dialogd.setLeftButton(btnCancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogd.dimissDialog();
            }
        });
        dialogd.setRightButton(btnOKText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogd.dimissDialog();
                dialog.dismiss();
                deleteGroup(item.getGroupId());
            }
        });
    }

    /**
     * 确认退出群提示
     */
    private void confirmExitGroup() {
        final DialogSure dialoge = new DialogSure(getActivity());
        dialoge.setTipMsg(getString(R.string.txt_remove_member_tips_normal));
        String btnCancelText = getString(R.string.txt_cancel);
        String btnOKText = getString(R.string.txt_confirm);

        dialoge.setLeftButton(btnCancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialoge.dimissDialog();
            }
        });
        dialoge.setRightButton(btnOKText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialoge.dimissDialog();
                dialog.dismiss();
                btnRemoveGroupMember(item.getGroupId(), AppManager.getInstance(getActivity()).getJid(), true);
            }
        });
    }

    /**
     * 删除群
     */
    private void deleteGroup(final String groupid) {
        if (!Utils.hasNetwork(WeApp.get())) {
            MainService.toast(R.string.txt_current_no_network);
        } else {
            DeleteGroupIQ deleteGroupIQ = new DeleteGroupIQ();
            deleteGroupIQ.setType(IQ.Type.SET);
            deleteGroupIQ.setGroupId(groupid);
            try {
                MainService.getService().sendPacketWithResponse(deleteGroupIQ, new IPacketReceiver.Stub() {

                    @Override
                    public void onRecivePacket(Packet packet) throws RemoteException {
                        if (packet != null && packet instanceof IQ) {
                            if (packet.getError() == null) {
                                MainService.toast(getString(R.string.txt_dismiss_group_success));

                                SQLiteManager sm = SQLiteManager.getInstance(getActivity());

                                // Removes the conversation popup, the cached group, its stored
                                // group row and its messages. It then broadcasts the change and
                                // closes both the group chat activity and this one.
                                Popup pop = pm.findPopup(groupid, Popup.getType(ChatGroupPopup.class));
                                if (pop != null) {
                                    pm.delPopup(pop);
                                }
                                ChatGroupManager.getInstance(getActivity()).removeGroup(groupid);
                                sm.delete(ImChatGroupDao.class, "groupid=?", new String[]{groupid});
                                sm.delete(ImMessageDao.class, "msg_bareid=?", new String[]{groupid});
                                WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.CHATGROUP_CHANGED"));
                                ApplicationManager.getApplicationManager().finishActivity(ChatGroupActivity.class);
                                getActivity().finish();
                            }
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接口通知移除群成员
     *
     * @param groupId  群ID
     * @param memberId 移除群的成员ID
     * @param isFinish 是否删除或退出群
     */
    private void btnRemoveGroupMember(final String groupId, String memberId, final boolean isFinish) {
        if (!Utils.hasNetwork(WeApp.get())) {
            MainService.toast(R.string.txt_current_no_network);
        } else {
            RemoveMemberIQ mDeleteGroupMember = new RemoveMemberIQ();
            mDeleteGroupMember.setType(IQ.Type.SET);
            mDeleteGroupMember.setGroupId(groupId);
            mDeleteGroupMember.setEmployeeId(memberId);
            try {
                MainService.getService().sendPacketWithResponse(mDeleteGroupMember, new IPacketReceiver.Stub() {

                    @Override
                    public void onRecivePacket(Packet packet) throws RemoteException {
                        if (packet != null && packet instanceof IQ) {
                            IQ.Type type = ((IQ) packet).getType();
                            if ((IQ.Type.RESULT.toString()).equals(type.toString())) {
                                if (isFinish) {
                                    MainService.toast(getString(R.string.txt_confirm_quit_invite_group_success));

                                    SQLiteManager sm = SQLiteManager.getInstance(getActivity());

                                    Popup pop = pm.findPopup(groupId, Popup.getType(ChatGroupPopup.class));
                                    if (pop != null) {
                                        pm.delPopup(pop);
                                    }
                                    ChatGroupManager.getInstance(getActivity()).removeGroup(groupId);
                                    sm.delete(ImChatGroupDao.class, "groupid=?", new String[]{groupId});
                                    sm.delete(ImMessageDao.class, "msg_bareid=?", new String[]{groupId});
                                    WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.CHATGROUP_CHANGED"));
                                    ApplicationManager.getApplicationManager().finishActivity(ChatGroupActivity.class);
                                    getActivity().finish();
                                }
                            }
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 设置消息消息提醒
     */
    private void btnSetMsgDND() {
        if (isDNDMsg) {
            isDNDMsg = false;
            btnReceiveMsg.setBackgroundResource(R.drawable.public_switch_off);
        } else {
            isDNDMsg = true;
            btnReceiveMsg.setBackgroundResource(R.drawable.public_switch_on);
        }
        GroupMsgSet ms = new GroupMsgSet();
        ms.setGroupId(mChatId);
        ms.setGroupMsgFlag(isDNDMsg ? "1" : "0");
        sqm.save(GroupMsgSetDao.class, ms);
    }

    /**
     * 置顶消息
     */
    private void btnSetMsgTop() {
        Popup pop = pm.findPopup(mChatId, Popup.getType(ChatGroupPopup.class));
        if (pop == null) {
            pop = new ChatGroupPopup(mChatId, Popup.getType(ChatGroupPopup.class));
            pop.setDate(System.currentTimeMillis());
            pop.setOperationTime(System.currentTimeMillis());
            pop.setContentTitle(item.getGroupName());
            pop.setSortOrder(10000);
            btnMsgTop.setBackgroundResource(R.drawable.public_switch_on);
            pm.addPopup(pop);
        } else {
            if (pop.getSortOrder() == 10000) {
                pop.setSortOrder(0);
                pop.setOperationTime(pop.getDate());
                btnMsgTop.setBackgroundResource(R.drawable.public_switch_off);
            } else {
                pop.setSortOrder(10000);
                pop.setOperationTime(System.currentTimeMillis());
                btnMsgTop.setBackgroundResource(R.drawable.public_switch_on);
            }
        }
        pm.notifyDataSetChanged();
        sqm.save(PopupDao.class, pop);
    }

    /**
     * 清空聊天记录
     */
    private void btnClearChatRecord() {
        final DialogSure dialog = new DialogSure(getActivity());
        dialog.setTipMsg(getString(R.string.txt_clear_chat_record_tips));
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
                getActivity().sendBroadcast(new Intent("com.telvanex.main.action.CHATRECORD_DELETE"));

                PopupManager pm = PopupManager.getInstance(getActivity());
                Popup p = pm.findPopup(mChatId, Popup.getType(ChatGroupPopup.class));
                if (p != null) {
                    pm.delPopup(p);
                }
            }
        });
    }

    /**
     * 加载成员信息
     */
    private void loadMember(final String groupId) {
        VersionDao.getVersion(sqm, "groupmember" + groupId);
        QueryMemberIQ disco = new QueryMemberIQ();
        disco.setGroupId(groupId);
        disco.setType(IQ.Type.GET);
        try {
            MainService.getService().sendPacketWithResponse(disco, new IPacketReceiver.Stub() {

                @Override
                public void onRecivePacket(Packet packet) throws RemoteException {
                    if (packet != null && packet.getError() == null) {
                        PacketExtension pe = packet.getExtension("groupmember", "http://im.fafacn.com/namespace/group");
                        if (pe != null && pe instanceof GroupMember) {
                            GroupMember gMemberItems = (GroupMember) pe;
                            String version = gMemberItems.getVer();
                            List<GroupMember.Item> it = gMemberItems.getItems();
                            final List<GroupMember.Item> list = new ArrayList<GroupMember.Item>();
                            // The old rows are deleted before the new ones are saved, so an empty
                            // server list leaves the cache and the grid empty.
                            sqm.delete(GroupMemberDao.class, "group_id=?", new String[]{groupId});
                            for (GroupMember.Item mItem : it) {
                                list.add(mItem);
                            }
                            sqm.save(GroupMemberDao.class, list);
                            VersionDao.saveVersion(sqm, "groupmember" + groupId, version);
                            // The grid is changed only on the UI thread, from a list built here
                            // that the callback does not touch again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.clear();
                                    adapter.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This local item is the clicked member, and it hides the group field of the same name
        // inside this method.
        GroupMember.Item item = adapter.getItem(position);
        if (adapter.isShowDel()) {
            String bareid = WeUtils.jidToBareAddr(item.getEmployeeId());
            // In delete mode the user cannot remove themselves this way. Leaving goes through the
            // exit button.
            if (mAppManager.getBareAddress().equals(bareid)) {
                MainService.toast(getString(R.string.txt_not_allowed_to_delete));
            } else {
                // The member is removed from the grid and the database before the server is asked,
                // and the server reply is not awaited.
                adapter.remove(position);
                adapter.notifyDataSetChanged();
                SQLiteManager.getInstance(getActivity()).delete(GroupMemberDao.class, "group_id=? and employee_id=?", new String[]{item.getGroupId(), bareid});
                btnRemoveGroupMember(item.getGroupId(), bareid, false);
            }
        } else {
            Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
            // Opens the member's profile keyed by their bare address.
            intent.putExtra("login_account", WeUtils.jidToBareAddr(item.getEmployeeId()));
            startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
        }
    }

    /**
     * Handles three actions. Group-info changes reload item and redraw. A delete naming this group
     * closes this screen and the group chat. An exit removes the named member from the grid.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.ACTION_GROUP_INFO_CHANGED".equals(action)) {
                // The group is read again from ChatGroupManager. When it is missing, the current
                // item and labels stay as they are.
                GroupItem group = ChatGroupManager.getInstance(getActivity()).getGroup(mChatId);
                if (group != null) {
                    item = group;
                    setGroupInfo();
                }
            } else if ("com.telvanex.main.action.ACTION_DELETE_GROUP".equals(action)) {
                String groupId = intent.getStringExtra("chat_id");
                if (!TextUtils.isEmpty(groupId)) {
                    // Only a delete for this screen's own group closes anything. A missing or
                    // empty chat_id is ignored.
                    if (groupId.equals(mChatId)) {
                        getActivity().finish();
                        ApplicationManager.getApplicationManager().finishActivity(ChatGroupActivity.class);
                    }
                }
            } else if ("com.telvanex.main.action.ACTION_EXIT_GROUP".equals(action) && adapter != null) {
                String bareid = intent.getStringExtra("key_bareid");
                for (int i = 0; i < adapter.getCount(); i++) {
                    // A member is matched by exact string equality between its stored employee id
                    // and the key_bareid extra.
                    if (((GroupMember.Item) adapter.getItem(i)).getEmployeeId().equals(bareid)) {
                        adapter.remove(i);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };
}
