/*
 * Runs a camera preview for QR scanning under a title bar inflated from a bundled component XML,
 * with a scan line sliding down every three seconds. Frame and autofocus results go to
 * QRPreviewCallback and QRAutoFocusCallback, and AutoFocusRunnable is kept as autoFocusTask. All
 * three are built with this widget and can reach the package-private camera, handler, cropRect and
 * flag fields. The static helpers compute the crop area and set the two flags. onPause releases
 * the camera. onResume either reopens it with a fresh preview or restarts a preview paused while
 * the camera stayed open.
 */
package com.telvanex.framework.component.widget;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.R;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.CameraManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.framework.widget.CameraPreview;

import java.io.IOException;

/**
 * @ClassName: QRCodeScannerWidget
 * @Description: 二维码扫描界面
 */
public class QRCodeScannerWidget extends WeWidget {
    Camera camera;
    private CameraPreview preview;
    Handler handler;
    CameraManager cameraManager;
    private FrameLayout previewFrame;
    RelativeLayout captureContainer;
    RelativeLayout cropView;
    private ImageView scanLine;
    /**
     * Crop area in camera preview coordinates. It is computed once, when still null, then reused.
     */
    Rect cropRect = null;
    /**
     * Set by markPreviewPaused. onResume restarts the preview and its callbacks when this is true
     * and the camera is still held.
     */
    boolean previewPaused = false;
    boolean autoFocusing = true;
    Runnable autoFocusTask = new AutoFocusRunnable(this);
    Camera.PreviewCallback previewCallback = new QRPreviewCallback(this);
    Camera.AutoFocusCallback autoFocusCallback = new QRAutoFocusCallback(this);

    // 将扫描框在界面中的位置换算为相机预览分辨率下的区域
    static void computeCropRect(QRCodeScannerWidget widget) {
        // The resolution's x and y are swapped, so the preview size is treated as rotated a
        // quarter turn relative to the screen.
        int topOffset = 0;
        if (widget.cropRect == null) {
            int cameraWidth = widget.cameraManager.getCameraResolution().y;
            int cameraHeight = widget.cameraManager.getCameraResolution().x;
            int[] location = new int[2];
            widget.cropView.getLocationInWindow(location);
            int cropLeft = location[0];
            int cropTop = location[1];
            // The status bar height comes from the platform dimen resource. When it is absent the
            // offset starts at 0.
            int statusBarId = widget.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarId > 0) {
                topOffset = widget.getResources().getDimensionPixelSize(statusBarId);
            }
            View title = widget.findViewById(R.id.llTitle);
            if (title != null) {
                topOffset += title.getHeight();
            }
            View header = widget.getActivity().findViewById(Utils.generateId("header"));
            // Subtracting the status bar, the title bar and, when present, the header turns the
            // crop view's window y into its y within the capture container.
            int cropY = cropTop - (header != null ? topOffset + header.getHeight() : topOffset);
            int cropWidth = widget.cropView.getWidth();
            int cropHeight = widget.cropView.getHeight();
            int containerWidth = widget.captureContainer.getWidth();
            int containerHeight = widget.captureContainer.getHeight();
            // Example: resolution (1920,1080) gives cameraWidth 1080 and cameraHeight 1920. A
            // 720x1280 container with a 400x400 crop view at (160,320) gives left 240, top 480,
            // width and height 600, so Rect(240,480,840,1080). Multiplying before dividing keeps
            // integer precision. A container of zero width or height would throw
            // ArithmeticException, so the views must be laid out first.
            int left = cropLeft * cameraWidth / containerWidth;
            int top = cropY * cameraHeight / containerHeight;
            int width = cameraWidth * cropWidth / containerWidth;
            int height = cameraHeight * cropHeight / containerHeight;
            widget.cropRect = new Rect(left, top, width + left, height + top);
        }
    }

    static boolean stopAutoFocusing(QRCodeScannerWidget widget) {
        // Each flag helper returns the value it has just stored.
        widget.autoFocusing = false;
        return false;
    }

    static boolean markPreviewPaused(QRCodeScannerWidget widget) {
        widget.previewPaused = true;
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_barcode_scanner;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        LinearLayout llTitle = (LinearLayout) findViewById(R.id.llTitle);
        //构建模板Component
        Component titleCpn = MappParser.parseComponent(getResources().getXml(R.xml.default_bar_code_scanner));
        String mAppId = MappManager.getInstance(getActivity()).getPortalMapp().getAppId();
        Component widgetCpn = titleCpn.getChildCmp("widgetcustom");
        widgetCpn.setAppId(mAppId);
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), widgetCpn, mAppId, llTitle, null);

        previewFrame = (FrameLayout) findViewById(R.id.capture_preview);
        captureContainer = (RelativeLayout) findViewById(R.id.capture_container);
        cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        handler = new Handler();

        cameraManager = new CameraManager(getActivity());

        try {
            // A failed open is only logged. The preview is added only when getCamera then returns
            // a camera.
            cameraManager.openDriver();
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera = cameraManager.getCamera();
        if (camera != null) {
            preview = new CameraPreview(getActivity(), camera, previewCallback, autoFocusCallback);
            previewFrame.addView(preview);
        }
        // Moves the scan line from the top of its parent down to 85% of the parent's height,
        // restarting every 3000 ms with no end.
        TranslateAnimation animation =
                new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.85f);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // camera is null once onPause has released it, so this cleanup runs only when a camera is
        // still held.
        if (camera != null) {
            camera.stopPreview();
            cameraManager.closeDriver();
            camera = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // autoFocusing is cleared and the frame callback removed before the driver closes.
            autoFocusing = false;
            camera.setPreviewCallback(null);
            cameraManager.closeDriver();
            camera = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // cameraManager is null only before initView has run.
        if (camera == null && cameraManager != null) {
            // The camera was released in onPause, so open it again and attach a new preview.
            try {
                cameraManager.openDriver();
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera = cameraManager.getCamera();
            if (camera != null) {
                if (preview != null) {
                    // The old preview is removed so previewFrame holds a single CameraPreview.
                    // Both flags are then reset to a running state.
                    previewFrame.removeView(preview);
                }
                previewPaused = false;
                autoFocusing = true;
                preview = new CameraPreview(getActivity(), camera, previewCallback, autoFocusCallback);
                previewFrame.addView(preview);
            }
        } else if (camera != null && previewPaused) {
            previewPaused = false;
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            autoFocusing = true;
            camera.autoFocus(autoFocusCallback);
        }
    }
}
