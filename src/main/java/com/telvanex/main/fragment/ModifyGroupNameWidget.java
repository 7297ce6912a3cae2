/*
 * Screen for renaming a chat group. It builds its body from component definitions and pre-fills an
 * input with the current name, and the header's submit action validates the text and sends an XMPP
 * IQ set request. When the server replies with a RESULT, it updates the cached group and any
 * chat-group popup, broadcasts the change and finishes the activity with RESULT_OK. initView must
 * run before modifyGroupName, since it sets the activity, item and input fields that the submit
 * path reads.
 */
package com.telvanex.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.IPacketReceiver;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.core.xmpp.iq.group.UpdateGroupIQ;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.popup.ChatGroupPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class ModifyGroupNameWidget extends WeWidget {

    private BaseActivity activity;

    /**
     * The group being renamed, read from the fragment arguments; its id, class and current name
     * feed the request and the unchanged check.
     */
    private GroupItem item;

    private EditText input;
    private TextView submit;

    @Override
    protected int getLayoutId() {
        return R.layout.widget_title_body;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        activity = (BaseActivity) getActivity();
        // The arguments must carry this parcelable, since its name is read below to fill the
        // input.
        item = getArguments().getParcelable("key_discuss_group_info");
        initHeader();
        LinearLayout llBody = (LinearLayout) findViewById(R.id.llBody);
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        // Default definitions come from a bundled XML resource. Both loops key by the id attribute
        // and the custom loop runs second, so a custom component with the same id replaces the
        // default one.
        Component[] defaultWidgetCustoms = MappParser.parseComponent(getResources().getXml(R.xml.widget_modify_group_name)).getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<>();
        for (Component cmp : defaultWidgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }

        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }
        // The body is the component with id modify_group_name, taken from whichever source won
        // above.
        Component cmp = components.get("modify_group_name");
        InflaterManager.getInstance(getActivity()).inflate(activity, cmp, cmp.getAppId(), llBody, null);

        // The inflated input is found by an id derived from the string groupname, so the component
        // definition must use that id.
        input = (EditText)llBody.findViewById(Utils.generateId("groupname"));
        input.setText(item.getGroupName());
        WeUtils.setTextSelection(input);
    }

    private void initHeader() {
        LinearLayout llHeader = (LinearLayout) findViewById(R.id.llHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // genHeader reports whether the default header was built, and the title and the submit
        // menu action are set up only in that case, so a custom header gets no submit hook here.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), llHeader);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.title_modify_group_name));
            defaultHeader.getTxtMenu().setVisibility(View.VISIBLE);
            defaultHeader.getTxtMenu().setText(getString(R.string.txt_submit));
            defaultHeader.getTxtMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifyGroupName();
                }
            });
        }
    }

    private void modifyGroupName() {

        // Checks run in order: network, empty, unchanged, allowed characters. The first failing
        // check shows a toast, and nothing is sent.
        if (!Utils.hasNetwork(WeApp.get())) {
            MainService.toast(R.string.txt_current_no_network);
        } else {

            // Trimmed, so typing '  Team ' when the stored name is 'Team' counts as unchanged.
            final String name = input.getText().toString().trim();

            if (WeUtils.isEmptyOrNull(name)) {
                MainService.toast(getString(R.string.txt_group_name_must_not_be_empty));
            } else if (name.equals(item.getGroupName())) {
                MainService.toast(R.string.txt_unmodify_info);
            } else if (!name.matches("^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$")) { //只包含允许输入的正则表达式
                MainService.toast(R.string.txt_mobilereg_errortip11);
            } else {
                // The dialog opened here is closed on each later path: success, a non-RESULT
                // reply, a null or non-IQ packet, and a RemoteException from sending.
                activity.showProgressDialog(getString(R.string.txt_data_upload));
                UpdateGroupIQ mUpdateGroupInfoIQ = new UpdateGroupIQ();
                mUpdateGroupInfoIQ.setType(IQ.Type.SET);
                mUpdateGroupInfoIQ.setGroupId(item.getGroupId());
                mUpdateGroupInfoIQ.setGroupName(name);
                mUpdateGroupInfoIQ.setGroupClass(item.getGroupClass());
                try {
                    // This method returns right after sending; the outcome is handled only in the
                    // receiver callback.
                    MainService.getService().sendPacketWithResponse(mUpdateGroupInfoIQ, (new IPacketReceiver.Stub() {
                        @Override
                        public void onRecivePacket(Packet packet) throws RemoteException {
                            // The reply can arrive after the fragment has been detached, and this
                            // return keeps the code below from using getActivity in that state.
                            if (!isAdded()) return;
                            if (packet != null && packet instanceof IQ) {
                                IQ.Type type = ((IQ) packet).getType();
                                // Types are compared by their string form. Any type other than
                                // RESULT, such as ERROR, only closes the dialog and keeps the
                                // screen open, so the user can try again.
                                if (IQ.Type.RESULT.toString().equals(type.toString())) {
                                    //修改缓存的群聊列表中的群名称
                                    GroupItem group = ChatGroupManager.getInstance(getActivity()).getGroup(item.getGroupId());
                                    // Updates the in-memory group held by ChatGroupManager, so
                                    // readers of that cache see the new name.
                                    group.setGroupName(name);
                                    // This intent both goes out as a broadcast and is returned as
                                    // the activity result below.
                                    Intent intent = new Intent("com.telvanex.main.action.ACTION_MODIFY_GROUP_NAME");
                                    intent.putExtra("key_discuss_group_name_modify", name);
                                    WeUtils.sendBroadcast(intent);

                                    // A second, general broadcast signals that chat group data
                                    // changed.
                                    WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.CHATGROUP_CHANGED"));

                                    PopupManager pm = PopupManager.getInstance(getActivity());
                                    // Looks up the message-center popup of the chat-group type for
                                    // this group, if one exists, so that its title, the displayed
                                    // list and the stored PopupDao row all take the new name.
                                    Popup pop = pm.findPopup(item.getGroupId(), Popup.getType(ChatGroupPopup.class));
                                    if (pop != null) {

                                        pop.setContentTitle(name);
                                        pm.notifyDataSetChanged();
                                        SQLiteManager.getInstance(getActivity()).save(PopupDao.class, pop);
                                    }

                                    activity.closeProgressDialog();
                                    // The returned intent carries the new name under
                                    // "key_discuss_group_name_modify".
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                } else {
                                    activity.closeProgressDialog();
                                }
                            } else {
                                activity.closeProgressDialog();
                            }

                        }
                    }));
                } catch (RemoteException e) {
                    // Sending failed before any reply, so the dialog is closed and the trace
                    // printed, with no toast for the user.
                    activity.closeProgressDialog();
                    e.printStackTrace();
                }
            }
        }
    }
}
