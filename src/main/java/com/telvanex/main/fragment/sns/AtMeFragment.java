/*
 * Lists the conversations in which the user was mentioned ("@me"), combining a local database
 * cache with paged server fetches. initView shows the first cached page at once and then asks the
 * server for the newest items. onLoadMore reads the next cached page and only goes to the server,
 * passing the id of the last shown item, when the cache has nothing more. A receiver registered in
 * onAttach and unregistered in onDestroy redraws on count changes and refetches when an "atme"
 * push arrives. The PopupManager filter for the @me popup is added in onResume and removed on
 * pause, stop and destroy; pm is assigned in initView, so that must run before onResume.
 */
package com.telvanex.main.fragment.sns;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.main.Actions;
import com.telvanex.main.R;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.data.dao.sns.WeAtMeDao;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.model.popup.WeAtMePopup;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Vote;
import com.telvanex.main.model.sns.VoteOption;
import com.telvanex.main.service.MainService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AtMeFragment extends BaseSnsConvsFragment {
    /**
     * Id of the last conversation shown, sent to the server as last_end_id when paging. It stays
     * empty until load-more runs with items present, so an empty result on the first load shows no
     * "no new data" toast.
     */
    private String lastEndId = "";
    private PopupManager pm;
    /**
     * Set by the receiver when an "atme" push arrives and cleared in onLoadConvEnd once the result
     * is handled.
     */
    private boolean mNewAtMe;//标记是否需要显示提示信息


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //注册IM消息广播
        IntentFilter filter = new IntentFilter("com.telvanex.main.ACTION_MSGTO_SNS");
        filter.addAction("com.telvanex.main.ACTION_MSGTO_HOME");
        filter.addAction("com.telvanex.main.action.SNS_AT_ME");
        Utils.registerReceiver(getActivity(), mReceiver, filter);
    }

    @Override
    public void onResume() {

        // While the screen is visible, the PopupManager is given a filter for the @me popup,
        // identified by its id and the WeAtMePopup type.
        pm.addFilter(new Popup(WeAtMePopup.AT_ME_ID, Popup.getType(WeAtMePopup.class)));
        super.onResume();
    }

    @Override
    public void onPause() {
        pm.removeFilter(new Popup(WeAtMePopup.AT_ME_ID, Popup.getType(WeAtMePopup.class)));
        super.onPause();
    }

    @Override
    public void onStop() {
        pm.removeFilter(new Popup(WeAtMePopup.AT_ME_ID, Popup.getType(WeAtMePopup.class)));
        super.onStop();
    }

    @Override
    public void onDestroy() {
        pm.removeFilter(new Popup(WeAtMePopup.AT_ME_ID, Popup.getType(WeAtMePopup.class)));
        // After dropping the filter, the stored @me popup count is zeroed, listeners are notified
        // and the popup is saved through PopupDao, so the cleared count is persisted.
        Popup pop = pm.findPopup(WeAtMePopup.AT_ME_ID, Popup.getType(WeAtMePopup.class));
        if (pop != null) {
            pop.setNum(0);
            pm.notifyDataSetChanged();
            SQLiteManager.getInstance(getActivity()).save(PopupDao.class, pop);

        }
        // Balances the registration made in onAttach.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        lvContents.setOnCreateContextMenuListener(this);
        lvContents.setOnItemClickListener(this);
        // pm is set here, before onResume adds its filter.
        pm = PopupManager.getInstance(getActivity());
        // The adapter is still empty, so getConvFromDB reads page 0 and cached items appear before
        // the server answers; the null last id then asks the server for the newest items.
        mAdapter.addConversations(getConvFromDB());
        lvContents.setAdapter(mAdapter);
        lvContents.showRefreshView();
        mAdapter.setOnClickListener(this);
        getConvFromServer(null);
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) this.findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // genHeader builds the header from the component and the "key_app_id" argument; the @me
        // title is set only when it reports the default header was used.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.txt_at));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.staffHead:
            case R.id.active_staffHead:
            case R.id.ask_staff_head:
            case R.id.copy_staffHead:
            case R.id.mult_vote_staffHead:
            case R.id.self_vote_staffHead:
            case R.id.vote_staffHead:
                //头像按钮
                btnHeadCilick(v);
                break;
            case R.id.mult_vote_but:
            case R.id.vote_but:
                //投票按钮
                btnVoteCilick(v);
                break;
        }
    }


    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {

        // Items already in the adapter are skipped by indexOf, and i counts only the new ones, so
        // a repeated cache page adds nothing.
        int count = mAdapter.getCount();
        List<Conversation> list = new ArrayList<Conversation>();
        if (count > 0) {
            lastEndId = mAdapter.getItem(count - 1).getConvId();
        }

        list = getConvFromDB();
        int i = 0;
        for (Conversation c : list) {
            if (mAdapter.indexOf(c) <= -1) {
                mAdapter.addConversation(c);
                i++;
            }
        }
        if (i > 0) {
            mAdapter.notifyDataSetChanged();
        }

        // An empty cache page falls back to the server with lastEndId. Otherwise loading stops,
        // and the "no new data" toast is shown when every cached item was already listed.
        if (list.size() == 0) {
            getConvFromServer(lastEndId);
        } else {
            lvContents.setRefreshTime(WeUtils.getStringDateTime(new Date()));
            lvContents.stopLoadMore();
            if (i == 0) {
                MainService.toast(getString(R.string.txt_not_new_data));
            }
        }

    }

    private void onLoadConvEnd(Object o) {
        // A null result does nothing at all, and loading indicators are not stopped.
        if (o != null) {
            List<Conversation> list = (ArrayList<Conversation>) o;
            if (list.size() > 0) {

                mAdapter.addConversations(list);
                mAdapter.notifyDataSetChanged();

                lvContents.setRefreshTime(WeUtils.getStringDateTime(new Date()));
            } else {
                // An empty page is reported as "no new data" only when paging from a known last
                // id.
                if (!WeUtils.isEmptyOrNull(lastEndId)) {
                    MainService.toast(getString(R.string.txt_not_new_data));
                }
            }
            lvContents.stopRefresh();
            lvContents.stopLoadMore();
            // Load-more is enabled only once at least 15 items, the page size used by
            // getConvFromDB, are listed; fewer means there is no further page.
            if (mAdapter.getCount() >= 15) {
                lvContents.setPullLoadEnable(true);
            } else {
                lvContents.setPullLoadEnable(false);
            }
            if (mNewAtMe) {
                // The "new @me" toast appears only when the list is scrolled away from its first
                // row; the flag is cleared either way.
                if (lvContents.getFirstVisiblePosition() > 0) {
                    MainService.toast(getString(R.string.txt_alert_new_at));
                }
                mNewAtMe = false;
            }
        }
    }

    /**
     * 处理会话刷新及@我推送广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing "cmd" extra reads as -1 and matches no command.
            int cmd = intent.getIntExtra("cmd", -1);
            if ("com.telvanex.main.ACTION_MSGTO_SNS".equals(action)) {
                // CMD_REFRESH_SNS_CONV_ADPATER is sent after reply or follow counts change, and
                // only needs a redraw.
                if (cmd == Actions.CMD_REFRESH_SNS_CONV_ADPATER) {
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("com.telvanex.main.ACTION_MSGTO_HOME".equals(action)) {
                if (cmd == Actions.CMD_SNS_TO_HOME_ATNUM) {
                    // The HOME action carries the BusinessMessage under its class name, while the
                    // SNS_AT_ME action below uses the key "BussinessMessage"; each is read with
                    // its own key.
                    BusinessMessage bm = intent.getParcelableExtra(BusinessMessage.class.getName().toString());
                    if (bm != null) {
                        if ("atme".equals(bm.getCaption())) {
                            mNewAtMe = true;
                            getConvFromServer(null);
                        }
                    }
                }
            } else if ("com.telvanex.main.action.SNS_AT_ME".equals(action)) {
                BusinessMessage bm = intent.getParcelableExtra("BussinessMessage");
                if (bm != null) {
                    if ("atme".equals(bm.getCaption())) {
                        mNewAtMe = true;
                        getConvFromServer(null);
                    }
                }
            }
        }
    };

    private List<Conversation> getConvFromDB() {
        // Page index is count divided by 15, rounded down: 14 items give page 0 again, 15 give
        // page 1, 30 give page 2.
        int page = (int) Math.floor((mAdapter.getCount() / (double) 15));
        return WeAtMeDao.queryPaged(SQLiteManager.getInstance(getActivity()), page);
    }

    private void getConvFromServer(String lastId) {

        DsParam param = new DsParam.Factory()
                .add("last_end_id", lastId)
                .create();
        getConversations("/interface/convinfo/getatmeconvs", param, new ILoadConverstaions() {
            @Override
            public void callback(List<Conversation> conversations) {
                // Conversations already in the adapter are filtered out in the callback, then the
                // list update is posted to the UI thread, where pull-to-refresh is turned off
                // after each load.
                final List<Conversation> list = new ArrayList<Conversation>();
                for (Conversation c : conversations) {
                    if (mAdapter.indexOf(c) <= -1) {
                        list.add(c);
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        onLoadConvEnd(list);
                        lvContents.setPullRefreshEnable(false);
                    }
                });
            }
        });
    }

    private void btnVoteCilick(View v) {
        // Vote buttons carry the list position as their tag, while head views carry the
        // Conversation itself.
        int positon = (Integer) v.getTag();
        Conversation conversation = mAdapter.getConversation(positon);
        Vote vote = conversation.getVote();
        String isMulti = vote.getIsMulti();
        List<VoteOption> voteOptions = vote.getVoteOptions();
        StringBuffer sb = new StringBuffer();
        for (VoteOption voteOption : voteOptions) {
            // The adapter keeps each option's widget under the absolute hash code of the option;
            // "0" means single choice, read as a RadioButton, and "1" means multiple choice, read
            // as a CheckBox.
            int key = Math.abs(voteOption.hashCode());
            if (mAdapter.getVote(key) != null) {
                if (isMulti.equals("0")) {
                    RadioButton rb = (RadioButton) mAdapter.getVote(key);
                    if (rb.isChecked()) {
                        sb.append(voteOption.getOptionId()).append(",");
                    }
                }
                if (isMulti.equals("1")) {
                    CheckBox rb = (CheckBox) mAdapter.getVote(key);
                    if (rb.isChecked()) {
                        sb.append(voteOption.getOptionId()).append(",");
                    }
                }
            }
        }
        // Drops the trailing comma: checked options 7 and 9 build "7,9," which becomes "7,9". With
        // nothing checked the option_id value is sent empty.
        if (sb.length() >= 2)
            sb.delete(sb.length() - 1, sb.length());
        vote(conversation, "/interface/convinfo/vote?conv_id=" + conversation.getConvId() + "&option_id=" + sb);
    }

    private void btnHeadCilick(View view) {
        Conversation conv = (Conversation) view.getTag();
        Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
        // The creator's account is passed as "login_account", and WeUtils.setAppId adds the app id
        // from the component and arguments before the activity is started.
        intent.putExtra("login_account", conv.getCreateStaff());
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }
}
