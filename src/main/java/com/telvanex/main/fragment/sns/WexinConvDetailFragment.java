/*
 * Shows one social conversation post as a list header (author, text, attachments, likes) above a
 * paged list of replies, and lets the user reply, like or unlike, copy text and delete their own
 * post or replies. initView reads either a Conversation or a bare id from SnsManager, then builds
 * the header, merges the UI component definitions, wires the views and finally loads data, first
 * replies cached in SQLite, then the post from the server. Replies move in pages of 15, and the
 * fields page, replyCount and isLastPage carry the paging position between the cache reads and the
 * server calls. Every server change is written back to the local DAOs and announced with a
 * broadcast so other screens can update.
 */
package com.telvanex.main.fragment.sns;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.MimeType;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.layout.WeTable;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.CheckImageActivity;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.adapter.EmoListAdapter;
import com.telvanex.main.adapter.sns.WexinAttachAdapter;
import com.telvanex.main.adapter.sns.WexinBlogAdapter;
import com.telvanex.main.adapter.sns.WexinDetailReplyAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.EmotesUtils;
import com.telvanex.main.common.EmotionParser;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.data.dao.sns.WeConvDao;
import com.telvanex.main.data.dao.sns.WeReplyDao;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.listener.RoleListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.ImageInfo;
import com.telvanex.main.model.sns.Attach;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Like;
import com.telvanex.main.model.sns.Reply;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;
import com.telvanex.main.widget.DragableSpace;
import com.telvanex.framework.widget.emoj.IconSpan;
import com.telvanex.main.widget.WeGridView;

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
 * Implements the list's item-click and pull-refresh/load-more callbacks itself, so onItemClick,
 * onRefresh and onLoadMore are entered directly from lvContent.
 */
public class WexinConvDetailFragment extends WeWidget implements AdapterView.OnItemClickListener, ContentListView.IXListViewListener {
    private ContentListView lvContent;
    private WexinDetailReplyAdapter adapter;
    /**
     * Component definitions keyed by their "id" attribute, filled by initCmp from the bundled
     * defaults and then the screen's own overrides; the header, like row, attachment grid, menu
     * and reply adapter all look up their layouts here.
     */
    private Map<String, Component> mComponents;
    private View llCommentBar;
    private EditText etxContent;
    private Button btnEmotes;
    private Button btnSend;
    private ViewStub chatlistViewStub;
    private InputMethodManager imm;
    private View headView;
    /**
     * Set only inside initConvDetailHeader, which runs only when a conversation exists, so a
     * non-null likeSpan means refreshConvsLike can read the conversation's likes.
     */
    private WeSpan likeSpan;

    private LinearLayout llBody;
    private TextView tvNoData;

    private View emoView;
    private ImageView emoPage1;
    private ImageView emoPage2;
    private ImageView emoPage3;
    private ImageView emoPage4;
    private DragableSpace dragSpace;
    /**
     * The four emote pages of the picker, filled in btnEmotesClick the first time the picker
     * opens.
     */
    private final GridView[] mGridViews = new GridView[4];
    /**
     * Text codes for every emote, indexed as screen * 20 + cell, so the code inserted matches the
     * image in the tapped cell.
     */
    private static String[] msgStrings;
    /**
     * A reusable DEL key press sent to the input field when the last cell of an emote page is
     * tapped, so it deletes like the keyboard's backspace.
     */
    private KeyEvent mKeyEventDel;

    /**
     * Id of the shown post; used for every server request and cache query, and replaced with the
     * server's id after a successful refresh.
     */
    private String convId;
    private Conversation conversation;
    private DefaultHeader defaultHeader;
    /**
     * True when DefaultHeader built the standard title bar; decides whether the delete action goes
     * on its text menu or on a "del_conv" view defined by the screen's own layout.
     */
    private boolean isDefault;
    private SQLiteManager sqLiteManager;

    /**
     * One-based page cursor shared by cache reads and server calls; the cache query uses page - 1
     * for the first page and page for the next one.
     */
    private int page = 1;
    /**
     * Number of replies counted on the last loaded page or accumulated over server pages; compared
     * with 15 to decide whether paging may continue and whether a partial page must be fetched
     * again.
     */
    private int replyCount = 0;

    /**
     * Set once a server page returns fewer than 15 replies; onLoadMore then only stops the footer
     * instead of asking for more.
     */
    private boolean isLastPage = false;
    private ClipboardManager mClipboardManager;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent sets up the inflated layout first, so the findViewById calls in the steps
        // below resolve.
        super.initView(inflater, container, savedInstanceState);

        mClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        // The opening screen can pass a full Conversation, which allows the header to be drawn at
        // once, or only its id, in which case the header waits for refreshConv to fetch the post.
        Object obj = SnsManager.getInstance(getActivity()).get("key_conv_or_conv_id");
        if (obj != null) {
            if (obj instanceof Conversation) {
                conversation = (Conversation) obj;
                convId = conversation.getConvId();
            } else if (obj instanceof String) {
                convId = (String) obj;
            }
        }
        sqLiteManager = SQLiteManager.getInstance(getActivity());
        // Order matters: initCmp must fill mComponents before findView, because findView builds
        // the list header and reply adapter from those components, and initData needs the list
        // already wired.
        initHeader();
        initCmp();
        findView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wexin_conv_detail;
    }

    @Override
    public void onDestroy() {
        // Hides the reply bar and emote panel and clears focus, which also makes the focus
        // listener hide the soft keyboard before the view goes away.
        closeReplyBar();
        super.onDestroy();
    }

    /**
     * Builds the title bar once and reuses it on later calls; refreshConv calls it again so the
     * delete action appears once the post, and with it its author, is known.
     */
    private void initHeader() {
        if (defaultHeader == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
            defaultHeader = new DefaultHeader();
            isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
            if (isDefault) {
                defaultHeader.setTitleContent(getString(R.string.lbl_conv_detail));
            }
        }
        if (isDefault) {
            // Only the post's author gets the delete action: the login account must equal the
            // post's creating staff account.
            if (conversation != null
                    && (AppManager.getInstance(getActivity()).getLoginAccount().equals(conversation.getCreateStaff()))) {
                defaultHeader.getTxtMenu().setVisibility(View.VISIBLE);
                defaultHeader.setTxtMenuContent(getString(R.string.txt_del));
                defaultHeader.getTxtMenu().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A confirm dialog sits between the tap and delConv, so the server call
                        // happens only after the right button.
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
                                delConv();
                            }
                        });
                    }
                });
            }
        } else {
            if (conversation != null
                    && (AppManager.getInstance(getActivity()).getLoginAccount().equals(conversation.getCreateStaff()))) {
                // Without the standard header, the delete control is a view with the generated id
                // "del_conv" in the activity's layout; if the layout has none, no delete action is
                // offered.
                WeText delConv = (WeText) getActivity().findViewById(Utils.generateId("del_conv"));
                if (delConv != null) {
                    delConv.setVisibility(View.VISIBLE);
                    delConv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                                    delConv();
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Bundled defaults from R.xml.default_wexin_conv_detail go in first, then the screen's own
     * "widgetcustom" children; both are keyed by id, so a custom component replaces the default
     * with the same id. Each gets the current app id so inflation later resolves resources for
     * that app.
     */
    private void initCmp() {
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Component[] defalutWidgetCustoms = MappParser.parseComponent(getResources().getXml(R.xml.default_wexin_conv_detail)).getChildCmps("widgetcustom");
        mComponents = new HashMap<String, Component>();
        for (Component cmp : defalutWidgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            mComponents.put(cmp.getAttribute("id"), cmp);
        }
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            mComponents.put(cmp.getAttribute("id"), cmp);
        }
    }

    private void findView() {
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        llBody = (LinearLayout) findViewById(R.id.llBody);

        lvContent = (ContentListView) findViewById(R.id.lvContent);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        llCommentBar = findViewById(R.id.llCommentBar);
        etxContent = (EditText) findViewById(R.id.etxContent);
        btnEmotes = (Button) findViewById(R.id.btnEmotes);
        btnSend = (Button) findViewById(R.id.btnSend);
        chatlistViewStub = (ViewStub) findViewById(R.id.chatlistViewStub);

        // Touching the list closes the reply bar; returning false leaves the touch to the list so
        // scrolling still works.
        lvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeReplyBar();
                return false;
            }
        });
        // Focus drives the keyboard: gaining focus forces it open, losing it hides it. Code
        // elsewhere calls clearFocus then requestFocus to make this listener fire even if the
        // field already had focus.
        etxContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    imm.hideSoftInputFromWindow(etxContent.getWindowToken(), 0);
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the reply being answered, set by onItemClick; a null tag means the
                // comment goes to the post itself.
                final Reply reply = (Reply) llCommentBar.getTag(R.id.key_reply);
                // Whitespace-only input is not sent; the field is just emptied, which also
                // disables the send button through the text watcher.
                if (WeUtils.isEmptyOrNull(etxContent.getText().toString().trim())) {
                    etxContent.setText("");
                } else {
                    // Removes characters in the surrogate ranges for supplementary-plane symbols
                    // and in the U+2600 to U+27FF block before the length checks, so what is
                    // counted is what will be sent.
                    String emojExpression = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
                    Pattern emojpet = Pattern.compile(
                            emojExpression,
                            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                    Matcher matcher = emojpet.matcher(etxContent.getText().toString());
                    if (matcher.find()) {
                        String stringContext = etxContent.getText().toString().replaceAll(emojExpression, "");
                        etxContent.setText(stringContext);
                    }

                    // Text holding an emote code such as "[/smile]" may be up to 700 characters,
                    // plain text up to 500. Over the limit, a dialog names the last two characters
                    // that still fit (positions 699 and 700, or 499 and 500) and sending goes on
                    // after OK; reply() itself cuts the text to the limit.
                    if (checkPatten(etxContent.getText().toString())) {
                        if (etxContent.length() > 700) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            String tips = WeApp.get().getString(R.string.txt_emotion_number_tips);
                            String tempTxt = etxContent.getText().toString();
                            String btnOkText = getString(R.string.txt_confirm);
                            builder.setTitle(getString(R.string.txt_prompt));
                            builder.setMessage(String.format(tips, tempTxt.substring(698, 700)));
                            builder.setNeutralButton(btnOkText, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // reply() reads the field's current text, so it is called
                                    // before closeReplyBar(), which empties it.
                                    reply(reply);
                                    closeReplyBar();
                                }
                            });
                            builder.create().show();
                        } else {
                            reply(reply);
                            closeReplyBar();
                        }
                    } else {
                        if (etxContent.length() > 500) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            String tips = WeApp.get().getString(R.string.txt_text_number_tips);
                            String tempTxt = etxContent.getText().toString();
                            String btnOkText = getString(R.string.txt_confirm);
                            builder.setTitle(getString(R.string.txt_prompt));
                            builder.setMessage(String.format(tips, tempTxt.substring(498, 500)));
                            builder.setNeutralButton(btnOkText, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    reply(reply);
                                    closeReplyBar();
                                }
                            });
                            builder.create().show();
                        } else {
                            reply(reply);
                            closeReplyBar();
                        }
                    }
                }
            }
        });
        // Touching the input hides the emote panel, since the keyboard will take its place, and
        // stops parent views from stealing the touch so the field can scroll and place the cursor;
        // returning false lets the field handle the touch normally.
        etxContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emoView != null && emoView.getVisibility() == View.VISIBLE) {
                    emoView.setVisibility(View.GONE);
                }

                if (v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        btnEmotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles the picker: when open, tapping it hides the panel and
                // refocuses the input so the keyboard comes back.
                if (emoView == null || emoView.getVisibility() == View.GONE) {
                    btnEmotesClick();
                } else {
                    etxContent.clearFocus();
                    etxContent.requestFocus();
                    emoView.setVisibility(View.GONE);
                }
            }
        });

        etxContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the send button's enabled state and look in step with whether the field
                // has any text.
                if (TextUtils.isEmpty(s)) {
                    btnSend.setEnabled(false);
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

        lvContent.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lvContent.setDividerHeight((int) Utils.dipToPx(getActivity(), 1));
        // Load-more starts off and is enabled by loadReplyEnd only when a full page of 15 replies
        // has arrived.
        lvContent.setPullLoadEnable(false);
        lvContent.setPullRefreshEnable(true);
        lvContent.setXListViewListener(this);
        initConvDetailHeader();
        initConvCommentAdapter();
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(this);
        lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // Positions count the header rows, so subtracting them gives the adapter index; a
                // negative result means the post header itself was long-pressed.
                int pos = position - lvContent.getHeaderViewsCount();
                if (pos >= 0) {
                    final Reply reply = (Reply) adapter.getItem(pos);
                    // The author of a reply gets copy and delete (item 0 calls copyReply, item 1
                    // delReply); anyone else gets copy only.
                    if (reply.getReplyStaff().equals(AppManager.getInstance(getActivity()).getLoginAccount())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        String[] items = new String[]{"复制", "删除"};
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        copyReply(view, reply);
                                        break;
                                    case 1:
                                        delReply(reply);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show().setCanceledOnTouchOutside(true);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        String[] items = new String[]{"复制"};
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        copyReply(view, reply);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show().setCanceledOnTouchOutside(true);
                    }
                } else {
                    // Long-pressing the header row offers only copying of the post text.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    String[] items = new String[]{"复制"};
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    copyConversation(view, conversation);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).show().setCanceledOnTouchOutside(true);
                }
                return true;
            }

        });
    }

    /**
     * Cached replies are shown first so the screen is not empty; the server refresh follows only
     * when a network is present and, on success, replaces them.
     */
    private void initData() {
        initReply();
        // Does nothing until the header exists, since likeSpan is still null before
        // initConvDetailHeader has run with a conversation.
        refreshConvsLike();
        if (Utils.hasNetwork(getActivity())) {
            refreshConv(convId);
        }
    }

    private void initConvDetailHeader() {
        // Runs at most once: when no Conversation was passed in, the first call from findView does
        // nothing and the header is built later from refreshConv once the post has been fetched.
        if (headView == null && conversation != null) {
            InflaterManager instance = InflaterManager.getInstance(getActivity());
            Component component = mComponents.get("conv_detail_header");
            // The header layout comes from the "listheader" child of the "list" child of the
            // "conv_detail_header" component, and is inflated with the current app id.
            Component header = component.getChildCmp("list").getChildCmp("listheader");
            headView = instance.inflate(getActivity(), header, WeUtils.getAppId(getComponent(), getArguments()), getChildFragmentManager());
            // A view added as a list header needs AbsListView layout params; full width, content
            // height.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            headView.setLayoutParams(params);

            WeImage headpic = (WeImage) headView.findViewById(Utils.generateId("cov_headpic"));
            if (headpic != null) {
                // A default head image is shown until the author's large photo loads from its URL.
                headpic.setImageResource(R.drawable.default_person_head);
                headpic.setValue(UILHelper.getURL(2, conversation.getCreateStaffObj().getPhotoPathBig()));
                headpic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String createStaff = conversation.getCreateStaff();
                        // Accounts containing "admin@gb" get no profile page; for everyone else
                        // the author's account opens PersonalHomeActivity with the app id
                        // attached.
                        if (!createStaff.contains("admin@gb")) {
                            Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
                            intent.putExtra("login_account", createStaff);
                            startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
                        }
                    }
                });
            }

            WeText username = (WeText) headView.findViewById(Utils.generateId("cov_username"));
            if (username != null) {
                username.setText(conversation.getCreateStaffObj().getNickName());
                username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String createStaff = conversation.getCreateStaff();
                        if (!createStaff.contains("admin@gb")) {
                            Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
                            intent.putExtra("login_account", createStaff);
                            startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
                        }
                    }
                });
            }

            WeText commnet = (WeText) headView.findViewById(Utils.generateId("cov_content"));
            if (commnet != null) {
                SnsUtil.setContent(commnet, conversation.getConvContent(), true);
            }

            WeSpan attachSpan = (WeSpan) headView.findViewById(Utils.generateId("cov_attach"));
            if (attachSpan != null) {
                // A post type of 98 hides any image grid; other types show the attachment area
                // only when attachments exist.
                int type = SnsUtil.getConversationType(conversation.getConvTypeId());
                if (98 == type) {
                    View view = headView.findViewById(Utils.generateId("cov_attach_pic"));
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    } else {
                        WeTable shareTable = (WeTable) headView.findViewById(Utils.generateId("cov_attach_share"));
                        if (shareTable == null) {
                            @SuppressWarnings("unused")
                            Component attachShare = mComponents.get("cov_attach_share");
                        }
                    }
                } else {
                    if (conversation.getAttachs() != null && !conversation.getAttachs().isEmpty()) {
                        attachSpan.setVisibility(View.VISIBLE);
                        // When the layout has a share block, it is hidden; only when it has none
                        // are the image attachments built into attachSpan.
                        View view = headView.findViewById(Utils.generateId("cov_attach_share"));
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        } else {
                            setConvsAttachs(headView, attachSpan);
                        }
                    } else {
                        attachSpan.setVisibility(View.GONE);
                    }
                }
            }

            WeText convDate = (WeText) headView.findViewById(Utils.generateId("cov_date"));
            if (convDate != null) {
                convDate.setText(SnsUtil.formatDate(conversation.getPostDate()));
            }
            String lblFrom = getString(R.string.txt_from_title);
            WeText convSource = (WeText) headView.findViewById(Utils.generateId("cov_source"));
            if (convSource != null) {
                // The source line is the localized "from" label followed directly by the post's
                // origin text.
                convSource.setText(String.format("%s%s", lblFrom, conversation.getComeFrom()));
            }
            WeIconfont convCommit = (WeIconfont) headView.findViewById(Utils.generateId("cov_commit"));
            if (convCommit != null) {
                convCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // An adapter is created just to reuse its pop-up menu; its callbacks open
                        // the reply bar for a comment on the post, or like or unlike the post.
                        WexinBlogAdapter adapter = new WexinBlogAdapter(getActivity(), null, null);
                        adapter.setICommentCallback(new WexinBlogAdapter.ICommentCallback() {
                            @Override
                            public void onComment(Conversation conversation) {
                                // A null reply tag and an empty hint mark the bar as commenting on
                                // the post, not on a reply.
                                llCommentBar.setTag(R.id.key_reply, null);
                                etxContent.setHint("");
                                llCommentBar.setVisibility(View.VISIBLE);
                                etxContent.clearFocus();
                                etxContent.requestFocus();
                            }

                        });
                        adapter.setILikeCallback(new WexinBlogAdapter.ILikeCallback() {
                            @Override
                            public void onLike(Conversation conversation) {
                                Like like = new Like(AppManager.getInstance(getActivity()).getLoginAccount());
                                // If the likes already hold a Like built from the login account,
                                // the post is liked and like(true) withdraws the like; otherwise
                                // like(false) adds one.
                                if (conversation.getLikes().contains(like)) {
                                    like(true);
                                } else {
                                    like(false);
                                }
                            }
                        });
                        adapter.new TitlePopup(mComponents.get("cov_menu")).show(v, conversation);
                    }
                });
            }
            likeSpan = (WeSpan) headView.findViewById(Utils.generateId("cov_like"));
            // The header must be added before the adapter is set in findView, which is why
            // initConvCommentAdapter and setAdapter follow this call.
            lvContent.addHeaderView(headView);
            refreshConvsLike();
        }
    }

    /**
     * The reply adapter gets two layouts: "cov_comment_1" is mapped to the header component and
     * "cov_comment_2" to its own.
     */
    private void initConvCommentAdapter() {
        Map<String, Component> components = new HashMap<String, Component>();
        components.put("cov_comment_1", mComponents.get("conv_detail_header"));
        components.put("cov_comment_2", mComponents.get("cov_comment_2"));
        adapter = new WexinDetailReplyAdapter(getActivity(), components);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a reply row stores that reply as the target, shows "reply to" with its author's
        // nickname as hint, opens the bar and forces focus so the keyboard shows; header rows are
        // ignored.
        int pos = position - lvContent.getHeaderViewsCount();
        if (pos >= 0) {
            Reply reply = adapter.getItem(pos);
            llCommentBar.setTag(R.id.key_reply, reply);
            etxContent.setHint(getString(R.string.tex_reply_to, reply.getReplyStaffObj().getNickName()));
            llCommentBar.setVisibility(View.VISIBLE);
            etxContent.clearFocus();
            etxContent.requestFocus();
        }
    }

    /**
     * Reuses an image grid already in the header layout, or builds one with the "columncount"
     * attribute of the component's "grid" child as column count (2 if it does not parse) and adds
     * it to attachSpan.
     */
    private void setConvsAttachs(View headView, WeSpan attachSpan) {
        WeGridView picView = (WeGridView) headView.findViewById(Utils.generateId("cov_attach_pic"));
        final Component pic = mComponents.get("cov_attach_pic");
        final WexinAttachAdapter adapter = new WexinAttachAdapter(getActivity(), conversation, pic);
        adapter.addAll(conversation.getAttachs());
        if (picView == null) {
            picView = new WeGridView(getActivity());
            picView.setId(Utils.generateId("cov_attach_pic"));
            picView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            picView.setNumColumns(Utils.tryParse(pic.getChildCmp("grid").getAttribute("columncount"), 2));
            picView.setGravity(Gravity.CENTER);
            attachSpan.addView(picView);
        }
        picView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        picView.setAdapter(adapter);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WexinAttachAdapter adapter = (WexinAttachAdapter) parent.getAdapter();
                Attach object = adapter.getItem(position);
                // Only image attachments (MIME type 1) open the viewer; other types do nothing on
                // tap.
                if (MimeType.getMimeType(object.getFileExt()) == 1) {
                    // The viewer gets only the image attachments and a one-based index of the
                    // tapped one among them. Example: attachments [image a, document b, image c];
                    // tapping c yields infos [a, c] and pageIndex 2.
                    int pageIndex = 1;
                    ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
                    List<Attach> attachs = adapter.getConversation().getAttachs();
                    for (Attach ath : attachs) {
                        String fileId = ath.getAttachId();
                        String fileExt = ath.getFileExt();
                        if (MimeType.getMimeType(fileExt) == 1) {
                            String url = UILHelper.getURL(2, fileId);
                            ImageInfo info = new ImageInfo(fileId, null, url);
                            infos.add(info);
                            if (fileId.equals(object.getAttachId())) {
                                pageIndex = infos.size();
                            }
                        }
                    }
                    Intent intent = new Intent(getActivity(), CheckImageActivity.class);
                    // NEW_TASK is added so the viewer can start from the context used here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putParcelableArrayListExtra("image_check", infos);
                    intent.putExtra("image_page", pageIndex);
                    startActivity(intent);
                }
            }
        };
        picView.setOnItemClickListener(listener);
    }

    private void refreshConvsLike() {
        if (likeSpan != null) {
            if (conversation.getLikes() != null && !conversation.getLikes().isEmpty()) {
                likeSpan.setVisibility(View.VISIBLE);
                WeIconfont commentLike = (WeIconfont) headView.findViewById(Utils.generateId("cov_comment_like"));
                // The like row component is inflated into likeSpan only if its "cov_comment_like"
                // view is not there yet, so repeated refreshes do not add it twice.
                if (commentLike == null) {
                    Component component = mComponents.get("cov_like");
                    InflaterManager instance = InflaterManager.getInstance(getActivity());
                    instance.inflate(getActivity(), component, component.getAppId(), likeSpan, null);
                }
                WeText commentUserName = (WeText) headView.findViewById(Utils.generateId("cov_comment_username"));
                if (commentUserName != null) {
                    // Joins nicknames with commas and drops the last comma. Example: likes by A
                    // and B give "A,B"; with a like count above 10 a grey "more" text carrying the
                    // count follows after a space.
                    StringBuffer sbLike = new StringBuffer();
                    List<Like> likes = conversation.getLikes();
                    for (Like like : likes) {
                        sbLike.append(like.getLikeStaffNickname()).append(",");
                    }
                    String value = sbLike.delete(sbLike.length() - 1, sbLike.length()).toString();
                    if (conversation.getLikeNum() > 10) {
                        String likeText = getString(R.string.txt_like_more, conversation.getLikeNum());
                        commentUserName.setText(Html.fromHtml(String.format("%s<font color='#333333'> %s</font>", value, likeText)));
                    } else {
                        commentUserName.setText(value);
                    }
                }
            } else {
                likeSpan.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first open inflates the picker stub and wires its four pages; later opens only show it
     * again. In both cases the soft keyboard is hidden so the panel takes its place.
     */
    private void btnEmotesClick() {
        if (emoView == null) {
            emoView = chatlistViewStub.inflate();
            emoView.setVisibility(View.VISIBLE);

            dragSpace = (DragableSpace) findViewById(R.id.space);
            // Swiping pages updates the page dots only when the page really changed.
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

            msgStrings = EmotesUtils.send_sns_strings;

            mGridViews[0].setAdapter(new EmoListAdapter(getActivity(), EmotesUtils.imgId1));
            mGridViews[1].setAdapter(new EmoListAdapter(getActivity(), EmotesUtils.imgId2));
            mGridViews[2].setAdapter(new EmoListAdapter(getActivity(), EmotesUtils.imgId3));
            mGridViews[3].setAdapter(new EmoListAdapter(getActivity(), EmotesUtils.imgId4));
            mKeyEventDel = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each page holds 20 emotes; any later cell acts as backspace. Example: on
                    // screen 2, cell 5 inserts msgStrings[45] with image imgId3[5].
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
                            default:
                                imgIds = EmotesUtils.imgId4;
                        }
                        setFace(etxContent, msgStrings[dragSpace.getCurrentScreen() * 20
                                + position], imgIds[position]);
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

        if (imm.isActive(etxContent)) {
            imm.hideSoftInputFromWindow(etxContent.getWindowToken(), 0);
        }
    }

    /**
     * Snaps the pager only when it is not already on pos, then marks that page's dot as selected
     * and the other three as not; values outside 0 to 3 change no dot.
     */
    private void setImageViewFocus(int pos) {
        if (pos != dragSpace.getCurrentScreen()) {
            dragSpace.snapToScreen(pos);
        }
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
        }
    }

    /**
     * Inserts the emote's text code at the cursor and covers it with an image span, so the field
     * shows the picture while its text keeps the code that is sent. The image is square at the
     * text size, for example 42 by 42 pixels for 42-pixel text.
     */
    private void setFace(EditText view, String faceTitle, int faceImg) {
        int start = view.getSelectionStart();
        Spannable spa = view.getText().insert(start, faceTitle);
        Drawable d = getResources().getDrawable(faceImg);
        d.setBounds(0, 0, (int) view.getTextSize(), (int) view.getTextSize());
        IconSpan span = new IconSpan(d, faceTitle);
        spa.setSpan(span, start, start + faceTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Acts only when the bar is open: hides it and the emote panel, empties the field, resets the
     * send button look and drops focus, which hides the keyboard.
     */
    private void closeReplyBar() {
        if (llCommentBar.getVisibility() == View.VISIBLE) {
            llCommentBar.setVisibility(View.GONE);
            if (emoView != null) {
                emoView.setVisibility(View.GONE);
            }
            etxContent.setText("");
            btnSend.setBackgroundResource(R.drawable.chat_send_normal);
            etxContent.clearFocus();
        }
    }

    /* ************ 网络驱动 ************ */

    private void reply(final Reply replyTo) {
        // The reply is sent only if trendRole calls back that the user has the role; with no role
        // nothing happens.
        SnsManager.getInstance(getActivity()).trendRole(new RoleListener() {
            @Override
            public void onHaveRoleCallback() {
                ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
                // Commenting on the post itself sends empty reply_to fields.
                String reply_to = replyTo == null ? "" : replyTo.getReplyStaff();
                String reply_to_name = replyTo == null ? "" : replyTo.getReplyStaffObj().getNickName();
                DsParam.Factory builder = new DsParam.Factory();
                builder.add("conv_id", convId);

                // Uses the same limits as the send button: 700 characters when an emote code is
                // present, otherwise 500, cut from the start of the text.
                if (checkPatten(etxContent.getText().toString())) {
                    if (etxContent.length() > 700) {
                        builder.add("replayvalue", etxContent.getText().toString().substring(0, 700));
                    } else {
                        builder.add("replayvalue", etxContent.getText().toString());
                    }
                } else {
                    if (etxContent.length() > 500) {
                        builder.add("replayvalue", etxContent.getText().toString().substring(0, 500));
                    } else {
                        builder.add("replayvalue", etxContent.getText().toString());
                    }
                }
                builder.add("reply_to", reply_to);
                builder.add("reply_to_name", reply_to_name);
                builder.add("attachs", "");
                IHttpResponse response = new IHttpResponse() {
                    @Override
                    public void onHttpStart() {
                    }

                    @Override
                    public void onHttpSuccess(JSONObject response) {
                        // The new reply goes to the top of both the post's reply list and the
                        // adapter, then the post and the single reply are saved and
                        // ACTION_CONV_CHANGE carries the updated post to other screens.
                        Reply reply = SnsUtil.converReply(response.optJSONObject("reply"), convId);
                        conversation.getReplys().add(0, reply);
                        adapter.add(0, reply);
                        adapter.notifyDataSetChanged();
                        writableDatabaseConv(conversation);

                        List<Reply> list = new ArrayList<Reply>();
                        list.add(reply);
                        WritableDatabaseReplys(list, convId);
                        Intent intent = new Intent("com.telvanex.main.action.ACTION_CONV_CHANGE");
                        intent.putExtra("key_conv", conversation);
                        WeUtils.sendBroadcast(intent);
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
     * Stamps the post with the current circle id when one is set, so the cached row belongs to the
     * right circle, then saves it; a null post is ignored.
     */
    private void writableDatabaseConv(Conversation conv) {
        if (conv != null) {
            String circleId = SnsManager.getInstance(WeApp.get()).getCircleId();
            if (!WeUtils.isEmptyOrNull(circleId)) {
                conv.setCircleId(circleId);
            }
            SQLiteManager.getInstance(WeApp.get()).save(WeConvDao.class, conv);
        }
    }

    /**
     * isLike true means the post is already liked, so it calls the unlike endpoint and lowers the
     * count by one; false calls the like endpoint and raises it by one. On success the cached post
     * is updated and broadcast before the like row is redrawn.
     */
    private void like(boolean isLike) {
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
        DsParam param = new DsParam.Factory().add("conv_id", convId).create();
        if (isLike) {
            IHttpResponse response = new IHttpResponse() {
                @Override
                public void onHttpStart() {
                }

                @Override
                public void onHttpSuccess(JSONObject response) {
                    SnsUtil.removeLikeNum(conversation, -1);
                    writableDatabaseConv(conversation);
                    Intent intent = new Intent("com.telvanex.main.action.ACTION_CONV_CHANGE");
                    intent.putExtra("key_conv", conversation);
                    WeUtils.sendBroadcast(intent);
                    // The UI and toasts are touched only while the fragment is still attached,
                    // since the answer can arrive after the user has left.
                    if (isAdded()) {
                        refreshConvsLike();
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
                    writableDatabaseConv(conversation);
                    Intent intent = new Intent("com.telvanex.main.action.ACTION_CONV_CHANGE");
                    intent.putExtra("key_conv", conversation);
                    WeUtils.sendBroadcast(intent);
                    if (isAdded()) {
                        refreshConvsLike();
                        MainService.toast(getString(R.string.txt_like_suc));
                    }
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
     * Sends the reply's id to the reply delete endpoint.
     */
    private void delReply(final Reply reply) {
        DsParam param = new DsParam.Factory().add("conv_id", reply.getReplyId()).create();
        IHttpResponse response = new IHttpResponse() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                // On success the reply leaves the post, the adapter and the cache row matching
                // both conv_id and reply_id, and the changed post is broadcast.
                conversation.getReplys().remove(reply);
                adapter.remove(reply);
                adapter.notifyDataSetChanged();

                Intent intent = new Intent("com.telvanex.main.action.ACTION_CONV_CHANGE");
                intent.putExtra("key_conv", conversation);
                WeUtils.sendBroadcast(intent);
                sqLiteManager.delete(WeReplyDao.class, "conv_id=? and reply_id=?", new String[]{convId, reply.getReplyId()});
                if (isAdded()) {
                    MainService.toast(getString(R.string.txt_del_conv_suc));
                }
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                if (isAdded()) {
                    MainService.toast(getString(R.string.txt_del_conv_los));
                }
            }

            @Override
            public void onHttpFinish() {
            }
        };
        RestClientHelper.post(param, "/interface/convinfo/delconv/reply", response);
    }

    /**
     * Fetches the whole post. On success the header, replies from page one and likes are rebuilt,
     * the post is broadcast and cached, and the pull-refresh indicator stops.
     */
    private void refreshConv(String convid) {
        DsParam param = new DsParam.Factory().add("conv_id", convid).create();
        IHttpResponse response = new IHttpResponse() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                Conversation conv = SnsUtil.getConversation(response.optJSONObject("conv"));
                conversation = conv;
                if (isAdded()) {
                    // A missing "conv" object in the answer is treated as a post deleted on the
                    // server; checkConvDel shows the notice and the rest is skipped.
                    if (checkConvDel(conv)) {
                        return;
                    }
                    // Takes the server's id so the following reply load and cache writes use it.
                    convId = conv.getConvId();
                    initHeader();
                    initConvDetailHeader();
                    loadSnsNewReply();
                    refreshConvsLike();
                }
                if (conversation == null) {
                    return;
                }
                // 发送刷新的广播
                Intent intent = new Intent("com.telvanex.main.action.ACTION_CONV_CHANGE");
                intent.putExtra("key_conv", conversation);
                WeUtils.sendBroadcast(intent);

                conversation.setCircleId(SnsManager.getInstance(WeApp.get()).getCircleId());
                writableDatabaseConv(conversation);
                // 更新下刷新时间。
                lvContent.setRefreshTime(WeUtils.getStringDateTime(new Date()));
                lvContent.stopRefresh();
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                if (isAdded()) {
                    // Return code 3 is handled like a deleted post; any other failure shows the
                    // cached replies again and stops the refresh indicator.
                    if (response != null && response.optInt("returncode", -1) == 3) {
                        checkConvDel(null);
                    } else {
                        initReply();
                        lvContent.stopRefresh();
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
     * Pull-to-refresh starts paging over from page one and clears the end flag before fetching the
     * post again.
     */
    @Override
    public void onRefresh() {
        isLastPage = false;
        page = 1;
        refreshConv(convId);
    }

    /**
     * After the last page only the footer is stopped; otherwise the next page is taken from the
     * cache or, if none is there, from the server.
     */
    @Override
    public void onLoadMore() {
        if (isLastPage) {
            loadMoreReplysEnd();
        } else {
            addSnsMoreReplys();
        }
    }

    /**
     * A null post stands for one deleted on the server: the body is replaced by a notice, the
     * cached post and replies are removed, a deletion broadcast is sent and refresh stops. Returns
     * true in that case so the caller can stop.
     */
    private boolean checkConvDel(Conversation conv) {
        boolean deleted = false;
        if (conv == null) {
            defaultHeader.getTxtMenu().setVisibility(View.GONE);
            llBody.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
            tvNoData.setText(R.string.txt_org_conv_del);
            WritableDatabaseConvDel(convId);
            WritableDatabaseReplysDel(convId);
            Intent intentf = new Intent("com.telvanex.main.action.DEL_CONVERSATION_SUCCESS");
            intentf.putExtra("key_conv_id", convId);
            WeUtils.sendBroadcast(intentf);
            lvContent.setRefreshTime(WeUtils.getStringDateTime(new Date()));
            lvContent.stopRefresh();
            deleted = true;
        }
        return deleted;
    }

    /******************************************** 评论  *********************************************/

    private void initReply() {
        // Reads the first cached page (index page - 1 = 0); with no cached replies the list is
        // left as it is.
        page = 1;
        List<Reply> replys = WeReplyDao.queryPaged(SQLiteManager.getInstance(getActivity()), page - 1, convId);
        if (replys.size() > 0) {
            replyCount = replys.size();
            loadReplyEnd(replys);
        }
    }

    protected void loadMoreReplysEnd() {
        // Posted to the UI thread because it is called from network callbacks as well as from the
        // UI.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lvContent.stopLoadMore();
            }
        });
    }

    /**
     * After a cached page is added, page advances so the next load-more reads the following cached
     * page.
     */
    private void addSnsMoreReplys() {
        // The next cached page is shown at once. The server is asked only when no further cached
        // page exists.
        List<Reply> rpls = WeReplyDao.queryPaged(SQLiteManager.getInstance(getActivity()), page, convId);
        if (rpls.size() > 0) {
            replyCount = rpls.size();
            adapter.addAll(rpls);
            adapter.notifyDataSetChanged();
            page++;
            loadMoreReplysEnd();
            return;
        }
        loadMoreReplysFromServer();
    }

    /**
     * Replaces the whole list, so a refresh does not leave older rows; load-more is enabled only
     * when the page just loaded was full, at 15 replies or more.
     */
    protected void loadReplyEnd(final List<Reply> replys) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (replyCount >= 15) {
                    lvContent.setPullLoadEnable(true);
                } else {
                    lvContent.setPullLoadEnable(false);
                }
                adapter.replaceAll(replys);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the reply page named by page, which is one after a refresh. The answer replaces both
     * the list and the cached replies: zero replies clear both, fewer than 15 mark the last page,
     * and a full page advances page for load-more.
     */
    protected void loadSnsNewReply() {
        DsParam param = new DsParam.Factory().add("conv_id", convId)
                .add("pageindex", "" + page).create();
        IHttpResponse response = new IHttpResponse() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                List<Reply> replys = new ArrayList<Reply>();
                JSONArray jsonArray = response.optJSONArray("replys");
                replyCount = jsonArray.length();
                if (replyCount == 0) {
                    isLastPage = true;
                    loadReplyEnd(replys);
                    WritableDatabaseReplysDel(convId);
                } else if (replyCount < 15) {
                    isLastPage = true;
                    replys.addAll(SnsUtil.converReplys(response, convId));
                    loadReplyEnd(replys);
                    WritableDatabaseReplysDel(convId);
                    WritableDatabaseReplys(replys, convId);
                } else {
                    replys.addAll(SnsUtil.converReplys(response, convId));
                    loadReplyEnd(replys);
                    WritableDatabaseReplysDel(convId);
                    WritableDatabaseReplys(replys, convId);
                    page++;
                }
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                loadReplyEnd(new ArrayList<Reply>());
            }

            @Override
            public void onHttpFinish() {
            }
        };
        RestClientHelper.post(param, "/interface/convinfo/getreply", response);
    }

    /**
     * Steps back one page first when the last page was partial, so that page is fetched again and
     * replies added since then are not skipped.
     */
    protected void loadMoreReplysFromServer() {
        refreshPageCount();
        DsParam param = new DsParam.Factory().add("conv_id", convId)
                .add("pageindex", "" + page).create();
        IHttpResponse response = new IHttpResponse() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                JSONArray jsonArray = response.optJSONArray("replys");
                int count = jsonArray.length();
                // Adds only the replies beyond the partial page already counted. Example:
                // replyCount 22 (15 plus 7); the same page now returns 9, so replyCount becomes 22
                // + 9 - 7 = 24.
                replyCount += count - replyCount % 15;
                if (count == 0) {
                    isLastPage = true;
                    if (isAdded()) {
                        MainService.toast(getString(R.string.txt_not_new_data));
                    }
                } else if (count < 15) {
                    isLastPage = true;
                    List<Reply> reps = SnsUtil.converReplys(response, convId);
                    adapter.addAll(reps);
                    adapter.notifyDataSetChanged();
                    WritableDatabaseReplys(reps, convId);
                } else {
                    List<Reply> reps = SnsUtil.converReplys(response, convId);
                    adapter.addAll(reps);
                    adapter.notifyDataSetChanged();
                    WritableDatabaseReplys(reps, convId);
                }
                // Advances for every successful answer, undoing the step back made by
                // refreshPageCount when the page was partial.
                page++;
                loadMoreReplysEnd();
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                // On failure, restores the page that refreshPageCount stepped back from, so the
                // cursor is where it was before the call.
                if (replyCount % 15 != 0) {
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
     * Example: with replyCount 7 the page is partial, so page goes from 2 back to 1; with
     * replyCount 30 it stays.
     */
    private void refreshPageCount() {
        if (replyCount % 15 != 0) {
            page--;
        }
    }

    /**
     * Clears every cached reply of the given post, before a fresh server page is written in.
     */
    protected void WritableDatabaseReplysDel(String convId) {
        WeReplyDao.delete(sqLiteManager, convId);
    }

    protected void WritableDatabaseReplys(List<Reply> reps, String convId) {
        sqLiteManager.save(WeReplyDao.class, reps);
    }

    protected void WritableDatabaseConvDel(String convId) {
        WeConvDao.delete(sqLiteManager, convId);
    }

    /**
     * The progress dialog opens when the request starts. On success the deletion is broadcast, the
     * cached post and replies are removed and the hosting activity is closed.
     */
    private void delConv() {
        DsParam param = new DsParam.Factory().add("conv_id", convId).create();
        IHttpResponse response = new IHttpResponse() {
            @Override
            public void onHttpStart() {
                if (isAdded()) {
                    ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
                }
            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                Intent intent = new Intent("com.telvanex.main.action.DEL_CONVERSATION_SUCCESS");
                intent.putExtra("key_conv_id", convId);
                WeUtils.sendBroadcast(intent);
                WritableDatabaseConvDel(convId);
                WritableDatabaseReplysDel(convId);
                if (isAdded()) {
                    getActivity().finish();
                }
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
        RestClientHelper.post(param, "/interface/convinfo/delconv/trend", response);
    }

    /**
     * Turns the reply's content into emote spans for the given view and back into text form for
     * the feed before putting it on the clipboard.
     */
    protected void copyReply(View view,Reply reply) {
        SpannableStringBuilder spannable = EmotesUtils.getSpannableStringBuilder_Sns(view,reply.getReplyContent().toString());
        String txt = EmotionParser.getInstance(getActivity()).emotionStringToSns(spannable.toString()).toString();
        mClipboardManager.setText(txt);
    }

    protected void copyConversation(View view,Conversation conversation) {
        SpannableStringBuilder spannable = EmotesUtils.getSpannableStringBuilder_Sns(view,conversation.getConvContent().toString());
        String txt = EmotionParser.getInstance(getActivity()).emotionStringToSns(spannable.toString()).toString();
        mClipboardManager.setText(txt);
    }

    /**
     * Tests for an emote code: "[" , any one character, one or more CJK ideographs or Latin
     * letters, then "]". Example: "hi [/smile]" matches, "hi [1]" does not. A match raises the
     * length limit from 500 to 700.
     */
    protected boolean checkPatten(String txt) {
        Pattern pattern = Pattern.compile("\\[.([\\u4e00-\\u9fa5a-zA-Z]+)\\]");
        Matcher matcher = pattern.matcher(txt);
        return matcher.find();
    }

}
