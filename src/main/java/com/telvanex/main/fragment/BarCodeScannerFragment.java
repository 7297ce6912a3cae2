/*
 * Drives a camera screen with four modes: a live barcode scanner, and three photo modes that send
 * a captured image to a cloud recognition service for cards or text. initView collects the
 * configured child components, builds the header and bottom bar, opens the camera and starts in QR
 * mode. In QR mode each preview frame is rotated, cropped to the on-screen scan box and decoded;
 * the first non-empty result stops the preview and goes to processResult. That method either
 * appends digits to a text field, fires a configured click, launches a function screen, or shows a
 * copy/open dialog. In photo modes the shutter button takes a picture, and a background task calls
 * the cloud service and passes a successful reply to dealResult. The flags previewing,
 * barcodeScanned and safeToTakePicture are shared between these paths and record whether the
 * preview runs, whether a decoded result is waiting, and whether the shutter may fire.
 */
package com.telvanex.main.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dtr.zbar.build.ZBarDecoder;
import com.hanvon.HWCloudManager;
import com.telvanex.core.common.DES;
import com.telvanex.core.common.ScalingUtils;
import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.CameraManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.Params;
import com.telvanex.framework.widget.CameraPreview;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.service.MainService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BarCodeScannerFragment extends WeWidget implements IValueGetter {

    /**
     * Mode ids used by switchMode and compared with currentMode; the scan-result and recognition
     * paths branch on them.
     */
    public static final int MODE_QRCODE = 0;
    public static final int MODE_PERCARD = 1;
    public static final int MODE_IDENTITY_CARD = 2;
    public static final int MODE_TEXT = 3;

    /**
     * Request code matched in onActivityResult for a picked image.
     */
    public static final int PIC_CODE = 100;

    private InflaterManager inflaterManager;
    private FrameLayout scanPreview;
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private ImageView scanLine;
    private LinearLayout llBottom;
    private TextView mcode;

    private Rect mCropRect = null;
    private CameraManager mCameraManager;
    private CameraPreview mPreview;
    private Camera mCamera;
    private Animation animation;
    private HWCloudManager hwCloudManager;
    private WeText trigger_code;
    private Component code;

    private View qrCode;
    private View perCard;
    private View idCard;
	private View txt;
    private TextView tip;
    private ImageView picture;

    private View scanTex1;
    private View scanTex2;
    private View scanTex3;
    private View scanTex4;

    private View scanIcon1;
    private View scanIcon2;
    private View scanIcon3;
    private View scanIcon4;

    private ImageView ivCamera;

    private boolean safeToTakePicture;
    private boolean barcodeScanned;
    private boolean isPause;

    /**
     * Child "widgetcustom" components keyed by their "id" attribute. The keys looked up are
     * "scancodes", "code", "percard", "idcard", "content", and the type segment of a /qr/ URL.
     */
    private Map<String, Component> components = new HashMap<String, Component>();

    /**
     * True while the preview is running. doAutoFocus and switchMode read it to decide whether to
     * focus or to restart the preview.
     */
    private boolean previewing = true;

    /**
     * Cleared after a failed browser launch, so later marker results offer copy instead of open.
     */
    private boolean isLink = true;
    /**
     * Starts at -1 so that the first switchMode call always differs and applies its mode.
     */
    private int currentMode = -1;
    /**
     * Last decoded barcode text, returned by getValue.
     */
    private String value;
    /**
     * Last cloud recognition reply. It is written on a background thread and read by dealResult on
     * the UI thread.
     */
    private String result;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_barcode_scanner;
    }




    /**
     * Reopens the camera only if onPause released it, because isPause is set only when a camera
     * was open.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isPause) {
            initCamera();
            previewing = true;
            isPause = false;
        }
    }

    /**
     * Frees the camera while the screen is hidden; onResume rebuilds it through initCamera.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mCamera != null) {
            isPause = true;
            releaseCamera();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    /**
     * Stops the preview before closing the driver, then nulls mCamera so later calls see no
     * camera. Calling it twice does nothing, because the null check guards every step.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mPreview.removeCallBack();
            mCameraManager.closeDriver();
            previewing = false;
            mCamera = null;
        }
    }

    /**
     * Each child component gets the app id before it is stored, so later inflation and function
     * lookups use the right app. The recognition manager is built here from a key string resource,
     * before the views that use it exist.
     */
    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }
        hwCloudManager = new HWCloudManager(getActivity(), getString(R.string.hanvon_key));

        initHeader();
        findViewById();
        initViews();
    }

    /**
     * Replaces the header stub. The title is set only when genHeader reports that it built the
     * default header.
     */
    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.txt_lbl_bar_title));
        }
    }

    /**
     * Binds the layout views and builds the bottom bar from the "scancodes" component.
     */
    private void findViewById() {
        scanPreview = (FrameLayout) findViewById(R.id.capture_preview);
        scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
        scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        picture = (ImageView) findViewById(R.id.picture);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        tip = (TextView) findViewById(R.id.tip);

        Component cmp = null;
        // The "code" component gets a hidden WeText in the bottom bar; processResult uses it as
        // the source when firing that component's click.
        cmp = components.get("scancodes");
        code = components.get("code");
        if (code != null) {
            trigger_code = new WeText(getActivity(), code);
            trigger_code.setVisibility(View.GONE);
            llBottom.addView(trigger_code);
        }
        inflaterManager = InflaterManager.getInstance(getActivity());
        // mcode is looked up in the hosting activity, not in this fragment. When it exists,
        // numeric scans are appended to it instead of firing the "code" click.
        mcode = (TextView) getActivity().findViewById(Utils.generateId("mcode"));
        // Mode buttons and the shutter get listeners, and the shutter is enabled, only when the
        // "scancodes" component is configured.
        if (cmp != null) {
            inflaterManager.inflate(getActivity(), cmp, cmp.getAppId(), llBottom, null);
            qrCode = llBottom.findViewById(Utils.generateId("qrcode"));
            scanTex1 = llBottom.findViewById(Utils.generateId("scan_text1"));
            scanIcon1 = llBottom.findViewById(Utils.generateId("scan_icon1"));

            scanIcon2 = llBottom.findViewById(Utils.generateId("scan_icon2"));
            scanTex2 = llBottom.findViewById(Utils.generateId("scan_text2"));

            scanIcon3 = llBottom.findViewById(Utils.generateId("scan_icon3"));
            scanTex3 = llBottom.findViewById(Utils.generateId("scan_text3"));

            scanIcon4 = llBottom.findViewById(Utils.generateId("scan_icon4"));
            scanTex4 = llBottom.findViewById(Utils.generateId("scan_text4"));


            perCard = llBottom.findViewById(Utils.generateId("percard"));
            idCard = llBottom.findViewById(Utils.generateId("idcard"));
            txt = llBottom.findViewById(Utils.generateId("content"));
            safeToTakePicture = true;
            setOnClickListener(qrCode);
            setOnClickListener(perCard);
            setOnClickListener(ivCamera);
            setOnClickListener(idCard);
            setOnClickListener(txt);
        }
    }

    /**
     * Opens the camera first, because switchMode calls mCamera methods. If opening fails, the
     * hosting activity is closed instead of showing a dead preview.
     */
    private void initViews() {
        initCamera();
        // The scan line moves from the top to 85% of its parent's height in 3000 ms, then jumps
        // back and repeats for as long as the animation runs.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.85f);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        if (mCamera != null) {
            switchMode(MODE_QRCODE);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Any failure while opening the driver leaves mCameraManager null, which shows a toast and
     * leaves mCamera as it was.
     */
    private void initCamera() {
        mCameraManager = new CameraManager(getActivity());
        try {
            mCameraManager.openDriver();
        } catch (IOException e) {
            e.printStackTrace();
            mCameraManager = null;
        } catch (Exception e) {
            mCameraManager = null;
        }

        if (mCameraManager == null) {
            MainService.toast(getString(R.string.txt_openCamare_exception));
        } else {
            this.mCamera = mCameraManager.getCamera();
            // On resume, the old preview view is removed before a new one is attached to the
            // freshly opened camera, so only one CameraPreview is in the container.
            if (mPreview != null) {
                scanPreview.removeView(mPreview);
            }
            mPreview = new CameraPreview(getActivity(), mCamera, previewCb, autoFocusCB);
            scanPreview.addView(mPreview);
        }
    }

    /**
     * Together with autoFocusCB this makes a loop: each finished focus posts this runnable 500 ms
     * later, and it focuses again only while previewing with an open camera.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing && mCamera != null)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    /**
     * Mode buttons switch mode. The shutter fires only when safeToTakePicture is true and clears
     * it at once, so repeated taps cannot start a second capture before recognition finishes.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == qrCode) {
            switchMode(MODE_QRCODE);
        } else if (v == perCard) {
            switchMode(MODE_PERCARD);
        } else if (v == idCard) {
            switchMode(MODE_IDENTITY_CARD);
        }else if(v == txt){
        	switchMode(MODE_TEXT);
        }else if ((v == ivCamera) && safeToTakePicture) {
            safeToTakePicture = false;
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // A photo that cannot be decoded leaves the shutter disabled and the preview
                    // running.
                    Bitmap bitmap = parseBitmap(data);
                    if (bitmap != null) {
                        // The preview freezes and the still image is shown, rotated to match the
                        // screen orientation, while recognition runs. Text mode goes to the bitmap
                        // parsePicture; the other photo modes go to recognitionPic.
                        previewing = false;
                        mCamera.setPreviewCallback(null);
                        mCamera.stopPreview();
                        picture.setVisibility(View.VISIBLE);
                        bitmap = WeUtils.rotaingImage(getPreviewDegree(getActivity()), bitmap);
                        picture.setImageBitmap(bitmap);
                        if (currentMode == MODE_TEXT) {
                            parsePicture(bitmap);
                        } else {
                            recognitionPic(bitmap);
                        }
                    }
                }
            });
        }
    }

    /**
     * Decodes the JPEG in two passes. The first pass reads only the image bounds; the second
     * decodes with a sample size chosen by ScalingUtils FIT logic against the screen's pixel size,
     * so a large capture is not loaded at full resolution.
     */
    private Bitmap parseBitmap(byte[] data) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = ScalingUtils.calculateSampleSize(opts.outWidth, opts.outHeight, width, height,
                ScalingUtils.ScalingLogic.FIT);
        Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length
                , opts);
        return src;
    }

    /**
     * Maps display rotation to the angle that turns the captured image upright: 0 gives 90, 90
     * gives 0, 180 gives 270, 270 gives 180. Any other value gives 0.
     */
    private int getPreviewDegree(Activity activity) {
        // 获得手机的方向
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degree = 0;
        // 根据手机的方向计算相机预览画面应该选择的角度
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 90;
                break;
            case Surface.ROTATION_90:
                degree = 0;
                break;
            case Surface.ROTATION_180:
                degree = 270;
                break;
            case Surface.ROTATION_270:
                degree = 180;
                break;
            default:
                break;
        }
        return degree;
    }

    /**
     * Does nothing if the mode is already active. Each branch sets one icon/text pair to ACTIVE
     * and the other three to NORMAL, and restarts the preview if a capture or decode had stopped
     * it.
     */
    private void switchMode(int mode) {
        if (mode != currentMode) {
            currentMode = mode;
            switch (currentMode) {
                case MODE_QRCODE:
                    picture.setVisibility(View.GONE);
                    ivCamera.setVisibility(View.GONE);
                    // The hint is hidden when the hosting activity has an mcode field.
                    if (mcode != null) tip.setVisibility(View.GONE);
                    else tip.setVisibility(View.VISIBLE);
                    scanCropView.setVisibility(View.VISIBLE);
                    scanLine.startAnimation(animation);
                    scanLine.setVisibility(View.VISIBLE);

                    inflaterManager.setCssClass(scanIcon1, Component.State.ACTIVE);
                    inflaterManager.setCssClass(scanTex1, Component.State.ACTIVE);

                    inflaterManager.setCssClass(scanIcon2, Component.State.NORMAL);
                    inflaterManager.setCssClass(scanTex2, Component.State.NORMAL);

                    inflaterManager.setCssClass(scanIcon3, Component.State.NORMAL);
                    inflaterManager.setCssClass(scanTex3, Component.State.NORMAL);

                    inflaterManager.setCssClass(scanIcon4, Component.State.NORMAL);
                    inflaterManager.setCssClass(scanTex4, Component.State.NORMAL);

                    // Only QR mode attaches previewCb, so live frames are decoded only in this
                    // mode.
                    mCamera.setPreviewCallback(previewCb);
                    if (!previewing) {
                        mCamera.startPreview();
                    }
                    break;
                case MODE_PERCARD:
                    picture.setVisibility(View.GONE);
                    ivCamera.setVisibility(View.VISIBLE);
                    tip.setVisibility(View.INVISIBLE);
                    scanCropView.setVisibility(View.INVISIBLE);
                    scanLine.clearAnimation();
                    scanLine.setVisibility(View.GONE);

                    inflaterManager.setCssClass(scanIcon1, Component.State.NORMAL);
                    inflaterManager.setCssClass(scanTex1, Component.State.NORMAL);

                    inflaterManager.setCssClass(scanIcon2, Component.State.ACTIVE);
                    inflaterManager.setCssClass(scanTex2, Component.State.ACTIVE);

                    inflaterManager.setCssClass(scanIcon3, Component.State.NORMAL);
                    inflaterManager.setCssClass(scanTex3, Component.State.NORMAL);

                    inflaterManager.setCssClass(scanIcon4, Component.State.NORMAL);
                    inflaterManager.setCssClass(scanTex4, Component.State.NORMAL);
                    // Photo modes detach the frame callback so no barcode decoding runs; the crop
                    // box and scan line are hidden and the shutter button is shown.
                    mCamera.setPreviewCallback(null);
                    if (!previewing) {
                        mCamera.startPreview();
                    }
                    break;
                case MODE_IDENTITY_CARD:
                    picture.setVisibility(View.GONE);
                    ivCamera.setVisibility(View.VISIBLE);
                    tip.setVisibility(View.INVISIBLE);
                    scanCropView.setVisibility(View.INVISIBLE);
                    scanLine.clearAnimation();
                    scanLine.setVisibility(View.GONE);

                    inflaterManager.setCssClass(scanIcon1, Component.State.NORMAL);
                    inflaterManager.setCssClass(scanTex1, Component.State.NORMAL);

                    inflaterManager.setCssClass(scanIcon2, Component.State.NORMAL);
                    inflaterManager.setCssClass(scanTex2, Component.State.NORMAL);


                    inflaterManager.setCssClass(scanIcon3, Component.State.ACTIVE);
                    inflaterManager.setCssClass(scanTex3, Component.State.ACTIVE);

                    inflaterManager.setCssClass(scanIcon4, Component.State.NORMAL);
                    inflaterManager.setCssClass(scanTex4, Component.State.NORMAL);

                    mCamera.setPreviewCallback(null);
                    if (!previewing) {
                        mCamera.startPreview();
                    }
                    break;
                case MODE_TEXT:
                    picture.setVisibility(View.GONE);
                    ivCamera.setVisibility(View.VISIBLE);
                    tip.setVisibility(View.INVISIBLE);
                    scanCropView.setVisibility(View.INVISIBLE);
                    scanLine.clearAnimation();
                    scanLine.setVisibility(View.GONE);

                    inflaterManager.setCssClass(scanIcon1, Component.State.NORMAL);
                    inflaterManager.setCssClass(scanTex1, Component.State.NORMAL);

                    inflaterManager.setCssClass(scanIcon2, Component.State.NORMAL);
                    inflaterManager.setCssClass(scanTex2, Component.State.NORMAL);


                    inflaterManager.setCssClass(scanIcon3, Component.State.NORMAL);
                    inflaterManager.setCssClass(scanTex3, Component.State.NORMAL);

                    inflaterManager.setCssClass(scanIcon4, Component.State.ACTIVE);
                    inflaterManager.setCssClass(scanTex4, Component.State.ACTIVE);

                    mCamera.setPreviewCallback(null);
                    if (!previewing) {
                        mCamera.startPreview();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For a successful image pick, the first path in the "key_checked_path" list is handed to the
     * path-based recognizer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PIC_CODE:
                    ArrayList<String> paths = data.getStringArrayListExtra("key_checked_path");
                    String filePath = paths.get(0);
                    parsePicture(filePath);
                    break;
            }
        }

    }

    /**
     * Runs recognition on a pooled thread, with a progress dialog shown and closed only while the
     * fragment is attached. The reply goes to the shared result field, and dealResult is called
     * only for a parseable reply whose "code" is 0.
     */
    private void parsePicture(final String filePath) {
        if (!(WeUtils.isEmptyOrNull(filePath) || new File(filePath).exists())) return;

        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {

                if (isAdded()) ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_recognition_card));
                if (currentMode == MODE_PERCARD)
                    result = hwCloudManager.cardLanguage("chns", filePath);
                else if (currentMode == MODE_IDENTITY_CARD) {
                    result = hwCloudManager.idCardLanguage(filePath);
                }else if(currentMode == MODE_TEXT){
                	result = hwCloudManager.textLanguage("chns", filePath);
                }
                LogHelper.d("hao", WeUtils.isEmptyOrNull(result) ? "result is null" : result);
                if (!WeUtils.isEmptyOrNull(result)) {
                    JSONObject obj = Utils.tryParse(result);
                    if (obj != null && obj.optInt("code", -1) == 0) {
                        LogHelper.d("hao", obj.toString());
                        dealResult();
                    }
                }
                if (isAdded()) ((BaseActivity) getActivity()).closeProgressDialog();
            }
        });

    }

    private void recognitionPic(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            StringBuilder url = new StringBuilder();
            if (currentMode == MODE_PERCARD) {
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                url.append("http://bcr2.intsig.net/BCRService/BCR_VCF2?");
                url.append("PIN=").append(tm.getDeviceId());
                url.append("user=YOUR_USER");
                url.append("&pass=YOUR_PASSWORD");
                url.append("&lang=").append(15);
                url.append("&json=1");
                url.append("&size=").append(os.size());
            } else if (currentMode == MODE_IDENTITY_CARD) {
            }
        }
    }

    /**
     * Same recognition flow as the path version, but it works on the captured bitmap.
     */
    private void parsePicture(final Bitmap bitmap) {
        if (bitmap != null) {
            ThreadPoolHelper helper = ThreadPoolHelper.getInstance();
            helper.execInCached(new Runnable() {
                @Override
                public void run() {
                    // The branch is chosen by currentMode when the task runs, not when it was
                    // queued.
                    if (isAdded())
                        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_recognition_card));
                    if (currentMode == MODE_PERCARD) {
                        result = hwCloudManager.cardLanguage("chns", bitmap);
                    } else if (currentMode == MODE_IDENTITY_CARD) {
                        result = hwCloudManager.idCardLanguage(bitmap);
                    } else if (currentMode == MODE_TEXT) {
                        result = hwCloudManager.textLanguage("chns", bitmap);
                    }
                    LogHelper.d("hao", WeUtils.isEmptyOrNull(result) ? "result is null" : result);
                    if (!WeUtils.isEmptyOrNull(result)) {
                        JSONObject obj = Utils.tryParse(result);
                        if (obj != null) {
                            if (obj.optInt("code", -1) == 0) {
                                LogHelper.d("hao", obj.toString());
                                dealResult();
                            } else {
                                // An empty reply, a reply that cannot be parsed, or a nonzero
                                // "code" all take the same recovery on the UI thread: hide the
                                // still image, restart the preview and re-enable the shutter and
                                // previewing. The captured frame is then discarded.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        picture.setImageDrawable(null);
                                        picture.setVisibility(View.GONE);
                                        mCamera.startPreview();
                                        safeToTakePicture = true;
                                        previewing = true;
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    picture.setImageDrawable(null);
                                    picture.setVisibility(View.GONE);
                                    mCamera.startPreview();
                                    safeToTakePicture = true;
                                    previewing = true;
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                picture.setImageDrawable(null);
                                picture.setVisibility(View.GONE);
                                mCamera.startPreview();
                                safeToTakePicture = true;
                                previewing = true;
                            }
                        });
                    }
                    if (isAdded()) ((BaseActivity) getActivity()).closeProgressDialog();
                }
            });

        }
    }


    /**
     * Runs on the UI thread. It maps the current photo mode to its component ("percard", "idcard"
     * or "content") and opens that component's click function in a new BaseActivity.
     */
    private void dealResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Component cmp = null;
                if (currentMode == MODE_PERCARD) {
                    cmp = components.get("percard");
                } else if (currentMode == MODE_IDENTITY_CARD) {
                    cmp = components.get("idcard");
                }else if(currentMode ==MODE_TEXT){
                	cmp = components.get("content");
                }
                if (cmp != null) {
                    // selectSingleElement is cast to Click and used without a null check, so each
                    // of these components must contain a click element.
                    Click click = (Click) cmp.selectSingleElement(Click.class);
                    Params params = click.getParams();
                    String functionid = click.getFunId();
                    if (!WeUtils.isEmptyOrNull(functionid)) {
                        Function function = MappManager.getInstance(getActivity()).getFunction(cmp.getAppId(), functionid);
                        if (function != null) {
                            Intent intent = new Intent(getActivity(), BaseActivity.class);
                            intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
                            Bundle data = new Bundle();
                            data.putString("__KEY__APPID__", cmp.getAppId());
                            data.putString("__KEY__FUNID__", functionid);
                            intent.putExtra("__KEY__DATA__", data);
                            // The whole reply string goes under the name of the first non-null
                            // parameter item only; the loop stops there. The bundle is stored
                            // through MappManager.setParam before the activity starts, so the
                            // function screen can read it.
                            if (params != null) {
                                List<Params.Item> items = params.getItems();
                                Bundle pm = new Bundle();
                                if (items != null) {
                                    int count = items.size();
                                    for (int i = 0; i < count; i++) {
                                        Params.Item item = items.get(i);
                                        if (item != null) {
                                            pm.putString(item.getParamName(), result);
                                            break;
                                        }
                                    }
                                    MappManager.getInstance(getActivity()).setParam(cmp.getAppId(), function.getFunctionid(), pm);
                                }
                            }
                            startActivity(intent);
                            // Re-enables the shutter once the function screen has been launched.
                            safeToTakePicture = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Converts the scan box from screen coordinates into rotated-frame coordinates. It runs once
     * and caches the result in mCropRect. The camera resolution's x and y are swapped because
     * frames are rotated to portrait before decoding. Example: resolution 1920x1080 gives
     * cameraWidth 1080 and cameraHeight 1920; with a 540x960 container and a box at (90,200) sized
     * 360x360, x = 90*1080/540 = 180, y = 200*1920/960 = 400, and the rect is
     * (180,400)-(900,1120). Integer division truncates. It needs a laid-out container with nonzero
     * size.
     */
    private void initCrop() {
        if (mCropRect == null) {
            int cameraWidth = mCameraManager.getCameraResolution().y;
            int cameraHeight = mCameraManager.getCameraResolution().x;

            int[] location = new int[2];
            scanCropView.getLocationInWindow(location);

            int cropLeft = location[0];
            // Window coordinates include the status bar and any headers above the container, so
            // their combined height is subtracted to make the top relative to the container.
            int cropTop = location[1] - getStatusBarHeight();

            int cropWidth = scanCropView.getWidth();
            int cropHeight = scanCropView.getHeight();

            int containerWidth = scanContainer.getWidth();
            int containerHeight = scanContainer.getHeight();

            int x = cropLeft * cameraWidth / containerWidth;
            int y = cropTop * cameraHeight / containerHeight;

            int width = cropWidth * cameraWidth / containerWidth;
            int height = cropHeight * cameraHeight / containerHeight;

            mCropRect = new Rect(x, y, width + x, height + y);
        }

    }

    /**
     * Adds the system status bar height, read from the platform dimen when that resource exists,
     * to the heights of this fragment's llHeader and the activity's "header" view when they are
     * present.
     */
    private int getStatusBarHeight() {
        int statusBarHeight1 = 0;
        // 获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight1 = getResources().getDimensionPixelSize(resourceId);
        }
        View view = findViewById(R.id.llHeader);
        if (view != null) {
            statusBarHeight1 += view.getHeight();
        }
        View header = getActivity().findViewById(Utils.generateId("header"));
        if (header != null) {
            statusBarHeight1 += header.getHeight();
        }
        return statusBarHeight1;
    }

    /**
     * Runs for each preview frame while in QR mode. It rotates the luminance plane 90 degrees
     * clockwise into a new buffer, then decodes only the crop rectangle.
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            byte[] rotatedData = new byte[data.length];
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    // Source pixel (x, y) lands at row x, column height-1-y of the rotated image.
                    // Example with width 4 and height 3: (0,0) goes to index 2, and (3,2) goes to
                    // index 3*3+3-2-1 = 9.
                    rotatedData[x * size.height + size.height - y - 1] = data[x + y * size.width];
                }
            }
            // The Size values are swapped so that the decoder receives the rotated width and
            // height.
            int tmp = size.width;
            size.width = size.height;
            size.height = tmp;
            initCrop();
            ZBarDecoder zDecoder = new ZBarDecoder();
            String result = zDecoder.decodeCrop(rotatedData, size.width, size.height, mCropRect.left, mCropRect.top, mCropRect.width(), mCropRect.height());
            // The first non-empty decode stops frame delivery and the preview, and sets
            // barcodeScanned so that exactly one resume path restarts scanning later.
            if (!TextUtils.isEmpty(result)) {
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                barcodeScanned = true;
                processResult(result);
            }
        }
    };

    /**
     * Stores the text for getValue, then handles it. An all-digit result is appended to mcode or
     * fires the "code" click. Other results need a network. A /qr/ URL opens a configured
     * function; any other text gets a dialog to open it or copy it.
     */
    private void processResult(final String result) {
        value = result;
        String regex = "^[0-9]*$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(result);
        // The pattern is anchored at both ends, so find succeeds only when every character is a
        // digit. Empty text never gets here because previewCb drops it.
        if (m.find()) { //数字
            if (mcode != null) {
                final DialogSure dialog = new DialogSure(getActivity());
                String btnOKText = getActivity().getString(R.string.txt_confirm);
                dialog.setCancelableDialog(false);
                dialog.setTipMsg(String.format(getString(R.string.txt_is_add_string_to_tap), result));
                String btnCancelText = getActivity().getString(R.string.lbl_rescan);
                dialog.setLeftButton(btnOKText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringBuilder formerString = new StringBuilder();
                        formerString.append(mcode.getText().toString());
                        if (formerString.length() > 0) {
                            formerString.append("\n");
                        }
                        formerString.append(result);
                        mcode.setText(formerString.toString());
                        // Both buttons resume scanning 500 ms after the dialog closes. The
                        // barcodeScanned check makes the resume run once even if several paths try
                        // it.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (barcodeScanned) {
                                    barcodeScanned = false;
                                    mCamera.setPreviewCallback(previewCb);
                                    mCamera.startPreview();
                                    previewing = true;
                                    mCamera.autoFocus(autoFocusCB);
                                }
                            }
                        }, 500);
                        dialog.dimissDialog();
                    }
                });
                dialog.setRightButton(btnCancelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (barcodeScanned) {
                                    barcodeScanned = false;
                                    mCamera.setPreviewCallback(previewCb);
                                    mCamera.startPreview();
                                    previewing = true;
                                    mCamera.autoFocus(autoFocusCB);
                                }
                            }
                        }, 500);

                        dialog.dimissDialog();
                    }
                });
            } else if (code != null) {
                // The hidden trigger view takes this fragment's app and function ids before the
                // click fires, so the click resolves in this screen's context.
                Click click = code.getClick();
                if (click != null) {
                    trigger_code.getComponent().setAppId(mAppId);
                    trigger_code.getComponent().setFunId(mFunId);
                    click.fire(trigger_code, null);
                }
            }
            return;
        }
        // Non-numeric results return here without a network, leaving the preview stopped and
        // barcodeScanned set.
        if (!Utils.hasNetwork(WeApp.get())) {
            MainService.toast(R.string.txt_msg_check_no_network);
            return;
        }

        final MappManager mappManager = MappManager.getInstance(getActivity());
        // Expects ".../qr/<type>/<des>/<code>" with at least three segments after "qr/". Example:
        // a URL ending "/qr/order/0/12,34" gives type "order", des "0" and code "12,34". The code
        // is split on commas into "12" and "34", which fill the first two parameter items of the
        // "order" component's click function.
        if (URLUtil.isNetworkUrl(result) && result.contains("/qr/")) {
            String[] split = result.split("qr/");
            if (split.length >= 2) {
                String[] sp = split[1].split("/");
                if (sp.length >= 3) {
                    String type = sp[0];
                    String des = sp[1];
                    String code = sp[2];
                    Component component = components.get(type);
                    if (component != null) {
                        Click click = (Click) component.selectSingleElement(Click.class);
                        Params params = click.getParams();
                        String functionid = click.getFunId();
                        Function function = mappManager.getFunction(mAppId, functionid);
                        if (function != null) {
                            Intent intent = new Intent(getActivity(), BaseActivity.class);
                            intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
                            Bundle data = new Bundle();
                            data.putString("__KEY__APPID__", mAppId);
                            data.putString("__KEY__FUNID__", function.getFunctionid());
                            intent.putExtra("__KEY__DATA__", data);
                            Bundle pm = new Bundle();
                            // A des segment of exactly "1" means the code segment is decrypted
                            // with the DES helper's key before splitting.
                            if ("1".equals(des)) {
                                code = DES.decrypt_PKCS7adding(code, DES.getKey());
                            }
                            String[] codes = code.split(",");
                            List<Params.Item> items = params.getItems();
                            int count = items != null ? items.size() : 0;
                            if (items != null && codes != null) {
                                // Values beyond the number of parameter items are dropped, and
                                // items beyond the number of values stay unset.
                                for (int i = 0, length = codes.length; i < length && i < count; i++) {
                                    Params.Item item = items.get(i);
                                    if (item != null) {
                                        pm.putString(item.getParamName(), codes[i]);
                                    }
                                }
                            }
                            mappManager.setParam(mAppId, function.getFunctionid(), pm);
                            startActivity(intent);
                            // After a /qr/ launch the scanner activity closes. When the type
                            // component or function is not found, the code falls through to the
                            // generic dialog.
                            getActivity().finish();
                            return;
                        }
                    }
                }
            }
        }

        final DialogSure dialog = new DialogSure(getActivity());
        // The open-link button is offered only when the text contains the marker substring and no
        // earlier browser launch has failed.
        final int index = result.indexOf("weixin");
        dialog.setCancelableDialog(false);
        dialog.setTipMsg(result);
        String btnOKText;
        if (index > -1 && isLink) {
            btnOKText = getActivity().getString(R.string.lbl_open_link);
        } else {
            btnOKText = getActivity().getString(R.string.lbl_copy);
        }
        String btnCancelText = getActivity().getString(R.string.lbl_rescan);
        dialog.setLeftButton(btnOKText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                //微信链接单独处理
                if (index > -1 && isLink) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_Uri = Uri.parse(result);
                    intent.setData(content_Uri);
                    // The intent names one specific browser activity. If that activity is missing,
                    // the toast is shown, scanning resumes and isLink is cleared, so later marker
                    // results offer copy instead.
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    try {
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        MainService.toast(R.string.txt_browser_not_found);
                        if (barcodeScanned) {
                            barcodeScanned = false;
                            mCamera.setPreviewCallback(previewCb);
                            mCamera.startPreview();
                            previewing = true;
                            mCamera.autoFocus(autoFocusCB);
                            isLink = false;
                        }
                    }
                } else {
                    // Copy puts the raw text on the clipboard and closes the scanner.
                    clip.setText(result);
                    getActivity().finish();
                }
                dialog.dimissDialog();
            }
        });
        // Rescan restores the frame callback, the preview and the focus loop. The barcodeScanned
        // guard keeps the restart to a single time.
        dialog.setRightButton(btnCancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barcodeScanned) {
                    barcodeScanned = false;
                    mCamera.setPreviewCallback(previewCb);
                    mCamera.startPreview();
                    previewing = true;
                    mCamera.autoFocus(autoFocusCB);
                }
                dialog.dimissDialog();
            }
        });
    }

    /**
     * Whatever the focus outcome, the next focus attempt is scheduled 500 ms later through
     * doAutoFocus.
     */
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            mHandler.postDelayed(doAutoFocus, 500);
        }
    };

    /**
     * Returns the most recent decoded barcode text, or null before any scan has succeeded.
     */
    @Override
    public Object getValue() {
        return value;
    }
}
