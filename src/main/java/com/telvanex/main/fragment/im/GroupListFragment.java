/*
 * Shows the user's groups in a list, replaced by a no-data view when there are none. A header menu
 * icon opens the group invite screen, and tapping a row opens that group's chat. A receiver
 * registered in onAttach refreshes the adapter on CHATGROUP_CHANGED or CREATE_GROUP_SUCCESS
 * broadcasts. A DataSetObserver switches between the list and the tip whenever the adapter
 * changes, and the receiver is unregistered in onDestroy.
 */
package com.telvanex.main.fragment.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.activity.im.GroupInviteActivity;
import com.telvanex.main.activity.im.chat.ChatGroupActivity;
import com.telvanex.main.adapter.im.GroupListAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;

import java.util.HashMap;
import java.util.Map;

public class GroupListFragment extends WeWidget implements AdapterView.OnItemClickListener {

    private ListView                        chatGroup;
    private GroupListAdapter                mChatGroupListAdapter;
    private LinearLayout                    tvTip;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvanex.main.action.CHATGROUP_CHANGED");
        filter.addAction("com.telvanex.main.action.CREATE_GROUP_SUCCESS");
        // Registered when attaching and unregistered in onDestroy. Both actions handled below lead
        // to the same adapter refresh.
        Utils.registerReceiver(activity, mReceiver, filter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_groups;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        this.initHeader();

        chatGroup = (ListView) findViewById(R.id.lv);
        tvTip = (LinearLayout) findViewById(R.id.tvTip);

        // Indexes the "widgetcustom" child components by their "id" attribute and gives each one
        // this component's app id. "nodata" is inflated into tvTip, and "grouplist_item" is passed
        // to the adapter.
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<String, Component>();
        Component cmp;
        for (int i=0; i<widgetCustoms.length; i++) {
            cmp = widgetCustoms[i];
            cmp.setAppId(getComponent().getAppId());
            components.put(cmp.getAttribute("id"), cmp);
        }

        Component nodata = components.get("nodata");
        InflaterManager instance = InflaterManager.getInstance(getActivity());
        instance.inflate(getActivity(), nodata, getComponent().getAppId(), tvTip, null);

        chatGroup.setDividerHeight(0);
        mChatGroupListAdapter = new GroupListAdapter(getActivity(), components.get("grouplist_item"));
        // Whenever the adapter changes, this shows the list if it has rows and the no-data tip if
        // it does not.
        mChatGroupListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (mChatGroupListAdapter.getCount() > 0) {
                    chatGroup.setVisibility(View.VISIBLE);
                    tvTip.setVisibility(View.GONE);
                } else {
                    chatGroup.setVisibility(View.GONE);
                    tvTip.setVisibility(View.VISIBLE);
                }
            }
        });
        chatGroup.setAdapter(mChatGroupListAdapter);
        chatGroup.setOnItemClickListener(this);

        // This first notify runs the observer once, so visibility matches the initial count before
        // any broadcast arrives.
        mChatGroupListAdapter.notifyDataSetChanged();
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.txt_groups));
            defaultHeader.getIconFontMenu().setVisibility(View.VISIBLE);
            defaultHeader.getIconFontMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the group invite screen, passing along only the app id added by
                    // WeUtils.setAppId.
                    Intent intent = new Intent(getActivity(), GroupInviteActivity.class);
                    startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is swallowed, so destroy still completes.
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupItem item = mChatGroupListAdapter.getItem(position);
        // Null items are ignored. Only the group id is passed as chat_id, with no chat name.
        if (item != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChatGroupActivity.class);
            intent.putExtra("chat_id", item.getGroupId());
            startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both broadcasts just tell the adapter its data changed, which in turn triggers the
            // visibility observer.
            if ("com.telvanex.main.action.CHATGROUP_CHANGED".equals(action)) {
                mChatGroupListAdapter.notifyDataSetChanged();
            } else if ("com.telvanex.main.action.CREATE_GROUP_SUCCESS".equals(action)) {
                mChatGroupListAdapter.notifyDataSetChanged();
            }
        }
    };
}
