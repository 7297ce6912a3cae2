/*
 * Runs a screen for composing and posting a conversation (text with @-mentions, face icons and up
 * to 9 attachments) to the circle whose id is read in initView. initView resolves the circle id,
 * then findControl builds the attach-menu popup from merged XML and mini-app components, and
 * setData wires listeners. Picking, shooting or previewing images flows through onActivityResult
 * into uploadFile, which adds an UploadView that uploads at once and swaps the Attach id for the
 * server file_id. btnSend validates the text, may warn about unfinished uploads, then sendConv
 * posts the text, mention ids and uploaded file ids. The attachs list and the flAttachs children
 * are kept in step by uploadFile, setImageAttach and sureRemoveAttach.
 */
package com.telvanex.main.fragment.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvanex.core.common.MimeType;
import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.DirManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.Actions;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.CheckImageActivity;
import com.telvanex.main.activity.ImagePickActivity;
import com.telvanex.main.activity.PreviewPicActivity;
import com.telvanex.main.activity.sns.AtSearchActivity;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.EmoListAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.EmotesUtils;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.dialog.sns.DialogAttach;
import com.telvanex.main.fragment.PreviewPicFragment;
import com.telvanex.main.fragment.sns.AtSearchFragment.AtMember;
import com.telvanex.main.manager.sns.ConvManager;
import com.telvanex.main.model.ImageInfo;
import com.telvanex.main.model.sns.Attach;
import com.telvanex.main.service.MainService;
import com.telvanex.main.widget.DragableSpace;
import com.telvanex.main.widget.FlowLayout;
import com.telvanex.framework.widget.emoj.IconSpan;
import com.telvanex.main.widget.UploadView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WexinSendConvFragment extends WeWidget {

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them to choose
     * between image pick, preview, mention search and camera results.
     */
    private static final int IMG = 1001;
    private static final int PREVIEWPIC = 1002;
    private static final int AT = 1003;
    private static final int CAMERA = 1004;

    /**
     * Ids passed to createDialog: DLG_EXIT asks before discarding a draft, any other id gives the
     * unfinished-upload warning.
     */
    private static final int DLG_EXIT = 100;
    private static final int DLG_SEND = 101;

    private EditText etContent;
    private FlowLayout flAttachs;
    private ImageView ivAddAttach;
    private InputMethodManager imm;
    private ViewStub chatlistViewStub;
    private ScrollView scrollView;
    private View emoView;
    private LinearLayout llPopup;
    private GridView gvPopup;
    private DragableSpace dragSpace;
    private ImageView emoPage1;
    private ImageView emoPage2;
    private ImageView emoPage3;
    private ImageView emoPage4;
    /**
     * Synthetic delete-key event sent to etContent when the last cell of an emoji grid page is
     * tapped.
     */
    private KeyEvent mKeyEventDel;
    /**
     * One grid per emoji page; btnEmotesClick fills all four and picks the image array from the
     * current DragableSpace screen index.
     */
    private final GridView mGridViews[] = new GridView[4];
    /**
     * Face titles for every page laid out 20 per page, so a title is found at screen * 20 +
     * position.
     */
    private static String[] msgStrings;
    /**
     * Every attachment added so far, in step with the UploadView children of flAttachs; its size
     * drives the limit of 9 and the add position in uploadFile.
     */
    private List<Attach> attachs;

    private WeText btnSend;
    private View btnBack;
    /*相机拍照后生成的临时照片文件*/
    protected File TmpPhoteFile;
    /**
     * Circle the post goes to; the screen closes at once when it cannot be resolved, and it is
     * sent with every upload and with the post.
     */
    private String circleId;

    /**
     * Resolves circleId first from mini-app parameters keyed by the app and function ids, falling
     * back to the "circle_id" argument when no parameter bundle exists. Any exception while
     * reading is only printed, which leaves circleId null; the empty check then finishes the
     * activity, so findControl and setData only run with a usable circle id.
     */
    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        if (getComponent() != null) {
            try {
                Bundle bundle = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
                if (bundle != null) {
                    circleId = bundle.getString("circleid");
                } else {
                    circleId = getArguments().getString("circle_id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (WeUtils.isEmptyOrNull(circleId)) {
            getActivity().finish();
        } else {
            findControl();
            setData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wexin_send_conv;
    }

    /**
     * Reads this screen's configuration by merging two sets of "widgetcustom" components keyed by
     * their "id" attribute. Defaults come from a bundled XML resource; the mini-app's own
     * components are put afterwards, so one with the same id replaces the default. If the popup
     * cannot be built the activity is finished and no views are looked up.
     */
    protected void findControl() {
        /** 获取迷你应用配置的参数 **/
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Component[] defalutWidgetCustoms = null;
        XmlResourceParser xmlResouParser = getResources().getXml(R.xml.default_wexin_send_conv);
        Component component_id = MappParser.parseComponent(xmlResouParser);
        // The parser is closed right after parsing because the components are fully built in
        // memory by then.
        xmlResouParser.close();
        defalutWidgetCustoms = component_id.getChildCmps("widgetcustom");

        Map<String, Component> components = new HashMap<String, Component>();
        for (Component cmp : defalutWidgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            String id = cmp.getAttribute("id");
            components.put(id, cmp);
        }
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(getComponent().getAppId());
            String id = cmp.getAttribute("id");
            components.put(id, cmp);
        }
        try {
            // initToolBar throws when the popup component or its JSON data is missing or
            // malformed; the screen cannot work without the attach menu, so it closes.
            initToolBar(components.get("addblog_popup"));
        } catch (Exception e) {
            getActivity().finish();
            e.printStackTrace();
            return;
        }
        // Back and submit buttons live in the activity's toolbar, found by generated ids, and may
        // be null; setData checks both before attaching listeners.
        btnBack = getActivity().findViewById(Utils.generateId("back"));
        btnSend = (WeText) getActivity().findViewById(Utils.generateId("blog_submmit"));

        etContent = (EditText) findViewById(R.id.etContent);
        flAttachs = (FlowLayout) findViewById(R.id.flAttach);
        ivAddAttach = (ImageView) findViewById(R.id.ivAddAttach);
        chatlistViewStub = (ViewStub) findViewById(R.id.chatlistViewStub);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    /**
     * Builds, but does not show, the bottom popup holding the attach-menu grid. The grid's column
     * count comes from the "columncount" attribute of the "grid" child and falls back to 3 when it
     * cannot be parsed (for example an absent or "abc" value). Menu items are the objects of the
     * "data" array inside the JSON value of the functiondata/dsitem element; each object becomes
     * one adapter item whose "menuid" later selects the action in showToolBar.
     */
    private void initToolBar(Component component) throws Exception {
        llPopup = new LinearLayout(getActivity());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height sized to the grid.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        llPopup.setLayoutParams(params);
        llPopup.setGravity(Gravity.CENTER);
        int padding = Utils.scaleByDensity(getActivity(), 20);
        llPopup.setPadding(0, padding, 0, padding);

        llPopup.setBackgroundColor(Color.parseColor("#ffffff"));


        PopupAdapter popupAdapter = new PopupAdapter(component);

        gvPopup = new GridView(getActivity());
        // A transparent selector hides the default highlight drawn on tapped grid cells.
        gvPopup.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvPopup.setGravity(Gravity.CENTER);
        Component cmpGrid = component.getChildCmp("grid");
        String columnCount = cmpGrid.getAttribute("columncount");
        gvPopup.setNumColumns(Utils.tryParse(columnCount, 3));

        Datasource.Item dataItem = (Datasource.Item) component.selectSingleElement("functiondata").selectSingleElement("dsitem");
        JSONArray array = new JSONObject(dataItem.getDsValue()).optJSONArray("data");
        int length = array.length();
        for (int i = 0; i < length; i++) {
            popupAdapter.add(array.optJSONObject(i));
        }

        gvPopup.setAdapter(popupAdapter);
        gvPopup.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        llPopup.addView(gvPopup);
    }

    /**
     * Wires every listener once the views exist; must run after findControl because it uses the
     * views that method looked up. It also creates the attachs list and the input method manager
     * that later handlers depend on.
     */
    protected void setData() {
        attachs = new ArrayList<Attach>();
        imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        ivAddAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard and the emoji panel are both dismissed before the popup so that
                // none of them overlaps the bottom dialog.
                if (imm.isActive(etContent)) {
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                }
                if (emoView != null && emoView.getVisibility() == View.VISIBLE) {
                    emoView.setVisibility(View.GONE);
                }
                showToolBar();
            }
        });
        if (btnSend != null) {
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // true makes btnSend first check for uploads still running or failed and ask
                    // before posting.
                    btnSend(true);
                }
            });
        }
        // Touching the text field closes the emoji panel so the keyboard can take its place.
        // requestDisallowInterceptTouchEvent stops the enclosing ScrollView from taking the drag,
        // so long text can scroll inside the field; returning false keeps the field's normal touch
        // handling.
        etContent.setOnTouchListener(new View.OnTouchListener() {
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
        // A touch on the scroll area outside the field hides both keyboard and emoji panel; false
        // lets the scroll still happen.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (imm.isActive(etContent)) {
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                }
                if (emoView != null && emoView.getVisibility() == View.VISIBLE) {
                    emoView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Switches the send button's CSS state between NORMAL and ACTIVE depending on whether
            // the trimmed text is empty. When the newly inserted characters are exactly "@" they
            // are removed and the mention picker opens instead, for example typing "hi@" gives
            // count 1, the last char "@", and the field is reset to "hi". The setText call
            // re-enters this method with the shorter text, whose tail is no longer "@", so it does
            // not loop.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (WeUtils.isEmptyOrNull(s.toString().trim())) {
                    InflaterManager.getInstance(getActivity()).setCssClass(btnSend, Component.State.NORMAL);
                } else {
                    CharSequence chars = s.subSequence(s.length() - count, s.length());
                    if (TextUtils.equals(chars, "@")) {
                        etContent.setText(s.subSequence(0, s.length() - count));
                        WeUtils.setTextSelection(etContent);
                        btnAt();
                    }
                    InflaterManager.getInstance(getActivity()).setCssClass(btnSend, Component.State.ACTIVE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Touches on the rest of the layout close the emoji panel and keyboard; returning false
        // lets child views still get the event.
        getLayout().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emoView != null && emoView.getVisibility() == View.VISIBLE) {
                    emoView.setVisibility(View.GONE);
                }
                if (imm.isActive(etContent)) {
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /**
     * Refills the draft after a failed earlier send: after 500 ms, if ConvManager reports a
     * failure, the "content" argument goes back into the field and each Attach in the "attachs"
     * argument is re-added through setImageAttach, which shows it without uploading.
     */
    private void restore() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                boolean fail = ConvManager.getInstance(getActivity()).isFail();
                if (fail) {
                    etContent.setText(getArguments().getString("content"));
                    WeUtils.setTextSelection(etContent);
                    List<Attach> list = getArguments().getParcelableArrayList("attachs");
                    for (Attach attach : list) {
                        setImageAttach(attach.getFilePath());
                    }
                }
            }
        }, 500);
    }


    /**
     * Handles every result started from this screen; only RESULT_OK results are used and a cancel
     * just deletes the camera temp file. Picked and previewed images are copied into the "tmp"
     * directory, resized and handed to uploadFile; the camera result is first sent to
     * PreviewPicActivity and comes back as PREVIEWPIC; the mention result is turned into chip
     * spans in the text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == IMG) {
                List<String> imgPaths = data.getStringArrayListExtra("key_checked_path");
                for (String filepath : imgPaths) {
                    // The copy is named by the hash of the source path, e.g. a path hashing to
                    // 12345 gives "12345.jpg"; choosing the same source again gives the same name,
                    // which uploadFile rejects as a duplicate.
                    String fileName = String.format("%s%s", filepath.hashCode(), ".jpg");
                    String pathRoot = DirManager.getInstance(getActivity()).getPath("tmp");
                    File newFile = new File(pathRoot, fileName);
                    Utils.copyFile(filepath, newFile.getAbsolutePath());

                    WeUtils.resizePic(getActivity(), newFile.getPath());
                    String pathSns = DirManager.getInstance(getActivity()).getPath("sns");
                    // The source is deleted only when it sits under the app's "sns" directory;
                    // images from elsewhere on the device are left alone since only the tmp copy
                    // is uploaded.
                    if (filepath.startsWith(pathSns)) {
                        new File(filepath).delete();
                    }
                    uploadFile(newFile.getPath());
                }
            } else if (requestCode == CAMERA) {
                // TmpPhoteFile is set by btnCamera before the camera starts; it is null if this
                // fragment was recreated since then, in which case the shot is ignored.
                if (TmpPhoteFile != null) {
                    String filepath = TmpPhoteFile.getPath();
                    Intent intent = new Intent(getActivity(), PreviewPicActivity.class);
                    intent.putExtra(PreviewPicFragment.PATH, filepath);
                    intent.putExtra(PreviewPicFragment.TYPE, PreviewPicFragment.TYPE_SNS);
                    startActivityForResult(WeUtils.setAppId(intent, getComponent(), getArguments()), PREVIEWPIC);
                }
            } else if (requestCode == PREVIEWPIC) {
                String filepath = data.getStringExtra("path");
                // A fresh name is used here rather than a path hash, so each previewed photo gets
                // its own tmp copy.
                String fileName = WeUtils.getStringSends() + ".jpg";
                String pathRoot = DirManager.getInstance(getActivity()).getPath("tmp");
                File newFile = new File(pathRoot, fileName);
                Utils.copyFile(filepath, newFile.getPath());
                WeUtils.resizePic(getActivity(), newFile.getPath());
                String pathSns = DirManager.getInstance(getActivity()).getPath("sns");
                if (filepath.startsWith(pathSns)) {
                    new File(filepath).delete();
                }
                uploadFile(newFile.getPath());
                // The camera's original file is no longer needed once its copy has been queued for
                // upload.
                if (TmpPhoteFile != null) {
                    TmpPhoteFile.delete();
                }
            } else if (requestCode == AT) {
                // Each selected member becomes one chip: the "@nickname" text is rendered into a
                // bitmap and an IconSpan drawing that bitmap covers the same text, carrying the
                // member's bare id as its source so getCheckList and sendConv can read it back.
                // Only the last name gets a trailing space so typing continues after the chips.
                List<AtSearchFragment.AtMember> list = data.getParcelableArrayListExtra("result");
                if (list == null) {
                    return;
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder();

                int i = 0;
                for (AtSearchFragment.AtMember atMember : list) {
                    try {
                        String name;
                        if (i == list.size() - 1) {
                            name = "@" + atMember.getNickName() + " ";
                        } else {
                            name = "@" + atMember.getNickName();
                        }

                        ssb.append(name);
                        TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_chips_edittext, null);
                        textView.setTextColor(Color.BLACK);
                        textView.setText(name);

                        // UNSPECIFIED lets the chip view size itself to its text; layout must
                        // follow so getWidth and getHeight are non-zero when the bitmap is
                        // created.
                        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        textView.measure(spec, spec);
                        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());

                        Bitmap b = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(b);

                        c.translate(-textView.getScrollX(), -textView.getScrollY());
                        textView.draw(c);
                        textView.setDrawingCacheEnabled(true);
                        Bitmap cacheBmp = textView.getDrawingCache();
                        // A mutable copy of the drawing cache is kept because destroyDrawingCache
                        // releases the cached bitmap right after.
                        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
                        textView.destroyDrawingCache();

                        BitmapDrawable bmpDrawable = new BitmapDrawable(viewBmp);
                        bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());
                        // The span covers the whole builder, which at this point holds only this
                        // member's name, since the builder is emptied after each append.
                        ssb.setSpan(new IconSpan(bmpDrawable, atMember.getBareId()), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        etContent.append(ssb);
                        ssb.delete(0, ssb.length());
                        i++;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (TmpPhoteFile != null) {
                TmpPhoteFile.delete();
            }
        }
    }

    /**
     * Always consumes the back press. With no text and no attachments it closes the screen after
     * hiding the keyboard; otherwise it asks through the DLG_EXIT dialog so a draft is not lost by
     * accident.
     */
    @Override
    public boolean onBackPressed() {
        if (TextUtils.isEmpty(etContent.getText()) && attachs.isEmpty()) {
            if (imm.isActive(etContent)) {
                imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
            }
            getActivity().finish();
        } else {
            createDialog(DLG_EXIT).show();
        }
        return true;
    }

    /**
     * Shows an attachment without uploading it, used when restoring a failed draft. Duplicate file
     * names are refused with a toast. The Attach keeps the file name as its id, the view is not
     * tagged, and it is inserted at index 0, ahead of the other children.
     */
    private void setImageAttach(String filePath) {
        File file = new File(filePath);
        String fileName = file.getName();
        if (checkUploading(fileName)) {
            MainService.toast(getString(R.string.txt_repeat_file, fileName));
        } else {
            String fileExt = WeUtils.getFileExtNoPoint(filePath);
            // Mime type code 1 gets resized in place before display, as uploadFile does before
            // uploading.
            if (MimeType.getMimeType(fileExt) == 1) {
                WeUtils.resizePic(getActivity(), filePath);
            }

            final Attach attach = new Attach();
            attach.setAttachId(fileName);
            attach.setFileName(fileName);
            attach.setFileExt(fileExt);
            attach.setFilePath(filePath);
            attachs.add(attach);

            final UploadView view = new UploadView(getActivity());
            view.setFilePath(filePath);
            SnsUtil.setAttachImageView(getActivity(), view.getImageView(), filePath, fileExt);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final UploadView upv = (UploadView) v;
                    // true is passed unconditionally here, unlike uploadFile, since this view
                    // never uploads and so never fails.
                    DialogAttach attachDialog = new DialogAttach(getActivity(), true, upv.getFilePath());
                    attachDialog.setOnAttachDialogListener(new DialogAttach.AttachDialogListener() {
                        @Override
                        public void onPreviewPic(String filePath) {
                            // Collects every attachment view into the image viewer list; pageIndex
                            // is the 1-based position of the tapped path in that list, e.g.
                            // tapping the second of three views gives page 2, and it stays 1 when
                            // no path matches.
                            ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
                            int pageIndex = 1;
                            for (int i = 0; i < flAttachs.getChildCount(); i++) {
                                View view = flAttachs.getChildAt(i);
                                if (view != null && view instanceof UploadView) {
                                    UploadView uploadView = (UploadView) view;
                                    ImageInfo imageInfo = new ImageInfo(uploadView.getFilePath(), uploadView.getFilePath(), uploadView.getFilePath());
                                    infos.add(imageInfo);
                                    if (filePath.equals(uploadView.getFilePath())) {
                                        pageIndex = infos.size();
                                    }
                                }
                            }
                            Intent intent = new Intent(getActivity(), CheckImageActivity.class);
                            intent.putParcelableArrayListExtra("image_check", infos);
                            intent.putExtra("image_page", pageIndex);
                            intent.putExtra("key_is_save", false);
                            startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
                        }

                        @Override
                        public void onTryUpload() {
                            upv.upload();
                        }

                        @Override
                        public void onAttachRemoveOk() {
                            // Removal goes through a confirm dialog posted on the UI thread; the
                            // flAttachs null check skips it if the views were never found.
                            if (flAttachs != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sureRemoveAttach(true, v);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAttachRemoveAllOk() {
                            if (flAttachs != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sureRemoveAttach(false, v);
                                    }
                                });
                            }
                        }
                    });
                    attachDialog.create().show();
                }
            });

            // Each attachment tile is an 80 dp square.
            int width = (int) Utils.dipToPx(getActivity(), 80);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
            flAttachs.addView(view, 0, lp);
        }
    }

    /**
     * Opens the member search for the current circle, passing the members already mentioned so
     * they can be shown as checked; the keyboard is hidden first so it does not stay over the
     * search screen.
     */
    private void btnAt() {
        if (imm.isActive(etContent)) {
            imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
        }
        Intent intent = new Intent(getActivity(), AtSearchActivity.class);
        intent.putExtra("circle_id", circleId);
        intent.putParcelableArrayListExtra("checkedlist", (ArrayList<AtMember>) getCheckList());
        getActivity().startActivityForResult(WeUtils.setAppId(intent, getComponent(), getArguments()), AT);
    }

    /**
     * Reads the mentions back from the text: every IconSpan whose source contains "@" becomes an
     * AtMember. Face spans from setFace use the face title as source, and these only count if that
     * title contains "@". Returns an empty list when there are no such spans.
     */
    private List<AtMember> getCheckList() {
        List<AtMember> list = new ArrayList<AtMember>();
        SpannableStringBuilder buf = (SpannableStringBuilder) etContent.getEditableText();
        IconSpan[] iconSpans = buf.getSpans(0, buf.length(), IconSpan.class);
        for (IconSpan iconSpan : iconSpans) {
            String account = iconSpan.getSource();
            if (account.contains("@")) {
                list.add(new AtMember(account));
            }
        }
        return list;
    }

    /**
     * The picker limit is what remains of the 9 allowed attachments, e.g. 3 already attached
     * allows 6 more picks.
     */
    private void btnPic() {
        Intent intent = new Intent(getActivity(), ImagePickActivity.class);
        intent.putExtra("key_limit_check_num", 9 - attachs.size());
        getActivity().startActivityForResult(WeUtils.setAppId(intent, getComponent(), getArguments()), IMG);
    }

    /**
     * The output file is created in the "tmp" directory and kept in TmpPhoteFile so
     * onActivityResult can find the photo, since the camera writes to EXTRA_OUTPUT. A missing
     * camera app makes startActivityForResult throw, which is turned into a toast.
     */
    private void btnCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = WeUtils.getStringSends() + ".jpg";
        String pathRoot = DirManager.getInstance(getActivity()).getPath("tmp");
        TmpPhoteFile = new File(pathRoot, fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(TmpPhoteFile));
        try {
            getActivity().startActivityForResult(intent, CAMERA);
        } catch (Exception e) {
            MainService.toast(R.string.txt_camera_error);
        }
    }

    /**
     * Shows the prepared llPopup in a new bottom-anchored dialog each time. The dialog is shown
     * before setContentView so the content installed when it is created does not replace llPopup.
     * llPopup is detached from the previous dialog's window first because a view can have only one
     * parent.
     */
    private void showToolBar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        ViewGroup parent = (ViewGroup) llPopup.getParent();
        if (parent != null) {
            parent.removeView(llPopup);
        }
        alertDialog.setContentView(llPopup);

        alertDialog.setCanceledOnTouchOutside(true);

        // Full width, wrap-content height and bottom gravity make the dialog sit like a sheet
        // across the bottom of the screen.
        Window wind = alertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = wind.getAttributes();
        wind.setWindowAnimations(R.style.dialogAnim);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        alertDialog.getWindow().setAttributes(layoutParams);

        // The listener is set again on each show so it dismisses the dialog that is currently
        // open. Picture and camera entries are refused once 9 attachments exist; the position,
        // vote, ask and active ids are matched but do nothing.
        gvPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alertDialog.dismiss();
                PopupAdapter popupAdapter = (PopupAdapter) parent.getAdapter();
                String menuId = popupAdapter.getItem(position).optString("menuid");
                if ("addblogpopupidface".equals(menuId)) {
                    btnEmotesClick();
                } else if ("addblogpopupidpic".equals(menuId)) {
                    if (attachs.size() >= 9) {
                        MainService.toast(R.string.tex_the_number_has_reached_its_limit);
                    } else {
                        btnPic();
                    }
                } else if ("addblogpopupidcamera".equals(menuId)) {
                    if (attachs.size() >= 9) {
                        MainService.toast(R.string.tex_the_number_has_reached_its_limit);
                    } else {
                        btnCamera();
                    }
                } else if ("addblogpopupidat".equals(menuId)) {
                    btnAt();
                } else if ("addblogpopupidposition".equals(menuId)) {

                } else if ("addblogpopupidvote".equals(menuId)) {

                } else if ("addblogpopupidask".equals(menuId)) {

                } else if ("addblogpopupidactive".equals(menuId)) {

                }
            }
        });
    }

    /**
     * Adapter for the attach-menu grid, one JSONObject per cell. Each cell's view is built by
     * inflating the component's "grid" child into a FrameLayout, then filled from the item's
     * "popup_menu_text", "popup_menu_icon" and "appbgcolor" fields.
     */
    private class PopupAdapter extends BaseAdapter<JSONObject> {

        private Component mComponent;

        public PopupAdapter(Component component) {
            super(getActivity());
            mComponent = component;
        }

        @Override
        protected void convert(int itemViewType, ViewHolderHelper helper, JSONObject item, ViewGroup parent) {
            helper.setText(Utils.generateId("popup_menu_text"), item.optString("popup_menu_text"));
            WeIconfont iconfont = (WeIconfont) helper.getView(Utils.generateId("popup_menu_icon"));
            if (iconfont != null) {
                iconfont.setValue(item.optString("popup_menu_icon"));
                // Color.parseColor throws on an empty or malformed "appbgcolor", so every menu
                // item needs a valid color string.
                iconfont.setBackgroundColor(Color.parseColor(item.optString("appbgcolor")));
            }
        }

        @Override
        protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
            FrameLayout layout = new FrameLayout(getActivity());
            AbsListView.LayoutParams alp = new AbsListView.LayoutParams(-2, -2);
            layout.setLayoutParams(alp);
            InflaterManager instance = InflaterManager.getInstance(mContext);
            instance.inflate((Activity) mContext, mComponent.getChildCmp("grid"), mComponent.getAppId(), layout, null);
            return layout;
        }
    }

    /**
     * 检测上传文件名是否重复
     */
    private boolean checkUploading(String filePath) {
        // Despite the parameter name, callers pass a bare file name and it is compared with each
        // Attach's file name; returns true on the first match and false for an empty list.
        boolean res = false;
        for (Attach attach : attachs) {
            if (attach.getFileName().equals(filePath)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Adds one file as an attachment and starts its upload at once. Without network it only
     * toasts; a file name already in attachs is refused. The Attach starts with its file name as
     * id, and parseResponse swaps in the server's file_id on success, which is how getAttach tells
     * finished uploads apart. Any exception while setting up closes the progress dialog and
     * reports the file as not found, if the fragment is still added.
     */
    private void uploadFile(final String filepath) {
        try {
            if (!Utils.hasNetwork(WeApp.get())) {
                ((BaseActivity) getActivity()).toast(getString(R.string.txt_current_no_network));
            } else {
                String filePathSns = DirManager.getInstance(getActivity()).getPath("sns");
                /** 准备上传文件 **/
                final File file = new File(filepath);
                final String filename = file.getName();
                if (checkUploading(filename)) {
                    MainService.toast(getString(R.string.txt_repeat_file, filename));
                } else {
                    String ext = WeUtils.getFileExt(filename);
                    // getFileExt is treated as returning the extension with its dot, so the part
                    // after the last "." is kept, e.g. ".jpg" gives "jpg"; null gives an empty
                    // extension.
                    String extNoPoint = ext == null ? "" : ext.substring(ext.lastIndexOf(".") + 1);

                    final Attach attach = new Attach();
                    attach.setAttachId(filename);
                    attach.setFileName(filename);
                    attach.setFileExt(extNoPoint);

                    if (MimeType.getMimeType(extNoPoint) == 1) {
                        WeUtils.resizePic(getActivity(), filepath);
                    }
                    // Upload parameters: the file itself, its name under both "filename" and
                    // "userfile", the circle, and the fixed group "ALL".
                    final DsParam param = new DsParam.Factory(file).add("filename", filename).add("userfile", filename).add("circle_id", circleId).add("group_id", "ALL").create();
                    final UploadView view = new UploadView(getActivity());
                    view.setUrl("/interface/fileupload");
                    view.setParams(param);
                    // The tag links the view to its Attach; parseResponse and sureRemoveAttach
                    // both find the Attach through it.
                    view.setTag(attach);
                    view.setFilePath(filepath);
                    attachs.add(attach);
                    // Only files whose mime type code is not 1 get a visible name label on the
                    // tile.
                    if (MimeType.getMimeType(extNoPoint) != 1) {
                        view.setName(filename);
                    }
                    SnsUtil.setAttachImageView(getActivity(), view.getImageView(), filepath, extNoPoint);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final UploadView upv = (UploadView) v;
                            // Taps are ignored while the upload is running. The dialog is told
                            // whether the upload failed, and onTryUpload restarts it.
                            if (!upv.isUploading()) {
                                DialogAttach attachDialog = new DialogAttach(getActivity(), !upv.isFial(), upv.getFilePath());
                                attachDialog.setOnAttachDialogListener(new DialogAttach.AttachDialogListener() {
                                    @Override
                                    public void onPreviewPic(String filePath) {
                                        // The viewer only gets tiles whose upload has finished
                                        // without failing; pageIndex is the tapped path's 1-based
                                        // position among them, e.g. with tiles A (failed), B and C
                                        // (done), tapping C gives page 2.
                                        ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
                                        int pageIndex = 1;
                                        for (int i = 0; i < flAttachs.getChildCount(); i++) {
                                            View view = flAttachs.getChildAt(i);
                                            if (view != null && view instanceof UploadView) {
                                                UploadView uploadView = (UploadView) view;
                                                if (!uploadView.isUploading() && !uploadView.isFial()) {
                                                    ImageInfo imageInfo = new ImageInfo(uploadView.getFilePath(), uploadView.getFilePath(), uploadView.getFilePath());
                                                    infos.add(imageInfo);
                                                    if (filePath.equals(uploadView.getFilePath())) {
                                                        pageIndex = infos.size();
                                                    }
                                                }
                                            }
                                        }
                                        Intent intent = new Intent(getActivity(), CheckImageActivity.class);
                                        intent.putParcelableArrayListExtra("image_check", infos);
                                        intent.putExtra("image_page", pageIndex);
                                        intent.putExtra("key_is_save", false);
                                        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
                                    }

                                    @Override
                                    public void onTryUpload() {
                                        upv.upload();
                                    }

                                    @Override
                                    public void onAttachRemoveOk() {
                                        if (flAttachs != null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sureRemoveAttach(true, v);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onAttachRemoveAllOk() {
                                        if (flAttachs != null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sureRemoveAttach(false, v);
                                                }
                                            });
                                        }
                                    }
                                });
                                attachDialog.create().show();
                            }
                        }
                    });
                    view.setOnCallBack(new UploadView.UploadViewCallBack() {

                        @Override
                        public boolean parseResponse(JSONObject response) {
                            try {
                                if (response != null && response.optInt("returncode", -1) == 0) {
                                    String id = response.optString("file_id");
                                    int count = flAttachs.getChildCount();
                                    for (int i = 0; i < count; i++) {
                                        View child = flAttachs.getChildAt(i);
                                        Object tag = child.getTag();
                                        if (tag instanceof Attach) {
                                            Attach temp = (Attach) tag;
                                            if (filename.equals(temp.getFileName())) {
                                                temp.setAttachId(id);
                                                break;
                                            }
                                        }
                                    }
                                    if (file != null && file.exists()) {
                                        file.delete();
                                    }
                                    return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogHelper.d(WexinSendConvFragment.class.getSimpleName(), "upload file parseResponse = " + e.getMessage());
                            }
                            return false;
                        }

                        @Override
                        public void onProgress(int bytesWritten, int bytesTotal) {

                        }
                    });
                    // Upload starts before the view is attached; the view is added right after on
                    // the same thread.
                    view.upload();

                    int width = (int) Utils.dipToPx(getActivity(), 80);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
                    // attachs already includes this Attach, so size()-1 is the number of earlier
                    // attachments, e.g. with two listed the new tile goes to index 2, after them
                    // and ahead of later children such as the add button.
                    flAttachs.addView(view, attachs.size() - 1, lp);
                }
            }
        } catch (Exception e1) {
            if (isAdded()) {
                ((BaseActivity) getActivity()).closeProgressDialog();
                MainService.toast(getString(R.string.txt_no_find_file));
            }
        }
    }

    /**
     * Posts the conversation: the text cut to its first 1000 characters, the uploaded file ids
     * from getAttach, the circle, group "ALL", and the mentioned members' bare ids joined by
     * commas. On success it closes the progress dialog, broadcasts refreshes for the SNS list and
     * circle, updates the circle's conversation count and finishes the activity; on failure it
     * toasts and re-enables the send button.
     */
    private void sendConv() {
        StringBuilder sb = new StringBuilder();
        List<AtMember> list = getCheckList();
        for (AtMember atMember : list) {
            sb.append(atMember.getBareId()).append(",");
        }
        // Drops the trailing comma, e.g. ids a and b build "a,b," which becomes "a,b"; with no
        // mentions nothing is removed.
        if (sb.lastIndexOf(",") >= 0) {
            sb.deleteCharAt(sb.lastIndexOf(","));
        }
        DsParam.Factory builder = new DsParam.Factory();
        if (etContent.length() > 1000) {
            builder.add("conv_content", etContent.getText().toString().substring(0, 1000));
        } else {
            builder.add("conv_content", etContent.getText().toString());
        }
        builder.add("attachs", getAttach());
        builder.add("circle_id", circleId);
        builder.add("group_id", "ALL");
        builder.add("atstaffs", sb.toString());
        IHttpResponse response = new IHttpResponse() {
            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                // The keyboard is hidden even when the fragment is detached; UI calls that need
                // the activity are guarded by isAdded.
                imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                    MainService.toast(getString(R.string.txt_send_suc));
                }
                Intent intent = WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS);
                SnsUtil.refreshCircleConvNum();
                WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_CIRCLE));
                WeUtils.sendBroadcast(intent);
                if (isAdded()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                if (isAdded()) {
                    MainService.toast(R.string.txt_send_los);
                }
                btnSend.setEnabled(true);
            }

            @Override
            public void onHttpFinish() {
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                }
            }
        };
        RestClientHelper.post(builder.create(), "/interface/convinfo/newconv/trend", response);
    }

    /**
     * Joins the ids of attachments whose upload finished, recognised by an id that is set and
     * different from the file name, e.g. ids "f1" and "photo.jpg" for file "photo.jpg" give "f1".
     * The last character is removed only when something was appended, so an empty list returns an
     * empty string.
     */
    private String getAttach() {
        StringBuffer att = new StringBuffer();
        for (Attach attach : attachs) {
            if (!WeUtils.isEmptyOrNull(attach.getAttachId()) && !attach.getAttachId().equals(attach.getFileName())) {
                att.append(attach.getAttachId()).append(",");
            }
        }
        if (!WeUtils.isEmptyOrNull(att.toString())) {
            att.delete(att.length() - 1, att.length());
        }
        return att.toString();
    }

    /**
     * Handles a send response by returncode: 0 runs the same success steps as sendConv, 1, 2, 3
     * and 9999 show a failure toast, and any other code only closes the progress dialog. The send
     * button is re-enabled in every case.
     */
    private void dealResult(JSONObject jsonObject) {
        if (isAdded()) {
            ((BaseActivity) getActivity()).closeProgressDialog();
        }
        int flag = jsonObject.optInt("returncode", -1);
        switch (flag) {
            case 0: {
                imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                    MainService.toast(getString(R.string.txt_send_suc));
                }
                Intent intent = WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS);
                SnsUtil.refreshCircleConvNum();
                WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_CIRCLE));
                WeUtils.sendBroadcast(intent);
                if (isAdded()) {
                    getActivity().finish();
                }
            }
            break;
            case 1:
            case 2:
            case 3:
            case 9999:
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                    MainService.toast(getString(R.string.txt_send_los));
                }
                break;
        }
        btnSend.setEnabled(true);
    }

    /**
     * Builds the confirm dialogs. In both, the positive button is labelled cancel and only
     * dismisses, while the negative button labelled confirm acts: DLG_EXIT finishes the activity
     * and hides the keyboard, the other asks to send anyway by calling btnSend(false), which skips
     * the unfinished-upload check.
     */
    private Dialog createDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.txt_dialog_title));
        AlertDialog alertDialog;
        if (id == DLG_EXIT) {
            builder.setMessage(getString(R.string.tex_exit_send_conv));

            builder.setPositiveButton(getString(R.string.txt_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton(getString(R.string.txt_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                            if (imm.isActive(etContent)) {
                                imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                            }
                            dialog.dismiss();
                        }
                    });
            alertDialog = builder.create();
        } else {
            builder.setMessage(getString(R.string.tex_send_conv_pic_missing));

            builder.setPositiveButton(getString(R.string.txt_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton(getString(R.string.txt_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            btnSend(false);
                            dialog.dismiss();
                        }
                    });
            alertDialog = builder.create();
        }
        return alertDialog;
    }

    /**
     * Sends after a chain of checks: network, non-blank text, removal of every match of the
     * pattern below, check(), and, when isCheckUploading is true, a warning if any attachment is
     * still uploading or failed. Text over 1000 characters is not sent; the user is shown where
     * the limit falls and can cut the text down. Otherwise the send button is disabled and a
     * progress dialog shown while sendConv posts.
     */
    private void btnSend(boolean isCheckUploading) {
        if (!Utils.hasNetwork(getActivity())) {
            ((BaseActivity) getActivity()).toast(getString(R.string.txt_current_no_network));
        } else if (WeUtils.isEmptyOrNull(etContent.getText().toString().trim())) {
            // Blank-only text is cleared so the field shows its empty state; nothing is sent and
            // no toast is shown.
            etContent.setText("");
        } else {
            String emojExpression = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
            Pattern emojpet = Pattern.compile(emojExpression, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            Matcher matcher = emojpet.matcher(etContent.getText().toString());
            if (matcher.find()) {
                // Every match of the pattern is stripped from the whole text before the checks, so
                // text made up only of such characters fails check() and is not sent.
                String stringContext = etContent.getText().toString().replaceAll(emojExpression, "");
                etContent.setText(stringContext);
            }
            if (check()) {
                if (isCheckUploading && attachUploading()) {
                    createDialog(DLG_SEND).show();
                } else {
                    btnSend.setEnabled(false);
                    if (etContent.length() > 1000) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        final String tips = WeApp.get().getString(R.string.txt_number_size_tips);
                        final String tempTxt = etContent.getText().toString();
                        final String btnOkText = getString(R.string.txt_confirm);
                        builder.setTitle(getString(R.string.txt_prompt));
                        // The message shows the last two characters that still fit, e.g. for a
                        // 1200-character text those at indices 998 and 999; pressing confirm keeps
                        // only the first 1000 characters and puts the cursor at the end.
                        builder.setMessage(String.format(tips, tempTxt.substring(998, 1000)));
                        builder.setNeutralButton(btnOkText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                etContent.setText(tempTxt.substring(0, 1000));
                                etContent.setSelection(etContent.length());
                            }
                        });
                        builder.create().show();
                        // The button is re-enabled right away since nothing was sent; the user has
                        // to tap send again after shortening.
                        btnSend.setEnabled(true);
                    } else {
                        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
                        // The progress dialog shown just before is closed by sendConv's callbacks.
                        sendConv();
                    }
                }
            }
        }
    }

    /**
     * Returns false with a toast when the trimmed text is empty; this runs after the pattern
     * stripping in btnSend, so it catches text that became empty there.
     */
    private boolean check() {
        boolean b = true;
        String content = etContent.getText().toString().trim();
        if (WeUtils.isEmptyOrNull(content)) {
            b = false;
            MainService.toast(R.string.txt_conv_not_null);
        }
        return b;
    }

    /**
     * Shows the emoji panel, inflating and wiring it only on first use; later calls just make a
     * hidden panel visible again. The keyboard is hidden in both cases so it does not overlap the
     * panel.
     */
    private void btnEmotesClick() {
        if (emoView == null) {
            emoView = chatlistViewStub.inflate();
            emoView.setVisibility(View.VISIBLE);

            dragSpace = (DragableSpace) findViewById(R.id.space);
            // Keeps the page indicators in step when the user swipes between pages.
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
                    // Positions 0 to 19 are faces, any later cell acts as delete. The face title
                    // index is page * 20 + position, e.g. page 2, cell 5 gives title 45 with image
                    // imgId3[5]; screens beyond 2 use the fourth image array.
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
                                break;
                        }
                        setFace(etContent, msgStrings[dragSpace.getCurrentScreen() * 20 + position], imgIds[position]);
                    } else {
                        // The delete key event removes the character or span before the cursor as
                        // a hardware backspace would.
                        etContent.dispatchKeyEvent(mKeyEventDel);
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
        if (imm.isActive(etContent)) {
            imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
        }
    }

    /**
     * Moves DragableSpace to pos unless already there, then marks that page's indicator selected
     * and the other three unselected; a pos outside 0 to 3 changes no indicator.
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
     * Inserts the face title text at the cursor and covers exactly that range with an IconSpan
     * drawing the face, so the text keeps the title while the field shows the image. The drawable
     * is a square of the current text size so it lines up with the text, e.g. cursor 4 and a
     * 3-character title span 4 to 7.
     */
    private void setFace(EditText view, String faceTitle, int faceImg) {
        int start = view.getSelectionStart();
        Spannable spa = view.getText().insert(start, faceTitle);
        Drawable d = getResources().getDrawable(faceImg);
        d.setBounds(0, 0, (int) view.getTextSize(), (int) view.getTextSize());
        IconSpan span = new IconSpan(d, faceTitle);
        spa.setSpan(span, start, faceTitle.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 检测是否有附件仍在上传或上传失败
     */
    private boolean attachUploading() {
        // Returns true on the first attachment view that is still uploading or whose upload
        // failed; false when there are none or flAttachs was never found.
        if (flAttachs != null) {
            for (int i = 0; i < flAttachs.getChildCount(); i++) {
                View view = flAttachs.getChildAt(i);
                if (view instanceof UploadView) {
                    if (((UploadView) view).isUploading() || ((UploadView) view).isFial()) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Confirms before removing attachments. For a single removal it drops the view and the first
     * Attach whose file name matches the view's tagged Attach; a view without an Attach tag only
     * leaves the layout. Removing all keeps ivAddAttach and clears the whole list.
     */
    private void sureRemoveAttach(final boolean isSingle, final View view) {
        final DialogSure dialog = new DialogSure(getActivity());
        String content = isSingle ? getString(R.string.txt_delete_enclosure) : getString(R.string.txt_delete_all_enclosure);
        dialog.setTipMsg(content);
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
                if (isSingle) {
                    flAttachs.removeView(view);
                    Object tag = view.getTag();
                    if (tag instanceof Attach) {
                        for (Attach attach : attachs) {
                            if (attach.getFileName().equals(((Attach) tag).getFileName())) {
                                // Breaking right after remove avoids a
                                // ConcurrentModificationException from continuing the for-each
                                // over the changed list.
                                attachs.remove(attach);
                                break;
                            }
                        }
                    }
                } else {
                    // Iterates from the end so removing a child does not shift the indices still
                    // to be visited.
                    for (int i = flAttachs.getChildCount() - 1; i >= 0; i--) {
                        View childView = flAttachs.getChildAt(i);
                        if (childView != ivAddAttach) {
                            flAttachs.removeViewAt(i);
                        }
                    }
                    attachs.clear();
                }
            }
        });
    }
}
