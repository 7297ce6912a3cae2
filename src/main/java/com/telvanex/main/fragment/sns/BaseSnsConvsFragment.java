/*
 * Shows a list of social conversations in a ContentListView backed by SnsConversationsAdapter, and
 * lets the user act on each item through a context menu whose entries depend on the conversation's
 * type. Tapping or long-pressing an item stores that Conversation in SnsManager under "pos_conv";
 * onActivityResult reads the same object back when the reply or copy screen returns. Follow, like,
 * join, vote and delete actions each post to a REST endpoint through RestClientHelper. On success
 * they change the conversation's counts in memory, redraw the adapter if the fragment is still
 * attached, and save the conversation to SQLite through writableDatabaseConv.
 */
package com.telvanex.main.fragment.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.main.Actions;
import com.telvanex.main.R;
import com.telvanex.main.activity.sns.ConvCopyActivity;
import com.telvanex.main.activity.sns.ConvDetailActivity;
import com.telvanex.main.activity.sns.ConvReplyActivity;
import com.telvanex.main.adapter.sns.SnsConversationsAdapter;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.sns.WeConvDao;
import com.telvanex.main.listener.RoleListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Like;
import com.telvanex.main.model.sns.Together;
import com.telvanex.main.model.sns.TogetherStaff;
import com.telvanex.main.model.sns.Vote;
import com.telvanex.main.model.sns.VoteOption;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is abstract, so a concrete subclass supplies the screen that uses it. That subclass
 * can load pages with getConversations and feed the results to mAdapter.
 */
public abstract class BaseSnsConvsFragment extends WeWidget implements View.OnClickListener, AdapterView.OnItemClickListener, ContentListView.IXListViewListener {

    /**
     * These menu ids also serve as request codes for the reply and copy screens. onActivityResult
     * matches MENU_REPLY and MENU_COPY to tell which screen returned.
     */
    protected static final int MENU_REPLY = 10003;
    protected static final int MENU_COPY = 10004;
    protected static final int MENU_ATTEN = 10005;
    protected static final int MENU_LIKE = 10006;
    protected static final int MENU_DEL = 10007;
    protected static final int MENU_ADD_ACTIVE = 10008;

    /**
     * The list can have header views, so every list position is turned into an adapter index by
     * subtracting getHeaderViewsCount().
     */
    protected ContentListView lvContents;
    /**
     * This button is visible only while the first visible row is past index 15; tapping it jumps
     * back to the top.
     */
    private ImageButton backTop;

    protected SnsConversationsAdapter mAdapter;
    /**
     * Gives the login account that is compared with likers, activity staff and the creator when
     * menus and actions are chosen.
     */
    protected AppManager mAppManager;

