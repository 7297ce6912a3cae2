/*
 * Screen for forwarding a post to one of the user's circles. It builds on ConvReplyBaseActivity
 * and uses that class's fields: conv, replyCopyContent, emoView, inputMethodManager and the copy
 * toolbar buttons. findControl builds the circle-picker popup; setData wires the clicks, pre-fills
 * a "//@nickname :" quote when the post is itself a forward, and selects the current circle.
 * Sending runs initData to copy the text, target circle and ids into fields, then posts them to
 * /interface/convinfo/copy. On success it returns RESULT_OK with res=1 and finishes.
 */
package com.telvanex.main.activity.sns;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.main.R;
import com.telvanex.main.adapter.EmoListAdapter;
import com.telvanex.main.adapter.sns.SnsSelectCircleAdapter;
import com.telvanex.main.common.EmotesUtils;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.sns.Circle;
import com.telvanex.main.model.sns.ConversationCopy;
import com.telvanex.main.service.MainService;
import com.telvanex.main.widget.DragableSpace;

import org.json.JSONObject;

/**
 * 转发动态
 */
public class ConvCopyActivity extends ConvReplyBaseActivity {

    /**
     * Circle list view inflated once in findControl and reused as the content of every PopupWindow
     * that initPopupWindow creates.
     */
    private View popView;

    /* 定义常量 */
    private static final int AT_REQUEST_CODE = 100;

    /**
     * These fields hold the request payload. initData fills them right before each send, and until
     * then they are empty strings.
     */
    private String content = "";

    private String copy_id = "";

    private String copy_last_id = "";

    private String circle_id = "";

    private String group_id = "";

    /**
     * Circle id passed to AtSearchActivity as the circle_id extra; initCircle and shiftCicrcle
     * keep it in step with the send-to tag.
     */
    private String circle_id_at = "";

    private SnsManager snsManager;

    private SnsSelectCircleAdapter circleAdapter;

    private ListView snsCircleLv;

    /**
     * Rebuilt on every open and null until the send-to button is first pressed, which is why
     * closePopWindow checks it.
     */
    private PopupWindow popWindow;

    @Override
    protected void findControl() {

        super.findControl();

        // The popup view is inflated with no parent because it goes into a PopupWindow, not into
        // the activity layout.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /* 加入的圈子 */
        popView = inflater.inflate(R.layout.layout_copy_circles, null);
        snsCircleLv = (ListView) popView.findViewById(R.id.sns_circle_lv);

        circleAdapter = new SnsSelectCircleAdapter(this);
        circleAdapter.setShowNum(false);
        snsCircleLv.setAdapter(circleAdapter);
    }

    @Override
    protected void setData() {

        super.setData();

        // The reply toolbar is hidden, so only the copy toolbar, whose buttons are wired below, is
        // usable here.
        replyTool.setVisibility(View.GONE);
        replyCopyBack.setOnClickListener(this);

        /* 转发工具栏 */
        copyAtBut.setOnClickListener(this);
        copyFaceBut.setOnClickListener(this);
        replyCopySendTo.setOnClickListener(this);
        copySendBut.setOnClickListener(this);
        copyInputBut.setOnClickListener(this);

        // Tapping the text forces the soft keyboard when no hardware keyboard is available and
        // closes the emoji panel, restoring the face button. Returning false lets the text field
        // still handle the touch itself.
        replyCopyContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Configuration config = getResources().getConfiguration();
                if (config.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {//实体键盘不可用时切换软键盘
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                if (emoView != null && emoView.getVisibility() == View.VISIBLE) {
                    copyFaceBut.setTag(false);
                    copyInputBut.setVisibility(View.GONE);
                    copyFaceBut.setVisibility(View.VISIBLE);
                    emoView.setVisibility(View.GONE);
                }
                return false;
            }
        });

        snsManager = SnsManager.getInstance(getApplicationContext());

        // The face button's tag is the Boolean panel-state flag cast in btnEmoClick, so it must be
        // set before the first click.
        copyFaceBut.setTag(false);
        replyCopyType.setText(getString(R.string.lbl_copy_conv));

