/*
 * Shared base for list screens of conversations. It binds a ContentListView to an adapter the
 * subclass supplies, opens a detail screen on tap, and offers a long-press menu to reply, copy,
 * like or unlike, and delete the user's own posts. Each server action posts the conversation's
 * conv_id through RestClientHelper. On success it changes the in-memory Conversation, saves it
 * through WeConvDao, and refreshes the adapter only while the fragment is attached.
 * onContextItemSelected stores the chosen conversation in SnsManager under "pos_conv", and
 * onActivityResult reads it back when a reply returns. Subclasses fetch pages through
 * getConversations and get the parsed list back through ILoadConverstaions.
 */
package com.telvanex.main.fragment.sns;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.main.Actions;
import com.telvanex.main.R;
import com.telvanex.main.activity.sns.ConvReplyActivity;
import com.telvanex.main.activity.sns.WexinConvDetailActivity;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.common.EmotesUtils;
import com.telvanex.main.common.EmotionParser;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.sns.WeConvDao;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.listener.RoleListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Like;
import com.telvanex.main.model.sns.Reply;
import com.telvanex.main.model.sns.Vote;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract because the subclass must supply the adapter through genWexinBlogAdapter. It must also
 * implement the view click handler and the IXListViewListener refresh and load-more callbacks,
 * which this class declares but does not define.
 */
