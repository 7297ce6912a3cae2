/*
 * Shows a pull-to-refresh list of social conversations for one source chosen by convType: a circle
 * feed, the user's own posts, another member's posts, collected posts, or posts that mention the
 * user. From the list the user can comment, reply, like and delete their own replies. Each load
 * first shows a page from the local database (getConvFromDB), then asks the server
 * (getConvFromServer or refreshCircleConv), saves the answer locally and merges it into mAdapter.
 * onLoadConvEnd appends load-more results, and onRefreshConvEnd puts refresh results at the top.
 * isRefresh and lastEndId hold the shared paging state. The comment bar keeps its target
 * conversation and reply as view tags, and unsent text is kept as drafts in SnsManager's
 * temp-reply map under genKey keys.
 */
package com.telvanex.main.fragment.sns;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.glide.GlidePauseOnScrollListener;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.main.Actions;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.adapter.EmoListAdapter;
import com.telvanex.main.adapter.sns.WexinBlogAdapter;
import com.telvanex.main.adapter.sns.WexinReplyAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.EmotesUtils;
import com.telvanex.main.common.EmotionParser;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.data.dao.sns.WeAtMeDao;
import com.telvanex.main.data.dao.sns.WeConvDao;
import com.telvanex.main.data.dao.sns.WeReplyDao;
import com.telvanex.main.listener.RoleListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.model.popup.WeAtMePopup;
import com.telvanex.main.model.sns.Circle;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Like;
import com.telvanex.main.model.sns.Reply;
import com.telvanex.main.model.sns.StaffFull;
import com.telvanex.main.service.MainService;
import com.telvanex.main.widget.DragableSpace;
import com.telvanex.framework.widget.emoj.IconSpan;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conversation list screen whose data source is picked by convType. An empty convType means the
 * circle feed identified by mCircleId, and in that case nothing loads unless a circle id is found.
 */
public class WexinBlogFragment extends BaseWexinBlogFragment {

    /**
     * 表情页界面集合
     */
    private final GridView[] mGridViews = new GridView[4];
    /**
     * 表情区域
     */
    protected View emoView;
    /**
     * 类型
     */
    private String convType;
    /**
     * Values of convType. Each one picks a server endpoint in onRefresh and getConvFromServer and
     * a DAO query in getConvFromDB. Any other value, including an empty one when a circle id is
     * set, falls through to the circle feed in all three chains.
     */
    public static final String TYPE_AT_ME = "at_me";
    public static final String TYPE_MY_CONV = "my_conv";
    public static final String TYPE_MY_COLLECT = "my_collect";
    /**
     * Another member's posts. findConvType reads that member's account into loginAccount only for
     * this type.
     */
    public static final String TYPE_PER_CONV = "perconv";

    @Override
    protected int getLayoutId() {
        return R.layout.layout_wexin_conv_lv;
    }

    /**
     * Tip Layout
     */
    protected LinearLayout tvTip;
    /**
     * Body Layout
     */
    protected LinearLayout contentBody;
    /**
     * 删除事件
     */
    private KeyEvent mKeyEventDel;
    /**
     * 键盘管理
     */
    protected InputMethodManager imm;
    /**
     * 编写内容区域
     */
    protected View llCommentBar;
    /**
     * 编写内容区域-编写内容
     */
    protected EditText etxContent;
    /**
     * 编写内容区域-表情按钮
     */
    protected Button btnEmotes;
    /**
     * 编写内容区域-键盘按钮
     */
    protected Button btnKeyboard;
    /**
     * 编写内容区域-发送按钮
     */
    protected Button btnSend;
    /**
     * Created in initView. It is used only to delay the offline handling in onRefresh and
     * onLoadMore by 500 ms.
     */
    private Handler handler;
    /**
     * 表情表
     */
    private static String[] msgStrings;
    /**
     * Inflated only once, on the first emotion-button tap, into emoView.
     */
    private ViewStub chatlistViewStub;
    /**
     * Pager holding the four emotion grids. Its current screen picks which image table and which
     * slice of msgStrings a tapped cell uses.
     */
    private DragableSpace dragSpace;
    /**
     * Page-indicator dots. setImageViewFocus marks one of them as selected for pages 0 to 3.
     */
    private ImageView emoPage1;
    private ImageView emoPage2;
    private ImageView emoPage3;
    private ImageView emoPage4;
    /**
     * Paging cursor sent as last_end_id. onLoadMore sets it to the id of the last shown row, and
     * init and onRefresh reset it to empty so the server returns its newest page.
     */
    private String lastEndId = ""; // 最后一条

    /**
     * Busy flag. It is set while a load is in flight so that onLoadMore and refreshSns do not
     * start a second one, and it is cleared when a merge finishes or a follow-up request fails.
     */
    private boolean isRefresh = false;
    /**
     * Stays false until the first merge in onRefreshConvEnd or onLoadConvEnd. Until then the
     * data-set observer does not switch to the empty tip while startup rows are still loading.
     */
    private boolean isLoadFinish;

    /**
     * Text clipboard that copyReply writes into.
     */
    private ClipboardManager mClipboardManager;
    /**
     * Circle id read from the app parameters or the arguments. When it is "1000", it is sent to
     * the server as it stands in place of SnsManager's current circle id, and initData skips the
     * membership check for it.
     */
    private String mCircleId;
    /**
     * Whose posts are listed. It is filled only for TYPE_PER_CONV, and when it is empty getMyConv
     * uses the signed-in account.
     */
    private String loginAccount;
    /**
     * Set when an at-me broadcast triggers a reload. onLoadConvEnd reads it once to decide on the
     * new-mention toast and then clears it.
     */
    private boolean mNewAtMe;

