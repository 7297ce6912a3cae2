/*
 * Shows one conversation with its paged replies and sends the join, follow and like actions for it
 * to the server. initView looks up the views and the conversation, then loads the first reply page
 * from the local database on a pooled thread. It then asks the server for the same page and
 * replaces the cached replies for that conversation with the result. Pulling for more takes the
 * next page from the database first and goes to the server only when no rows are found there. The
 * paging code shares page, convsCount, isLastPage, the replys buffer and the isLaodingReplys
 * guard, so each path must leave them consistent for the next call.
 */
package com.telvanex.main.fragment.sns;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.main.Actions;
import com.telvanex.main.R;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.activity.sns.ConvReplyActivity;
import com.telvanex.main.adapter.sns.SnsConvReplyAdapter;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.sns.WeConvDao;
import com.telvanex.main.data.dao.sns.WeReplyDao;
import com.telvanex.main.fragment.BaseFragment;
import com.telvanex.main.listener.RoleListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.ConversationCopy;
import com.telvanex.main.model.sns.Reply;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses must supply refreshHeader and refreshReplyNum; the shared loading, caching and server
 * actions live here and call back into those two methods.
 */
public abstract class BaseConvDetailFragment extends BaseFragment implements View.OnClickListener,
        ContentListView.IXListViewListener {

    /**
     * Request code used whenever ConvReplyActivity is opened, whether replying to the conversation
     * or to one reply.
     */
    protected static final int REPLY_REQUEST_CODE = 100;
    protected static final int COPY_REQUEST_CODE = 101;

    protected Button snsInfoBack;
    protected TextView eshortname;
    protected TextView snsInfoType;// 动态类型
    protected TextView infoReply, infoCopy, infoAtten, infoLike, infoRefresh;// 回复、转发、关注、点赞、刷新
    protected ContentListView infoContents;
    protected RelativeLayout head;
    /**
     * One-based index of the next reply page. It is sent to the server as pageindex and goes up by
     * one after each successful page.
     */
    protected int page = 1;
    /**
     * Set once the server returns fewer than 15 replies; addReplys then stops asking for more.
     */
    protected boolean isLastPage = false;
    /**
     * Number of replies in the most recently loaded batch. The load-more path compares it with 15
     * and uses its remainder modulo 15 to step page back or forward.
     */
    protected long convsCount = 0;
    protected SnsConvReplyAdapter mAdapter;
    protected Conversation conversation;
    /**
     * Holds replies fetched by the load-more path; loadMoreReplysEnd appends them to the adapter
     * and then empties the list.
     */
    protected List<Reply> replys;
    protected SQLiteManager mSqLiteManager;

    protected LinearLayout llReply, llCopy, llAtten, llLike, llRefresh;
    protected ImageButton infoReplyBtn, infoCopyBtn, infoAttenBtn, infoLikeBtn, infoRefreshBtn;
    protected String login_account = "";

    /**
     * Creates the database manager and adapter here because findControl, which runs from initView,
     * reads mSqLiteManager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSqLiteManager = SQLiteManager.getInstance(getActivity());
        mAdapter = new SnsConvReplyAdapter(getActivity());
    }

    /**
     * The order matters: views and the conversation must exist before setData attaches listeners,
     * and the progress dialog shown here is closed by loadReplyEnd once loading finishes.
     */
    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        findControl();
        initHeader();
        setData();

        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_app_data_loading));
        // Returns at once; the database read and the server request run off the UI thread.
        initReplys();//线程的异步加载
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conv_detail;
    }

    /**
     * Also resets the replys buffer, so any replies still buffered from an earlier load are
     * dropped.
     */
    protected void findControl() {
        replys = new ArrayList<Reply>();
        // The convId argument chooses where the conversation comes from: empty or null reads the
        // object SnsManager holds under "pos_conv", and otherwise the row is read from the local
        // database.
        String convId = getArguments().getString("convId");
        if (WeUtils.isEmptyOrNull(convId)) {
            conversation = (Conversation) SnsManager.getInstance(getActivity()).get("pos_conv");
        } else {
            conversation = (Conversation) mSqLiteManager.querySingle(WeConvDao.class, "b.conv_id=?", new String[]{convId});
        }
        snsInfoBack = (Button) findViewById(R.id.sns_conv_info_back);
        snsInfoType = (TextView) findViewById(R.id.sns_conv_info_type);
        infoContents = (ContentListView) findViewById(R.id.convinfo_Contents);
        infoReply = (TextView) findViewById(R.id.convinfo_reply);
        infoCopy = (TextView) findViewById(R.id.convinfo_copy);
        infoAtten = (TextView) findViewById(R.id.convinfo_atten);
        infoLike = (TextView) findViewById(R.id.convinfo_like);
        infoRefresh = (TextView) findViewById(R.id.convinfo_refresh);

        llReply = (LinearLayout) findViewById(R.id.llReply);
        llCopy = (LinearLayout) findViewById(R.id.llCopy);
        llAtten = (LinearLayout) findViewById(R.id.llAtten);
        llLike = (LinearLayout) findViewById(R.id.llLike);
        llRefresh = (LinearLayout) findViewById(R.id.llRefresh);

        infoReplyBtn = (ImageButton) findViewById(R.id.convinfo_reply_but);
        infoCopyBtn = (ImageButton) findViewById(R.id.convinfo_copy_but);
        infoAttenBtn = (ImageButton) findViewById(R.id.convinfo_atten_but);
        infoLikeBtn = (ImageButton) findViewById(R.id.convinfo_like_but);
        infoRefreshBtn = (ImageButton) findViewById(R.id.convinfo_refresh_but);
    }

    /**
     * Stores the login account and points every reply, copy, follow, like and refresh control,
     * both the text and the image button, at this fragment's click handling.
     */
    protected void setData() {
        login_account = AppManager.getInstance(getActivity()).getLoginAccount();

        snsInfoBack.setOnClickListener(this);
        snsInfoType.setText(getString(R.string.lbl_conv_content));
        head.setOnClickListener(this);

        // The follow and like state is kept in the view tags; both start as false so code that
        // reads the tag as a Boolean always finds a value.
        infoAtten.setTag(false);
        infoLike.setTag(false);

        infoReply.setOnClickListener(this);
        infoCopy.setOnClickListener(this);
        infoAtten.setOnClickListener(this);
        infoLike.setOnClickListener(this);
        infoRefresh.setOnClickListener(this);

        infoReplyBtn.setOnClickListener(this);
        infoCopyBtn.setOnClickListener(this);
        infoAttenBtn.setOnClickListener(this);
        infoLikeBtn.setOnClickListener(this);
        infoRefreshBtn.setOnClickListener(this);

        infoContents.setXListViewListener(this);
    }

    /**
     * Called on the UI thread after refreshConversation has copied server data into the
     * conversation.
     */
    protected abstract void refreshHeader();

    /**
     * Called when reply data changes so the subclass can update its reply count.
     */
    protected abstract void refreshReplyNum();

    /**
     * In this base version it runs after findControl and replaces the conversation with a new
     * object holding only the convId argument. That object is what later reply queries and
     * refreshConversation work with.
     */
    protected void initHeader() {
        String convId = getArguments().getString("convId");
        conversation = new Conversation();
        conversation.setConvId(convId);
    }

    /**
     * Reads the cached first page and shows it at once, then requests the same page from the
     * server so fresher data can replace it.
     */
    protected void initReplys() {
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {
                // The local query is given page - 1, so with page at 1 it asks for offset 0.
                // addSnsMoreReplys instead passes page itself.
                List<Reply> rpls = WeReplyDao.queryPaged(mSqLiteManager, (page - 1), conversation.getConvId());
                // An empty cache leaves the list and convsCount as they were. The progress dialog
                // then stays open until the server reply reaches loadReplyEnd.
                if (rpls.size() > 0) {
                    convsCount = rpls.size();
                    loadReplyEnd(rpls);
                }
                loadSnsNewReply();
            }
        });
    }

    /**
     * Replaces the whole list with the given replies on the UI thread. The parameter hides the
     * replys field, so the load-more buffer is not touched.
     */
    protected void loadReplyEnd(final List<Reply> replys) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pull-to-load is switched on only when the last batch had at least 15 rows. For
                // example, 15 rows enable it and 14 disable it.
                if (convsCount >= 15) {
                    infoContents.setPullLoadEnable(true);
                } else {
                    infoContents.setPullLoadEnable(false);
                }
                // An empty batch keeps the rows already shown and only updates the pull-load state
                // and closes the dialog.
                if (replys.size() > 0) {
                    mAdapter.clear();
                    mAdapter.addReplys(replys);
                    mAdapter.notifyDataSetChanged();
                    refreshReplyNum();
                }
                ((BaseActivity) getActivity()).closeProgressDialog();
            }
        });
    }

    /**
     * Fetches page number page from the server and, when rows come back, replaces all cached
     * replies for this conversation with them. It is used by both the first load and btnRefresh.
     */
    protected void loadSnsNewReply() {
        DsParam param = new DsParam.Factory().add("conv_id", conversation.getConvId()).add("pageindex", page + "").create();
        IHttpResponse response = new IHttpResponse() {

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject json) {
                List<Reply> replys = new ArrayList<>();
                JSONArray ja = new JSONArray();
                ja = json.optJSONArray("replys");
                // The count of returned rows becomes convsCount, which loadReplyEnd uses to decide
                // whether pull-to-load is allowed.
                convsCount = ja.length();
                // Zero rows marks the last page but keeps the cache. Fewer than 15 rows also marks
                // the last page. Both non-empty branches show the rows, delete the cached replies
                // and save the new ones.
                if (convsCount == 0) {
                    isLastPage = true;
                    loadReplyEnd(replys);
                } else if (convsCount < 15) {
                    isLastPage = true;
                    ArrayList<Reply> list = SnsUtil.converReplys(json, conversation.getConvId());
                    replys.addAll(list);
                    loadReplyEnd(replys);
                    // The delete runs before the save, so replies removed on the server do not
                    // linger in the local table.
                    WritableDatabaseReplysDel(conversation.getConvId());
                    WritableDatabaseReplys(replys, conversation.getConvId());
                } else {
                    replys.addAll(SnsUtil.converReplys(json, conversation.getConvId()));
                    loadReplyEnd(replys);
                    WritableDatabaseReplysDel(conversation.getConvId());
                    WritableDatabaseReplys(replys, conversation.getConvId());
                }
                // page moves on after any successful response, even an empty one. Example: the
                // first load with page 1 leaves page at 2 for the next pull.
                page++;
            }

            @Override
            public void onHttpFailure(JSONObject responseString) {
                // On failure an empty list still goes through loadReplyEnd, so the progress dialog
                // is closed and pull-to-load is set from the current convsCount.
                loadReplyEnd(new ArrayList<Reply>());
            }

            @Override
            public void onHttpFinish() {

            }
        };
        RestClientHelper.post(param, "/interface/convinfo/getreply", response);
    }

    /**
     * True while a load-more is running. loadMoreReplysEnd sets it back to false, and repeated
     * pulls before then are ignored.
     */
    private boolean isLaodingReplys = false;

    /**
     * Once the last page is reached, the request only clears the buffer and ends the load-more
     * animation without fetching anything.
     */
    protected void addReplys() {
        if (!isLaodingReplys) {
            isLaodingReplys = true;
            if (isLastPage) {
                replys.clear();
                loadMoreReplysEnd();
            } else {
                addSnsMoreReplys();
            }
        }
    }

    /**
     * Tries the local database for page page first and calls the server only when that page has no
     * cached rows.
     */
    private void addSnsMoreReplys() {
        // Runs on the calling thread with the page index unchanged, unlike initReplys, which
        // subtracts one.
        List<Reply> rpls = WeReplyDao.queryPaged(SQLiteManager.getInstance(getActivity()), page, conversation.getConvId());
        if (rpls.size() > 0) {
            // Both branches do the same work: they record the batch size, refill the buffer,
            // advance page and pass the rows to the adapter.
            if (convsCount < 15) {
                convsCount = rpls.size();
                replys.clear();
                refreshReplyNum();
                replys.addAll(rpls);
                page++;
                loadMoreReplysEnd();
            } else {
                convsCount = rpls.size();
                replys.clear();
                refreshReplyNum();
                replys.addAll(rpls);
                page++;
                loadMoreReplysEnd();
            }
        } else {
            // No cached rows means the server is asked for the page instead.
            loadMoreReplysFromServer();
        }
    }

    /**
     * Requests a page from the server, appends what comes back and saves it to the cache without
     * deleting existing rows.
     */
    protected void loadMoreReplysFromServer() {
        // Steps page back when the last batch was not a whole multiple of 15, so that partial page
        // is requested again. Example: convsCount 7 with page 3 requests page 2.
        refreshPageCount();
        DsParam param = new DsParam.Factory().add("conv_id", conversation.getConvId()).add("pageindex", page + "").create();
        IHttpResponse response = new IHttpResponse() {

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject json) {
                JSONArray ja = new JSONArray();
                ja = json.optJSONArray("replys");
                int count = ja.length();

                // Grows convsCount by the new rows minus the rows of the partial page already
                // shown. Example: convsCount 7 and count 9 give 7 + (9 - 7) = 9. convsCount 15 and
                // count 15 give 30.
                convsCount += count - (convsCount % 15);

                // An empty page ends paging and only shows a toast. A short page ends paging after
                // adding its rows. A full page adds its rows and leaves paging open.
                if (count == 0) {
                    isLastPage = true;
                    MainService.toast(getString(R.string.txt_not_new_data));
                } else if (count < 15) {
                    isLastPage = true;
                    refreshReplyNum();
                    replys.clear();
                    List<Reply> reps = SnsUtil.converReplys(json, conversation.getConvId());
                    replys.addAll(reps);
                    WritableDatabaseReplys(reps, conversation.getConvId());
                } else {
                    refreshReplyNum();
                    replys.clear();
                    List<Reply> reps = SnsUtil.converReplys(json, conversation.getConvId());
                    replys.addAll(reps);
                    WritableDatabaseReplys(reps, conversation.getConvId());
                }
                // This runs on every successful response, so it undoes the step back made by
                // refreshPageCount.
                page++;
                loadMoreReplysEnd();
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                // On failure the step back from refreshPageCount is undone using the same
                // remainder test, which leaves page where it was before the request.
                if (convsCount % 15 != 0) {
                    page++;
                }
                loadMoreReplysEnd();
            }

            @Override
            public void onHttpFinish() {

            }
        };
        RestClientHelper.post(param, "/interface/convinfo/getreply", response);
    }

    /**
     * Works together with the success and failure handlers of loadMoreReplysFromServer, which each
     * advance page again afterwards.
     */
    private void refreshPageCount() {
        if (convsCount % 15 != 0) {
            page--;
        }
    }

    /**
     * The only place isLaodingReplys is cleared, so every load-more path must end here or later
     * pulls are ignored.
     */
    protected void loadMoreReplysEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter gets the buffered rows before the buffer is cleared, because the
                // buffer is reused by the next load.
                mAdapter.addReplys(replys);
                replys.clear();
                mAdapter.notifyDataSetChanged();
                infoContents.stopLoadMore();
                isLaodingReplys = false;
            }
        });

    }

    /**
     * The isTogether flag is the current state: true sends unjointogether and false sends
     * jointogether. The same flag is handed back to the callback so the caller can flip its state.
     */
    protected void together(final Conversation conversation, final boolean isTogether, final ITogetherCallBack iTogetherCallBack) {
        // The like controls are switched off before the request; this method does not switch them
        // back on.
        infoLike.setEnabled(false);
        infoLikeBtn.setEnabled(false);
        DsParam param = new DsParam.Factory().add("conv_id", conversation.getConvId()).create();
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
        if (isTogether) {
            IHttpResponse response = new IHttpResponse() {

                @Override
                public void onHttpStart() {

                }

                @Override
                public void onHttpSuccess(JSONObject json) {
                    // A null callback is allowed; the toast and closing the dialog still happen.
                    if (iTogetherCallBack != null) {
                        iTogetherCallBack.onSuccess(isTogether, conversation);
                    }
                    // isAdded keeps getString and the activity cast from running after the
                    // fragment has been detached while the request was in flight.
                    if (isAdded()) {
                        MainService.toast(R.string.txt_remove_active_suc);
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (iTogetherCallBack != null) {
                        iTogetherCallBack.onFailure(isTogether);
                    }
                    if (isAdded()) {
                        MainService.toast(getString(R.string.txt_remove_active_los));
                    }
                }

                @Override
                public void onHttpFinish() {
                    // The progress dialog opened above is closed here rather than in the success
                    // or failure handler, so it closes on either outcome.
                    if (isAdded()) {
                        ((BaseActivity) getActivity()).closeProgressDialog();
                    }
                }
            };
            RestClientHelper.post(param, "/interface/convinfo/unjointogether", response);
        } else {
            IHttpResponse response = new IHttpResponse() {

                @Override
                public void onHttpStart() {
                }

                @Override
                public void onHttpSuccess(JSONObject json) {
                    if (iTogetherCallBack != null) {
                        iTogetherCallBack.onSuccess(isTogether, conversation);
                    }
                    if (isAdded()) {
                        MainService.toast(getString(R.string.txt_add_active_suc));
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (iTogetherCallBack != null) {
                        iTogetherCallBack.onFailure(isTogether);
                    }
                    if (isAdded()) {
                        MainService.toast(getString(R.string.txt_add_active_los));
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
        }
    }

    /**
     * Receives the flag that was passed to together, not the new state.
     */
    protected interface ITogetherCallBack {
        void onSuccess(boolean isTogether, Conversation conversation);

        void onFailure(boolean isTogether);
    }

    /**
     * The iscollect flag is the current follow state: false sends attenconv and true sends
     * unattenconv. It disables the follow text and button before posting.
     */
    protected void atten(final Conversation conversation, final boolean iscollect, final IAttenCallBack iAttenCallBack) {
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
        infoAtten.setEnabled(false);
        infoAttenBtn.setEnabled(false);
        DsParam param = new DsParam.Factory().add("conv_id", conversation.getConvId()).create();
        if (!iscollect) { // 关注
            IHttpResponse response = new IHttpResponse() {

                @Override
                public void onHttpStart() {

                }

                @Override
                public void onHttpSuccess(JSONObject json) {
                    if (iAttenCallBack != null) {
                        iAttenCallBack.onSuccess(iscollect, conversation);
                    }
                    if (isAdded()) {
                        MainService.toast(getString(R.string.txt_atten_suc));
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (iAttenCallBack != null) {
                        iAttenCallBack.onFailure(iscollect);
                    }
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
        } else { // 取消关注
            IHttpResponse response = new IHttpResponse() {

                @Override
                public void onHttpStart() {

                }

                @Override
                public void onHttpSuccess(JSONObject json) {
                    if (iAttenCallBack != null) {
                        iAttenCallBack.onSuccess(iscollect, conversation);
                    }
                    if (isAdded()) {
                        MainService.toast(getString(R.string.txt_unatten_suc));
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (iAttenCallBack != null) {
                        iAttenCallBack.onFailure(iscollect);
                    }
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
     * Receives the flag that was passed to atten, unchanged.
     */
    protected interface IAttenCallBack {
        void onSuccess(boolean iscollect, Conversation conversation);

        void onFailure(boolean iscollect);
    }

    /**
     * The isLike flag is the current like state: true sends unlikeconv and false sends likeconv.
     * The dialog is closed in onHttpFinish when the fragment is still attached.
     */
    protected void like(final Conversation conversation, final boolean isLike, final ILikeCallBack iLikeCallBack) {
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
        infoLike.setEnabled(false);
        infoLikeBtn.setEnabled(false);
        DsParam param = new DsParam.Factory().add("conv_id", conversation.getConvId()).create();
        if (isLike) {
            IHttpResponse response = new IHttpResponse() {

                @Override
                public void onHttpStart() {

                }

                @Override
                public void onHttpSuccess(JSONObject json) {
                    if (iLikeCallBack != null) {
                        iLikeCallBack.onSuccess(isLike, conversation);
                    }
                    if (isAdded()) {
                        MainService.toast(getString(R.string.txt_unlike_suc));
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (iLikeCallBack != null) {
                        iLikeCallBack.onFailure(isLike);
                    }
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
                public void onHttpSuccess(JSONObject json) {
                    if (iLikeCallBack != null) {
                        iLikeCallBack.onSuccess(isLike, conversation);
                    }
                    if (isAdded()) {
                        MainService.toast(getString(R.string.txt_like_suc));
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (iLikeCallBack != null) {
                        iLikeCallBack.onFailure(isLike);
                    }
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
     * Receives the flag that was passed to like, unchanged.
     */
    protected interface ILikeCallBack {
        void onSuccess(boolean isLike, Conversation conversation);

        void onFailure(boolean isLike);
    }

    protected void btnBack() {
        getActivity().finish();
    }

    /**
     * Opens the personal home page of the staff member who created the conversation, passing that
     * account as login_account.
     */
    protected void btnUserHome() {
        Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
        intent.putExtra("login_account", conversation.getCreateStaff());
        startActivity(intent);
    }

    /**
     * The tapped view must carry a Reply in its tag. The reply screen is then opened already
     * addressed to that reply's author.
     */
    protected void btnChildConv(View view) {
        final Reply reply = (Reply) view.getTag();
        // The reply screen opens only when trendRole reports the role. The no-role callback does
        // nothing here.
        SnsManager.getInstance(getActivity()).trendRole(new RoleListener() {
            @Override
            public void onHaveRoleCallback() {
                Intent intent = new Intent(getActivity(), ConvReplyActivity.class);
                intent.putExtra("conv", conversation);
                intent.putExtra("reply_to", reply.getReplyStaffObj().getLoginAccount());
                intent.putExtra("reply_to_name", reply.getReplyStaffObj().getNickName());
                // Launched from the activity, so the result goes to the host activity's
                // onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(intent, REPLY_REQUEST_CODE);
            }

            @Override
            public void onHaveNoRoleCallback() {

            }
        });
    }

    /**
     * Opens the reply screen for the whole conversation, with no reply_to target.
     */
    protected void btnReply() {
        SnsManager.getInstance(getActivity()).trendRole(new RoleListener() {
            @Override
            public void onHaveRoleCallback() {
                Intent intent = new Intent(getActivity(), ConvReplyActivity.class);
                intent.putExtra("conv", conversation);
                getActivity().startActivityForResult(intent, REPLY_REQUEST_CODE);
            }

            @Override
            public void onHaveNoRoleCallback() {

            }
        });
    }

    /**
     * Resets paging to the first page and reloads from the server. loadSnsNewReply then replaces
     * both the list and the cached replies.
     */
    protected void btnRefresh() {
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_refresh));
        page = 1;
        convsCount = 0;
        isLastPage = false;
        // The progress dialog shown above is closed through loadReplyEnd on both success and
        // failure.
        loadSnsNewReply();
    }

    /**
     * Fetches the latest copy of the conversation and passes it to refreshConversation.
     */
    protected void refreshConv(String convId) {
        DsParam param = new DsParam.Factory().add("conv_id", convId).create();
        IHttpResponse response = new IHttpResponse() {

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject json) {
                Conversation conv = new Conversation();
                conv = SnsUtil.getConversation(json.optJSONObject("conv"));
                refreshConversation(conv);
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                if (response != null) {
                    // Among failures, only returncode 3 reaches refreshConversation with null,
                    // which deletes the local row. Any other failure leaves everything as it was.
                    if (response.optInt("returncode", -1) == 3) {
                        refreshConversation(null);
                    }
                }
            }

            @Override
            public void onHttpFinish() {

            }
        };
        RestClientHelper.post(param, "/interface/convinfo/getoneconv", response);
    }

    /**
     * Copies the server's fields into the existing conversation object instead of replacing it, so
     * its identity is kept. It then redraws the header, broadcasts a refresh and saves to the
     * database.
     */
    private void refreshConversation(final Conversation newConv) {
        // A missing conversation or id deletes the cached row and returns early. In that case the
        // header is not redrawn and the dialog is not closed here.
        if (newConv == null || WeUtils.isEmptyOrNull(newConv.getConvId())) {
            WritableDatabaseConvDel(conversation.getConvId());
            return;
        }

        // The old copy is read before any fields are overwritten, because the checks below compare
        // it with the new one.
        ConversationCopy copy = conversation.getConvCopy();
        ConversationCopy newCopy = newConv.getConvCopy();

        conversation.setCreateStaff(newConv.getCreateStaff());
        conversation.setCreateStaffObj(newConv.getCreateStaffObj());
        conversation.setConvTypeId(newConv.getConvTypeId());
        conversation.setComeFrom(newConv.getComeFrom());
        conversation.setPostDate(newConv.getPostDate());
        conversation.setPostToGroup(newConv.getPostToGroup());
        conversation.setConvContent(newConv.getConvContent());
        conversation.setCopyNum(newConv.getCopyNum());
        conversation.setReplyNum(newConv.getReplyNum());
        conversation.setAttenNum(newConv.getAttenNum());
        conversation.setLikeNum(newConv.getLikeNum());
        conversation.setLikes(newConv.getLikes());
        conversation.setReplys(newConv.getReplys());
        conversation.setTogether(newConv.getTogether());
        conversation.setAttachs(newConv.getAttachs());
        conversation.setVote(newConv.getVote());
        // The forwarded copy is handled only when the old one had an id. If the new data has none,
        // the cached copy row is deleted and the link is cleared. When the old copy had no id, the
        // convCopy field is left as it was.
        if (copy != null && !WeUtils.isEmptyOrNull(copy.getConvId())) {
            if (newCopy == null || WeUtils.isEmptyOrNull(newCopy.getConvId())) {
                WritableDatabaseConvDel(copy.getConvId());
                conversation.setConvCopy(null);
            } else {
                conversation.setConvCopy(newConv.getConvCopy());
            }
        }
        // Draft is always reset to "0" because this data has just come from the server.
        conversation.setIscollect(newConv.getIscollect());
        conversation.setIsDraft("0");

        // The header is redrawn on the UI thread, and isAdded guards the dialog close in case the
        // fragment was detached before the response arrived.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshHeader();
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                }
            }
        });
        // 发送广播，通知刷新当前动态
        Intent intent = WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER);
        // Other screens listening on this action are told to refresh their conversation lists.
        WeUtils.sendBroadcast(intent);

        // Saved last, so the stored row includes every field copied above.
        WritableDatabaseConv();
    }

    /**
     * Returns true, after showing a toast, when there is no conversation or its content is empty.
     */
    protected boolean checkContentIsNull() {
        boolean flag = (this.conversation == null || WeUtils.isEmptyOrNull(this.conversation.getConvContent()));
        if (flag) {
            MainService.toast(R.string.txt_org_conv_del_no_oper);
        }
        return flag;
    }

    /**
     * Sets the circle id from SnsManager before saving, so the stored row belongs to the current
     * circle.
     */
    protected void WritableDatabaseConv() {
        conversation.setCircleId(SnsManager.getInstance(getActivity()).getCircleId());
        SQLiteManager.getInstance(getActivity()).save(WeConvDao.class, conversation);
    }

    /**
     * Deletes the cached conversation row with the given id.
     */
    protected void WritableDatabaseConvDel(String convId) {
        WeConvDao.delete(SQLiteManager.getInstance(getActivity()), convId);
    }

    /**
     * Saves the given replies as they are; convId does not change what is written.
     */
    protected void WritableDatabaseReplys(List<Reply> reps, String convId) {
        SQLiteManager.getInstance(getActivity()).save(WeReplyDao.class, reps);
    }

    /**
     * Deletes every cached reply for the given conversation; loadSnsNewReply calls it before
     * saving a fresh page.
     */
    protected void WritableDatabaseReplysDel(String convId) {
        WeReplyDao.delete(SQLiteManager.getInstance(getActivity()), convId);
    }
}