abstract public class BaseWexinBlogFragment extends WeWidget
        implements View.OnClickListener, AdapterView.OnItemClickListener, ContentListView.IXListViewListener {

    public static final String TAG = BaseWexinBlogFragment.class.getSimpleName();
    /**
     * The four ids label the context menu entries. MENU_REPLY is also the request code for
     * ConvReplyActivity, which onActivityResult matches on.
     */
    protected static final int MENU_REPLY = 10003;
    protected static final int MENU_LIKE = 10006;
    protected static final int MENU_DEL = 10007;
    protected static final int MENU_COPY = 10008;
    /**
     * The list can carry header rows, so every list position is turned into an adapter index by
     * subtracting getHeaderViewsCount.
     */
    protected ContentListView lvContents;
    private ImageButton backTop;
    protected BaseAdapter<Conversation> mAdapter;
    protected AppManager mAppManager;
    private ClipboardManager mClipboardManager;

    /**
     * 加载
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both managers are fetched once here and reused by the like, reply and copy paths below.
        mAppManager = AppManager.getInstance(getActivity());
        mClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        setHasOptionsMenu(true);
    }

    /**
     * 创建回话右键菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu building is delegated so subclasses can override createContextMenu without touching
        // the platform callback.
        createContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Converts the list position to an adapter index. For example, with one header row,
        // long-pressing list position 3 selects adapter item 2.
        final int itemId = menuInfo.position - lvContents.getHeaderViewsCount();
        final Conversation conv = mAdapter.getItem(itemId);
        // Saved before any action runs, so the reply result handler can find this conversation
        // after ConvReplyActivity returns.
        SnsManager.getInstance(getActivity()).put("pos_conv", conv);
        // Worked out here, before the dialog exists, so the confirm listener can pass it to
        // delete.
        final int convtype = SnsUtil.getConversationType(conv.getConvTypeId());
        switch (item.getItemId()) {
            case MENU_LIKE:
                List<Like> likes = conv.getLikes();
                // The current user counts as having liked the post when its likes list contains a
                // Like built from the login account. That flag makes like() send an unlike request
                // instead of a like request.
                boolean iscollet = likes.contains(new Like(mAppManager.getLoginAccount()));
                like(conv, iscollet);
                break;
            case MENU_REPLY:
                reply(conv, null);
                break;
            case MENU_DEL:
                // Deletion happens only through the right-hand confirm button. The left-hand
                // button just dismisses the dialog.
                final DialogSure dialog = new DialogSure(getActivity());
                dialog.setTipMsg(getString(R.string.tip_del_conv));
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
                        delete(conv, convtype);
                    }
                });
                break;
            case MENU_COPY:
                copyConversation(getView(), conv);
                break;
        }
        // The super result is returned even when a case above handled the item.
        return super.onContextItemSelected(item);
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView(LayoutInflater inflater, ViewGroup parent, Bundle saveInstanceState) {
        // The adapter is created before the list is looked up, so it exists when it is attached at
        // the end of this method.
        mAdapter = genWexinBlogAdapter();
        lvContents = (ContentListView) findViewById(R.id.lvContent);
        backTop = (ImageButton) findViewById(R.id.backTop);
        // Scrolls the list back to its first row and then hides the button itself.
        backTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvContents.setSelection(0);
                backTop.setVisibility(View.GONE);
            }
        });
        lvContents.setOnItemClickListener(this);
        lvContents.setXListViewListener(this);
        lvContents.setAdapter(mAdapter);
    }

    abstract protected BaseAdapter<Conversation> genWexinBlogAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.layout_sns_conv_lv;
    }

    /**
     * 获得返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK with request code MENU_REPLY is handled here. Every other combination
        // falls through to the super implementation.
        if (resultCode == Activity.RESULT_OK) {
            final Conversation conversation = (Conversation) SnsManager.getInstance(getActivity()).get("pos_conv");
            switch (requestCode) {
                case MENU_REPLY:
                    // A "res" value of 1 means the reply was posted. If the extra is absent it
                    // reads as 0, and nothing is updated.
                    int res = data.getIntExtra("res", 0);
                    if (res == 1) {
                        // Raises the stored reply count by one, broadcasts a command to refresh
                        // the conversation adapters, then saves the changed conversation locally.
                        SnsUtil.refreshReplyNum(conversation, 1);
                        MainService.toast(getString(R.string.txt_reply_conv_suc));
                        Intent intent = WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER);
                        getActivity().sendBroadcast(intent);
                        writableDatabaseConv(conversation);
                    }
                    // Returns so the super call is skipped for a handled reply result, whatever
                    // the value of res.
                    return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 打开詳細页
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Taps on header rows fall outside this check, so the intent built above is never started
        // for them.
        if (position >= lvContents.getHeaderViewsCount()) {
            int itemId = position - lvContents.getHeaderViewsCount();
            Conversation conv = mAdapter.getItem(itemId);
            // The detail activity gets the conversation object through SnsManager rather than
            // through the intent extras.
            SnsManager.getInstance(getActivity()).put("key_conv_or_conv_id", conv);
            // The type becomes the conv_type extra: 1 gives "ask", 2 "active", 3 a vote variant, 5
            // or 98 "convcopy", and anything else "conv".
            int type = SnsUtil.getConversationType(conv.getConvTypeId());
            intent.setClass(getActivity(), WexinConvDetailActivity.class);
            if (type == 1) {
                intent.putExtra("conv_type", "ask");
            } else if (type == 2) {
                intent.putExtra("conv_type", "active");
            } else if (type == 3) {
                Vote votequestionoption = conv.getVote();
                // A vote with isMulti "0" and isVoted "0" opens as "singevote", and "1"/"0" opens
                // as "multvote". Any other pair, such as one already voted, opens as "selfvote".
                if ("0".equals(votequestionoption.getIsMulti()) && "0".equals(votequestionoption.getIsVoted())) {
                    intent.putExtra("conv_type", "singevote");
                } else if ("1".equals(votequestionoption.getIsMulti()) && "0".equals(votequestionoption.getIsVoted())) {
                    intent.putExtra("conv_type", "multvote");
                } else {
                    intent.putExtra("conv_type", "selfvote");
                }
            } else if (type == 5 || type == 98) {
                intent.putExtra("conv_type", "convcopy");
            } else {
                intent.putExtra("conv_type", "conv");
            }
            startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
        }
    }

    protected void createContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // This bounds check means header and footer rows get no menu at all.
        final int position = info.position - lvContents.getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        Conversation currentConv = mAdapter.getItem(position);
        // Reply and copy are always offered. The like entry's label depends on whether the user
        // already liked the post, and delete appears only when the login account equals the post's
        // creator.
        menu.add(0, MENU_REPLY, 0, getString(R.string.lbl_reply));

        menu.add(0, MENU_COPY, 0, getString(R.string.lbl_copy));
        if (currentConv.getLikes().contains(new Like(mAppManager.getLoginAccount()))) {
            menu.add(0, MENU_LIKE, 0, getString(R.string.lbl_unlike));
        } else {
            menu.add(0, MENU_LIKE, 0, getString(R.string.lbl_like));
        }
        if (mAppManager.getLoginAccount().equals(currentConv.getCreateStaff())) {
            menu.add(0, MENU_DEL, 0, getString(R.string.lbl_del));
        }
    }

    /**
     * Gets the conversations parsed from one getConversations response.
     */
    protected interface ILoadConverstaions {
        void callback(List<Conversation> convs);
    }

    /**
     * Posts param to url and reads the "convs" array from a successful response. Each element is
     * filled into a new Conversation by SnsUtil.getConversation, and entries with an empty or null
     * convId are dropped. For example, three elements where one lacks a conv id give the callback
     * two conversations.
     */
    protected void getConversations(String url, DsParam param, final ILoadConverstaions loadConverstaions) {
        IHttpResponse response = new IHttpResponse() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                ArrayList<Conversation> convs = new ArrayList<Conversation>();
                JSONArray jsonArray = response.optJSONArray("convs");
                final int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    Conversation conv = new Conversation();
                    JSONObject jobj = jsonArray.optJSONObject(i);
                    SnsUtil.getConversation(conv, jobj);
                    if (!WeUtils.isEmptyOrNull(conv.getConvId())) {
                        convs.add(conv);
                    }
                }
                loadConverstaions.callback(convs);
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                // On failure the callback is not invoked. Only the list's refresh and load-more
                // indicators are stopped.
                lvContents.stopRefresh();
                lvContents.stopLoadMore();
            }

            @Override
            public void onHttpFinish() {

            }
        };
        RestClientHelper.post(param, url, response);
    }

    /**
     * When iscollect is true the conversation is already followed, so unattenconv is posted and
     * the follow count is adjusted by -1. Otherwise attenconv is posted with +1. The progress
     * dialog shown here is closed in onHttpFinish.
     */
    protected void atten(final Conversation conversation, boolean iscollect) {
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
        DsParam param = new DsParam.Factory()
                .add("conv_id", conversation.getConvId()).create();
        if (!iscollect) {
            IHttpResponse response = new IHttpResponse() {
                @Override
                public void onHttpStart() {
                }

                @Override
                public void onHttpSuccess(JSONObject response) {
                    // The counter and the local save happen even after detach. Toasts and the
                    // adapter refresh are guarded by isAdded because getString needs an attached
                    // fragment.
                    SnsUtil.refreshAttenNum(conversation, 1);
                    writableDatabaseConv(conversation);
                    if (isAdded()) {
                        mAdapter.notifyDataSetChanged();
                        MainService.toast(getString(R.string.txt_atten_suc));
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (isAdded()) {
                        MainService.toast(getString(R.string.txt_atten_los));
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
                        MainService.toast(getString(R.string.txt_unatten_suc));
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (isAdded()) {
                        MainService.toast(getString(R.string.txt_unatten_los));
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
     * isLike true means the user already likes the post, so unlikeconv is posted. Otherwise
     * likeconv is posted. Either success broadcasts ACTION_CONV_CHANGE with the changed
     * conversation so other screens can update their copy.
     */
    protected void like(final Conversation conversation, boolean isLike) {
        DsParam param = new DsParam.Factory()
                .add("conv_id", conversation.getConvId()).create();
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
        if (isLike) {
            IHttpResponse response = new IHttpResponse() {
                @Override
                public void onHttpStart() {
                }

                @Override
                public void onHttpSuccess(JSONObject response) {
                    // Lowers the like count through removeLikeNum with -1, then saves before the
                    // broadcast and the UI refresh.
                    SnsUtil.removeLikeNum(conversation, -1);
                    writableDatabaseConv(conversation);

                    Intent intent = new Intent("com.telvanex.main.action.ACTION_CONV_CHANGE");
                    intent.putExtra("key_conv", conversation);
                    WeUtils.sendBroadcast(intent);

                    if (isAdded()) {
                        mAdapter.notifyDataSetChanged();
                        MainService.toast(getString(R.string.txt_unlike_suc));
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (isAdded()) {
                        MainService.toast(getString(R.string.txt_unlike_los));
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
                    SnsUtil.refreshLikeNum(conversation, 1);

                    Intent intent = new Intent("com.telvanex.main.action.ACTION_CONV_CHANGE");
                    intent.putExtra("key_conv", conversation);
                    WeUtils.sendBroadcast(intent);

                    if (isAdded()) {
                        mAdapter.notifyDataSetChanged();
                        MainService.toast(getString(R.string.txt_like_suc));
                    }
                    // In the like path the local save runs after the UI refresh, and it still runs
                    // if the fragment has been detached.
                    writableDatabaseConv(conversation);
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (isAdded()) {
                        MainService.toast(getString(R.string.txt_like_los));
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
     * Chooses the delete endpoint from the conversation type. Type 5 and any unlisted type, such
     * as 98, both go to the trend endpoint.
     */
    protected void delete(final Conversation conversation, int convtype) {
        String url;
        switch (convtype) {
            case 1:
                url = "/interface/convinfo/delconv/ask";
                break;
            case 2:
                url = "/interface/convinfo/delconv/together";
                break;
            case 3:
                url = "/interface/convinfo/delconv/vote";
                break;
            case 5:
                url = "/interface/convinfo/delconv/trend";
                break;
            default:
                url = "/interface/convinfo/delconv/trend";
                break;
        }
        DsParam param = new DsParam.Factory()
                .add("conv_id", conversation.getConvId()).create();
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
        IHttpResponse response = new IHttpResponse() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                if (isAdded()) {
                    // The row is removed from the adapter only while attached. The local database
                    // row is deleted either way.
                    mAdapter.remove(conversation);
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
     * trendRole decides whether the user may reply. Only onHaveRoleCallback opens
     * ConvReplyActivity, started by the host activity with MENU_REPLY as request code. Without the
     * role nothing happens.
     */
    protected void reply(final Conversation conversation, Reply attach) {
        SnsManager.getInstance(getActivity()).trendRole(new RoleListener() {
            @Override
            public void onHaveRoleCallback() {
                Intent intent = new Intent(getActivity(), ConvReplyActivity.class);
                intent.putExtra("conv", conversation);
                getActivity().startActivityForResult(intent, MENU_REPLY);
            }

            @Override
            public void onHaveNoRoleCallback() {
            }
        });
    }

    /**
     * Tags the conversation with the current circle id when SnsManager has a non-empty one,
     * otherwise keeps its existing circle id, then saves it through WeConvDao.
     */
    protected void writableDatabaseConv(Conversation conv) {
        String circleId = SnsManager.getInstance(getActivity()).getCircleId();
        if (!WeUtils.isEmptyOrNull(circleId)) {
            conv.setCircleId(circleId);
        }
        SQLiteManager.getInstance(getActivity()).save(WeConvDao.class, conv);
    }

    protected void copyConversation(View v, Conversation conversation) {
        // The content is run through EmotesUtils, turned back into a string, and converted by
        // EmotionParser.emotionStringToSns. The resulting plain text is placed on the clipboard.
        SpannableStringBuilder s1 = EmotesUtils.getSpannableStringBuilder_Sns(v, conversation.getConvContent().toString());
        String txt = EmotionParser.getInstance(getActivity()).emotionStringToSns(s1.toString()).toString();
        mClipboardManager.setText(txt);
    }
}
