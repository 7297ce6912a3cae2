/*
 * Runs the composing half of a chat screen. It switches between text entry, a hold-to-talk voice
 * button, an emoji panel and a "more" menu. It also turns camera photos, picked images, files,
 * recorded video and voice, contact cards, map locations and scanned codes into chat messages.
 * Each media path copies the file under a hashed or random name into the user's "receive"
 * directory, registers a MessageFile with MsgFileManager, uploads it to chatID, and then hands a
 * marker string to sendChatMessage, a protected hook that does nothing here. The draft text is
 * saved per chatID in activity preferences on pause and restored on resume. Voice recording is
 * driven by touch events on btnSpeak together with a 60-second countdown timer, which share
 * isCancle, recordTime and _startRecordTimeStamp with SendVoiceMsg.
 */
package com.telvanex.main.fragment.im.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.telvanex.core.common.EncryptHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.DirManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.widget.WeCountDownTimer;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.framework.widget.viewflow.CircleFlowIndicator;
import com.telvanex.framework.widget.viewflow.ViewFlow;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.BarCodeScannerActivity;
import com.telvanex.main.activity.FileSelectorActivity;
import com.telvanex.main.activity.ImagePickActivity;
import com.telvanex.main.activity.VideoActivity;
import com.telvanex.main.activity.im.LocationShareActivity;
import com.telvanex.main.activity.im.SelectFriendActivity;
import com.telvanex.main.activity.im.chat.ChatGroupActivity;
import com.telvanex.main.adapter.EmoListAdapter;
import com.telvanex.main.adapter.MenuVFAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.EmotesUtils;
import com.telvanex.main.common.EmotionParser;
import com.telvanex.main.common.MediaWrap;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.dialog.DialogCopyAndForward;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.WeNotificationManager;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.MenuInfo;
import com.telvanex.main.model.immessage.MessageFile;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;
import com.telvanex.main.widget.DragableSpace;
import com.telvanex.framework.widget.emoj.IconSpan;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatBaseFragment extends WeWidget {
    /**
     * Request codes that onActivityResult tests in separate if-blocks rather than an else chain.
     * Each must therefore differ from the others and from DialogCopyAndForward.RC_FORWARD, or one
     * result would run two branches.
     */
    protected static final int ACT_REQUEST_CODE = 5;//二维码扫描请求
    protected static final int RC_SELECTPICTURE = 2;
    protected static final int RC_BTNPHOTOCLICK = 0;
    protected static final int RC_BTNIMAGECLICK = 1;
    protected static final int RC_BTNFILECLICK = 3;
    protected static final int RC_BTNVIDIOCLICK = 4;
    protected static final int RC_BTNSENDCARD = 6;
    protected static final int RC_LOCATION = 7;
    /**
     * Text codes of the emoji, filled when the emoji panel is first built. A grid cell maps to
     * index screen * 20 + position, so each page owns a run of 20 entries.
     */
    private static String[] msgStrings;
    /**
     * Read from the "chat_id" argument. It is the upload target for every file, the argument of
     * every card/location send, and the preferences key under which the draft is kept.
     */
    protected String chatID;
    /**
     * Output file for the last camera photo or recorded video. Both launchers overwrite it, so
     * onActivityResult only ever sees the most recently launched capture, and a cancel result
     * deletes it.
     */
    private File TmpPhoteFile;
    protected byte[] locker = new byte[0];

    protected WeIconfont btnMenu;
    protected View btnBack;
    protected TextView btnTitle;
    protected LinearLayout llHeader;

    protected ContentListView lvChatRecord;
    private Button btnTalk;
    protected Button btnSpeak;
    private Button btnSend;
    private Button btnUpArrow;
    private Button btnInput;
    private Button btnEmotes;
    protected Button unreadMsg;// 未读新消息提示
    protected LinearLayout llTextMsg;
    protected EditText etxContent;
    protected LinearLayout llTextMessage;
    protected PopupManager pm;

    /**
     * Both panels stay null until their ViewStub is inflated on first use. Every visibility change
     * checks for null first, because the list touch handler and the mode switches can run before
     * either panel exists.
     */
    protected View emoView;
    protected View menuView;
    /**
     * Nothing in this class assigns it, but btnUpArrow calls setOnMenuClick and getCount on it
     * when it first inflates the menu. It must therefore be set before the menu is first opened.
     */
    protected MenuVFAdapter menuVFAdapter;
    protected EmotionParser tParser;
    /**
     * Nonzero only while a recording is in progress: ACTION_DOWN sets it and SendVoiceMsg resets
     * it to 0. Both ACTION_UP and the timer's onFinish check it, so one recording is sent at most
     * once, even when the 60-second limit and the finger lift happen close together.
     */
    protected long _startRecordTimeStamp;
    /**
     * Number of new messages waiting below the visible area. The scroll listener clamps it to the
     * rows actually hidden and clears it at the bottom.
     */
    protected int unReadNewMsg = 0;
    protected InputMethodManager inputMethodManager;

    protected ClipboardManager mClipboardManager;
    protected MediaWrap _media;
    private ViewStub imgStub;
    private ViewStub menuStub;

    private ViewFlow menuVF;

    private CircleFlowIndicator indicator;
    private ImageView emoPage1;
    private ImageView emoPage2;
    private ImageView emoPage3;
    private ImageView emoPage4;
    private DragableSpace dragSpace;
    /**
     * The four emoji pages, in DragableSpace screen order 0..3. Each is paired with
     * EmotesUtils.imgId1..imgId4 respectively.
     */
    private final GridView[] mGridViews = new GridView[4];

    /**
     * A DEL key-down event. It is dispatched to etxContent when a page's delete cell is tapped, so
     * the EditText removes the character, or image span, before the cursor exactly as a hardware
     * delete would.
     */
    private KeyEvent mKeyEventDel;

    protected String mBareID;

    protected RelativeLayout rlVoice;
    private PopupWindow popVoicMsg;
    /**
     * Becomes true when the finger slides up off the button or the touch is cancelled.
     * SendVoiceMsg then deletes the recording instead of sending it, and the popup shows the
     * cancel icon.
     */
    private boolean isCancle = false;

    /**
     * Y of the previous touch sample on btnSpeak, relative to the button; reset on each
     * ACTION_DOWN.
     */
    private int mPosY;
    /**
     * Countdown label inside the voice popup. It is assigned only when the popup is built, and
     * onTick writes to it, so the popup must be opened before the timer starts, as ACTION_DOWN
     * does.
     */
    private TextView time;
    /**
     * Elapsed recording time in whole seconds, derived from the timer as 60 minus the seconds
     * left. For example, 57000 ms remaining gives 57, so recordTime is 3.
     */
    private long recordTime;
    /**
     * 60 s total with 1 s ticks. This caps a voice message at 60 seconds; onFinish sends it
     * automatically.
     */
    private WeCountDownTimer countDownTimer = new WeCountDownTimer(60 * 1000, 1000);

    protected int mCurrentPage;
    protected int mPageCount;

    @Override
    protected int getLayoutId() {
        // Layout that holds the chat list, the input row and the stubs for the header, emoji panel
        // and menu.
        return R.layout.fragment_chat_base;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header must be generated and the views looked up before anything below touches
        // etxContent or the buttons.
        initHeader();
        findView();
        mClipboardManager = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        // When chatID is empty, only a log line is written. pm, mBareID and tParser stay null, no
        // button is routed to onClick, and the timer gets no callback, so the screen shows but
        // composes nothing.
        chatID = getArguments().getString("chat_id");

        if (WeUtils.isEmptyOrNull(chatID)) {
            LogHelper.d("actChatBase", "chatID is null");
        } else {
            pm = PopupManager.getInstance(getActivity());
            // Own JID reduced to its bare form by dropping any resource part, for example
            // "user@host/phone" becomes "user@host".
            mBareID = StringUtils.parseBareAddress(AppManager.getInstance(WeApp.get()).getJid());

            tParser = EmotionParser.getInstance(WeApp.get());
            etxContent.requestFocus();

            // Focus plus cursor placement so the keyboard can open straight onto the input field.
            WeUtils.setTextSelection(etxContent);
            // Each registered id reaches the switch in onClick. Ids not registered here never
            // trigger these handlers.
            setOnClickListener(R.id.unreadMsg);
            setOnClickListener(R.id.btnEmotes);
            setOnClickListener(R.id.btnUpArrow);
            setOnClickListener(R.id.rlTalk);
            setOnClickListener(R.id.btnTalk);
            setOnClickListener(R.id.btnInput);
            setOnClickListener(R.id.btnSend);

            countDownTimer.setOnCountDownTimer(new WeCountDownTimer.OnCountDownTimer() {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The timer can outlive the fragment's attachment. getString and the view
                    // updates would fail once it is detached, so ticks after detaching are
                    // ignored.
                    if (isAdded()) {
                        // Remaining time truncated to whole seconds, for example 42300 ms gives 42
                        // shown and recordTime 18.
                        long tempTime = (millisUntilFinished / 1000);
                        time.setText(String.format(getString(R.string.txt_record_time), tempTime));
                        recordTime = 60 - tempTime;
                    }
                }

                @Override
                public void onFinish() {
                    // The limit has been reached. The recording is sent only if it is still marked
                    // as running, so a recording already lifted, cancelled or sent is not sent
                    // again. recordTime is forced to 60 because the last tick can leave it at 59.
                    countDownTimer.cancel();
                    if (isAdded() && _startRecordTimeStamp != 0L) {
                        btnSpeak.setText(getString(R.string.btn_txt_chat_speak));
                        recordTime = 60;
                        SendVoiceMsg();
                    }
                }
            });
        }
    }


    /**
     * DefaultHeader inflates its header into the stub and reports whether the default layout was
     * used. When it was not, llHeader, btnBack, btnTitle and btnMenu stay null, and code using
     * them must allow for that.
     */
    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            llHeader = (LinearLayout) defaultHeader.getHeaderRoot();
            btnBack = defaultHeader.getBack();
            btnTitle = defaultHeader.getTitle();
            btnMenu = defaultHeader.getIconFontMenu();
            btnMenu.setVisibility(View.VISIBLE);
            // The menu icon is made visible and sent to onClick. It has no case in this class's
            // switch, so only the base class handles it.
            setOnClickListener(btnMenu);
        }
    }

    private void findView() {
        btnTalk = (Button) findViewById(R.id.btnTalk);
        btnInput = (Button) findViewById(R.id.btnInput);
        btnSpeak = (Button) findViewById(R.id.btnSpeak);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnUpArrow = (Button) findViewById(R.id.btnUpArrow);
        btnEmotes = (Button) findViewById(R.id.btnEmotes);

        llTextMsg = (LinearLayout) findViewById(R.id.llTextMsg);
        llTextMessage = (LinearLayout) findViewById(R.id.llTextMessage);
        etxContent = (EditText) findViewById(R.id.etxContent);
        lvChatRecord = (ContentListView) findViewById(R.id.lvChatRecord);
        unreadMsg = (Button) findViewById(R.id.unreadMsg);

        imgStub = (ViewStub) findViewById(R.id.chatlistViewStub);
        menuStub = (ViewStub) findViewById(R.id.chatMoreStub);

        // Kept for the many places that hide or force the soft keyboard against etxContent's
        // window token.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Touching the message list hides the keyboard and both panels. It returns false so the
        // list still scrolls and handles item clicks.
        lvChatRecord.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(etxContent.getWindowToken(), 0);
                }
                if (emoView != null) {
                    emoView.setVisibility(View.GONE);
                }
                if (menuView != null) {
                    menuView.setVisibility(View.GONE);
                }

                return false;
            }
        });
        lvChatRecord.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The last row is visible when first + visible equals the total, for example rows
                // 10..14 with total 15. The list then follows new messages automatically and the
                // unread badge is cleared.
                if (visibleItemCount + firstVisibleItem == totalItemCount) {
                    lvChatRecord.setTranscriptMode(ContentListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    unReadNewMsg = 0;
                    unreadMsg.setText("");
                    unreadMsg.setVisibility(View.GONE);
                } else {
                    // While the user reads history, auto-scroll is turned off so incoming messages
                    // don't pull the list away. The badge count is clamped to the rows below the
                    // view, for example total 30, first 10, visible 8 gives 12 hidden, so an
                    // unread count of 15 drops to 12.
                    lvChatRecord.setTranscriptMode(ContentListView.TRANSCRIPT_MODE_DISABLED);
                    if (unReadNewMsg > 0) {
                        int hideItmeCount = totalItemCount - (visibleItemCount + firstVisibleItem);
                        unReadNewMsg = hideItmeCount < unReadNewMsg ? hideItmeCount : unReadNewMsg;
                        unreadMsg.setText("" + unReadNewMsg);
                        unreadMsg.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        etxContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typed text swaps the voice toggle for the Send button, and an emptied field
                // swaps it back. btnInput is hidden in both cases, since typing implies text mode.
                if (s.length() > 0) {
                    btnInput.setVisibility(View.GONE);
                    btnTalk.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                } else {
                    btnInput.setVisibility(View.GONE);
                    btnTalk.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Recording needs mounted external storage. Without it only a toast is shown and
                // no recording state changes. Otherwise any playing audio is stopped first so it
                // isn't captured. Returning false lets the button keep its own pressed-state
                // handling.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    MainService.toast(getString(R.string.txt_not_sdcard_alert));
                } else {
                    MediaWrap.getMediaWrapInstance().stopPlay();
                    onBtnVoiceMsgTouch(v, event);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base widget sees every click first; the switch then handles only the ids registered
        // in initView.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.unreadMsg:
                btnUnreadMsgClick(v);
                break;
            case R.id.btnEmotes:
                btnEmotesClick(v);
                break;
            case R.id.btnUpArrow:
                btnUpArrow(v);
                break;
            case R.id.rlTalk:
            // All three ids share one handler, which toggles between voice and text mode according
            // to btnTalk's current visibility.
            case R.id.btnTalk:
            case R.id.btnInput:
                btnTalkClick(v);
                break;
            case R.id.btnSend:
                btnSendClick(v);
                break;
            default:
                break;
        }
    }

    public void btnUnreadMsgClick(View v) {

        // Only hides and resets the badge; the list is not scrolled.
        unreadMsg.setText("");
        unreadMsg.setVisibility(View.GONE);
        unReadNewMsg = 0;
    }

    public void btnEmotesClick(View v) {
        // Opens the panel when it is not built yet or is hidden, otherwise closes it. Opening
        // first forces text mode, closes the menu panel and restores the voice toggle, so only one
        // panel is on screen at a time.
        if (emoView == null || (emoView != null && emoView.getVisibility() == View.GONE)) {
            if (etxContent.getVisibility() == View.GONE) {
                etxContent.setVisibility(View.VISIBLE);
            }
            if (btnSpeak.getVisibility() == View.VISIBLE) {
                btnSpeak.setVisibility(View.GONE);
            }

            if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
                menuView.setVisibility(View.GONE);
            }

            // Input visible with Talk hidden means voice mode was active; this flips the toggle
            // back to its text-mode state.
            if (btnInput.getVisibility() == View.VISIBLE && btnTalk.getVisibility() == View.GONE) {
                btnInput.setVisibility(View.GONE);
                btnTalk.setVisibility(View.VISIBLE);
            }

            if (emoView == null) {
                // A ViewStub can inflate only once, so the panel is built and wired here on first
                // use and only its visibility changes afterwards.
                emoView = imgStub.inflate();
                emoView.setVisibility(View.VISIBLE);

                dragSpace = (DragableSpace) findViewById(R.id.space);
                dragSpace.setOnScreenChanged(new DragableSpace.ScreenChanged() {
                    @Override
                    public void onChanged(int cur_screen, int next_screen) {
                        // The page dots are updated only when the screen really changed.
                        if (cur_screen != next_screen) {
                            setImageViewFocus(next_screen);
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

                // One listener serves all four grids. Cells 0..19 insert the emoji from the
                // current page, and any higher position, the page's delete cell, removes one
                // character. For example, screen 2, position 5 inserts msgStrings[45] with the
                // image imgId3[5].
                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
                                    // Screen 3 and any unexpected screen index fall back to the
                                    // fourth page's images.
                                    imgIds = EmotesUtils.imgId4;
                            }
                            setFace(etxContent, msgStrings[dragSpace.getCurrentScreen() * 20 + position],
                                    imgIds[position]);

                        } else {
                            etxContent.dispatchKeyEvent(mKeyEventDel);
                        }
                    }
                };

                mGridViews[0].setOnItemClickListener(listener);
                mGridViews[1].setOnItemClickListener(listener);
                mGridViews[2].setOnItemClickListener(listener);
                mGridViews[3].setOnItemClickListener(listener);
            } else {
                emoView.setVisibility(View.VISIBLE);
            }

            //隐藏输入框输入法
            if (inputMethodManager.isActive(etxContent)) {
                inputMethodManager.hideSoftInputFromWindow(etxContent.getWindowToken(), 0);
            }

        } else {
            if (emoView != null) {
                emoView.setVisibility(View.GONE);
                // Closing the panel forces the keyboard back so the user returns straight to
                // typing.
                inputMethodManager.showSoftInput(etxContent, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    public void btnUpArrow(View v) {

        // Same open/close pattern as the emoji panel, applied to the "more" menu. Opening it hides
        // the emoji panel and leaves voice mode.
        if (menuView == null || (menuView != null && menuView.getVisibility() == View.GONE)) {
            if (etxContent.getVisibility() == View.GONE) {
                etxContent.setVisibility(View.VISIBLE);
            }
            if (btnSpeak.getVisibility() == View.VISIBLE) {
                btnSpeak.setVisibility(View.GONE);
            }

            if (emoView != null && emoView.getVisibility() == View.VISIBLE) {
                emoView.setVisibility(View.GONE);
            }
            if (btnInput.getVisibility() == View.VISIBLE && btnTalk.getVisibility() == View.GONE) {
                btnInput.setVisibility(View.GONE);
                btnTalk.setVisibility(View.VISIBLE);
            }
            if (menuView == null) {
                menuView = menuStub.inflate();
                menuVF = (ViewFlow) menuView.findViewById(R.id.menuVF);
                indicator = (CircleFlowIndicator) menuView.findViewById(R.id.indicator);

                // Menu items are told apart by their icon resource id. An item with any other
                // icon, or a null item, does nothing. The scanner is launched from the fragment so
                // its result comes back to this onActivityResult under ACT_REQUEST_CODE.
                menuVFAdapter.setOnMenuClick(new MenuVFAdapter.OnMenuClick() {
                    @Override
                    public void onItemClick(MenuInfo mInfo) {
                        if (mInfo != null) {
                            switch (mInfo.imgsrc) {
                                case R.drawable.menuicon_pic://相册
                                    btnImageClick(null);
                                    break;
                                case R.drawable.menuicon_camera:
                                    btnPhotoClick(null);
                                    break;
                                case R.drawable.menuicon_position:
                                    btnSendLocation(null);
                                    break;
                                case R.drawable.menuicon_tel:
                                    btnVoiceClick(null);
                                    break;
                                case R.drawable.menuicon_file:
                                    btnSendCard(null);
                                    break;
                                case R.drawable.otherfileicon:
                                    btnFileClick(null);
                                    break;
                                case R.drawable.menuicon_video:
                                    btnVideoClick(null);
                                    break;
                                case R.drawable.menuicon_qrcode:
                                    Intent intent = new Intent(getActivity(), BarCodeScannerActivity.class);
                                    startActivityForResult(intent, ACT_REQUEST_CODE);
                                    break;
                            }
                        }
                    }
                });


                menuVF.setAdapter(menuVFAdapter);
                menuVF.setFlowIndicator(indicator);
                // A menu that fits on one page shows no page indicator.
                if (menuVFAdapter.getCount() <= 1)
                    indicator.setVisibility(View.GONE);

            }

            menuView.setVisibility(View.VISIBLE);

            //隐藏输入框输入法
            if (inputMethodManager.isActive(etxContent)) {
                inputMethodManager.hideSoftInputFromWindow(etxContent.getWindowToken(), 0);
            }

        } else {
            if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
                menuView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens a multi-select picker limited to 5 images. It is started through the activity, so the
     * host activity's onActivityResult receives the result first and must pass it on for the
     * RC_BTNIMAGECLICK branch to run.
     */
    public void btnImageClick(View v) {
        inputMethodManager.hideSoftInputFromWindow(etxContent.getWindowToken(), 0);
        Intent intent = new Intent(getActivity(), ImagePickActivity.class);
        intent.putExtra("key_single_check", false);
        intent.putExtra("key_limit_check_num", 5);
        getActivity().startActivityForResult(WeUtils.setAppId(intent, getComponent(), getArguments()), RC_BTNIMAGECLICK);
    }

    public void btnFileClick(View v) {
        inputMethodManager.hideSoftInputFromWindow(etxContent.getWindowToken(), 0);
        // Multi-select file picker. Its "Result" list of paths is handled by the RC_BTNFILECLICK
        // branch, again after the activity forwards the result.
        Intent intent = new Intent(getActivity(), FileSelectorActivity.class);
        intent.putExtra("Single", false);
        intent.putExtra("Type", "File");
        // Only names whose extension a chat file token takes (3 to 5 characters); voice and video
        // files are left out, they go through their own buttons and bubbles.
        intent.putExtra("Pattern", "\\.(?!(amr|mp3|aac|wav|m4a|mp4|3gp|avi|mov)$)[^.\\s]{3,5}$");
        getActivity().startActivityForResult(WeUtils.setAppId(intent, getComponent(), getArguments()), RC_BTNFILECLICK);
    }

    public final void btnPhotoClick(View v) {
        inputMethodManager.hideSoftInputFromWindow(etxContent.getWindowToken(), 0);
        // The camera writes the full-size picture into TmpPhoteFile under the "tmp" directory
        // rather than returning a thumbnail. When no camera app can handle the intent, the launch
        // throws and only a toast is shown.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = WeUtils.getStringSends() + ".jpg";
        String pathRoot = DirManager.getInstance(WeApp.get()).getPath("tmp");
        TmpPhoteFile = new File(pathRoot, fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(TmpPhoteFile));
        try {
            startActivityForResult(intent, RC_BTNPHOTOCLICK);
        } catch (Exception e) {
            MainService.toast(getString(R.string.txt_the_camera_is_not_available));
        }
    }

    public void btnVideoClick(View v) {
        inputMethodManager.hideSoftInputFromWindow(etxContent.getWindowToken(), 0);
        // Records through the app's own VideoActivity into TmpPhoteFile, with the parent
        // directories created first. By the MediaStore extras' meaning, quality 1 requests high
        // quality and the limit is 10 seconds. It is started from the fragment, so the result
        // returns here directly.
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        String fileName = WeUtils.getStringSends() + ".mp4";
        String pathRoot = DirManager.getInstance(WeApp.get()).getPath("tmp");
        TmpPhoteFile = new File(pathRoot, fileName);
        TmpPhoteFile.getParentFile().mkdirs();

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(TmpPhoteFile));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        try {
            startActivityForResult(WeUtils.setAppId(intent, getComponent(), getArguments()), RC_BTNVIDIOCLICK);
        } catch (Exception e) {
            MainService.toast(getString(R.string.txt_video_not_available));
        }
    }

    public void btnVoiceClick(View v) {

    }

    public void btnTalkClick(View v) {
        // A visible Talk button means text mode is active. That case switches to voice mode:
        // hold-to-speak button shown, text field and both panels hidden, keyboard dismissed. The
        // other case restores text mode.
        if (btnTalk.getVisibility() == View.VISIBLE) {
            btnTalk.setVisibility(View.GONE);
            btnInput.setVisibility(View.VISIBLE);
            btnSpeak.setVisibility(View.VISIBLE);
            etxContent.setVisibility(View.GONE);
            if (emoView != null && emoView.getVisibility() == View.VISIBLE) {
                emoView.setVisibility(View.GONE);
            }
            if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
                menuView.setVisibility(View.GONE);
            }
            inputMethodManager.hideSoftInputFromWindow(etxContent.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            btnSpeak.setVisibility(View.GONE);
            etxContent.setVisibility(View.VISIBLE);
            btnTalk.setVisibility(View.VISIBLE);
            btnInput.setVisibility(View.GONE);
        }

    }

    public void btnSendClick(final View v) {
        final String s = etxContent.getText().toString();
        // Over 1000 characters, nothing is sent until the user confirms. Confirming sends only the
        // first 1000 and clears the field, so for example a 1200-character draft loses its last
        // 200.
        if (etxContent.length() > 1000) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String tips = WeApp.get().getString(R.string.txt_number_size_tips);
            String tempTxt = etxContent.getText().toString();
            String btnOkText = getString(R.string.txt_confirm);
            builder.setTitle(getString(R.string.txt_prompt));
            // The prompt quotes characters 998 and 999, the last two that will be kept, so the
            // user sees where the cut falls.
            builder.setMessage(String.format(tips, tempTxt.substring(998, 1000)));

            builder.setNeutralButton(btnOkText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The Send button is disabled around the call so a second tap can't send the
                    // same text twice while it runs.
                    v.setEnabled(false);
                    etxContent.setText("");
                    sendChatMessage(s.substring(0, 1000));
                    v.setEnabled(true);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Whitespace-only text such as spaces or newlines is rejected and the field is
            // cleared.
            if (TextUtils.isEmpty(s.trim())) {//防止发送空格,换行
                MainService.toast(getString(R.string.txt_can_not_send_space_please_re_enter));
                etxContent.setText("");
            } else if (!TextUtils.isEmpty(s.trim())) {
                v.setEnabled(false);
                sendChatMessage(s);
                etxContent.setText("");
                v.setEnabled(true);
            }
        }
    }

    public void btnSendCard(View view) {
        Activity ac = getActivity();

        Intent intent = new Intent(getActivity(), SelectFriendActivity.class);
        // chatType 1 when the host is ChatGroupActivity, otherwise 2. The picker result comes back
        // under RC_BTNSENDCARD through the activity.
        if (ac instanceof ChatGroupActivity) {
            intent.putExtra("chatType", 1);
        } else {
            intent.putExtra("chatType", 2);
        }
        intent.putExtra("chatId", chatID);

        getActivity().startActivityForResult(intent, RC_BTNSENDCARD);
    }

    public void btnSendLocation(View view) {
        Intent intent = new Intent(getActivity(), LocationShareActivity.class);
        getActivity().startActivityForResult(intent, RC_LOCATION);
    }

    private void setImageViewFocus(int flag) {
        // The page is snapped only when the request comes from outside the drag gesture. Flags
        // outside 0..3 snap but leave every dot unchanged.
        if (flag != dragSpace.getCurrentScreen()) {
            dragSpace.snapToScreen(flag);
        }
        switch (flag) {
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

    private void setFace(EditText view, String face_title, int img) {
        // The text code is inserted at the cursor and then covered by an IconSpan of the emoji,
        // sized to the text height. The field shows the picture while getText still holds the code
        // that is sent. For example, cursor 4 with a 3-character code spans 4..7.
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the image.
        int startCur = view.getSelectionStart();
        SpannableStringBuilder span = (SpannableStringBuilder) view.getText().insert(startCur, face_title);
        Drawable d = this.getResources().getDrawable(img);
        d.setBounds(0, 0, (int) (view.getTextSize()), (int) (view.getTextSize()));
        IconSpan imageSpan = new IconSpan(d);
        span.setSpan(imageSpan, startCur, startCur + face_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    @Override
    public void onResume() {
        // Opening the chat clears notification id 2 and the pending notification messages.
        WeNotificationManager nm = WeNotificationManager.getInstace(WeApp.get());
        nm.cancelNotification(2);
        nm.clearNotifyMessage();
        super.onResume();
        // The draft saved under this chatID on the last pause is put back into the field.
        SharedPreferences prefs = getActivity().getPreferences(Activity.MODE_PRIVATE);
        String storedName = prefs.getString(chatID, null);
        if (storedName != null) {
            etxContent.setText(storedName);
        }
    }

    @Override
    public void onPause() {
        // back() and stopping playback run on pause, on stop and on destroy alike, so whichever
        // stage is reached first does the cleanup.
        back();
        MediaWrap.getMediaWrapInstance().stopPlay();
        super.onPause();
        // The current text, even an empty one, is stored under chatID, so the next resume restores
        // exactly what was left. commit writes synchronously.
        SharedPreferences.Editor editor = getActivity().getPreferences(Activity.MODE_PRIVATE).edit();
        editor.putString(chatID, etxContent.getText().toString());
        editor.commit();
    }

    @Override
    public void onStop() {
        back();
        MediaWrap.getMediaWrapInstance().stopPlay();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        back();
        MediaWrap.getMediaWrapInstance().stopPlay();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are processed. Each request code has its own block and each block
        // reads its own extras from data.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == RC_BTNVIDIOCLICK) {
                // No capture was launched, or an empty file was written, for example when the
                // recorder stopped before any data. In those cases nothing is sent and the empty
                // file is removed.
                if (TmpPhoteFile == null) {
                    return;
                }
                if (TmpPhoteFile.length() <= 0) {
                    if (TmpPhoteFile != null)
                        TmpPhoteFile.delete();
                    return;
                }
                String filepath = TmpPhoteFile.getPath();
                // The new name is the MD5 of a random UUID in hex, plus the temp file's extension
                // such as ".mp4", so each video gets a fresh name.
                String guid = EncryptHelper.byte2hex(EncryptHelper.encryptMD5(UUID.randomUUID().toString()), false);
                String NewFileName = guid + filepath.substring(filepath.lastIndexOf('.'));
                String pathRecv = DirManager.getInstance(WeApp.get()).getPath(
                        AppManager.getInstance(WeApp.get()).getJid(), "receive");
                String src = pathRecv + "/" + NewFileName;
                File file = new File(src);
                file.getParentFile().mkdirs();
                // The recording is moved, not copied, into the receive directory under its new
                // name; after a successful rename the temp path no longer exists.
                TmpPhoteFile.renameTo(file);
                // The reported video length is the clip's duration in whole seconds.
                int videoTime = getVideoSeconds(file);
                // The video message body is "{#name#}(videosec:N)".
                String sendmsg = String.format("{#%s#}(videosec:%d)", NewFileName, videoTime);
                MsgFileManager imf = MsgFileManager.getInstance(WeApp.get());
                // An existing record for the name is reused; otherwise a new one is created. Type
                // 2 marks video, as 0 marks images and files and 1 voice in this class.
                MessageFile mf = imf.getMessageFile(NewFileName, true);
                if (mf == null) {
                    mf = new MessageFile(NewFileName, true);
                }
                mf.setType(2);
                mf.setFileLength(file.length());
                imf.addMessageFile(mf);
                imf.sendFile(mf, chatID);

                sendChatMessage(sendmsg);
                // The original is deleted only when it already lay inside the receive directory.
                if (filepath.startsWith(pathRecv)) {
                    new File(filepath).delete();
                }
                if (TmpPhoteFile != null)
                    TmpPhoteFile.delete();
            }
            if (requestCode == RC_BTNPHOTOCLICK) {
                if (TmpPhoteFile == null) {
                    return;
                }
                if (TmpPhoteFile.length() <= 0) {
                    if (TmpPhoteFile != null)
                        TmpPhoteFile.delete();
                    return;
                }
                String filepath = TmpPhoteFile.getPath();
                // A working copy goes into a separate DirManager directory and is resized there,
                // so the camera's original is never altered.
                String fileName = WeUtils.getStringSends() + ".jpg";
                String pathRoot = DirManager.getInstance(WeApp.get()).getPath("telvanex");
                File oFile = new File(pathRoot, fileName);

                Utils.copyFile(filepath, oFile.getPath());
                WeUtils.resizePic(getActivity(), oFile.getPath());

                // The upload name comes from the MD5 of the working copy's path plus ".jpg". The
                // copy into the receive directory is skipped when a file with that name already
                // exists.
                String guid = EncryptHelper.byte2hex(EncryptHelper.encryptMD5(oFile.getPath()), true);
                String NewFileName = guid + oFile.getPath().substring(oFile.getPath().lastIndexOf('.'));
                String pathRecv = DirManager.getInstance(WeApp.get()).getPath(
                        AppManager.getInstance(WeApp.get()).getJid(), "receive");
                String src = pathRecv + "/" + NewFileName;
                File file = new File(src);
                file.getParentFile().mkdirs();
                if (!file.exists()) {
                    Utils.copyFile(oFile.getPath(), src);
                }
                // Image messages are sent as "{[NAME]}", where NAME is the upload file name.
                String sendmsg = String.format("{[%s]}", NewFileName);
                MsgFileManager imf = MsgFileManager.getInstance(WeApp.get());
                MessageFile mf = imf.getMessageFile(NewFileName, true);
                if (mf == null) {
                    mf = new MessageFile(NewFileName, true);
                }
                mf.setType(0);
                mf.setFileLength(file.length());
                imf.addMessageFile(mf);
                imf.sendFile(mf, chatID);

                sendChatMessage(sendmsg);
                if (filepath.startsWith(pathRecv)) {
                    new File(filepath).delete();
                }
                // The working copy and the camera's temp file are both removed once the image has
                // been queued and the marker sent.
                oFile.delete();
                if (TmpPhoteFile != null)
                    TmpPhoteFile.delete();
            }
            if (requestCode == RC_BTNIMAGECLICK) {
                // Each picked path goes through the same copy, resize, upload and send steps as a
                // camera photo, sending one message per image in picker order.
                List<String> list = data.getStringArrayListExtra("key_checked_path");
                for (int i = 0; i < list.size(); i++) {
                    String filePath = list.get(i);
                    // The index suffix keeps working copies from the same batch apart, for example
                    // "-0.jpg" and "-1.jpg", even when WeUtils.getStringSends returns the same
                    // value for each.
                    String fileName = WeUtils.getStringSends() + "-" + i + ".jpg";
                    String pathRoot = DirManager.getInstance(WeApp.get()).getPath("telvanex");
                    File oFile = new File(pathRoot, fileName);

                    Utils.copyFile(filePath, oFile.getPath());
                    WeUtils.resizePic(getActivity(), oFile.getPath());

                    String guid = EncryptHelper.byte2hex(EncryptHelper.encryptMD5(oFile.getPath()), true);
                    String NewFileName = guid + oFile.getPath().substring(oFile.getPath().lastIndexOf('.'));
                    String pathRecv = DirManager.getInstance(WeApp.get()).getPath(
                            AppManager.getInstance(WeApp.get()).getJid(), "receive");
                    String src = pathRecv + "/" + NewFileName;
                    File file = new File(src);
                    file.getParentFile().mkdirs();
                    if (!file.exists()) {
                        Utils.copyFile(oFile.getPath(), src);
                    }
                    String sendmsg = String.format("{[%s]}", NewFileName);
                    MsgFileManager imf = MsgFileManager.getInstance(WeApp.get());
                    MessageFile mf = imf.getMessageFile(NewFileName, true);
                    if (mf == null) {
                        mf = new MessageFile(NewFileName, true);
                    }
                    mf.setType(0);
                    mf.setFileLength(file.length());
                    imf.addMessageFile(mf);
                    imf.sendFile(mf, chatID);

                    sendChatMessage(sendmsg);
                    if (filePath.startsWith(pathRecv)) {
                        new File(filePath).delete();
                    }
                    oFile.delete();
                }
                if (TmpPhoteFile != null)
                    TmpPhoteFile.delete();
            }
            if (requestCode == RC_BTNFILECLICK) {
                // Files are copied unchanged (no resize) and sent with the same "{[NAME]}" marker
                // and type 0 as images. The name is random, so a new MessageFile is always
                // created.
                for (String filePath : data.getStringArrayListExtra("Result")) {
                    // A new random name keeps the file's extension, as videos are named.
                    String guid = EncryptHelper.byte2hex(EncryptHelper.encryptMD5(UUID.randomUUID().toString()), false);
                    String NewFileName = guid + WeUtils.getFileExt(filePath);
                    String pathRecv = DirManager.getInstance(WeApp.get()).getPath(
                            AppManager.getInstance(WeApp.get()).getJid(), "receive");
                    File file = new File(pathRecv, NewFileName);
                    file.getParentFile().mkdirs();
                    Utils.copyFile(filePath, file.getPath());
                    MsgFileManager imf = MsgFileManager.getInstance(WeApp.get());
                    MessageFile mf = new MessageFile(NewFileName, true);
                    mf.setType(0);
                    mf.setFileLength(file.length());
                    imf.addMessageFile(mf);
                    imf.sendFile(mf, chatID);

                    sendChatMessage(String.format("{[%s]}", NewFileName));
                }
            }
            if (requestCode == RC_SELECTPICTURE) {
                // A single chosen picture under the "path" extra goes through the same pipeline as
                // a camera photo.
                String filepath = data.getStringExtra("path");
                String fileName = WeUtils.getStringSends() + ".jpg";
                String pathRoot = DirManager.getInstance(WeApp.get()).getPath("telvanex");
                File oFile = new File(pathRoot, fileName);

                Utils.copyFile(filepath, oFile.getPath());
                WeUtils.resizePic(getActivity(), oFile.getPath());

                String guid = EncryptHelper.byte2hex(EncryptHelper.encryptMD5(oFile.getPath()), true);
                String NewFileName = guid + oFile.getPath().substring(oFile.getPath().lastIndexOf('.'));
                String pathRecv = DirManager.getInstance(WeApp.get()).getPath(
                        AppManager.getInstance(WeApp.get()).getJid(), "receive");
                String src = pathRecv + "/" + NewFileName;
                File file = new File(src);
                file.getParentFile().mkdirs();
                if (!file.exists()) {
                    Utils.copyFile(oFile.getPath(), src);
                }
                String sendmsg = String.format("{[%s]}", NewFileName);
                MsgFileManager imf = MsgFileManager.getInstance(WeApp.get());
                MessageFile mf = imf.getMessageFile(NewFileName, true);
                if (mf == null) {
                    mf = new MessageFile(NewFileName, true);
                }
                mf.setType(0);
                mf.setFileLength(file.length());
                imf.addMessageFile(mf);
                imf.sendFile(mf, chatID);

                sendChatMessage(sendmsg);
                if (filepath.startsWith(pathRecv)) {
                    new File(filepath).delete();
                }
                oFile.delete();
                if (TmpPhoteFile != null)
                    TmpPhoteFile.delete();
            }
            //转发
            if (requestCode == DialogCopyAndForward.RC_FORWARD) {
                DialogCopyAndForward.forwardTo(getActivity(), data);
            }
            //二维码结果
            if (requestCode == ACT_REQUEST_CODE) {
                String result = data.getStringExtra("result_data");
                // The scanned text is appended to the current draft rather than sent. The text
                // watcher then shows the Send button.
                etxContent.setText(etxContent.getText().append(result));
            }
            //个人名片
            if (requestCode == RC_BTNSENDCARD) {
                // A contact card is sent as JSON whose type key is "card", with the contact's bare
                // JID and name under "data". On a JSON error nothing is sent.
                WeContact result = data.getParcelableExtra("result_data");
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject bscard_data = new JSONObject();

                        bscard_data.put("jid", result.getBareAddr());
                        bscard_data.put("name", result.getChName());

                        jsonObject.put("wefafacode", "card");
                        jsonObject.put("data", bscard_data);

                        sendChatMessage(jsonObject.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            //位置共享
            if (requestCode == RC_LOCATION) {
                PoiItem result = data.getParcelableExtra("data");
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject jdata = new JSONObject();
                        // A PoiId of "-1" leaves out the title, so only the address and
                        // coordinates are sent with the "map" type.
                        if (!result.getPoiId().equals("-1"))
                            jdata.put("title", result.getTitle());
                        jdata.put("address", result.getSnippet());
                        jdata.put("latitude", result.getLatLonPoint().getLatitude());
                        jdata.put("longitude", result.getLatLonPoint().getLongitude());

                        jsonObject.put("wefafacode", "map");
                        jsonObject.put("data", jdata);

                        sendChatMessage(jsonObject.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // A cancelled capture has its temp file removed. Other non-OK result codes leave
            // TmpPhoteFile in place.
            if (resultCode == getActivity().RESULT_CANCELED) {
                if (TmpPhoteFile != null)
                    TmpPhoteFile.delete();
            }
        }
    }

    private boolean onBtnVoiceMsgTouch(View v, MotionEvent event) {
        Resources res = getResources();
        // Pressing locks the panel buttons, opens the popup, vibrates for 200 ms, starts recording
        // and starts the 60-second timer. The timestamp marks the recording as running for
        // ACTION_UP and onFinish.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setBtnUnable();
            isCancle = false;
            openVoiceMsgPopupView();
            mPosY = (int) event.getY();
            btnSpeak.setText(res.getString(R.string.btn_txt_chat_send));
            _media = MediaWrap.getMediaWrapInstance();
            _startRecordTimeStamp = SystemClock.elapsedRealtime();
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
            vibrator.vibrate(200);
            MediaWrap.getMediaWrapInstance().startRecording();
            countDownTimer.start();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Because mPosY is overwritten before the test, currentPosY - mPosY equals minus the
            // previous Y. The test is therefore true once the previous sample was more than 10 px
            // above the button's top edge, for example previous Y -15 gives 15.
            int currentPosY = (int) (event.getY()) - mPosY;
            mPosY = (int) (event.getY());
            if (currentPosY - mPosY > 0 && Math.abs(currentPosY - mPosY) > 10) {
                // The first slide-off stops recording and the timer and switches the popup to its
                // cancel look. Later move events change nothing.
                if (!isCancle) {
                    setBtnEnable();
                    isCancle = true;
                    countDownTimer.cancel();
                    MediaWrap.getMediaWrapInstance().stopRecording();
                    openVoiceMsgPopupView();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setBtnEnable();
            countDownTimer.cancel();
            // Lifting sends only a recording still marked as running. SendVoiceMsg then discards
            // it instead if it was cancelled or shorter than one second.
            if (_startRecordTimeStamp != 0) {
                btnSpeak.setText(res.getString(R.string.btn_txt_chat_speak));
                SendVoiceMsg();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A system-cancelled touch stops the recording and closes the popup without calling
            // SendVoiceMsg.
            setBtnEnable();
            isCancle = true;
            btnSpeak.setText(res.getString(R.string.btn_txt_chat_speak));
            countDownTimer.cancel();
            MediaWrap.getMediaWrapInstance().stopRecording();
            closeVoiceMsgPopupView();
        }
        return false;
    }

    private void openVoiceMsgPopupView() {
        // While the popup is up, a second call only swaps its icon and text between the cancel and
        // send states according to isCancle.
        if (popVoicMsg != null && popVoicMsg.isShowing()) {
            if (isCancle) {
                popVoicMsg.getContentView().findViewById(R.id.img).setBackgroundResource(R.drawable.icon_voice_cancel);
                TextView txt = (TextView) popVoicMsg.getContentView().findViewById(R.id.txt);
                txt.setText(R.string.txt_voice_cancle);
            } else {
                popVoicMsg.getContentView().findViewById(R.id.img).setBackgroundResource(R.drawable.icon_voice_sent);
                TextView txt = (TextView) popVoicMsg.getContentView().findViewById(R.id.txt);
                txt.setText(R.string.txt_voice_sent);
            }
            return;
        }
        // The popup is a 170 dp square centred on the window. It is not focusable, so the touch
        // stream stays with btnSpeak while it shows.
        int W = (int) Utils.dipToPx(getActivity(), 170);
        int H = W;
        View popMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_voice_msg_popupview, null);
        time = (TextView) popMenuView.findViewById(R.id.time);
        popVoicMsg = new PopupWindow(popMenuView, W, H);
        popVoicMsg.setFocusable(false);
        popVoicMsg.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private boolean SendVoiceMsg() {
        // The popup is closed first. Recording is stopped here only when a cancel has not already
        // stopped it.
        closeVoiceMsgPopupView();
        String filepath = MediaWrap.getMediaWrapInstance().getFileName();
        if (!isCancle) {
            MediaWrap.getMediaWrapInstance().stopRecording();
        }
        // Length comes from the timer's whole-second count, not from the timestamp. Below one
        // counted second, a toast is shown and the recording is discarded.
        double dur = recordTime;
        if (dur < 1) {
            MainService.toast(getString(R.string.txt_voice_short_message));
        }
        // The state is reset before either outcome, so a later ACTION_UP or onFinish for the same
        // press does not send again.
        _startRecordTimeStamp = 0;
        recordTime = 0;

        if (isCancle || (dur < 1)) {
            if (!WeUtils.isEmptyOrNull(filepath)) {
                File file = new File(filepath);
                file.delete();
            }
            return true;
        }
        // The upload name is the MD5 of the recording's path plus its own extension. The copy into
        // the receive directory is skipped if that name already exists there, and the original
        // recording is then removed.
        String guid = EncryptHelper.byte2hex(EncryptHelper.encryptMD5(filepath), true);
        String NewFileName = guid + filepath.substring(filepath.lastIndexOf('.'));
        String pathRecv = DirManager.getInstance(WeApp.get()).getPath(
                AppManager.getInstance(WeApp.get()).getJid(), "receive");
        String src = pathRecv + "/" + NewFileName;
        File file = new File(src);
        file.getParentFile().mkdirs();

        if (!file.exists()) {
            Utils.copyFile(filepath, src);
        }
        new File(filepath).delete();

        // Type 1 marks voice. The record is reused if the name is already known, then uploaded to
        // chatID before the message is sent.
        MsgFileManager imf = MsgFileManager.getInstance(getActivity());
        MessageFile mf = imf.getMessageFile(NewFileName, true);

        if (mf == null) {
            mf = new MessageFile(NewFileName, true);
        }
        mf.setType(1);
        mf.setFileLength(file.length());
        imf.addMessageFile(mf);
        imf.sendFile(mf, chatID);

        // Voice messages are sent as "{(NAME)}(voicesec:N)", for example 7 counted seconds gives
        // "(voicesec:7)".
        sendChatMessage(String.format("{(%s)}(voicesec:%d)", NewFileName, (int) dur));
        if (!WeUtils.isEmptyOrNull(filepath)) {
            file = new File(filepath);
            file.delete();
        }
        return true;
    }

    /**
     * Sends the pending message stored in the app if it belongs to this chat.
     */
    public void isSendMessage() {
        String chatId = (String) WeApp.get().get("chat_id");
        String message = (String) WeApp.get().get("chat_send_message");

        // The stored chat id is reduced to its bare form before comparing, so a full JID for this
        // chat still matches. Both keys are removed after sending, so the message goes out once.
        if (!WeUtils.isEmptyOrNull(chatId) && !WeUtils.isEmptyOrNull(message) && chatID.equals(WeUtils.jidToBareAddr(chatId))) {
            sendChatMessage(message);
            WeApp.get().remove("chat_id");
            WeApp.get().remove("chat_send_message");
        }
    }

    /**
     * Every send path in this class ends here with either the typed text or a media marker or JSON
     * string. This hook does nothing in this class.
     */
    protected void sendChatMessage(String s) {

    }

    /**
     * Hook called on pause, stop and destroy; it does nothing in this class.
     */
    protected void back() {

    }

    private static int getVideoSeconds(File file) {
        // Released by hand: the retriever is AutoCloseable only from API 29, and minSdk is 21.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Milliseconds are rounded to the nearest second, for example 10450 gives 10 and 10500
            // gives 11. A missing duration or a file the retriever can't read gives 0.
            return ms == null ? 0 : (int) Math.round(Long.parseLong(ms) / 1000.0);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void closeVoiceMsgPopupView() {
        // Safe to call whether or not the popup was ever built.
        if (popVoicMsg != null && popVoicMsg.isShowing()) {
            popVoicMsg.dismiss();
        }
    }

    private void setBtnEnable() {
        // Re-enables the buttons that open panels or switch input mode.
        btnUpArrow.setEnabled(true);
        btnEmotes.setEnabled(true);
        btnInput.setEnabled(true);
    }

    private void setBtnUnable() {
        // Disabled while recording so no panel or mode switch can start mid-recording.
        btnUpArrow.setEnabled(false);
        btnEmotes.setEnabled(false);
        btnInput.setEnabled(false);
    }
}
