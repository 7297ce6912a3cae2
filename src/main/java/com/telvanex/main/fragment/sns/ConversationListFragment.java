/*
 * Shows the conversation list of one circle, filling it from the local database and then bringing
 * it in line with server results. onLoadMore appends the next database page and then asks the
 * server for the same range; getConvFromServer and onLoadConvEnd then delete stale local rows and
 * swap in the server rows. onRefresh fetches conversations above the top row, and startRefreshTask
 * keeps paging while batches reach 15; onRefreshConvEnd merges each batch into the adapter. The
 * isRefresh flag is shared by both paths: refreshSns and onLoadMore do nothing while it is set,
 * and only initData and the two end handlers clear it. A receiver registered in onCreate and
 * unregistered in onDestroy handles deletions, circle login and refresh commands.
 */
package com.telvanex.main.fragment.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.main.Actions;
import com.telvanex.main.R;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.sns.WeConvDao;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.sns.Circle;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Vote;
import com.telvanex.main.model.sns.VoteOption;
import com.telvanex.main.service.MainService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *<p/>
 * 说明: 会话列表片段
 * <p/>
 */
public class ConversationListFragment extends BaseSnsConvsFragment {

    /**
     * Circle id resolved by findCircleId. While it is empty, every load path only stops the list's
     * refresh and load-more indicators.
     */
    private String mCircleId;

    /**
     * Id of the last row when onLoadMore started, sent to the server as last_end_id. An empty
     * value marks the first page, and onLoadConvEnd then skips the "no new data" toast.
     */
    private String lastEndId = "";