        ConversationCopy copy = conv.getConvCopy();
        // When the post is itself a forward, its own content, rendered with emoji spans, is cut to
        // 100 characters and then prefixed with "//@nickname{eshortname} :" naming its author. For
        // example, a 150-character post keeps its first 100 characters plus the prefix.
        if (copy != null) {
            SpannableStringBuilder s = EmotesUtils.getSpannableStringBuilder_Sns(this.replyCopyContent, conv.getConvContent());
            if (s.length() > 100) {
                s.delete(100, s.length());
            }
            StringBuffer sb = new StringBuffer();
            sb.append("//@").append(conv.getCreateStaffObj().getNickName());
            if (!WeUtils.isEmptyOrNull(conv.getCreateStaffObj().getEshortname())) {
                sb.append("{").append(conv.getCreateStaffObj().getEshortname()).append("}");
            }
            sb.append(" :");
            // The prefix is inserted after truncation, so it never counts toward the 100-character
            // limit.
            s.insert(0, sb);
            replyCopyContent.setText(s);
        } else {
            // Forwarding an original post starts with an empty field that shows only a hint.
            replyCopyContent.setHint(getString(R.string.lbl_copy_conv));
        }

        /* 初始化圈子列表 */
        snsCircleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row makes that circle the forward target and closes the popup.
                Circle circle = circleAdapter.getItem(position);
                ConvCopyActivity.this.shiftCicrcle(circle);
                closePopWindow();
            }
        });
        // The default target is SnsManager's current circle.
        initCircle();

    }

    /** @用户 */
    protected void btnReplyCopyAtBut() {
        // The keyboard is hidden before the search screen opens; the chosen mention returns
        // through onActivityResult under AT_REQUEST_CODE.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(replyCopyContent.getWindowToken(), 0);
        }
        Intent intent = new Intent(this, AtSearchActivity.class);
        intent.putExtra("circle_id", circle_id_at);
        startActivityForResult(intent, AT_REQUEST_CODE);
    }

    /** 转发动态 */
    protected void btnReplyCopySendBut() {
        // initData runs first so that the request reflects the text and target at the moment of
        // pressing.
        initData();
        // The button is disabled to block a second send; the early return and both HTTP outcomes
        // enable it again.
        copySendBut.setEnabled(false);
        // The allow-copy check reads SnsManager's current circle, not the circle picked in the
        // popup. A value of "1" aborts with a toast before any request is made.
        if (snsManager.getCircle().getAllowCopy().equals("1")) {
            copySendBut.setEnabled(true);
            closeProgressDialog();
            MainService.toast(getString(R.string.txt_no_copy_conv));
            return;
        }
        IHttpResponse response = new IHttpResponse() {

            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                // On success the field is cleared and the caller receives RESULT_OK with res set
                // to 1. The keyboard is hidden before the activity finishes.
                initView();
                copySendBut.setEnabled(true);
                MainService.toast(getString(R.string.txt_copy_conv_suc));
                setResult(RESULT_OK, new Intent().putExtra("res", 1));
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(replyCopyContent.getWindowToken(), 0);
                }
                finish();
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                // On failure the text is cleared as well, and the screen stays open.
                initView();
                copySendBut.setEnabled(true);
                MainService.toast(getString(R.string.txt_copy_conv_los));
            }

            @Override
            public void onHttpFinish() {
                closeProgressDialog();
            }
        };
        // group_id is "ALL" whenever a Circle target was read in initData.
        DsParam params = new DsParam.Factory().add("conv_content", content).add("circle_id", circle_id).add("group_id", group_id)
                .add("copy_id", copy_id).add("copy_last_id", copy_last_id).create();
        RestClientHelper.post(params, "/interface/convinfo/copy", response);

    }

    /** 初始化转发信息 */
    private void initData() {
        // The stored text is the field's styled content converted by EmotesUtils.htmlToString.
        content = EmotesUtils.htmlToString(getApplicationContext(), replyCopyContent.getText());
        ConversationCopy copy = conv.getConvCopy();
        /* 获取转发分类 */
        Object obj = replyCopySendTo.getTag();
        // The send-to tag holds the selected Circle, set by initCircle or shiftCicrcle. If it is
        // not a Circle, circle_id and group_id keep their previous values.
        if (obj instanceof Circle) {
            Circle circle = (Circle) obj;
            circle_id = circle.getCircleId();
            group_id = "ALL";
        }

        // Forwarding a forward sends the carried original's id as copy_id and this post's id as
        // copy_last_id. Forwarding an original sends its own id as copy_id, and copy_last_id stays
        // empty.
        if (copy != null) {
            copy_id = copy.getConvId();
            copy_last_id = conv.getConvId();
        } else {
            copy_id = conv.getConvId();
        }

    }

    /** 加载我的圈子 */
    private void initCircle() {
        // Fills the picker, highlights the current circle, and makes that circle both the mention
        // scope and the send-to target.
        circleAdapter.addCircles(snsManager.getCircles());
        circleAdapter.setCurrentCircle(snsManager.getCircle());
        circleAdapter.notifyDataSetChanged();
        circle_id_at = snsManager.getCircle().getCircleId();
        replyCopySendTo.setTag(snsManager.getCircle());
        replyCopySendTo.setText(snsManager.getCircle().getCircleName());
    }

    /** 接收是否返回数据 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful mention result is handled. Its "result" string is appended at the end
        // of the text, not at the cursor.
        if (resultCode == RESULT_OK && AT_REQUEST_CODE == requestCode) {
            String result = data.getStringExtra("result");
            replyCopyContent.append(result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.copy_AtBut:
                btnReplyCopyAtBut();
                break;
            case R.id.copy_FaceBut:
                btnEmoClick();
                break;
            case R.id.copy_InputBut:
                onCilickInput();
                break;
            case R.id.copy_SendTo:
                btnReplyCopySendTo();
                break;
            case R.id.copy_SendBut:
                btnReplyCopySendBut();
                break;
            case R.id.sns_reply_copy_back:
                btnReplyCopyBack();
                break;
        }
    }

    /**
     * The same button toggles the picker: it closes the popup if showing, otherwise it builds a
     * new one.
     */
    protected void btnReplyCopySendTo() {
        if (popWindow != null && popWindow.isShowing()) {
            closePopWindow();
        } else {
            initPopupWindow();
        }
    }

    private void initPopupWindow() {
        int windowWidth = 0;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;

        // The popup is two thirds of the screen width, for example 720 pixels on a 1080-pixel
        // display, and is centred in the window containing replyCopySendTo.
        popWindow = new PopupWindow(popView, windowWidth * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT);
        popWindow.setContentView(popView);
        // The popup and its content view are made focusable so that the key listener below can
        // receive keys.
        popView.setFocusableInTouchMode(true);
        popWindow.setFocusable(true);
        popWindow.showAtLocation(replyCopySendTo, Gravity.CENTER, 0, 0);
        // A touch that reaches the content view itself, rather than being handled by the list
        // rows, closes the popup and is consumed.
        popWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popWindow.setFocusable(false);
                closePopWindow();
                return true;
            }
        });

        popWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key dismisses a showing popup and is consumed; once the popup is hidden,
                // keys pass through.
                boolean flag = false;
                if (popWindow.isShowing()) {
                    popWindow.dismiss();
                    flag = true;
                }
                return flag;
            }
        });
    }

    private void closePopWindow() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    /** 切换圈子 */
    private void shiftCicrcle(Circle circle) {
        // Keeps the adapter highlight, the mention circle id and the send-to tag and label in step
        // with the chosen circle.
        circleAdapter.setCurrentCircle(circle);
        circleAdapter.notifyDataSetChanged();
        circle_id_at = circle.getCircleId();
        replyCopySendTo.setTag(circle);
        replyCopySendTo.setText(circle.getCircleName());
    }

    /**
     * 表情点击操作
     */
    public final void btnEmoClick() {
        // The tag is false while the panel is down. The first click inflates the stub and wires
        // three emoji pages, and later clicks only make the panel visible again.
        boolean isDown = (Boolean) copyFaceBut.getTag();
        if (!isDown) {
            if (emoView == null) {
                // 延迟加载表情框
                emoView = snsStub.inflate();
                emoView.setVisibility(View.VISIBLE);
                dragSpace = (DragableSpace) findViewById(R.id.space);

                // 设置屏幕切换变更监听器
                dragSpace.setOnScreenChanged(new DragableSpace.ScreenChanged() {

                    public void onChanged(int curScreen, int nextScreen) {
                        if (curScreen != nextScreen) {
                            setImageViewFocus(nextScreen);
                        }
                    }
                });

                mGridViews[0] = (GridView) dragSpace.findViewById(R.id.dialogEmotionGridview1);
                mGridViews[1] = (GridView) dragSpace.findViewById(R.id.dialogEmotionGridview2);
                mGridViews[2] = (GridView) dragSpace.findViewById(R.id.dialogEmotionGridview3);
                emoPage1 = (ImageView) findViewById(R.id.emoPage1);
                emoPage2 = (ImageView) findViewById(R.id.emoPage2);
                emoPage3 = (ImageView) findViewById(R.id.emoPage3);

                msgStrings = EmotesUtils.send_sns_strings;
                mGridViews[0].setAdapter(new EmoListAdapter(this, EmotesUtils.imgId1));
                mGridViews[1].setAdapter(new EmoListAdapter(this, EmotesUtils.imgId2));
                mGridViews[2].setAdapter(new EmoListAdapter(this, EmotesUtils.imgId3));

                // A single delete key event is created once and reused for every delete press.
                mKeyEventDel = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

                AdapterView.OnItemClickListener emoOnItemClick = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions below 20 insert an emoji, and any other position sends delete.
                        // The code string index is page*20+position; for example, page 2 at
                        // position 5 uses msgStrings[45] with imgId3[5]. Any page other than 1 or
                        // 2 falls back to imgId1.
                        if (position < 20) {
                            int[] imgIds;
                            if (dragSpace.getCurrentScreen() == 1) {
                                imgIds = EmotesUtils.imgId2;
                            } else if (dragSpace.getCurrentScreen() == 2) {
                                imgIds = EmotesUtils.imgId3;
                            } else {
                                imgIds = EmotesUtils.imgId1;
                            }
                            setFace(replyCopyContent, msgStrings[(dragSpace.getCurrentScreen() * 20) + position],
                                    imgIds[position]);
                        } else {
                            replyCopyContent.dispatchKeyEvent(mKeyEventDel);
                        }
                    }
                };

                mGridViews[0].setOnItemClickListener(emoOnItemClick);
                mGridViews[1].setOnItemClickListener(emoOnItemClick);
                mGridViews[2].setOnItemClickListener(emoOnItemClick);
            } else {
                if (emoView != null && emoView.getVisibility() == View.GONE) {
                    emoView.setVisibility(View.VISIBLE);
                }
            }

            // The keyboard is hidden while the emoji panel is shown, so the two never overlap.
            if (inputMethodManager.isActive(replyCopyContent)) {
                inputMethodManager.hideSoftInputFromWindow(replyCopyContent.getWindowToken(), 0);
            }
            copyFaceBut.setTag(true);
        } else {
            copyFaceBut.setTag(false);
        }
        // In both branches, the face button is swapped for the keyboard button.
        copyFaceBut.setVisibility(View.GONE);
        copyInputBut.setVisibility(View.VISIBLE);
    }

    /**
     * 从表情模式切换到输入法模式
     */
    protected void onCilickInput() {
        // emoView is used without a null check, so this depends on btnEmoClick having inflated the
        // panel first.
        copyFaceBut.setTag(false);
        copyInputBut.setVisibility(View.GONE);
        copyFaceBut.setVisibility(View.VISIBLE);
        emoView.setVisibility(View.GONE);
        // After the panel is hidden, the soft keyboard is toggled so that typing can resume.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /** 清除输入框内容 */
    protected void initView() {
        // Called after both HTTP outcomes: it clears the text and returns focus to the field.
        replyCopyContent.setText("");
        replyCopyContent.requestFocus();
    }

}
