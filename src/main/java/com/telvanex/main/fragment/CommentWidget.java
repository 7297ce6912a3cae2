/*
 * Builds a comment input bar from the component's widgetcustom children and adds a four-page
 * emoticon panel to it. initView inflates the comment_input component, looks up the emoticon
 * button, text field and send button by generated ids, and attaches listeners to whichever of them
 * exist. The emoticon button inflates the panel from a ViewStub on first use and afterwards only
 * toggles it. A grid tap either inserts an emote as its text code under an image span or deletes.
 * Sending converts the text with EmotionParser, fires the send component's click, then hides the
 * panel and keyboard and clears the field.
 */
package com.telvanex.main.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.framework.widget.WeInputText;
import com.telvanex.main.R;
import com.telvanex.main.adapter.EmoListAdapter;
import com.telvanex.main.common.EmotesUtils;
import com.telvanex.main.common.EmotionParser;
import com.telvanex.main.widget.DragableSpace;
import com.telvanex.framework.widget.emoj.IconSpan;

import java.util.HashMap;
import java.util.Map;

public class CommentWidget extends WeWidget {

    private ViewStub emojStub;
    private ImageView emoPage1;
    private ImageView emoPage2;
    private ImageView emoPage3;
    private ImageView emoPage4;
    /**
     * Built once with the panel and replayed into the text field for each tap on a page's delete
     * cell.
     */
    private KeyEvent mKeyEventDel;
    /**
     * One grid per emoticon page, in the same order as EmotesUtils.imgId1 to imgId4 and the
     * DragableSpace screens 0 to 3.
     */
    private final GridView[] mGridViews = new GridView[4];
    /**
     * Static, so shared by every instance; assigned on first panel inflation and indexed as page *
     * 20 + cell.
     */
    private static String[] msgStrings;
    private LinearLayout ll;
    private InflaterManager inflaterManager;
    private WeInputText etxContent;
    private InputMethodManager inputMethodManager;
    private View btnSend;
    private DragableSpace dragSpace;