    /**
     * Set when a load starts and cleared by initData, onRefreshConvEnd and onLoadConvEnd.
     * initView, refreshSns and onLoadMore skip their loading while it is true.
     */
    private boolean isRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy, so broadcasts are handled from creation
        // to destruction, even while the view is torn down.
        IntentFilter filter = new IntentFilter("com.telvanex.main.ACTION_MSGTO_SNS");
        filter.addAction("com.telvanex.main.action.DEL_CONVERSATION_SUCCESS");
        filter.addAction("com.telvanex.main.action.CIRCLE_LOGINED");
        filter.addAction("com.telvanex.main.action.DEL_CONVERSATION_SUCCESS");
        Utils.registerReceiver(getActivity(), mReceiver, filter);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        lvContents.setOnItemClickListener(this);
        mAdapter.setOnClickListener(this);
        lvContents.setOnCreateContextMenuListener(this);
        // Loads only when the list is empty and no load is running. If SnsManager has no circles
        // yet, a progress dialog is shown and circles are requested. When CIRCLE_LOGINED arrives,
        // the receiver runs initData and closes that dialog.
        if(mAdapter.getCount() <=0 && !isRefresh){
            SnsManager sm = SnsManager.getInstance(getActivity());
            if(sm.getCircles().size() <= 0) {
                ((BaseActivity)getActivity()).showProgressDialog(getString(R.string.txt_app_data_loading));
                sm.loadSnsCircles();
            }else{
                initData();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. Without it the receiver would outlive the
        // fragment and touch a dead adapter.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Receives the "cmd" extra forwarded by the receiver. Only CMD_REFRESH_SNS is acted on; any
     * other command is ignored.
     */
    protected void onSubActMessage(int cmd) {
        SnsManager sm = SnsManager.getInstance(getActivity());
        switch (cmd) {
            case Actions.CMD_REFRESH_SNS://新会话通知
                // CMD_REFRESH_SNS only triggers a refresh when the current circle reports new
                // conversations.
                if (sm.getCircle().getAllNewConvNum() > 0) {
                    // Jumps to the first row before refreshing, since refreshed conversations are
                    // merged in through addNewConversations.
                    lvContents.setSelection(0);
                    refreshSns();
                }
                break;
        }
    }

    private void refreshSns() {
        // Guarded so a refresh command cannot start a second request while a load or refresh is
        // still pending.
        if (!isRefresh) {
            lvContents.refresh();
        }
    }


    /**
     * Row subviews report clicks here through the adapter. Head views open the creator's profile,
     * and the two vote buttons submit the row's vote.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.staffHead:
            case R.id.active_staffHead:
            case R.id.ask_staff_head:
            case R.id.copy_staffHead:
            case R.id.mult_vote_staffHead:
            case R.id.self_vote_staffHead:
            case R.id.vote_staffHead: {
                btnHeadCilick(v);
                break;
            }

            case R.id.mult_vote_but://多选时的投票
            case R.id.vote_but: {
                btnVoteCilick(v);
                break;
            }
        }
    }

    /**
     * Makes the resolved circle current in SnsManager, resets the paging state and the list, and
     * loads the first page through onLoadMore. isRefresh is cleared first so an unfinished earlier
     * load cannot block this one. Pull-to-load stays off until onLoadConvEnd sees enough rows. An
     * empty id or an unknown circle leaves everything unchanged.
     */
    private void initData() {
        findCircleId();
        if (!WeUtils.isEmptyOrNull(mCircleId)) {
            SnsManager sm = SnsManager.getInstance(getActivity());
            if (!WeUtils.isEmptyOrNull(mCircleId)) {
                Circle circle = sm.getCircle(mCircleId);
                if (circle != null) {
                    sm.setCircle(circle);
                    lastEndId = "";
                    isRefresh = false;
                    lvContents.setPullLoadEnable(false);
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    lvContents.showRefreshView();
                    onLoadMore();
                    lvContents.setSelection(0);
                }
            }
        }
    }

    /**
     * The mapp parameter "circleid" takes precedence, and the fragment argument "circle_id" is the
     * fallback. Nothing is resolved when getComponent() is null. Any exception, such as missing
     * arguments, is printed and leaves mCircleId as it was.
     */
    private void findCircleId(){
        if (getComponent() != null) {
            try {
                Bundle param = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
                if (param != null) {
                    mCircleId = param.getString("circleid");
                }
                if (WeUtils.isEmptyOrNull(mCircleId)) {
                    mCircleId = getArguments().getString("circle_id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The circle id sent comes from SnsManager's current circle, not mCircleId. Which endpoint is
     * used depends on whether the list already has rows.
     */
    @Override
    public void onRefresh() {
        if(WeUtils.isEmptyOrNull(mCircleId)){
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
        }else {
            isRefresh = true;
            final SnsManager sm = SnsManager.getInstance(getActivity());
            final String circleId = sm.getCircleId();
            final int count = mAdapter.getCount();
            // With rows present, the top row's id goes out as max_id. A batch of 15 or more is
            // taken to mean more remain, so startRefreshTask continues with the batch's last id as
            // last_end_id.
            if (count > 0) {
                final String maxId = mAdapter.getItem(0).getConvId();
                DsParam param = new DsParam.Factory()
                        .add("circle_id", circleId)
                        .add("group_id", "")
                        .add("max_id", maxId)
                        .create();
                getConversations("/interface/convinfo/getunreadconv", param, new ILoadConverstaions() {
                    @Override
                    public void callback(List<Conversation> conversations) {
                        if (conversations.size() >= 15) {
                            String lastId = conversations.get(conversations.size() - 1).getConvId();
                            startRefreshTask(maxId, lastId);
                        }
                        if (conversations.size() > 0) {
                            for (Conversation c : conversations) {
                                c.setCircleId(circleId);
                            }
                            // Results are tagged with the circle and saved before display, so
                            // later database paging in getConvFromDB finds them.
                            SQLiteManager.getInstance(getActivity()).save(WeConvDao.class, conversations);
                        }
                        String newCircleId = sm.getCircleId();
                        // The user may have switched circles while the request ran. Results are
                        // still saved, but only shown if the circle is unchanged.
                        if (circleId.equals(newCircleId)) {
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("convs", (ArrayList<? extends Parcelable>) conversations);
                            onRefreshConvEnd(intent);
                        }
                    }
                });
            } else {
                // With an empty list, a plain getconvs request fetches the first batch, and no
                // follow-up paging is started.
                DsParam param = new DsParam.Factory()
                        .add("circle_id", circleId)
                        .add("group_id", "")
                        .create();
                getConversations("/interface/convinfo/getconvs", param, new ILoadConverstaions() {
                    @Override
                    public void callback(List<Conversation> conversations) {
                        if (conversations.size() > 0) {
                            for (Conversation c : conversations) {
                                c.setCircleId(circleId);
                            }
                            SQLiteManager.getInstance(getActivity()).save(WeConvDao.class, conversations);
                        }
                        String newCircleId = sm.getCircleId();
                        if (circleId.equals(newCircleId)) {
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("convs", (ArrayList<? extends Parcelable>) conversations);
                            onRefreshConvEnd(intent);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLoadMore() {
        if(WeUtils.isEmptyOrNull(mCircleId)){
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
        }else{
            if(!isRefresh) {
                isRefresh = true;
                int count = mAdapter.getCount();
                if (count > 0) {
                    lastEndId = mAdapter.getItem(count - 1).getConvId();
                }
                List<Conversation> list = getConvFromDB();
                List<Conversation> added = new ArrayList<Conversation>();
                for (Conversation c : list) {
                    if (mAdapter.indexOf(c) <= -1) {
                        mAdapter.addConversation(c);
                        added.add(c);
                    }
                }
                mAdapter.notifyDataSetChanged();
                // If the database had rows, the loader and progress dialog close at once, and the
                // server result arrives later through onLoadConvEnd.
                if (list.size() > 0) {
                    lvContents.setRefreshTime(WeUtils.getStringDateTime(new Date()));
                    lvContents.stopLoadMore();
                    ((BaseActivity) getActivity()).closeProgressDialog();
                }
                getConvFromServer(lastEndId, added);
            }
        }
    }

    /**
     * Pages through unread conversations with a fixed maxId and an advancing last_end_id. Each
     * batch is saved, shown if the circle is unchanged, and followed by another call while it
     * holds 15 or more. An empty batch or a failure ends the chain. isRefresh is not touched here.
     */
    private void startRefreshTask(final String maxId, String lastId) {
        if(WeUtils.isEmptyOrNull(mCircleId)){
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
        }else {
            final SnsManager sm = SnsManager.getInstance(getActivity());
            final String circleId = sm.getCircleId();
            DsParam param = new DsParam.Factory()
                    .add("circle_id", circleId)
                    .add("group_id", "")
                    .add("max_id", maxId)
                    .add("last_end_id", lastId)
                    .create();
            IHttpResponse response = new IHttpResponse() {
                @Override
                public void onHttpStart() {

                }

                @Override
                public void onHttpSuccess(JSONObject response) {
                    ArrayList<Conversation> convs = new ArrayList<Conversation>();
                    JSONArray jsonArray = new JSONArray();
                    jsonArray = response.optJSONArray("convs");
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        Conversation conv = new Conversation();
                        JSONObject jobj = jsonArray.optJSONObject(i);
                        SnsUtil.getConversation(conv, jobj);
                        convs.add(conv);
                    }
                    // An empty batch neither saves nor updates the list.
                    if (convs.size() > 0) {
                        for (Conversation c : convs) {
                            c.setCircleId(circleId);
                        }
                        SQLiteManager.getInstance(getActivity()).save(WeConvDao.class, convs);
                        SnsManager sm = SnsManager.getInstance(getActivity());
                        final String newCircleId = sm.getCircleId();
                        if (circleId.equals(newCircleId)) {
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("convs", convs);
                            onRefreshConvEnd(intent);
                        }
                        if (convs.size() >= 15) {
                            String lastId = convs.get(convs.size() - 1).getConvId();
                            startRefreshTask(maxId, lastId);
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
            RestClientHelper.post(param, "/interface/convinfo/getunreadconv", response);
        }
    }

    /**
     * Each incoming conversation that the adapter already holds (matched by indexOf) is removed
     * first, then the batch is added through addNewConversations, so updated rows are not
     * duplicated. isRefresh is cleared only when the "convs" extra is present, which every caller
     * in this class sets.
     */
    private void onRefreshConvEnd(Intent intent) {
        if(WeUtils.isEmptyOrNull(mCircleId)){
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
        }else {
            List<Conversation> convs = intent
                    .getParcelableArrayListExtra("convs");
            if (convs != null) {
                if (convs.size() > 0) {
                    for (Conversation conversation : convs) {
                        int index = mAdapter.indexOf(conversation);
                        if (index != -1) {
                            mAdapter.remveConversation(index);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    mAdapter.addNewConversations(convs);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.notifyDataSetChanged();
                    MainService.toast(R.string.txt_not_new_data);
                }
                lvContents.setRefreshTime(WeUtils.getStringDateTime(new Date()));
                isRefresh = false;
                lvContents.stopRefresh();
            }
        }
    }


    private List<Conversation> getConvFromDB() {
        List<Conversation> list = new ArrayList<Conversation>();
        if(WeUtils.isEmptyOrNull(mCircleId)){
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
        }else {
            // 15 rows make a page, so the page index is the number of full pages already shown: 14
            // rows give page 0, 15 give 1, 31 give 2. The query filters on the current circle and
            // group "".
            int page = (int) Math.floor(mAdapter.getCount() / 15d);
            SnsManager sm = SnsManager.getInstance(getActivity());
            list = WeConvDao.queryPaged(SQLiteManager.getInstance(getActivity()), page, sm.getCircleId(), "");
        }
        return list;
    }

    /**
     * old holds the rows this load appended from the database. Any of them missing from the server
     * result (compared with indexOf) is deleted from the database. The server rows are then tagged
     * and saved, and if the circle is unchanged both lists go to onLoadConvEnd.
     */
    private void getConvFromServer(String lastId, final List<Conversation> old) {
        if(WeUtils.isEmptyOrNull(mCircleId)){
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
        }else {
            final SnsManager sm = SnsManager.getInstance(getActivity());
            final String circleId = sm.getCircleId();
            DsParam param = new DsParam.Factory()
                    .add("circle_id", circleId)
                    .add("group_id", "")
                    .add("last_end_id", lastId)
                    .create();
            getConversations("/interface/convinfo/getconvs", param, new ILoadConverstaions() {
                @Override
                public void callback(List<Conversation> conversations) {
                    if (old.size() > 0) {
                        for (Conversation c : old) {
                            if (conversations.indexOf(c) <= -1) {
                                WeConvDao.delete(SQLiteManager.getInstance(getActivity()), c.getConvId());
                            }
                        }
                    }
                    for (Conversation c : conversations) {
                        c.setCircleId(circleId);
                    }
                    SQLiteManager.getInstance(getActivity()).save(WeConvDao.class, conversations);
                    if (circleId.equals(sm.getCircleId())) {
                        // The response can arrive after the fragment is detached, when
                        // getActivity() would be null.
                        if(isAdded()){
                            ((BaseActivity) getActivity()).closeProgressDialog();
                        }
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("old", (ArrayList<? extends Parcelable>) old);
                        intent.putParcelableArrayListExtra("new", (ArrayList<? extends Parcelable>) conversations);
                        onLoadConvEnd(intent);
                    }
                }
            });
        }
    }

    /**
     * When the server returned rows, the database rows appended by this load are removed and the
     * server rows appended, so the server's version replaces the local one. An empty server result
     * keeps the local rows and shows a toast only for later pages. Pull-to-load is enabled once 13
     * or more rows are shown, so 12 rows keep it off. isRefresh is cleared here, which lets the
     * next onLoadMore run.
     */
    private void onLoadConvEnd(Intent intent) {
        if(WeUtils.isEmptyOrNull(mCircleId)){
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
        }else {
            if (intent != null) {
                List<Conversation> old = intent.getParcelableArrayListExtra("old");
                List<Conversation> list = intent.getParcelableArrayListExtra("new");
                if (list.size() > 0) {
                    for (Conversation c : old) {
                        mAdapter.remveConversation(c);
                        mAdapter.notifyDataSetChanged();
                    }
                    mAdapter.addConversations(list);
                    mAdapter.notifyDataSetChanged();
                    lvContents.setRefreshTime(WeUtils.getStringDateTime(new Date()));
                } else if (!WeUtils.isEmptyOrNull(lastEndId)) {
                    mAdapter.notifyDataSetChanged();
                    MainService.toast(R.string.txt_not_new_data);
                }
                lvContents.stopLoadMore();
                lvContents.stopRefresh();
                if (mAdapter.getCount() >= 13) {
                    lvContents.setPullLoadEnable(true);
                } else {
                    lvContents.setPullLoadEnable(false);
                }
                isRefresh = false;
            }
        }
    }

    /**
     * 投票:单选或多选
     */
    private void btnVoteCilick(View v) {
        //点击投票按钮时的pos
        int positon = (Integer) v.getTag();
        // Vote buttons carry the adapter position as their tag, unlike head views, which carry the
        // Conversation.
        Conversation conversation = mAdapter.getConversation(positon);
        Vote vote = conversation.getVote();
        String isMulti = vote.getIsMulti();
        List<VoteOption> voteOptions = vote.getVoteOptions();
        StringBuffer sb = new StringBuffer();
        RadioButton rb;
        for (VoteOption voteOption : voteOptions) {
            // The adapter keeps each option's control under the absolute hashCode of its
            // VoteOption; options without a registered control are skipped. An isMulti of "0"
            // reads RadioButtons and "1" reads CheckBoxes; any other value selects nothing.
            int key = Math.abs(voteOption.hashCode());
            if(mAdapter.getVote(key) != null) {
                if (isMulti.equals("0")) {
                    rb = (RadioButton) mAdapter.getVote(key);
                    if (rb.isChecked()) {
                        sb.append(voteOption.getOptionId()).append(",");
                    }
                }

                if (isMulti.equals("1")) {
                    CheckBox cb;
                    cb = (CheckBox) mAdapter.getVote(key);
                    if (cb.isChecked()) {
                        sb.append(voteOption.getOptionId()).append(",");
                    }
                }
            }
        }
        // Checked option ids are joined with trailing commas: if options 3 and 7 are checked,
        // "3,7," is trimmed to "3,7" and sent as option_id. With nothing checked, a toast asks the
        // user to choose.
        if (WeUtils.isEmptyOrNull(sb.toString())) {
            MainService.toast(R.string.txt_vote_notice);
        } else {
            if (sb.length() >= 2) {
                sb.delete(sb.length() - 1, sb.length());
            }
            vote(conversation, "/interface/convinfo/vote?conv_id=" + conversation.getConvId() + "&option_id=" + sb);
        }
    }

    /**
     * 点击头像触发的动作
     */
    private void btnHeadCilick(View view) {
        // Opens the profile of the conversation's creator, passed as "login_account".
        Conversation conv = (Conversation) view.getTag();
        Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
        intent.putExtra("login_account", conv.getCreateStaff());
        startActivity(intent);
    }

    /**
     * DEL_CONVERSATION_SUCCESS removes the carried conversation from the adapter. CIRCLE_LOGINED
     * reinitialises if circles exist, otherwise it stops the indicators, and it closes the
     * progress dialog either way. Any other action forwards its "cmd" extra, and -1, meaning the
     * extra is absent, is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read for every action, but used only by the delete branch.
            Conversation conversation = intent.getParcelableExtra("conversation");
            if ("com.telvanex.main.action.DEL_CONVERSATION_SUCCESS".equals(action)) {
                mAdapter.remveConversation(conversation);
                mAdapter.notifyDataSetChanged();
            } else if ("com.telvanex.main.action.CIRCLE_LOGINED".equals(action)) {
                if (SnsManager.getInstance(getActivity()).getCircles().size() > 0) {
                    initData();
                } else {
                    lvContents.stopLoadMore();
                    lvContents.stopRefresh();
                }
                ((BaseActivity)getActivity()).closeProgressDialog();
            }else{
                int cmd = intent.getIntExtra("cmd", -1);
                if(cmd != -1){
                    onSubActMessage(cmd);
                }
            }
        }
    };

}