    /**
     * The adapter is built here rather than in initView, so initView can bind the same instance to
     * the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppManager = AppManager.getInstance(getActivity());
        mAdapter = new SnsConversationsAdapter(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        createContextMenu(menu, v, menuInfo);
    }

    /**
     * Maps the long-pressed row to an adapter index and stores that conversation under "pos_conv"
     * before dispatching. onActivityResult later updates that same object. createContextMenu adds
     * no items for header rows or out-of-range indexes, so this method is reached only for real
     * items.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemId = info.position - lvContents.getHeaderViewsCount();
        final Conversation conv = (Conversation) mAdapter.getItem(itemId);
        SnsManager.getInstance(getActivity()).put("pos_conv", conv);
        // The numeric type from SnsUtil picks the delete endpoint in delete(); the same codes
        // drive the menu in createContextMenu.
        int type = SnsUtil.getConversationType(conv.getConvTypeId());

        switch (item.getItemId()) {
            case MENU_REPLY:
                // The reply screen opens only if trendRole reports that the user has the needed
                // role. The no-role callback does nothing.
                SnsManager.getInstance(getActivity()).trendRole(new RoleListener() {
                    @Override
                    public void onHaveRoleCallback() {
                        Intent intent = new Intent(getActivity(), ConvReplyActivity.class);
                        intent.putExtra("conv", conv);
                        // The request code MENU_REPLY is what onActivityResult checks to apply the
                        // reply count.
                        getActivity().startActivityForResult(intent, MENU_REPLY);
                    }

                    @Override
                    public void onHaveNoRoleCallback() {
                    }
                });
                break;
            case MENU_COPY:
                // A conversation posted to the "PRIVATE" group cannot be copied. The user gets a
                // toast and the role check is skipped.
                if (conv.getPostToGroup() != null && conv.getPostToGroup().equals("PRIVATE")) {
                    MainService.toast(getString(R.string.txt_private_conv_no_copy));
                    break;
                }
                SnsManager.getInstance(getActivity()).trendRole(new RoleListener() {
                    @Override
                    public void onHaveRoleCallback() {
                        Intent intent = new Intent(getActivity(), ConvCopyActivity.class);
                        intent.putExtra("conv", conv);
                        getActivity().startActivityForResult(intent, MENU_COPY);
                    }

                    @Override
                    public void onHaveNoRoleCallback() {
                    }
                });
                break;
            case MENU_ATTEN:
                // Passes the current follow state: "1" means already followed, so atten sends the
                // unfollow request, and any other value sends follow.
                atten(conv, conv.getIscollect().equals("1"));
                break;
            case MENU_LIKE:
                List<Like> likes = conv.getLikes();
                // Whether the login account's Like is already in the list decides between unlike
                // (true) and like (false).
                like(conv, likes.contains(new Like(mAppManager.getLoginAccount())));
                break;
            case MENU_DEL:
                delete(conv, type);
                break;
            case MENU_ADD_ACTIVE:
                // Passes whether the login account is already a participant, so together leaves
                // the activity if true and joins it if false.
                List<TogetherStaff> togetherStaffs = conv.getTogether().getTogetherStaffs();
                together(conv, togetherStaffs.contains(new TogetherStaff(mAppManager.getLoginAccount())));
                break;
            default:
                break;
        }
        // The superclass result is returned even after one of the cases above has handled the
        // item.
        return super.onContextItemSelected(item);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.layout_sns_conv_lv;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both views come from layout_sns_conv_lv, the fixed layout returned by getLayoutId.
        lvContents = (ContentListView) findViewById(R.id.lvContent);
        backTop = (ImageButton) findViewById(R.id.backTop);

        backTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the first row and hides the button at once instead of waiting for the
                // next scroll callback.
                lvContents.setSelection(0);
                backTop.setVisibility(View.GONE);
            }

        });

        lvContents.setXListViewListener(this);
        // This binds the adapter created in onCreate, so the list shows whatever the adapter
        // holds.
        lvContents.setAdapter(mAdapter);
        lvContents.setOnScrollListener(new ContentListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The threshold is 15 rows. For example, firstVisibleItem 16 shows the button and
                // 15 hides it. The visibility checks keep setVisibility from running on every
                // scroll event.
                if (firstVisibleItem > 15 && backTop.getVisibility() != View.VISIBLE) {
                    backTop.setVisibility(View.VISIBLE);
                }
                if (firstVisibleItem <= 15 && backTop.getVisibility() == View.VISIBLE) {
                    backTop.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code MENU_REPLY or MENU_COPY is handled here; every other
        // result falls through to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            // This is the conversation stored by the last context-menu or item selection; its
            // counts are changed in place so the adapter's item shows them.
            Conversation conversation = (Conversation) SnsManager.getInstance(getActivity())
                    .get("pos_conv");
            if (requestCode == MENU_REPLY) {
                // The returned screen reports success with "res" equal to 1; a missing extra reads
                // as 0 and nothing is updated.
                int res = data.getIntExtra("res", 0);
                if (res == 1) {
                    // Adds one to the reply count, broadcasts a refresh command, then saves the
                    // updated conversation.
                    SnsUtil.refreshReplyNum(conversation, 1);

                    MainService.toast(getString(R.string.txt_reply_conv_suc));
                    // 刷新CircleList 动态消息数
                    Intent intent = WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER);
                    getActivity().sendBroadcast(intent);
                    writableDatabaseConv(conversation);
                }
                // Returning here keeps a handled reply result from also reaching
                // super.onActivityResult.
                return;
            }

            if (requestCode == MENU_COPY) {
                int res = data.getIntExtra("res", 0);
                if (res == 1) {
                    // If this conversation is itself a copy of another one (its convCopy has a
                    // non-empty id), the source's copy count goes up too. The conversation's own
                    // copy count is raised either way.
                    if (conversation.getConvCopy() != null && !WeUtils.isEmptyOrNull(conversation.getConvCopy().getConvId())) {
                        SnsUtil.refreshCopyCopyNum(conversation, 1);
                    }
                    SnsUtil.refreshCopyNum(conversation, 1);

                    MainService.toast(getString(R.string.txt_copy_conv_suc));
                    // After a copy the circle's conversation count is refreshed, and two separate
                    // broadcasts ask for the circle and the SNS list to refresh.
                    SnsUtil.refreshCircleConvNum();
                    getActivity().sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS",
                            Actions.CMD_REFRESH_CIRCLE));
                    Intent intent = WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS",
                            Actions.CMD_REFRESH_SNS);
                    getActivity().sendBroadcast(intent);
                    writableDatabaseConv(conversation);
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Taps on header rows (positions below the header count) are ignored.
        if (position >= lvContents.getHeaderViewsCount()) {
            int itemId = (position) - lvContents.getHeaderViewsCount();
            final Conversation conv = (Conversation) mAdapter.getItem(itemId);
            // Only "pos_conv" carries the conversation; the intent holds just the "conv_type"
            // string.
            SnsManager.getInstance(getActivity()).put("pos_conv", conv);
            int type = SnsUtil.getConversationType(conv.getConvTypeId());
            intent.setClass(getActivity(), ConvDetailActivity.class);
            if (type == 1) {
                intent.putExtra("conv_type", "ask");
            } else if (type == 2) {
                intent.putExtra("conv_type", "active");
            } else if (type == 3) {
                Vote vote = conv.getVote();
                // The "0".equals form keeps a null flag from throwing. For example, isMulti "1"
                // with isVoted "0" gives "multvote", while any isVoted other than "0" gives
                // "selfvote".
                if ("0".equals(vote.getIsMulti()) && "0".equals(vote.getIsVoted())) {
                    intent.putExtra("conv_type", "singevote");
                } else if ("1".equals(vote.getIsMulti()) && "0".equals(vote.getIsVoted())) {
                    intent.putExtra("conv_type", "multvote");
                } else {
                    intent.putExtra("conv_type", "selfvote");
                }
            } else if (type == 5 || type == 98) {
                intent.putExtra("conv_type", "convcopy");
            } else {
                intent.putExtra("conv_type", "conv");
            }
            startActivity(intent);
        }
    }


    /**
     * 创建 ContextMenu
     */
    protected void createContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int itemId = (info.position) - lvContents.getHeaderViewsCount();
        // This guard is what keeps header rows and stale positions from getting a menu; with no
        // items added, onContextItemSelected is never called for them.
        if (itemId < 0 || itemId >= mAdapter.getCount()) {
            return;
        }
        final Conversation conv = (Conversation) mAdapter.getItem(itemId);
        int type = SnsUtil.getConversationType(conv.getConvTypeId());
        // All branches use the same item ids, so onContextItemSelected handles them the same way
        // whatever the label. A type not listed here gets an empty menu.
        switch (type) {
            case 0:// 无分类
            // Type 98 gets the same full set as type 0: reply, copy, follow or unfollow, like or
            // unlike, and delete for the creator.
            case 98:// 广播
                menu.add(0, MENU_REPLY, 0, getString(R.string.lbl_reply));
                menu.add(0, MENU_COPY, 0, getString(R.string.lbl_copy_conv));
                if (conv.getIscollect().equals("1")) {
                    menu.add(0, MENU_ATTEN, 0, getString(R.string.lbl_unatten));
                } else {
                    menu.add(0, MENU_ATTEN, 0, getString(R.string.lbl_atten));
                }
                if (conv.getLikes().contains(new Like(mAppManager.getLoginAccount()))) {
                    menu.add(0, MENU_LIKE, 0, getString(R.string.lbl_unlike));
                } else {
                    menu.add(0, MENU_LIKE, 0, getString(R.string.lbl_like));
                }
                // Delete is offered only when the conversation's creator equals the login account.
                if (conv.getCreateStaff().equals(mAppManager.getLoginAccount())) {
                    menu.add(0, MENU_DEL, 0, getString(R.string.lbl_del));
                }
                break;
            case 1:// 问答
                // This reuses MENU_REPLY with the answer label, so it opens the same reply screen.
                // Question conversations get no copy or like items.
                menu.add(0, MENU_REPLY, 0, getString(R.string.lbl_answer));
                if (conv.getIscollect().equals("1")) {
                    menu.add(0, MENU_ATTEN, 0, getString(R.string.lbl_unatten));
                } else {
                    menu.add(0, MENU_ATTEN, 0, getString(R.string.lbl_atten));
                }
                if (conv.getCreateStaff().equals(mAppManager.getLoginAccount())) {
                    menu.add(0, MENU_DEL, 0, getString(R.string.lbl_del));
                }
                break;
            case 2:// 活动
                Together together = conv.getTogether();
                // The join or leave label comes first for activities and depends on whether the
                // login account is among the participants.
                if (!together.getTogetherStaffs().contains(new TogetherStaff(mAppManager.getLoginAccount()))) {
                    menu.add(0, MENU_ADD_ACTIVE, 0, getString(R.string.lbl_add_active));
                } else {
                    menu.add(0, MENU_ADD_ACTIVE, 0, getString(R.string.lbl_remove_active));
                }
                menu.add(0, MENU_REPLY, 0, getString(R.string.lbl_reply));
                if (conv.getIscollect().equals("1")) {
                    menu.add(0, MENU_ATTEN, 0, getString(R.string.lbl_unatten));
                } else {
                    menu.add(0, MENU_ATTEN, 0, getString(R.string.lbl_atten));
                }
                if (conv.getCreateStaff().equals(mAppManager.getLoginAccount())) {
                    menu.add(0, MENU_DEL, 0, getString(R.string.lbl_del));
                }
                break;
            case 3:// 投票
                menu.add(0, MENU_REPLY, 0, getString(R.string.lbl_reply));
                if (conv.getIscollect().equals("1")) {
                    menu.add(0, MENU_ATTEN, 0, getString(R.string.lbl_unatten));
                } else {
                    menu.add(0, MENU_ATTEN, 0, getString(R.string.lbl_atten));
                }
                if (conv.getCreateStaff().equals(mAppManager.getLoginAccount())) {
                    menu.add(0, MENU_DEL, 0, getString(R.string.lbl_del));
                }
                break;
            case 5:// 拷贝
                // Type 5 gets the same items as types 0 and 98.
                menu.add(0, MENU_REPLY, 0, getString(R.string.lbl_reply));
                menu.add(0, MENU_COPY, 0, getString(R.string.lbl_copy_conv));
                if (conv.getIscollect().equals("1")) {
                    menu.add(0, MENU_ATTEN, 0, getString(R.string.lbl_unatten));
                } else {
                    menu.add(0, MENU_ATTEN, 0, getString(R.string.lbl_atten));
                }
                if (conv.getLikes().contains(new Like(mAppManager.getLoginAccount()))) {
                    menu.add(0, MENU_LIKE, 0, getString(R.string.lbl_unlike));
                } else {
                    menu.add(0, MENU_LIKE, 0, getString(R.string.lbl_like));
                }
                if (conv.getCreateStaff().equals(mAppManager.getLoginAccount())) {
                    menu.add(0, MENU_DEL, 0, getString(R.string.lbl_del));
                }
                break;
        }
    }

    /**
     * Receives the parsed page. The list is empty on failure, so callers cannot tell a failed
     * request from an empty page.
     */
    protected interface ILoadConverstaions {
        void callback(List<Conversation> converstaions);
    }

    /**
     * Posts param to url. The callback is invoked with a list from both the success and the
     * failure path.
     */
    protected void getConversations(final String url, DsParam param, final ILoadConverstaions loadConverstaions) {
        IHttpResponse response = new IHttpResponse() {
            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                // Each element of "convs" is parsed into a new Conversation by
                // SnsUtil.getConversation, keeping the server's order.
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
                loadConverstaions.callback(convs);
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                loadConverstaions.callback(new ArrayList<Conversation>());
            }

            @Override
            public void onHttpFinish() {

            }
        };
        RestClientHelper.post(param, url, response);
    }

    /**
     * 关注
     */
    protected void atten(final Conversation conversation, boolean iscollect) {
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
        // The request carries only conv_id. The progress dialog opened above is closed in
        // onHttpFinish, but only while the fragment is attached.
        DsParam param = new DsParam.Factory().
                add("conv_id", conversation.getConvId())
                .create();
        // false sends attenconv and adds 1 to the follow count; true sends unattenconv and passes
        // -1 to removeAttenNum.
        if (iscollect == false) {
            IHttpResponse response = new IHttpResponse() {
                @Override
                public void onHttpStart() {

                }

                @Override
                public void onHttpSuccess(JSONObject response) {
                    // The count change and the database write happen even if the fragment was
                    // detached during the request; only the redraw and toast need isAdded().
                    SnsUtil.refreshAttenNum(conversation, 1);
                    writableDatabaseConv(conversation);

                    if (isAdded()) {
                        mAdapter.notifyDataSetChanged();
                        MainService.toast(BaseSnsConvsFragment.this.getString(R.string.txt_atten_suc));
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (isAdded()) {
                        MainService.toast(BaseSnsConvsFragment.this.getString(R.string.txt_atten_los));
                    }
                }

                @Override
                public void onHttpFinish() {
                    if (isAdded()) {
                        ((BaseActivity) getActivity()).closeProgressDialog();
                    }
                }
            };
            RestClientHelper.post(param, "/interface/convinfo/attenconv", response);
        } else {
            IHttpResponse response = new IHttpResponse() {
                @Override
                public void onHttpStart() {

                }

                @Override
                public void onHttpSuccess(JSONObject response) {
                    SnsUtil.removeAttenNum(conversation, -1);
                    writableDatabaseConv(conversation);

                    if (isAdded()) {
                        mAdapter.notifyDataSetChanged();
                        MainService.toast(BaseSnsConvsFragment.this.getString(R.string.txt_unatten_suc));
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (isAdded()) {
                        MainService.toast(BaseSnsConvsFragment.this.getString(R.string.txt_unatten_los));
                    }
                }

                @Override
                public void onHttpFinish() {
                    if (isAdded()) {
                        ((BaseActivity) getActivity()).closeProgressDialog();
                    }
                }
            };
            RestClientHelper.post(param, "/interface/convinfo/unattenconv", response);
        }
    }

    /**
     * 喜欢
     */
    protected void like(final Conversation conversation, boolean isLike) {
        DsParam param = new DsParam.Factory().add("conv_id", conversation.getConvId()).create();
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));

        // true means the user already likes it, so unlikeconv is sent and -1 is passed to
        // removeLikeNum; false sends likeconv and adds 1.
        if (isLike == true) {// 取消喜欢
            IHttpResponse response = new IHttpResponse() {
                @Override
                public void onHttpStart() {

                }

                @Override
                public void onHttpSuccess(JSONObject response) {
                    SnsUtil.removeLikeNum(conversation, -1);
                    writableDatabaseConv(conversation);

                    if (isAdded()) {
                        mAdapter.notifyDataSetChanged();
                        MainService.toast(BaseSnsConvsFragment.this.getString(R.string.txt_unlike_suc));
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (isAdded()) {
                        MainService.toast(BaseSnsConvsFragment.this.getString(R.string.txt_unlike_los));
                    }
                }

                @Override
                public void onHttpFinish() {
                    if (isAdded()) {
                        ((BaseActivity) getActivity()).closeProgressDialog();
                    }
                }
            };
            RestClientHelper.post(param, "/interface/convinfo/unlikeconv", response);
        } else {
            IHttpResponse response = new IHttpResponse() {
                @Override
                public void onHttpStart() {

                }

                @Override
                public void onHttpSuccess(JSONObject response) {
                    // The like branch redraws before saving, while the other branches save first;
                    // the same conversation ends up in both places either way.
                    SnsUtil.refreshLikeNum(conversation, 1);

                    if (isAdded()) {
                        mAdapter.notifyDataSetChanged();
                        MainService.toast(BaseSnsConvsFragment.this.getString(R.string.txt_like_suc));
                    }
                    writableDatabaseConv(conversation);
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (isAdded()) {
                        MainService.toast(BaseSnsConvsFragment.this.getString(R.string.txt_like_los));
                    }
                }

                @Override
                public void onHttpFinish() {
                    if (isAdded()) {
                        ((BaseActivity) getActivity()).closeProgressDialog();
                    }
                }
            };
            RestClientHelper.post(param, "/interface/convinfo/likeconv", response);
        }
    }

    /**
     * 活动
     */
    protected void together(final Conversation conversation, boolean isTogether) {
        DsParam param = new DsParam.Factory().add("conv_id", conversation.getConvId()).create();
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));

        // false joins through jointogether and adds the login user to the participants; the else
        // branch leaves through unjointogether and removes them.
        if (isTogether == false) {// 参加活动
            IHttpResponse response = new IHttpResponse() {
                @Override
                public void onHttpStart() {

                }

                @Override
                public void onHttpSuccess(JSONObject response) {
                    SnsUtil.addTogetherStaff(conversation);
                    writableDatabaseConv(conversation);

                    if (isAdded()) {
                        mAdapter.notifyDataSetChanged();
                        MainService.toast(BaseSnsConvsFragment.this.getString(R.string.txt_add_active_suc));
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (isAdded()) {
                        MainService.toast(BaseSnsConvsFragment.this.getString(R.string.txt_add_active_los));
                    }
                }

                @Override
                public void onHttpFinish() {
                    if (isAdded()) {
                        ((BaseActivity) getActivity()).closeProgressDialog();
                    }
                }
            };
            RestClientHelper.post(param, "/interface/convinfo/jointogether", response);
        } else {// 退出活动
            IHttpResponse response = new IHttpResponse() {
                @Override
                public void onHttpStart() {

                }

                @Override
                public void onHttpSuccess(JSONObject response) {
                    SnsUtil.removeTogetherStaff(conversation);
                    writableDatabaseConv(conversation);

                    if (isAdded()) {
                        mAdapter.notifyDataSetChanged();
                        MainService.toast(R.string.txt_remove_active_suc);
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (isAdded()) {
                        MainService.toast(BaseSnsConvsFragment.this.getString(R.string.txt_remove_active_los));
                    }
                }

                @Override
                public void onHttpFinish() {
                    if (isAdded()) {
                        ((BaseActivity) getActivity()).closeProgressDialog();
                    }
                }
            };
            RestClientHelper.post(param, "/interface/convinfo/unjointogether", response);
        }
    }


    /**
     * The empty DsParam means url alone identifies the vote. Unlike the other actions, this method
     * opens no progress dialog of its own, though onHttpFinish closes one.
     */
    protected void vote(final Conversation conversation, final String url) {
        IHttpResponse response = new IHttpResponse() {
            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                // The server's "conv" object is parsed back into the same Conversation instance,
                // so the adapter's item gets the new tallies without being replaced.
                SnsUtil.getConversation(conversation, response.optJSONObject("conv"));
                for (VoteOption voteOption : conversation.getVote().getVoteOptions()) {
                    // Clears the adapter's stored vote state for each option, keyed by the
                    // absolute value of that option's hashCode.
                    mAdapter.removeVote(Math.abs(voteOption.hashCode()));
                }
                writableDatabaseConv(conversation);
                // 投票成功
                if (isAdded()) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                if (isAdded()) {
                    MainService.toast(R.string.txt_vote_los);
                }
            }

            @Override
            public void onHttpFinish() {
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                }
            }
        };
        DsParam param = new DsParam.Factory().create();
        RestClientHelper.post(param, url, response);
    }

    protected void delete(final Conversation conversation, int type) {
        String url = "";
        // Question, activity and vote conversations have their own delete endpoints. Type 5, and
        // any other type such as 0 or 98, uses the "trend" endpoint.
        switch (type) {
            case 1:// 问答
                url = "/interface/convinfo/delconv/ask";
                break;
            case 2:// 活动
                url = "/interface/convinfo/delconv/together";
                break;
            case 3:// 投票
                url = "/interface/convinfo/delconv/vote";
                break;
            case 5:// 拷贝
            default:
                url = "/interface/convinfo/delconv/trend";
                break;
        }

        DsParam param = new DsParam.Factory().add("conv_id", conversation.getConvId()).create();
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
        IHttpResponse response = new IHttpResponse() {
            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                if (isAdded()) {
                    mAdapter.remveConversation(conversation);
                    mAdapter.notifyDataSetChanged();
                }
                WeConvDao.delete(SQLiteManager.getInstance(getActivity()), conversation.getConvId());
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                if (isAdded()) {
                    MainService.toast(R.string.txt_del_conv_los);
                }
            }

            @Override
            public void onHttpFinish() {
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                }
            }
        };

        RestClientHelper.post(param, url, response);
    }

    /**
     * Every success path calls this method, so the database copy follows the in-memory one.
     */
    protected void writableDatabaseConv(Conversation conv) {
        String circleId = SnsManager.getInstance(getActivity()).getCircleId();
        // The current circle id replaces the conversation's own only when it is non-empty;
        // otherwise the conversation keeps the circle id it already had.
        if (!WeUtils.isEmptyOrNull(circleId)) {
            conv.setCircleId(circleId);
        }
        SQLiteManager.getInstance(getActivity()).save(WeConvDao.class, conv);
    }
}