    /**
     * Null until the emoticon button is first clicked; the handlers treat null as there being no
     * panel to hide.
     */
    private View emoView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment;
    }

    @Override
    protected void initView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        ll = (LinearLayout) findViewById(R.id.llcontainer);
        emojStub = (ViewStub) findViewById(R.id.emojViewStub);
        inflaterManager = InflaterManager.getInstance(getActivity());
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);//输入法管理器
        emotionParser = EmotionParser.getInstance(getActivity());

        Component[] widgetcustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<String, Component>();
        // Each child gets this widget's app id before use and is keyed by its id attribute; a
        // later child with the same id replaces an earlier one.
        for (Component cmp : widgetcustoms) {
            cmp.setAppId(mAppId);
            components.put(cmp.getAttribute("id"), cmp);
        }

        Component cmp = components.get("comment_input");
        // Inflation must come before the lookups below, since the emoticon, comment and btnSend
        // views come from this inflated component; any of them may be absent, hence the null
        // checks.
        inflaterManager.inflate(getActivity(), cmp, mAppId, ll, null);
        emoticon = (WeIconfont) findViewById(Utils.generateId("emoticon"));
        etxContent = (WeInputText) findViewById(Utils.generateId("comment"));
        btnSend = findViewById(Utils.generateId("btnSend"));

        if (emoticon != null) {
            emoticon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard if it is serving the text field, then toggles the panel.
                    if (inputMethodManager.isActive(etxContent)) {
                        inputMethodManager.hideSoftInputFromWindow(etxContent.getWindowToken(), 0);
                    }
                    btnEmotesClick(v);
                }
            });
        }
        if (etxContent != null) {
            etxContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (emoView != null) {
                        emoView.setVisibility(View.GONE);
                        etxContent.requestFocus();
                    }
                    // Returning false leaves the touch unconsumed, so the text field still handles
                    // it normally after the panel is hidden.
                    return false;
                }
            });
        }
        if (btnSend != null) {
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rewrites the typed text, emote codes included, through addSpansSnsHtml and
                    // puts the plain string result back in the field before the send component's
                    // click fires.
                    String tmp = emotionParser.addSpansSnsHtml(etxContent.getText().toString()).toString();

                    etxContent.setText(tmp);

                    // Only a send view that is a Mapp.IDefine fires its click and gets the panel
                    // hidden, the field cleared and the keyboard closed; otherwise the converted
                    // text simply stays in the field.
                    if (v instanceof Mapp.IDefine) {
                        Component component = ((Mapp.IDefine) v).getComponent();
                        Click click = component.getClick();
                        if (click != null) {
                            click.fire(v, null);
                        }
                        if (emoView != null) {
                            emoView.setVisibility(View.GONE);
                        }
                        etxContent.setText("");
                        inputMethodManager.hideSoftInputFromWindow(etxContent.getWindowToken(), 0);
                    }
                }
            });
        }
    }

    private void btnEmotesClick(View v) {
        // Shows the panel when it has never been created or is GONE, and hides it otherwise.
        if (emoView == null || (emoView != null && emoView.getVisibility() == View.GONE)) {

            //加载表情
            if (emoView == null) {
                // A ViewStub can be inflated only once, so the result is kept in emoView and later
                // clicks just change its visibility.
                emoView = emojStub.inflate();
                emoView.setVisibility(View.VISIBLE);

                dragSpace = (DragableSpace) findViewById(R.id.space);

                dragSpace.setOnScreenChanged(new DragableSpace.ScreenChanged() {
                    @Override
                    public void onChanged(int curScreen, int nextScreen) {
                        // Page indicators update only when the drag actually moves to another
                        // screen.
                        if (curScreen != nextScreen) {
                            setImageViewFocus(nextScreen);
                            return;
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
                // One listener serves all four grids and picks the page from dragSpace's current
                // screen rather than from the clicked grid.
                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Cells 0 to 19 are emotes and any later cell deletes; for example, cell 5
                        // on screen 2 inserts msgStrings[45] with image imgId3[5].
                        if (position < 20) {
                            int[] imgList;
                            switch (dragSpace.getCurrentScreen()) {
                                case 0:
                                    imgList = EmotesUtils.imgId1;
                                    break;
                                case 1:
                                    imgList = EmotesUtils.imgId2;
                                    break;
                                case 2:
                                    imgList = EmotesUtils.imgId3;
                                    break;
                                // Screen 3, and any value outside 0 to 2, uses the fourth image
                                // list.
                                default:
                                    imgList = EmotesUtils.imgId4;
                            }
                            setFace(etxContent, msgStrings[dragSpace.getCurrentScreen() * 20 + position], imgList[position]);
                        } else {
                            // 最后一格为删除键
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
        } else {
            if (emoView != null) {
                emoView.setVisibility(View.GONE);
            }
        }

    }

    private void setImageViewFocus(int pos) {
        // Snaps the space only if it is not already on pos, then marks indicator pos as selected
        // and the other three as unselected; a pos outside 0 to 3 snaps but leaves the indicators
        // unchanged.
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

    private void setFace(EditText view, String faceTitle, int faceImg) {
        // The emote text is inserted at the selection start and then covered by an image span, so
        // the field keeps the text code while showing the picture; the cast relies on the field's
        // Editable being a SpannableStringBuilder.
        int pos = view.getSelectionStart();
        // 将表情显示到EditText
        SpannableStringBuilder spanBuilder = (SpannableStringBuilder) view.getText().insert(pos, faceTitle);
        Drawable drawable = getResources().getDrawable(faceImg);
        // Square bounds equal to the text size, so 42 px text gives a 42 x 42 image.
        drawable.setBounds(0, 0, (int) view.getTextSize(), (int) view.getTextSize());
        IconSpan imageSpan = new IconSpan(drawable);
        // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the emote out of the span.
        spanBuilder.setSpan(imageSpan, pos, pos + faceTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Created in initView from EmotionParser.getInstance and used by the send button to convert
     * the field text.
     */
    private EmotionParser emotionParser;

    /**
     * Null when the inflated comment input has no view with the generated emoticon id.
     */
    private WeIconfont emoticon;
}