    /**
     * Registers mReceiver here and unregisters it in onDestroy, so broadcasts are handled between
     * these two callbacks rather than only while the view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        // One filter covers seven actions. onReceive dispatches on the action string and, for the
        // last five, also on the cmd extra.
        IntentFilter filter = new IntentFilter("com.telvanex.main.ACTION_MSGTO_SNS");
        filter.addAction("com.telvanex.main.action.DEL_CONVERSATION_SUCCESS");
        filter.addAction("com.telvanex.main.action.CIRCLE_LOGINED");
        filter.addAction("com.telvanex.main.action.SNS_AT_ME");
        filter.addAction("com.telvanex.main.ACTION_MSGTO_HOME");
        filter.addAction("com.telvanex.main.action.ACTION_CONV_CHANGE");
        filter.addAction("com.telvanex.main.action.ACTION_FRIEND_STAFF_CHANGE");
        // The receiver takes no broadcasts from other apps.
        Utils.registerReceiver(getActivity(), mReceiver, filter);
    }

    /**
     * Menu item 10003 opens the comment bar for the long-pressed row and puts back any draft saved
     * for that conversation. Every other id goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean res;
        if (item.getItemId() == 10003) {
            ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
            AdapterView.AdapterContextMenuInfo info =
                    (AdapterView.AdapterContextMenuInfo) menuInfo;

            // Context-menu positions count list headers, so the header count is subtracted to get
            // the adapter index. With one header, position 3 becomes item 2.
            int itemId = info.position - lvContents.getHeaderViewsCount();
            Conversation conv = mAdapter.getItem(itemId);
            llCommentBar.setTag(R.id.key_conversation, conv);
            // A null reply tag makes Send post a top-level comment. It also makes closeReplyBar
            // store the draft under the key whose reply part is empty.
            llCommentBar.setTag(R.id.key_reply, null);
            recoverReply(conv, (Reply) null);
            etxContent.setHint("");
            llCommentBar.setVisibility(View.VISIBLE);
            etxContent.requestFocus();
            // toggleSoftInput flips the keyboard state rather than forcing it open, so the result
            // depends on whether it was showing before.
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            res = true;
        } else {
            res = super.onContextItemSelected(item);
        }
        return res;
    }

    /**
     * Builds the row adapter from widgetcustom components. Defaults parsed from
     * default_wexinblog_item go into the map first, and the screen's own components then overwrite
     * any default with the same id. It also wires the comment, like, reply-to and long-press
     * callbacks back into this fragment's comment bar and request methods.
     */
    @Override
    protected WexinBlogAdapter genWexinBlogAdapter() {
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Component[] defalutWidgetCustoms = MappParser.parseComponent(getResources().getXml(R.xml.default_wexinblog_item)).getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<String, Component>();
        for (Component cmp : defalutWidgetCustoms) {
            // Each component is given the resolved app id before it enters the map keyed by its id
            // attribute.
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }
        // This loop runs second, so on an id clash the configured component replaces the default.
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }
        WexinBlogAdapter wexinBlogAdapter = new WexinBlogAdapter(
                getActivity(),
                components,
                getArguments());
        wexinBlogAdapter.setICommentCallback(new WexinBlogAdapter.ICommentCallback() {
            @Override
            public void onComment(Conversation conversation) {
                llCommentBar.setTag(R.id.key_conversation, conversation);
                llCommentBar.setTag(R.id.key_reply, null);
                etxContent.setHint("");
                llCommentBar.setVisibility(View.VISIBLE);
                etxContent.requestFocus();
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }
        });
        wexinBlogAdapter.setILikeCallback(new WexinBlogAdapter.ILikeCallback() {
            @Override
            public void onLike(Conversation conversation) {
                // Builds a like for the signed-in account. The second argument to like is whether
                // the conversation's likes already contain it, which depends on Like equality.
                Like like = new Like(AppManager.getInstance(getActivity()).getLoginAccount());
                like(conversation, conversation.getLikes().contains(like));
            }
        });
        wexinBlogAdapter.setIReplyToCallback(new WexinBlogAdapter.IReplyToCallback() {
            @Override
            public void onComment(Conversation conversation, Reply replyTo) {
                // Both tags are set, so Send posts a reply to replyTo and closeReplyBar keys the
                // draft by that reply's staff.
                llCommentBar.setTag(R.id.key_conversation, conversation);
                llCommentBar.setTag(R.id.key_reply, replyTo);
                // The hint shows the replied-to member's nickname through the tex_reply_to format
                // string.
                etxContent.setHint(getString(R.string.tex_reply_to, replyTo.getReplyStaffObj().getNickName()));
                llCommentBar.setVisibility(View.VISIBLE);
                etxContent.requestFocus();
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }
        });
        // Long-press on a nested reply row. A delete choice is offered only for replies written by
        // the signed-in account, and the event is reported as consumed in both cases.
        wexinBlogAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent here is the nested reply list, so its adapter is a WexinReplyAdapter,
                // not the conversation adapter.
                WexinReplyAdapter adapter = (WexinReplyAdapter) parent.getAdapter();
                final Reply reply = adapter.getItem(position);
                if (reply.getReplyStaff().equals(AppManager.getInstance(getActivity()).getLoginAccount())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final String[] items = new String[]{"删除"};
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog has a single item, so index 0 is the delete choice and
                            // nothing else can arrive.
                            switch (which) {
                                case 0:
                                    delReply(reply);
                                    break;
                            }
                        }
                    }).show();
                }
                return true;
            }
        });
        return wexinBlogAdapter;
    }

    /**
     * Resolves convType and the header first, builds the empty-state view, then binds the comment
     * bar and its buttons. It starts the first load only when the adapter is empty and no load is
     * running. For a circle feed with no circles loaded yet, it loads the circles and leaves the
     * first load to the CIRCLE_LOGINED broadcast.
     */
    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        findConvType();
        initHeader();

        // Unlike genWexinBlogAdapter, the defaults are added here only when the screen declares no
        // widgetcustom child at all.
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Component[] defalutWidgetCustoms = MappParser.parseComponent(getResources().getXml(R.xml.default_wexinblog_item)).getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<String, Component>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(getComponent().getAppId());
            components.put(cmp.getAttribute("id"), cmp);
        }

        if (getComponent().getChildCmp("widgetcustom") == null) {
            for (Component cmp : defalutWidgetCustoms) {
                cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
                components.put(cmp.getAttribute("id"), cmp);
            }
        }

        tvTip = (LinearLayout) findViewById(R.id.tvTip);
        // components.get returns null when no component has the id nodata.
        Component nodata = components.get("nodata");
        InflaterManager instance = InflaterManager.getInstance(getActivity());
        // The empty-state view is inflated from that component into tvTip, using the resolved app
        // id.
        instance.inflate(getActivity(), nodata, WeUtils.getAppId(getComponent(), getArguments()), tvTip, null);

        handler = new Handler();
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        tvTip = (LinearLayout) findViewById(R.id.tvTip);
        contentBody = (LinearLayout) findViewById(R.id.contentBody);

        llCommentBar = findViewById(R.id.llCommentBar);
        etxContent = (EditText) findViewById(R.id.etxContent);
        btnEmotes = (Button) findViewById(R.id.btnEmotes);
        btnKeyboard = (Button) findViewById(R.id.btnKeyboard);
        btnSend = (Button) findViewById(R.id.btnSend);
        chatlistViewStub = (ViewStub) findViewById(R.id.chatlistViewStub);

        // Row separators are removed, and this fragment is set to build row context menus. The
        // 10003 item from those menus is handled in onContextItemSelected.
        lvContents.setDividerHeight(0);
        lvContents.setOnScrollListener(new GlidePauseOnScrollListener(this, false, true));
        lvContents.setOnCreateContextMenuListener(this);
        // Touching the input goes back to keyboard mode: the emotion panel is hidden and the
        // emotion button is shown. Returning false lets the EditText still handle the touch.
        etxContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emoView != null && emoView.getVisibility() == View.VISIBLE) {
                    emoView.setVisibility(View.GONE);
                }
                btnKeyboard.setVisibility(View.GONE);
                btnEmotes.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Any touch on the list closes the comment bar and saves its draft. Returning false keeps
        // scrolling and row clicks working.
        lvContents.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeReplyBar();
                return false;
            }
        });
        // Send handler. Empty or space-only text gives a toast. Text with an emotion tag may be up
        // to 700 characters and plain text up to 500. Longer text first shows a confirm dialog,
        // and reply() then sends only the first 700 or 500 characters.
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These tags were set by whichever path opened the bar, so conversation is present
                // and reply is null for a top-level comment.
                final Conversation conversation = (Conversation) llCommentBar.getTag(R.id.key_conversation);
                final Reply reply = (Reply) llCommentBar.getTag(R.id.key_reply);

                if (WeUtils.isEmptyOrNull(etxContent.getText().toString().trim())) {
                    etxContent.setText(""); // 解决输入框为空格检测不出来的bug
                    MainService.toast(R.string.txt_content_should_not_be_empty);
                } else if (checkPatten(etxContent.getText().toString())) {
                    // 大于700个字,弹出提示框
                    if (etxContent.length() > 700) {
                        // Built only for text over 700 characters that contains a tag. For
                        // example, 720 characters with "[/smile]" in them lead here.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        String tips = WeApp.get().getString(R.string.txt_emotion_number_tips);
                        final String tempTxt = etxContent.getText().toString();
                        String btnOkText = getString(R.string.txt_confirm);

                        builder.setTitle(getString(R.string.txt_prompt));
                        // The tips format receives the two characters at indexes 698 and 699,
                        // which are the last ones kept under the 700 limit.
                        builder.setMessage(String.format(tips, tempTxt.substring(698, 700)));

                        builder.setNeutralButton(btnOkText, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Sending and closing happen only on confirm. If the dialog is
                                // cancelled, the text stays in the open bar.
                                reply(conversation, reply);
                                closeReplyBar();
                            }
                        });
                        builder.create().show();
                    } else {
                        reply(conversation, reply);
                        closeReplyBar();
                    }
                } else if (etxContent.length() > 500) {
                    // 大于500个字,弹出提示框
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Plain text over 500 characters comes here. For example, 520 characters with
                    // no tag.
                    String tips = WeApp.get().getString(R.string.txt_text_number_tips);
                    final String tempTxt = etxContent.getText().toString();
                    String btnOkText = getString(R.string.txt_confirm);

                    builder.setTitle(getString(R.string.txt_prompt));
                    // Same as above, using the characters at indexes 498 and 499, the last two
                    // within the 500 limit.
                    builder.setMessage(String.format(tips, tempTxt.substring(498, 500)));

                    builder.setNeutralButton(btnOkText, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            reply(conversation, reply);
                            closeReplyBar();
                        }
                    });
                    builder.create().show();
                } else {
                    reply(conversation, reply);
                    closeReplyBar();
                }
            }
        });


        btnEmotes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap inflates the panel, and later taps show it again once it is
                // hidden. The else branch runs while the panel is showing: it moves focus and the
                // keyboard back to the input.
                if (emoView == null || emoView.getVisibility() == View.GONE) {
                    btnEmotes.setVisibility(View.GONE);
                    btnKeyboard.setVisibility(View.VISIBLE);
                    btnEmotesClick();

                } else {
                    etxContent.requestFocus();
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    emoView.setVisibility(View.GONE);

                }
            }
        });
        // Swaps the keyboard button back for the emotion button, focuses the input, toggles the
        // keyboard and hides the panel if it is showing.
        btnKeyboard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnEmotes.setVisibility(View.VISIBLE);
                btnKeyboard.setVisibility(View.GONE);

                etxContent.requestFocus();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                if (emoView != null && emoView.getVisibility() == View.VISIBLE) {
                    emoView.setVisibility(View.GONE);
                }
            }
        });
        // Only the send button's background tracks the text. The button stays enabled even when
        // the text is empty, and the send handler catches the empty case.
        etxContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    btnSend.setEnabled(true);
                    btnSend.setBackgroundResource(R.drawable.chat_send_normal);
                } else {
                    btnSend.setEnabled(true);
                    btnSend.setBackgroundResource(R.drawable.chat_send_tap);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The empty tip and the list body switch only after the first load has finished, so an
        // empty adapter during startup does not flash the tip.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (isLoadFinish) {
                    if (mAdapter.getCount() > 0) {
                        contentBody.setVisibility(View.VISIBLE);
                        tvTip.setVisibility(View.GONE);
                    } else {
                        contentBody.setVisibility(View.GONE);
                        tvTip.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        // A non-empty adapter or a load already running means the list is reused as it is and no
        // new load starts.
        if (mAdapter.getCount() <= 0 && !isRefresh) {
            if (TextUtils.isEmpty(convType)) {
                SnsManager sm = SnsManager.getInstance(getActivity());
                // A circle feed needs the circle list. When it is empty, the CIRCLE_LOGINED branch
                // of the receiver later calls initData and closes this progress dialog.
                if (sm.getCircles().size() <= 0) {
                    ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_app_data_loading));
                    sm.loadSnsCircles();
                    return;
                }
            }
            initData();
        }
    }

    /**
     * Posts the bar's text as a reply only after SnsManager.trendRole reports that the user has
     * the role. Without the role, nothing happens. On success the new reply goes first in the
     * conversation's replies, the count is raised, writableDatabaseConv is called, the list
     * redraws, ACTION_CONV_CHANGE is broadcast and the stored draft is removed.
     */
    @Override
    protected void reply(final Conversation conversation, final Reply replyTo) {
        SnsManager.getInstance(getActivity()).trendRole(new RoleListener() {
            @Override
            public void onHaveRoleCallback() {
                ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
                String conv_id = conversation.getConvId();
                // reply_to is empty for a top-level comment. genKey treats null and empty the same
                // way, so the draft removed later is the one closeReplyBar stored.
                final String reply_to = replyTo == null ? "" : replyTo.getReplyStaff();
                String reply_to_name = replyTo == null ? "" : replyTo.getReplyStaffObj().getNickName();
                DsParam.Factory builder = new DsParam.Factory();
                builder.add("conv_id", conv_id);
                // The text is read again here and cut with the same limits as the send handler. A
                // 750-character plain text is sent as its first 500 characters, and a
                // 750-character text with a tag is sent as its first 700.
                if (checkPatten(etxContent.getText().toString())) {
                    if (etxContent.length() > 700) {
                        builder.add("replayvalue", etxContent.getText().toString().substring(0, 700));
                    } else {
                        builder.add("replayvalue", etxContent.getText().toString());
                    }
                } else if (etxContent.length() > 500) {
                    builder.add("replayvalue", etxContent.getText().toString().substring(0, 500));
                } else {
                    builder.add("replayvalue", etxContent.getText().toString());
                }
                // attachs is sent empty, so replies from this bar carry no attachments.
                builder.add("reply_to", reply_to).add("reply_to_name", reply_to_name).add("attachs", "");
                IHttpResponse response = new IHttpResponse() {
                    @Override
                    public void onHttpStart() {
                    }

                    @Override
                    public void onHttpSuccess(JSONObject response) {
                        // Skips the update when the fragment is no longer attached by the time the
                        // response arrives.
                        if (isAdded()) {
                            Reply reply = SnsUtil.converReply(response.optJSONObject("reply"), conversation.getConvId());
                            // Index 0 puts the new reply at the top of the conversation's reply
                            // list.
                            conversation.getReplys().add(0, reply);
                            conversation.setReplyNum(conversation.getReplyNum() + 1);

                            writableDatabaseConv(conversation);

                            mAdapter.notifyDataSetChanged();

                            // Other listeners get the updated conversation from this broadcast.
                            // This fragment also listens for the action and replaces the matching
                            // row by index.
                            Intent intent = new Intent("com.telvanex.main.action.ACTION_CONV_CHANGE");
                            intent.putExtra("key_conv", conversation);
                            WeUtils.sendBroadcast(intent);

                            // The key uses the reply_to captured before the request, matching the
                            // key the draft was stored under.
                            SnsManager.getInstance(getActivity()).getTempReply().remove(genKey(conversation.getConvId(), reply_to));
                        }
                    }

                    @Override
                    public void onHttpFailure(JSONObject response) {
                        if (isAdded()) {
                            MainService.toast(getString(R.string.txt_reply_conv_los));
                        }
                    }

                    @Override
                    public void onHttpFinish() {
                        if (isAdded()) {
                            ((BaseActivity) getActivity()).closeProgressDialog();
                        }
                    }
                };
                RestClientHelper.post(builder.create(), "/interface/convinfo/replyconv", response);
            }

            @Override
            public void onHaveNoRoleCallback() {

            }
        });


    }

    /**
     * Touches forwarded to this fragment close the comment bar and save its draft.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        closeReplyBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening this screen clears the at-me popup badge: its count is set to 0, the popup
        // listeners are notified and the popup is saved.
        Popup pop = PopupManager.getInstance(getActivity()).findPopup(WeAtMePopup.AT_ME_ID, Popup.getType(WeAtMePopup.class));
        if (pop != null) {
            pop.setNum(0);
            PopupManager.getInstance(getActivity()).notifyDataSetChanged();
            SQLiteManager.getInstance(getActivity()).save(PopupDao.class, pop);
        }
    }

    @Override
    public void onStop() {
        // Closing the bar here saves any unsent text as a draft before the screen stops.
        closeReplyBar();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The receiver was registered through Utils.registerReceiver in onCreate and is removed
        // here with the platform call.
        getActivity().unregisterReceiver(mReceiver);
        closeReplyBar();
        super.onDestroy();
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // genHeader returns whether it built the default header. The title is set only then, and
        // only for the at-me and my-conv types.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            if (TYPE_AT_ME.equals(getArguments().getString("key_conv_type"))) {
                defaultHeader.getTitle().setText(getString(R.string.txt_at));
            } else if (TYPE_MY_CONV.equals(getArguments().getString("key_conv_type"))) {
                defaultHeader.getTitle().setText(getString(R.string.txt_my_conv));
            }
        }
    }

    /**
     * Keeps the list in step with changes made elsewhere. Deleted conversations are removed,
     * changed conversations are replaced in place, staff photo changes are copied into rows, and
     * at-me notifications reload the at-me list.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // cmd is -1 when the extra is absent. For every action except the first two, any other
            // value is also passed to onSubActMessage after the action's own branch.
            int cmd = intent.getIntExtra("cmd", -1);
            if ("com.telvanex.main.action.DEL_CONVERSATION_SUCCESS".equals(action)) {
                String convId = intent.getStringExtra("key_conv_id");
                if (!TextUtils.isEmpty(convId)) {
                    // The probe is built from the id alone, so whether remove finds the row
                    // depends on Conversation's equality.
                    mAdapter.remove(new Conversation(convId));
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("com.telvanex.main.action.CIRCLE_LOGINED".equals(action)) {
                SnsManager sm = SnsManager.getInstance(getActivity());
                // With circles loaded, the first load starts. Otherwise only the pull indicators
                // stop. The progress dialog shown in initView closes in both cases.
                if (sm.getCircles().size() > 0) {
                    initData();
                } else {
                    mAdapter.notifyDataSetChanged();
                    lvContents.stopLoadMore();
                    lvContents.stopRefresh();
                }
                ((BaseActivity) getActivity()).closeProgressDialog();
            } else {
                if ("com.telvanex.main.ACTION_MSGTO_SNS".equals(action)) {
                    // For this action, only CMD_REFRESH_SNS_CONV_ADPATER refreshes the list.
                    if (cmd == Actions.CMD_REFRESH_SNS_CONV_ADPATER) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else if ("com.telvanex.main.ACTION_MSGTO_HOME".equals(action)) {
                    if (cmd == Actions.CMD_SNS_TO_HOME_ATNUM) {
                        if (TYPE_AT_ME.equals(convType)) {
                            BusinessMessage bm = intent.getParcelableExtra(BusinessMessage.class.getName().toString());
                            // Messages not captioned atme end the handler here, which also skips
                            // the cmd dispatch below.
                            if (bm == null || !"atme".equals(bm.getCaption())) return;
                            mNewAtMe = true;
                            // Like the SNS_AT_ME path, this passes a copy of the current rows as
                            // "old", so they are replaced and rows the server drops are deleted.
                            getConvFromServer(null, new ArrayList<Conversation>(mAdapter.getAll()));
                        }
                    }
                } else if ("com.telvanex.main.action.SNS_AT_ME".equals(action)) {
                    if (TYPE_AT_ME.equals(convType)) {
                        // This path reads the message under the key BussinessMessage, while the
                        // MSGTO_HOME path uses the class name as the key.
                        BusinessMessage bm = intent.getParcelableExtra("BussinessMessage");
                        if (bm == null || !"atme".equals(bm.getCaption())) return;
                        mNewAtMe = true;
                        getConvFromServer(null, new ArrayList<Conversation>(mAdapter.getAll()));
                    }
                } else if ("com.telvanex.main.action.ACTION_CONV_CHANGE".equals(action)) {
                    Conversation c = intent.getParcelableExtra("key_conv");
                    // A change for a conversation that is not in this list is ignored.
                    int index = ((WexinBlogAdapter) mAdapter).indexOf(c);
                    if (index > -1) {
                        mAdapter.set(index, c);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if ("com.telvanex.main.action.ACTION_FRIEND_STAFF_CHANGE".equals(action)) {
                    List<Conversation> list = mAdapter.getAll();
                    StaffFull staff = intent.getParcelableExtra("key_stafffull");
                    for (Conversation conv : list) {
                        // Every row created by that member gets the big photo path copied into its
                        // middle photo field.
                        if (conv.getCreateStaffObj().getLoginAccount().equals(staff.getLoginAccount())) {
                            conv.getCreateStaffObj().setPhotoPathMiddle(staff.getPhotoPathBig());
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                if (cmd != -1) {
                    onSubActMessage(cmd);
                }
            }
        }
    };

    /**
     * Handles cmd values from broadcasts. Only CMD_REFRESH_SNS has an effect, and every other
     * value is ignored.
     */
    protected void onSubActMessage(int cmd) {
        SnsManager sm = SnsManager.getInstance(getActivity());
        switch (cmd) {
            case Actions.CMD_REFRESH_SNS:
                // CMD_REFRESH_SNS scrolls to the top and refreshes only when the current circle reports new
                // conversations.
                if (sm.getCircle().getAllNewConvNum() > 0) {
                    lvContents.setSelection(0);
                    refreshSns();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Skipped while isRefresh is set, so a second refresh is not started on top of one in flight.
     */
    private void refreshSns() {
        if (!isRefresh) {
            lvContents.refresh();
        }
    }

    /**
     * For a circle feed, resolves mCircleId first. For any id other than "1000", the circle must
     * be in SnsManager's list: a missing circle shows a toast and finishes the activity, and a
     * found one becomes the current circle. Typed lists load directly. An empty circle id does
     * nothing.
     */
    private void initData() {
        if (TextUtils.isEmpty(convType)) {
            findCircleId();
            if (!WeUtils.isEmptyOrNull(mCircleId)) {
                SnsManager sm = SnsManager.getInstance(getActivity());
                if (!WeUtils.isEmptyOrNull(mCircleId)) {
                    Circle circle = sm.getCircle(mCircleId);
                    if (mCircleId.equals("1000")) {
                        init();
                    } else {
                        if (circle == null) {
                            MainService.toast(getString(R.string.txt_not_join_group_info), Gravity.BOTTOM);
                            getActivity().finish();
                        } else {
                            sm.setCircle(circle);
                            init();
                        }
                    }
                }
            }
        } else {
            init();
        }
    }

    /**
     * Resets paging, clears the shown rows, shows the refresh header and runs onLoadMore as the
     * first load. With the adapter cleared and lastEndId empty, that load reads database page 0
     * and asks the server for its newest page.
     */
    private void init() {
        lastEndId = "";
        isRefresh = false;
        // Pull-up loading stays off until onLoadConvEnd counts enough rows.
        lvContents.setPullLoadEnable(false);
        if (mAdapter.getCount() > 0) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        lvContents.showRefreshView();
        // isRefresh was cleared just above, so the guard in onLoadMore lets this call through.
        WexinBlogFragment.this.onLoadMore();
        lvContents.setSelection(0);
    }

    /**
     * The app parameters for this app and function take priority, and the circle_id argument is
     * the fallback. Nothing happens without a component. An exception is printed and leaves
     * mCircleId as it was.
     */
    private void findCircleId() {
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
     * The conv_type parameter takes priority over the key_conv_type argument. login_account is
     * read only when the type is perconv, and an exception is printed and leaves convType
     * unchanged.
     */
    private void findConvType() {
        if (getComponent() != null) {
            try {
                Bundle param = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
                if (param != null) {
                    convType = param.getString("conv_type");
                    if (TYPE_PER_CONV.equals(convType)) {
                        loginAccount = param.getString("login_account");
                    }
                }

                if (WeUtils.isEmptyOrNull(convType)) {
                    convType = getArguments().getString("key_conv_type");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Offline: after a 500 ms delay the list redraws, both indicators stop and a no-network
        // toast shows.
        if (!Utils.hasNetwork(getActivity())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                    lvContents.stopLoadMore();
                    lvContents.stopRefresh();
                    MainService.toast(R.string.txt_current_no_network);
                }
            }, 500);
        } else if (TextUtils.isEmpty(convType) && WeUtils.isEmptyOrNull(mCircleId)) {
            mAdapter.notifyDataSetChanged();
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
        } else {
            // A refresh asks for the newest page. Typed lists fetch a full first page and
            // onRefreshConvEnd merges it at the top. The circle feed asks only for rows newer than
            // its top row.
            isRefresh = true;
            lastEndId = "";
            if (TYPE_MY_CONV.equals(convType)) {
                DsParam param = new DsParam.Factory()
                        .add("staff", AppManager.getInstance(getActivity()).getLoginAccount())
                        .add("last_end_id", lastEndId)
                        .create();
                getConversations("/interface/convinfo/getuserconvs", param, new ILoadConverstaions() {
                    @Override
                    public void callback(List<Conversation> conversations) {
                        // The rows are saved in the same table that getConvFromDB reads for this
                        // type, then merged at the top.
                        SQLiteManager.getInstance(getActivity()).save(WeConvDao.class, conversations);
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("convs", (ArrayList<? extends Parcelable>) conversations);
                        onRefreshConvEnd(intent);
                    }
                });

            } else if (TYPE_MY_COLLECT.equals(convType)) {
                DsParam param = new DsParam.Factory()
                        .add("last_end_id", lastEndId)
                        .create();
                getConversations("/interface/convinfo/getattenconvs", param, new ILoadConverstaions() {
                    @Override
                    public void callback(List<Conversation> conversations) {
                        SQLiteManager.getInstance(getActivity()).save(WeConvDao.class, conversations);
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("convs", (ArrayList<? extends Parcelable>) conversations);
                        onRefreshConvEnd(intent);
                    }
                });

            } else if (TYPE_AT_ME.equals(convType)) {
                DsParam param = new DsParam.Factory()
                        .add("last_end_id", lastEndId)
                        .create();
                getConversations("/interface/convinfo/getatmeconvs", param, new ILoadConverstaions() {
                    @Override
                    public void callback(List<Conversation> conversations) {
                        // At-me rows go to their own WeAtMeDao table rather than WeConvDao.
                        SQLiteManager.getInstance(getActivity()).save(WeAtMeDao.class, conversations);
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("convs", (ArrayList<? extends Parcelable>) conversations);
                        onRefreshConvEnd(intent);
                    }
                });
            } else if (TYPE_PER_CONV.equals(convType)) {
                DsParam param = new DsParam.Factory()
                        .add("staff", loginAccount)
                        .add("last_end_id", lastEndId)
                        .create();
                // Same endpoint as my-conv, but for the member in loginAccount.
                getConversations("/interface/convinfo/getuserconvs", param, new ILoadConverstaions() {
                    @Override
                    public void callback(List<Conversation> conversations) {
                        SQLiteManager.getInstance(getActivity()).save(WeConvDao.class, conversations);
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("convs", (ArrayList<? extends Parcelable>) conversations);
                        onRefreshConvEnd(intent);
                    }
                });

            } else {
                refreshCircleConv();
            }
        }
    }

    /**
     * Appends the next page. Rows come first from the local page after the shown rows, then from
     * the server starting after lastEndId. With no network only the cached rows appear, and
     * isRefresh is cleared after 500 ms.
     */
    @Override
    public void onLoadMore() {
        if (TextUtils.isEmpty(convType) && WeUtils.isEmptyOrNull(mCircleId)) {
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
            mAdapter.notifyDataSetChanged();
        } else if (!isRefresh) {
            isRefresh = true;
            int count = mAdapter.getCount();
            if (count > 0) {
                // The last shown row's id becomes the cursor. With nothing shown, lastEndId keeps
                // its value, which init and onRefresh set to empty.
                lastEndId = mAdapter.getItem(count - 1).getConvId();
            }
            List<Conversation> list = getConvFromDB();
            for (Conversation c : list) {
                // An indexOf result below 0 means the row is not shown yet, so rows that overlap
                // the current list are skipped.
                if (((WexinBlogAdapter) mAdapter).indexOf(c) <= -1) {
                    // 没有回复时从数据库加载第一页回复
                    if (c.getReplys() == null || c.getReplys().size() == 0) {
                        String convId = c.getConvId();
                        // Page 0 of the stored replies is attached, so the row shows replies
                        // before the server answers.
                        ArrayList<Reply> replys = (ArrayList<Reply>) WeReplyDao.queryPaged(SQLiteManager.getInstance(WeApp.get()), 0, convId);
                        if (replys != null) {
                            c.setReplys(replys);
                        }
                    }
                    mAdapter.add(c);

                }
            }
            mAdapter.notifyDataSetChanged();
            // With cached rows present the dialog closes early. Otherwise onLoadConvEnd closes it
            // when the server answers.
            if (list.size() > 0) {
                lvContents.setRefreshTime(WeUtils.getStringDateTime(new Date()));
                lvContents.stopLoadMore();
                ((BaseActivity) getActivity()).closeProgressDialog();
            }
            if (!Utils.hasNetwork(getActivity())) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefresh = false;
                        lvContents.stopLoadMore();
                        lvContents.stopRefresh();
                        MainService.toast(R.string.txt_current_no_network);
                    }
                }, 500);
            } else {
                // The cached rows go in as old. A non-empty server answer replaces them in the
                // list, and rows the server no longer returns are deleted locally.
                getConvFromServer(lastEndId, list);
            }
        }
    }

    /**
     * With rows shown, asks getunreadconv for conversations newer than the top row (max_id). A
     * batch of 15 or more makes startRefreshTask fetch the next batch. With no rows, it asks
     * getconvs for the first page. Results are tagged with the circle, saved, and merged only if
     * the current circle has not changed meanwhile.
     */
    private void refreshCircleConv() {
        final SnsManager sm = SnsManager.getInstance(getActivity());
        final String circleId = sm.getCircleId();
        // group_id is sent empty in every request built here.
        String groupId = "";
        int count = mAdapter.getCount();
        if (count > 0) {
            final String maxId = mAdapter.getItem(0).getConvId();
            DsParam param;
            // For "1000" the id from mCircleId is sent. Otherwise SnsManager's current circle id
            // is sent.
            if (mCircleId.equals("1000")) {
                param = new DsParam.Factory()
                        .add("circle_id", mCircleId)
                        .add("group_id", groupId)
                        .add("max_id", maxId)
                        .add("conv_type_id", "00,98")
                        .create();
            } else {
                param = new DsParam.Factory()
                        .add("circle_id", circleId)
                        .add("group_id", groupId)
                        .add("max_id", maxId)
                        .add("conv_type_id", "00,98")
                        .create();
            }

            getConversations("/interface/convinfo/getunreadconv", param, new ILoadConverstaions() {
                @Override
                public void callback(List<Conversation> conversations) {
                    sm.notifyReadedConvNum(sm.getCircle());
                    // For example, 15 results ending in id X start a follow-up request for rows
                    // after X, with the same max_id.
                    if (conversations.size() >= 15) {
                        String lastId = conversations.get(conversations.size() - 1).getConvId();
                        startRefreshTask(maxId, lastId);
                    }

                    if (conversations.size() > 0) {
                        for (Conversation c : conversations) {
                            c.setCircleId(circleId);
                        }
                        SQLiteManager.getInstance(getActivity()).save(WeConvDao.class, conversations);
                    }

                    String newCircleId = sm.getCircleId();
                    // If the circle changed while the request ran, the result is saved but not
                    // shown.
                    if (circleId.equals(newCircleId)) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("convs", (ArrayList<? extends Parcelable>) conversations);
                        onRefreshConvEnd(intent);
                    }
                }
            });
        } else {
            DsParam param;
            if (mCircleId.equals("1000")) {
                param = new DsParam.Factory()
                        .add("circle_id", mCircleId)
                        .add("group_id", groupId)
                        .add("conv_type_id", "00,98")
                        .add("last_end_id", lastEndId)
                        .create();
            } else {
                param = new DsParam.Factory()
                        .add("circle_id", circleId)
                        .add("group_id", groupId)
                        .add("conv_type_id", "00,98")
                        .add("last_end_id", lastEndId)
                        .create();
            }

            getConversations("/interface/convinfo/getconvs", param, new ILoadConverstaions() {
                @Override
                public void callback(List<Conversation> conversations) {
                    sm.notifyReadedConvNum(sm.getCircle());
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

    /**
     * Fetches more unread batches below maxId, starting after lastId, and repeats while each batch
     * has at least 15 rows. Each non-empty batch is saved and merged at the top if the circle is
     * unchanged. An empty batch or a failure clears isRefresh and stops the refresh indicator.
     */
    private void startRefreshTask(final String maxId, String lastId) {
        if (WeUtils.isEmptyOrNull(mCircleId)) {
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
            mAdapter.notifyDataSetChanged();
        } else {
            final SnsManager sm = SnsManager.getInstance(getActivity());
            // The circle is captured now so the response can be checked against a circle switch.
            final String circleId = sm.getCircleId();
            DsParam param = new DsParam.Factory()
                    .add("circle_id", circleId)
                    .add("group_id", "")
                    .add("max_id", maxId)
                    .add("conv_type_id", "00,98")
                    .add("last_end_id", lastId)
                    .create();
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
                        // SnsUtil.getConversation fills the fresh Conversation from one JSON
                        // entry.
                        SnsUtil.getConversation(conv, jobj);
                        convs.add(conv);
                    }
                    if (convs.size() > 0) {
                        for (Conversation c : convs) {
                            c.setCircleId(circleId);
                        }
                        SQLiteManager.getInstance(getActivity()).save(WeConvDao.class, convs);
                        SnsManager sm = SnsManager.getInstance(getActivity());
                        String newCircleId = sm.getCircleId();
                        if (circleId.equals(newCircleId)) {
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("convs", convs);
                            onRefreshConvEnd(intent);
                        }

                        // A full batch means more unread rows may follow, so the next request
                        // continues from this batch's last id.
                        if (convs.size() >= 15) {
                            String lastId = convs.get(convs.size() - 1).getConvId();
                            startRefreshTask(maxId, lastId);
                        }
                    } else {
                        isRefresh = false;
                        lvContents.stopRefresh();
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    isRefresh = false;
                    lvContents.stopRefresh();
                }

                @Override
                public void onHttpFinish() {

                }
            };

            RestClientHelper.post(param, "/interface/convinfo/getunreadconv", response);
        }
    }

    /**
     * Merges refreshed rows at the top. Any shown copy of a returned conversation is removed
     * first, then the whole batch is inserted at index 0 in server order. An empty batch shows a
     * no-new-data toast. If the intent carries no list, nothing is updated.
     */
    private void onRefreshConvEnd(Intent intent) {
        if (TextUtils.isEmpty(convType) && WeUtils.isEmptyOrNull(mCircleId)) {
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
            mAdapter.notifyDataSetChanged();
        } else {
            List<Conversation> convs = intent.getParcelableArrayListExtra("convs");
            if (convs != null) {
                // Marks the first load as done, so the observer may now show the empty tip.
                isLoadFinish = true;
                if (convs.size() > 0) {
                    for (Conversation conversation : convs) {
                        // The index is looked up again for each conversation, so earlier removals
                        // cannot leave a stale position.
                        int index = ((WexinBlogAdapter) mAdapter).indexOf(conversation);
                        if (index != -1) {
                            mAdapter.remove(index);
                        }
                    }
                    mAdapter.addAll(0, convs);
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
        List<Conversation> list;
        if (TextUtils.isEmpty(convType) && WeUtils.isEmptyOrNull(mCircleId)) {
            mAdapter.notifyDataSetChanged();
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
            list = new ArrayList<Conversation>();
        } else {
            // Page number is floor(shown rows / 15). For example, 32 shown rows give page 2 and 14
            // give page 0.
            int page = (int) Math.floor(mAdapter.getCount() / 15.0);
            if (TYPE_MY_CONV.equals(convType)) {
                list = WeConvDao.queryPagedMyConvs(SQLiteManager.getInstance(getActivity()), page);
            } else if (TYPE_PER_CONV.equals(convType)) {
                // Without an account for the per-conv type, nothing is read locally.
                if (!WeUtils.isEmptyOrNull(loginAccount)) {
                    list = WeConvDao.queryPagedMyConvs(SQLiteManager.getInstance(getActivity()), loginAccount, page);
                } else {
                    list = new ArrayList<Conversation>();
                }
            } else if (TYPE_MY_COLLECT.equals(convType)) {
                list = WeConvDao.queryPagedAttenConvs(SQLiteManager.getInstance(getActivity()), page);
            } else if (TYPE_AT_ME.equals(convType)) {
                page = (int) Math.floor(mAdapter.getCount() / 15.0);
                list = WeAtMeDao.queryPaged(SQLiteManager.getInstance(getActivity()), page);
            } else {
                SnsManager sm = SnsManager.getInstance(getActivity());
                // The circle feed reads by SnsManager's current circle id with an empty group.
                list = WeConvDao.queryPaged(SQLiteManager.getInstance(getActivity()), page, sm.getCircleId(), "");
            }
        }
        return list;
    }

    /**
     * @param lastId 最后一条id
     * @param old    本地已加载的数据
     */
    private void getConvFromServer(String lastId, List<Conversation> old) {
        if (TextUtils.isEmpty(convType) && WeUtils.isEmptyOrNull(mCircleId)) {
            mAdapter.notifyDataSetChanged();
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
        } else {
            // Own posts and another member's posts share getMyConv, and loginAccount decides whose
            // posts are fetched.
            if (TYPE_MY_CONV.equals(convType) || TYPE_PER_CONV.equals(convType)) {
                getMyConv(lastId, old);
            } else if (TYPE_MY_COLLECT.equals(convType)) {
                getMyCollect(lastId, old);
            } else if (TYPE_AT_ME.equals(convType)) {
                getAtMe(lastId, old);
            } else {
                getCircleConv(lastId, old);
            }
        }
    }

    /**
     * Fetches a circle-feed page after lastId. Rows in old that the server no longer returns are
     * deleted from WeConvDao. Returned rows are tagged with the circle and saved, and the list is
     * updated only if the circle did not change meanwhile.
     */
    private void getCircleConv(String lastId, final List<Conversation> old) {
        final SnsManager sm = SnsManager.getInstance(getActivity());
        final String circleId = sm.getCircleId();
        String groupId = "";
        DsParam param;
        if (mCircleId.equals("1000")) {
            param = new DsParam.Factory()
                    .add("circle_id", mCircleId)
                    .add("group_id", groupId)
                    .add("last_end_id", lastId)
                    .add("conv_type_id", "00,98")
                    .create();
        } else {
            param = new DsParam.Factory()
                    .add("circle_id", circleId)
                    .add("group_id", groupId)
                    .add("last_end_id", lastId)
                    .add("conv_type_id", "00,98")
                    .create();
        }
        getConversations("/interface/convinfo/getconvs", param, new ILoadConverstaions() {
            @Override
            public void callback(List<Conversation> conversations) {

                sm.notifyReadedConvNum(sm.getCircle());

                if (old.size() > 0) {
                    for (Conversation c : old) {
                        // indexOf on the returned list relies on Conversation equality to match
                        // rows.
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
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("old", (ArrayList<? extends Parcelable>) old);
                    intent.putParcelableArrayListExtra("new", (ArrayList<? extends Parcelable>) conversations);
                    onLoadConvEnd(intent);
                }

            }
        });
    }

    /**
     * The cursor sent is the lastEndId field, which onLoadMore sets just before calling. The
     * lastId argument is not read here.
     */
    private void getMyConv(String lastId, final List<Conversation> old) {
        DsParam param;
        // Another member's account when one is set, otherwise the signed-in account.
        if (!WeUtils.isEmptyOrNull(loginAccount)) {
            param = new DsParam.Factory()
                    .add("staff", loginAccount)
                    .add("last_end_id", lastEndId)
                    .create();
        } else {
            param = new DsParam.Factory()
                    .add("staff", AppManager.getInstance(getActivity()).getLoginAccount())
                    .add("last_end_id", lastEndId)
                    .create();
        }

        getConversations("/interface/convinfo/getuserconvs", param, new ILoadConverstaions() {
            @Override
            public void callback(List<Conversation> conversations) {

                if (old.size() > 0) {
                    for (Conversation c : old) {
                        if (conversations.indexOf(c) <= -1) {
                            WeConvDao.delete(SQLiteManager.getInstance(getActivity()), c.getConvId());
                        }
                    }
                }
                SQLiteManager.getInstance(getActivity()).save(WeConvDao.class, conversations);
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("old", (ArrayList<? extends Parcelable>) old);
                intent.putParcelableArrayListExtra("new", (ArrayList<? extends Parcelable>) conversations);
                onLoadConvEnd(intent);

            }
        });
    }

    /**
     * Collected-posts version of the same delete-save-merge sequence, using getattenconvs and the
     * WeConvDao table.
     */
    private void getMyCollect(String lastId, final List<Conversation> old) {
        DsParam param = new DsParam.Factory()
                .add("last_end_id", lastId)
                .create();
        getConversations("/interface/convinfo/getattenconvs", param, new ILoadConverstaions() {
            @Override
            public void callback(List<Conversation> conversations) {

                if (old.size() > 0) {
                    for (Conversation c : old) {
                        if (conversations.indexOf(c) <= -1) {
                            WeConvDao.delete(SQLiteManager.getInstance(getActivity()), c.getConvId());
                        }
                    }
                }

                SQLiteManager.getInstance(getActivity()).save(WeConvDao.class, conversations);
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("old", (ArrayList<? extends Parcelable>) old);
                intent.putParcelableArrayListExtra("new", (ArrayList<? extends Parcelable>) conversations);
                onLoadConvEnd(intent);

            }
        });
    }

    /**
     * At-me version of the same sequence. Deletions and saves go to the WeAtMeDao table, matched
     * on conv_id.
     */
    private void getAtMe(String lastId, final List<Conversation> old) {
        DsParam param = new DsParam.Factory()
                .add("last_end_id", lastId)
                .create();
        getConversations("/interface/convinfo/getatmeconvs", param, new ILoadConverstaions() {
            @Override
            public void callback(List<Conversation> conversations) {

                if (old.size() > 0) {
                    for (Conversation c : old) {
                        if (conversations.indexOf(c) <= -1) {
                            SQLiteManager.getInstance(WeApp.get()).delete(WeAtMeDao.class, "conv_id=?", new String[]{c.getConvId()});
                        }
                    }
                }

                SQLiteManager.getInstance(WeApp.get()).save(WeAtMeDao.class, conversations);
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("old", (ArrayList<? extends Parcelable>) old);
                intent.putParcelableArrayListExtra("new", (ArrayList<? extends Parcelable>) conversations);
                onLoadConvEnd(intent);

            }
        });
    }

    /**
     * Merges a load-more or reload result. When the server returned rows, the old rows are removed
     * and the new ones appended. When it returned none, the old rows stay, and the no-more-data
     * toast appears only for a later page. Pull-up loading is then switched on by row count.
     */
    private void onLoadConvEnd(Intent intent) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).closeProgressDialog();
        }
        if (TextUtils.isEmpty(convType) && WeUtils.isEmptyOrNull(mCircleId)) {
            mAdapter.notifyDataSetChanged();
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
        } else if (intent != null) {
            List<Conversation> old = intent.getParcelableArrayListExtra("old");
            List<Conversation> list = intent.getParcelableArrayListExtra("new");
            // Old rows leave the list only when new rows exist, so an empty answer keeps them on
            // screen even though their local copies were deleted in the callback.
            if (list.size() > 0) {
                for (Conversation c : old) {
                    mAdapter.remove(c);
                }
                // For a reload the old rows are gone, so this rebuilds the list. For load-more the
                // new page lands after the shown rows.
                mAdapter.addAll(list);
                lvContents.setRefreshTime(WeUtils.getStringDateTime(new Date()));
            } else {
                // lastEndId is empty for a first page, so the toast appears only when paging
                // further.
                if (!WeUtils.isEmptyOrNull(lastEndId))
                    MainService.toast(R.string.txt_not_more_data);
            }
            isLoadFinish = true;
            mAdapter.notifyDataSetChanged();
            lvContents.stopLoadMore();
            lvContents.stopRefresh();
            if (TYPE_AT_ME.equals(convType)) {
                // At-me lists need 15 rows and other lists 13. For example, 14 at-me rows keep
                // pull-up off, while 14 circle rows turn it on.
                if (mAdapter.getCount() >= 15) {
                    lvContents.setPullLoadEnable(true);
                } else {
                    lvContents.setPullLoadEnable(false);
                }

                if (mNewAtMe) {
                    // The toast appears only when the list is scrolled past its first position.
                    if (lvContents.getFirstVisiblePosition() > 0) {
                        MainService.toast(getString(R.string.txt_alert_new_at));
                    }
                    mNewAtMe = false;
                }
            } else {
                if (mAdapter.getCount() >= 13) {
                    lvContents.setPullLoadEnable(true);
                } else {
                    lvContents.setPullLoadEnable(false);
                }
            }
            isRefresh = false;
        }
    }

    /**
     * On first use, inflates the emotion panel, looks up the pager, grids and dots, and wires the
     * four grids to one listener. Later calls only show the panel again. In both cases the soft
     * keyboard is hidden if the input has it.
     */
    private void btnEmotesClick() {
        if (emoView == null) {

            emoView = chatlistViewStub.inflate();
            emoView.setVisibility(View.VISIBLE);

            dragSpace = (DragableSpace) findViewById(R.id.space);
            // Swiping to another page moves the selected indicator dot.
            dragSpace.setOnScreenChanged(new DragableSpace.ScreenChanged() {

                @Override
                public void onChanged(int curScreen, int nextScreen) {
                    if (curScreen != nextScreen) {
                        setImageViewFocus(nextScreen);
                    }
                }
            });

            mGridViews[0] = (GridView) dragSpace.findViewById(R.id.dialogEmotionGridview1);
            mGridViews[1] = (GridView) dragSpace.findViewById(R.id.dialogEmotionGridview2);
            mGridViews[2] = (GridView) dragSpace.findViewById(R.id.dialogEmotionGridview3);
            mGridViews[3] = (GridView) dragSpace.findViewById(R.id.dialogEmotionGridview4);

            emoPage1 = (ImageView) findViewById(R.id.emoPage1);
            emoPage2 = (ImageView) findViewById(R.id.emoPage2);
            emoPage3 = (ImageView) findViewById(R.id.emoPage3);
            emoPage4 = (ImageView) findViewById(R.id.emoPage4);

            // msgStrings holds the tag text for each emotion, 20 per page in page order.
            msgStrings = EmotesUtils.send_sns_strings;

            mGridViews[0].setAdapter(new EmoListAdapter(getActivity(), EmotesUtils.imgId1));
            mGridViews[1].setAdapter(new EmoListAdapter(getActivity(), EmotesUtils.imgId2));
            mGridViews[2].setAdapter(new EmoListAdapter(getActivity(), EmotesUtils.imgId3));
            mGridViews[3].setAdapter(new EmoListAdapter(getActivity(), EmotesUtils.imgId4));

            // One reused delete key-down event. It removes the character before the cursor when a
            // grid's delete cell is tapped.
            mKeyEventDel = new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL);

            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0 to 19 are emotions, and any later cell acts as delete. For
                    // example, screen 2 position 5 inserts msgStrings[45] with the image
                    // imgId3[5].
                    if (position < 20) {
                        int[] imgIds;
                        switch (dragSpace.getCurrentScreen()) {
                            case 0:
                                imgIds = EmotesUtils.imgId1;
                                break;
                            case 1:
                                imgIds = EmotesUtils.imgId2;
                                break;
                            case 2:
                                imgIds = EmotesUtils.imgId3;
                                break;
                            // The default branch covers screen 3.
                            default:
                                imgIds = EmotesUtils.imgId4;
                        }
                        setFace(etxContent, msgStrings[dragSpace.getCurrentScreen() * 20 + position], imgIds[position]);

                    } else {
                        etxContent.dispatchKeyEvent(mKeyEventDel);
                    }
                }
            };

            mGridViews[0].setOnItemClickListener(listener);
            mGridViews[1].setOnItemClickListener(listener);
            mGridViews[2].setOnItemClickListener(listener);
            mGridViews[3].setOnItemClickListener(listener);

        } else if (emoView != null && emoView.getVisibility() == View.GONE) {
            emoView.setVisibility(View.VISIBLE);
        }
        // The keyboard is hidden only when the input currently owns it.
        if (imm.isActive(etxContent)) {
            imm.hideSoftInputFromWindow(etxContent.getWindowToken(), 0); // 隐藏键盘
        }
    }

    /**
     * 设置页面滑动的焦点，小点图标的切换
     *
     * @param pos
     */
    private void setImageViewFocus(int pos) {
        // Snapping is skipped when the pager already shows that page.
        if (pos != dragSpace.getCurrentScreen()) {
            dragSpace.snapToScreen(pos);
        }
        // Values outside 0 to 3 leave all dots unchanged.
        switch (pos) {
            case 0:
                emoPage1.setImageResource(R.drawable.emo_page_sel);
                emoPage2.setImageResource(R.drawable.emo_page_unsel);
                emoPage3.setImageResource(R.drawable.emo_page_unsel);
                emoPage4.setImageResource(R.drawable.emo_page_unsel);
                break;
            case 1:
                emoPage1.setImageResource(R.drawable.emo_page_unsel);
                emoPage2.setImageResource(R.drawable.emo_page_sel);
                emoPage3.setImageResource(R.drawable.emo_page_unsel);
                emoPage4.setImageResource(R.drawable.emo_page_unsel);
                break;
            case 2:
                emoPage1.setImageResource(R.drawable.emo_page_unsel);
                emoPage2.setImageResource(R.drawable.emo_page_unsel);
                emoPage3.setImageResource(R.drawable.emo_page_sel);
                emoPage4.setImageResource(R.drawable.emo_page_unsel);
                break;
            case 3:
                emoPage1.setImageResource(R.drawable.emo_page_unsel);
                emoPage2.setImageResource(R.drawable.emo_page_unsel);
                emoPage3.setImageResource(R.drawable.emo_page_unsel);
                emoPage4.setImageResource(R.drawable.emo_page_sel);
                break;

            default:
                break;
        }
    }

    // 插入表情
    private void setFace(EditText view, String faceTitle, int faceImg) {
        // The tag is inserted at the selection start, so selected text is not replaced and stays
        // after the tag.
        int start = view.getSelectionStart();

        Spannable spa = view.getText().insert(start, faceTitle);
        Drawable d = getResources().getDrawable(faceImg);
        // The icon is a square the size of the text. For example, 42 px text gives a 42 by 42
        // drawable.
        d.setBounds(0, 0, (int) view.getTextSize(), (int) view.getTextSize());
        IconSpan span = new IconSpan(d, faceTitle);

        // The span covers exactly the inserted tag, so the text keeps the tag while it shows as an
        // icon. SPAN_EXCLUSIVE_EXCLUSIVE keeps characters typed at either edge outside the span.
        spa.setSpan(span, start, faceTitle.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Acts only when the bar is visible. Non-empty text is saved as a draft under genKey, or an
     * existing draft is dropped when the text is empty. The bar and panel are then hidden, the
     * text is cleared and the keyboard is hidden. recoverReply reads these drafts back.
     */
    private void closeReplyBar() {
        if (llCommentBar != null && llCommentBar.getVisibility() == View.VISIBLE) {
            Conversation conv = (Conversation) llCommentBar.getTag(R.id.key_conversation);
            Object replyObj = llCommentBar.getTag(R.id.key_reply);
            String replyTo = null;
            if (replyObj != null && replyObj instanceof Reply) {
                Reply reply = (Reply) replyObj;
                replyTo = reply.getReplyStaff();
            }

            // Every path shown that makes the bar visible also sets the conversation tag, so conv
            // is available here.
            if (!TextUtils.isEmpty(etxContent.getText().toString())) {
                SnsManager.getInstance(getActivity()).getTempReply().put(genKey(conv.getConvId(), replyTo), etxContent.getText().toString());
            } else {
                SnsManager.getInstance(getActivity()).getTempReply().remove(genKey(conv.getConvId(), replyTo));
            }

            llCommentBar.setVisibility(View.GONE);
            if (emoView != null) {
                emoView.setVisibility(View.GONE);
            }

            // The text is cleared after saving, so reopening the bar starts empty unless
            // recoverReply restores the draft.
            etxContent.setText("");
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(etxContent.getWindowToken(), 0);
            }
            btnSend.setBackgroundResource(R.drawable.chat_send_normal);
        }
    }

    /**
     * Posts the reply's id under the conv_id field to the reply-delete endpoint. On success, the
     * owning conversation is found through a probe that carries only its id, the reply is removed,
     * the count is lowered and ACTION_CONV_CHANGE is broadcast. The success toast shows even when
     * that conversation is not in this list.
     */
    protected void delReply(final Reply reply) {
        DsParam param = new DsParam.Factory()
                .add("conv_id", reply.getReplyId())
                .create();
        IHttpResponse response = new IHttpResponse() {
            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                Conversation conversation = new Conversation();
                conversation.setConvId(reply.getConvId());
                int index = mAdapter.indexOf(conversation);
                if (index >= 0) {
                    Conversation c = mAdapter.getItem(index);
                    // Removing from the reply list relies on Reply equality to find the entry.
                    c.getReplys().remove(reply);
                    c.setReplyNum(c.getReplyNum() - 1);
                    mAdapter.notifyDataSetChanged();

                    Intent intent = new Intent("com.telvanex.main.action.ACTION_CONV_CHANGE");
                    intent.putExtra("key_conv", c);
                    WeUtils.sendBroadcast(intent);
                }
                MainService.toast(getString(R.string.txt_del_conv_suc));
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                MainService.toast(getString(R.string.txt_del_conv_los));
            }

            @Override
            public void onHttpFinish() {

            }
        };
        RestClientHelper.post(param, "/interface/convinfo/delconv/reply", response);
    }

    /**
     * Puts the saved draft for this conversation and reply target back into the input. When none
     * is stored, the input is cleared. WeUtils.setTextSelection then places the cursor.
     */
    protected void recoverReply(Conversation conv, Reply reply) {
        String key = genKey(conv.getConvId(), reply == null ? null : reply.getReplyStaff());
        String content = (String) SnsManager.getInstance(getActivity()).getTempReply().get(key);
        etxContent.setText(content);
        WeUtils.setTextSelection(etxContent);
    }

    /**
     * Joins the conversation id and the replied-to staff with a dash. A null or empty staff value
     * gives an empty tail, so ("c7", null) gives "c7-" and ("c7", "u3") gives "c7-u3".
     */
    protected String genKey(String convId, String replyTo) {
        return String.format("%s-%s", convId, WeUtils.isEmptyOrNull(replyTo) ? "" : replyTo);
    }

    /**
     * Turns the reply content into a spannable, then back into SNS emotion text, and copies that
     * text as plain text.
     */
    protected void copyReply(View view, Reply reply) {
        SpannableStringBuilder s1 = EmotesUtils.getSpannableStringBuilder_Sns(view, reply.getReplyContent().toString());
        String txt = EmotionParser.getInstance(getActivity()).emotionStringToSns(s1.toString()).toString();
        mClipboardManager.setText(txt);
    }

    /**
     * True when the text holds at least one emotion-style tag: '[' then any one character, then
     * one or more CJK ideographs or ASCII letters, then ']'. "[/smile]" matches. "[a]" does not,
     * because the letter group needs a character after the first one.
     */
    protected boolean checkPatten(String txt) {
        Pattern pattern = Pattern.compile("\\[.([\\u4e00-\\u9fa5a-zA-Z]+)\\]");
        Matcher matcher = pattern.matcher(txt);

        return matcher.find();
    }
}
