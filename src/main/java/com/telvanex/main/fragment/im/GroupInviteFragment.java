/*
 * Lets the user pick contacts and then either creates a new discussion group with them or invites
 * them into an existing group, depending on the "GroupId" argument. Tapping a list row or a
 * selected avatar toggles the contact's expanded flag, which serves as the selection mark, and
 * adds or removes an avatar in the horizontal strip; selectedContact and map change together in
 * addImage and removeView. The header confirm button runs btnTopClick, which checks the network
 * and then calls btnSelectOK for an existing group or createGroup for a new one. createGroup sends
 * a CreateGroupIQ, and on a good reply it stores the group, broadcasts CREATE_GROUP_SUCCESS, and
 * calls inviteFriends, which sends the invites and opens the group chat.
 */
package com.telvanex.main.fragment.im;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.core.xmpp.IPacketReceiver;
import com.telvanex.core.xmpp.extension.group.GroupInfo;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.core.xmpp.iq.group.CreateGroupIQ;
import com.telvanex.core.xmpp.iq.group.InviteMemberIQ;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.indexable.IndexableListView;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.im.chat.ChatGroupActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.adapter.im.GroupInviteAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.data.dao.im.ImChatGroupDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.service.MainService;
import com.telvanex.main.widget.ATImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class GroupInviteFragment extends WeWidget {

    private View                    btnBack;
    private TextView                btnSubmint;
    private IndexableListView       listView;
    private LinearLayout            llContainer;
    private HorizontalScrollView    hsHorizontal;
    private ViewStub viewStubNoData;
    private ImageView dashlinehead;
    /**
     * Id of the newly created group, set from the createGroup reply and then used by inviteFriends
     * and gotoChat.
     */
    private String                  groupId       = "";
    /**
     * Display name built in createGroup from the user's own nickname and the chosen names, and
     * passed on to the group chat screen.
     */
    private String                  groupName     = "";
    /**
     * Id of an existing group, from the "GroupId" argument. btnTopClick treats null or empty as
     * create mode, while initHeader picks the create title only when it is null.
     */
    private String                  groupExitsId  = "";
    /**
     * Contacts in the order they were picked. Its size drives the confirm label, the back dialog
     * and the count checks.
     */
    private List<WeContact>         selectedContact;
    /** 群成员数 */
    private int                     maxGroupmember;
    private GroupInviteAdapter      inviteAdapter;                          // 邀请好友AC
    /**
     * Avatar views in llContainer, keyed by bare address, so removeView can find the view to drop.
     * When it is empty, the dashed placeholder line shows again.
     */
    private Map<String, View>       map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, groupExitsId stays "" and maxGroupmember stays 0. The max also
        // defaults to 0 when the key is missing, and then btnSelectOK rejects any selection.
        if (getArguments() != null) {
            groupExitsId = getArguments().getString("GroupId");
            maxGroupmember = getArguments().getInt("max_groupmember", 0);
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        this.initHeader();
        this.findView();
        this.onFillData();
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // The confirm and back buttons are wired only when the default header is generated, so
        // btnSubmint may stay null. changeAtOk checks for that.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            if (groupExitsId == null) {
                defaultHeader.setTitleContent(getString(R.string.txt_title_create_group));
            } else {
                defaultHeader.setTitleContent(getString(R.string.txt_title_invite_group));
            }
            btnSubmint = defaultHeader.getTxtMenu();
            btnSubmint.setVisibility(View.VISIBLE);
            defaultHeader.setTxtMenuContent(getString(R.string.txt_confirm));
            // Alpha 127 dims the confirm text while nothing is selected. changeAtOk switches it to
            // 255 once there is a selection.
            btnSubmint.setTextColor(Color.argb(127, 255, 250, 250));
            btnSubmint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnTopClick();
                }
            });
            btnBack = defaultHeader.getBack();
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_invite;
    }

    private void findView() {
        this.listView = (IndexableListView) this.findViewById(R.id.group_invin_list);
        this.llContainer = (LinearLayout) this.findViewById(R.id.llContainer);
        this.hsHorizontal = (HorizontalScrollView) this.findViewById(R.id.horizontal);
        this.viewStubNoData = (ViewStub) this.findViewById(R.id.viewStubNoData);
        this.dashlinehead = (ImageView) this.findViewById(R.id.dashlinehead);
    }

    private void onFillData() {
        new ATImageView(getActivity());
        this.map = new HashMap<String, View>();
        this.selectedContact = new ArrayList<WeContact>();

        // Clears the expanded flag on every contact the manager returns, so no contact starts out
        // marked as selected.
        WeContactsManager cm = WeContactsManager.getInstance(getActivity());
        List<WeContact> list = cm.getAll();
        for (WeContact c : list) {
            c.setExpanded(false);
        }

        this.inviteAdapter = new GroupInviteAdapter(getActivity(), groupExitsId);
        this.listView.setAdapter(this.inviteAdapter);
        this.listView.setFastScrollEnabled(true);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WeContact contact = GroupInviteFragment.this.inviteAdapter.getItem(position);
                // An expanded contact is a selected one. A tap deselects it and drops its avatar,
                // or adds the avatar and marks it.
                if (contact.isExpanded()) {
                    contact.setExpanded(false);
                    removeView(contact);
                } else {
                    addImage(contact);
                    contact.setExpanded(true);
                }
                // Redraws the rows so each one shows its new selected state.
                GroupInviteFragment.this.inviteAdapter.notifyDataSetChanged();
            }
        });

        // With no contacts, the no-data stub is inflated in place of the list and the dashed line
        // is hidden.
        if (this.inviteAdapter.isEmpty()) {
            TextView tvNoData = (TextView) viewStubNoData.inflate();
            tvNoData.setText(R.string.tip_no_friend);
            tvNoData.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
            this.dashlinehead.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing but show a toast when there is no network. Otherwise an existing group id
     * routes to inviting, and anything else routes to creating a group.
     */
    private void btnTopClick() {
        if (!Utils.hasNetwork(getActivity())) {
            MainService.toast(R.string.txt_current_no_network);
            return;
        }
        if (!WeUtils.isEmptyOrNull(groupExitsId)) {
            btnSelectOK();
            return;
        }
        createGroup();
    }

    @Override
    public boolean onBackPressed() {
        // Finishes straight away when nothing is selected, otherwise asks first. It returns true
        // in both cases.
        if (this.selectedContact.size() == 0) this.getActivity().finish();
        else this.createDialog().show();
        return true;
    }

    public void addImage(WeContact contact) {
        // Avatars are 40 by 40 with a 5 left margin, all converted through ATImageView.getDip.
        int width = (int) ATImageView.getDip(getActivity(), 40);
        int height = (int) ATImageView.getDip(getActivity(), 40);
        int leftMargin = (int) ATImageView.getDip(getActivity(), 5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(leftMargin, 0, 0, 0);
        ATImageView view = new ATImageView(getActivity());
        view.setLayoutParams(params);
        view.setId(contact.hashCode());
        // The contact is stored in the view's tag so the click handler below can find out which
        // contact to deselect.
        view.setTag(R.id.invite_member_contact, contact);
        view.setText(contact.getChName());
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WeContact node = (WeContact) v.getTag(R.id.invite_member_contact);
                String bareId = node.getBareAddr();
                // Looks the contact up in the adapter by bare address. If the adapter has no entry
                // for it, the tap does nothing.
                WeContact weContact = GroupInviteFragment.this.inviteAdapter.get(bareId);
                if (weContact != null) {
                    weContact.setExpanded(false);
                    GroupInviteFragment.this.inviteAdapter.notifyDataSetChanged();
                    GroupInviteFragment.this.removeView(node);
                }
            }
        });
        // A default head is shown until UILHelper loads the staff image for this address.
        view.setImageResource(R.drawable.default_person_head);
        UILHelper.displayStaffImage(contact.getBareAddr(), view, 0, true);
        // Registers the avatar, hides the placeholder line, records the selection and refreshes
        // the confirm button. removeView undoes each of these steps.
        this.map.put(contact.getBareAddr(), view);
        this.llContainer.addView(view);
        this.dashlinehead.setVisibility(View.GONE);
        this.selectedContact.add(contact);
        this.changeAtOk();
    }

    public void removeView(WeContact contact) {
        // The list removal relies on WeContact equality, while the view is found through the
        // bare-address key in map.
        this.selectedContact.remove(contact);
        View view = this.map.get(contact.getBareAddr());
        this.llContainer.removeView(view);
        this.map.remove(contact.getBareAddr());
        if (this.map.isEmpty()) {
            this.dashlinehead.setVisibility(View.VISIBLE);
        }
        this.changeAtOk();
    }

    private void changeAtOk() {
        // With 3 contacts picked, the label reads as the confirm text followed by "(3)" and the
        // text is fully opaque. With none picked, it shows the plain confirm text, dimmed.
        if (btnSubmint != null && selectedContact.size() > 0) {
            InflaterManager.getInstance(getActivity()).setCssClass(btnSubmint, Component.State.ACTIVE);
            btnSubmint.setText(String.format("%s(%s)", getString(R.string.txt_confirm), selectedContact.size()));
            btnSubmint.setTextColor(Color.argb(255, 255, 250, 250));
            btnSubmint.setEnabled(true);
        } else if (btnSubmint != null) {
            InflaterManager.getInstance(getActivity()).setCssClass(btnSubmint, Component.State.NORMAL);
            btnSubmint.setText(getString(R.string.txt_confirm));
            btnSubmint.setTextColor(Color.argb(127, 255, 250, 250));
        }
        // Scrolls the strip to its right end so the most recently added avatar stays in view.
        this.scrollToRigth(this.hsHorizontal);
    }

    private void scrollToRigth(final HorizontalScrollView scroll) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Replaces the single character at index with str. For example, index 11 of "Ann,Bob,Cat,..."
     * with "." gives "Ann,Bob,Cat....". index must be less than res.length(), or substring throws.
     */
    public static String replaceIndex(int index, String res, String str) {
        return res.substring(0, index) + str + res.substring(index + 1);
    }

    public void createGroup() {
        // At least two contacts must be picked; together with the creator that makes three
        // members.
        if (this.selectedContact.size() < 2) {
            MainService.toast(getString(R.string.txt_choose_at_least_two_members));
        } else {
            // Joins the user's own nickname and each chosen name with commas.
            groupName = AppManager.getInstance(getActivity()).getStaffFull().getNickName();
            for (WeContact contact : this.selectedContact) {
                this.groupName = this.groupName + "," + contact.getChName();
            }
            // Names longer than 15 characters keep their first 12 characters plus "...". For
            // example, "Ann,Bob,Cat,Dan" (15 characters) is kept as it is, while
            // "Ann,Bob,Cat,Dan,Eve" becomes "Ann,Bob,Cat,..." and then "Ann,Bob,Cat....", because
            // the 12th kept character is a comma.
            if (groupName.length() > 15) {
                groupName = groupName.substring(0, 12) + "...";
                if (groupName.charAt(11) == ',') {
                    String newGroupName = replaceIndex(11, groupName, ".");
                    groupName = newGroupName;
                }
            }
            ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
            // The request carries the built name, a fixed description and notice from resources,
            // the group class "discussgroup" and add-member method "1".
            CreateGroupIQ mCreateGroupIQ = new CreateGroupIQ();
            mCreateGroupIQ.setType(IQ.Type.SET);
            mCreateGroupIQ.setGroupName(this.groupName);
            mCreateGroupIQ.setGroupDesc(this.getResources().getString(R.string.txt_group_desc));
            mCreateGroupIQ.setGroupPost(this.getResources().getString(R.string.txt_group_notice));
            mCreateGroupIQ.setGroupClass("discussgroup");
            mCreateGroupIQ.setAddMemberMethod("1");
            try {
                MainService.getService().sendPacketWithResponse(mCreateGroupIQ, new IPacketReceiver.Stub() {
                    @Override
                    public void onRecivePacket(Packet packet) throws RemoteException {
                        // A missing or error reply only closes the progress dialog. isAdded guards
                        // against the fragment being detached by the time the reply arrives.
                        if (packet == null || packet.getError() != null) {
                            if (isAdded()) ((BaseActivity) getActivity()).closeProgressDialog();
                            return;
                        }
                        // The new group's details come back in the group info extension. Any other
                        // extension type is treated like a failure.
                        PacketExtension pe = packet.getExtension("groupinfo", "http://im.fafacn.com/namespace/group");
                        if ((pe instanceof GroupInfo)) {
                            List<GroupItem> items = ((GroupInfo) pe).getItems();
                            if (items == null) {
                                if (isAdded()) ((BaseActivity) getActivity()).closeProgressDialog();
                                return;
                            } else {
                                ChatGroupManager cg = ChatGroupManager.getInstance(WeApp.get());
                                List<GroupItem> newItems = new ArrayList<GroupItem>();
                                for (int i = 0; i < items.size(); i++) {
                                    GroupItem groupItem = items.get(i);
                                    // The member count is the selected contacts plus the creator,
                                    // so 2 picked gives "3".
                                    groupItem.setGroupNumber(String.valueOf(selectedContact.size() + 1));
                                    newItems.add(groupItem);
                                }
                                // The groups are put in the in-memory group manager and also saved
                                // to the database. The broadcast then lets listeners such as the
                                // group list refresh.
                                cg.addGroups(newItems);

                                SQLiteManager sqLiteManager = SQLiteManager.getInstance(WeApp.get());
                                sqLiteManager.save(ImChatGroupDao.class, items);

                                Intent intent = new Intent("com.telvanex.main.action.CREATE_GROUP_SUCCESS");
                                WeUtils.sendBroadcast(intent);

                                // groupId ends up as the id of the last returned item.
                                for (GroupItem item : items) {
                                    groupId = item.getGroupId();
                                }
                                inviteFriends();
                            }
                        } else {
                            if (isAdded()) ((BaseActivity) getActivity()).closeProgressDialog();
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
                ((BaseActivity) getActivity()).closeProgressDialog();
            }
        }
    }

    private void inviteFriends() {
        // Without a network it closes the dialog and returns, without sending invites or opening
        // the chat.
        if (!Utils.hasNetwork(WeApp.get())) {
            MainService.toast(R.string.txt_current_no_network);
            if (isAdded()) ((BaseActivity) getActivity()).closeProgressDialog();
            return;
        }
        Iterator<WeContact> iterator = this.selectedContact.iterator();
        while (iterator.hasNext()) {
            WeContact contact = iterator.next();
            try {
                InviteMemberIQ mInviteGroupMemberIQ = new InviteMemberIQ();
                mInviteGroupMemberIQ.setType(IQ.Type.SET);
                mInviteGroupMemberIQ.setGroupId(groupId);
                // Sends only the part of the bare address before any "/". btnSelectOK sends the
                // whole address.
                mInviteGroupMemberIQ.setEmployeeId(contact.getBareAddr().split("/")[0]);
                // Invites are sent one by one without waiting for replies. A failure on one is
                // logged and the loop goes on to the rest.
                MainService.getService().sendPacket(mInviteGroupMemberIQ);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isAdded()) ((BaseActivity) getActivity()).closeProgressDialog();

        // Clears the selection flags again, so the next visit to a contact list starts with
        // nothing marked.
        WeContactsManager cm = WeContactsManager.getInstance(WeApp.get());
        List<WeContact> list = cm.getAll();
        iterator = list.iterator();
        while (iterator.hasNext()) {
            WeContact c = iterator.next();
            c.setExpanded(false);
        }
        // Type 1 selects the group chat screen.
        gotoChat(groupId, groupName, 1);
    }

    private void gotoChat(String chatId, String name, int type) {
        // Returns without doing anything when the fragment is no longer attached, since a later
        // reply could arrive after the user has left.
        if (!isAdded()) return;
        Intent intent;
        if (type == 1) {
            intent = new Intent(getActivity(), ChatGroupActivity.class);
        } else {
            intent = new Intent(getActivity(), ChatSingleActivity.class);
        }
        intent.putExtra("chat_id", chatId);
        intent.putExtra("chat_name", name);
        // WeUtils.setAppId adds the app id from the component and arguments to the intent before
        // the chat starts.
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));

        // Finishing here means that going back from the chat skips this picker.
        getActivity().finish();
    }

    public void btnSelectOK() {
        // Rejects an empty selection, and any selection larger than maxGroupmember. For example,
        // with a max of 5, picking 6 shows the overrun toast and sends nothing.
        if (this.selectedContact.size() == 0) {
            MainService.toast(getString(R.string.txt_least_group_one));
            return;
        } else if (this.selectedContact.size() > maxGroupmember) {
            MainService.toast(getString(R.string.txt_overrun_invite_group));
            return;
        } else {
            for (WeContact c : this.selectedContact) {
                try {
                    InviteMemberIQ mInviteGroupMemberIQ = new InviteMemberIQ();
                    mInviteGroupMemberIQ.setType(IQ.Type.SET);
                    mInviteGroupMemberIQ.setGroupId(groupExitsId);
                    mInviteGroupMemberIQ.setEmployeeId(c.getBareAddr());
                    MainService.getService().sendPacket(mInviteGroupMemberIQ);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closes right after sending the invites, without waiting for any reply.
            this.getActivity().finish();
        }
    }

    private Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(this.getString(R.string.txt_dialog_title));
        builder.setMessage(this.getString(R.string.txt_confirm_quit_invite_group));
        // The positive button is labelled cancel and only dismisses the dialog. The negative
        // button, labelled confirm, leaves the screen and drops the selection.
        builder.setPositiveButton(getString(R.string.txt_cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_confirm), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GroupInviteFragment.this.getActivity().finish();
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
