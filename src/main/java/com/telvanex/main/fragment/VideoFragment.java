/*
 * Records one video clip into the output URI named by the launching intent and hands that URI back
 * as the activity result. A SurfaceView built into surfaceLy carries the preview, which
 * setCameraPreview re-applies on each surface callback. Recording runs initializeRecorder and
 * startVideoRecording, giving the unlocked camera to a MediaRecorder that writes to a descriptor
 * opened on the URI; a stop tap, a reported limit, a recorder error or back all end in
 * stopVideoRecording, which releases recorder and camera. showRecordingUI switches between ready,
 * recording and finished views, and the still-open descriptor marks a clip that must be discarded
 * before recording again.
 */
package com.telvanex.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.activity.PlayVideoActivity;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.MediaWrap;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.service.MainService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class VideoFragment extends WeWidget implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener {
    /**
     * Taken from the intent's MediaStore.EXTRA_OUTPUT only once a descriptor opens on it;
     * doReturnToCaller(true) returns it as result data, and it is null until then.
     */
    private Uri mCurrentVideoUri;
    /**
     * Descriptor the recorder writes to; it stays open after a recording stops, and btnRecorder
     * treats it as an existing clip that must be discarded before recording again.
     */
    private ParcelFileDescriptor mVideoFileDescriptor;
    /**
     * 0 or 1; btnSwitch toggles between the two, and openCamera stores whichever id it was asked
     * to open.
     */
    private int mCameraId;
    private Button videoSwitch;
    private Button btnRecorder;
    private MediaRecorder mMediaRecorder;
    private Camera camera;
    /**
     * Holder of the newest SurfaceView; both the camera preview and the recorder's preview display
     * use it.
     */
    private SurfaceHolder mHolder;
    private LinearLayout surfaceLy;
    /**
     * Null until the first recording reads preferences; from then on setCameraPreview also sizes
     * the preview to its frame size.
     */
    private CamcorderProfile mProfile;
    /**
     * True from just before initializeRecorder until a stop or a failed start; decides what the
     * record button, back press and limit callbacks do.
     */
    private boolean mMediaRecorderRecording = false;
    private Chronometer videoTime;
    /**
     * States accepted by showRecordingUI: preview ready, recording, and recording finished.
     */
    private static final int TYPE_INIT = 0;
    private static final int TYPE_RECORDER = 1;
    private static final int TYPE_RECORDER_END = 2;
    private ImageView videoView;
    private ImageView btnPlay;
    private LinearLayout tool;

    /**
     * Path part of the output URI, used as a file path for the thumbnail and for playback.
     */
    private String mFilePath;
    private int mMaxVideoDurationInMs;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        videoSwitch = (Button) findViewById(R.id.btnSwitch);
        btnRecorder = (Button) findViewById(R.id.btnRecorder);
        surfaceLy = (LinearLayout) findViewById(R.id.surfaceLy);
        videoTime = (Chronometer) findViewById(R.id.videoTime);
        videoView = (ImageView) findViewById(R.id.videoView);
        btnPlay = (ImageView) findViewById(R.id.videoBtn);

        // Starts on camera 0; the camera is opened here, and the preview itself starts only when
        // the new surface reports surfaceCreated.
        mCameraId = 0;
        initSurface();
        openCamera(mCameraId);
        registerListener();
    }

    /**
     * onClick dispatches by id; videoView has no case there, so its taps reach only the super
     * handler.
     */
    private void registerListener() {
        setOnClickListener(videoView);
        setOnClickListener(R.id.btnSwitch);
        setOnClickListener(btnRecorder);
        setOnClickListener(R.id.videoBtn);
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // Back, send, title and the tool header are wired only when genHeader reports that the
        // default header was inflated.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            // Back always asks for confirmation, even before anything was recorded; confirming
            // returns RESULT_CANCELED and finishes the activity.
            defaultHeader.getBack().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("温馨提示");
                    builder.setMessage("确认将丢弃之前已拍摄的视频");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doReturnToCaller(false);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
            // tool is set only for the default header, and stays null when another header is used.
            tool = (LinearLayout) defaultHeader.getHeaderRoot();
            defaultHeader.setTitleContent(getString(R.string.lbl_title_video));
            defaultHeader.getTxtMenu().setVisibility(View.VISIBLE);
            defaultHeader.setTxtMenuContent(getString(R.string.lbl_send));
            // Send returns RESULT_OK with mCurrentVideoUri.
            defaultHeader.getTxtMenu().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doReturnToCaller(true);
                    getActivity().finish();
                }
            });
            // The header holding send stays hidden until showRecordingUI reaches the finished
            // state with a clip.
            tool.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaRecorder();
        closeVideoFileDescriptor();
    }

    /**
     * Replaces any earlier SurfaceView with a fresh one, so its surfaceCreated callback applies
     * the preview to whichever camera is open by then; mHolder is switched to the new holder.
     */
    private void initSurface() {
        SurfaceView surfaceView = new SurfaceView(getActivity());
        surfaceLy.removeAllViews();
        surfaceLy.addView(surfaceView);
        surfaceView.getHolder().addCallback(this);
        mHolder = surfaceView.getHolder();
        // Push buffers are required for camera preview on older platforms; newer ones ignore this
        // type.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 这里需要setPreviewDisplay
        setCameraPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // setCameraPreview stops the preview first, so calling it again on each change just
        // restarts it with the same settings.
        setCameraPreview();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSwitch:
                this.btnSwitch(v);
                break;
            case R.id.btnRecorder:
                this.btnRecorder(v);
                break;
            case R.id.videoBtn:
                this.btnPlay(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Reaching the setMaxDuration limit ends the recording like a stop tap; the file size
        // limit does the same and also shows a toast. The flag check skips the stop when it has
        // already run.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            if (mMediaRecorderRecording) {
                stopVideoRecording();
            }

        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            if (mMediaRecorderRecording) {
                stopVideoRecording();
            }
            MainService.toast("已达文件大小上限。");
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            if (mMediaRecorderRecording) {
                stopVideoRecording();
            }
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Only error code 1 stops the recording, and it does so without checking
        // mMediaRecorderRecording; other codes are ignored.
        if (what == 1) {
            stopVideoRecording();
        }
    }

    public void btnPlay(View v) {
        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
        intent.setDataAndType(Uri.parse(String.format("file://%s", mFilePath)),
                "video/*");
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }

    /**
     * The current camera is released before the other one opens, and the new surface's callback
     * starts the preview on it. Example: mCameraId 0 opens camera 1, which becomes the new
     * mCameraId.
     */
    public void btnSwitch(View v) {
        if (camera != null) {
            closeCamera();
        }
        initSurface();

        if (mCameraId == 0) {
            openCamera(1);
        } else {
            openCamera(0);
        }
    }

    /**
     * While recording, a tap stops; with a previous clip's descriptor open, it asks to discard it;
     * otherwise it records, first reopening the camera that a previous stop released.
     */
    public void btnRecorder(View v) {

        if (mMediaRecorderRecording) {
            stopVideoRecording();
        } else {
            // getStatSize returns -1 when the descriptor is not a plain file, so only a descriptor
            // with a known size counts as an existing clip.
            if (mVideoFileDescriptor != null && mVideoFileDescriptor.getStatSize() != -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("温馨提示");
                builder.setMessage("确认将丢弃之前已拍摄的视频");
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Discarding rebuilds the surface, reopens the camera released by
                                // the earlier stop, closes the old descriptor and returns to the
                                // ready view, so the next tap records anew.
                                VideoFragment.this.initSurface();
                                VideoFragment.this.openCamera(mCameraId);
                                VideoFragment.this.closeVideoFileDescriptor();
                                showRecordingUI(0);
                                dialog.dismiss();
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();


            } else {
                if (camera == null) {
                    openCamera(mCameraId);
                }
                startVideoRecording();
            }
        }
    }

    /**
     * RESULT_OK carries mCurrentVideoUri, which is null if no output URI was opened;
     * RESULT_CANCELED carries an empty intent. Either way the activity finishes.
     */
    private void doReturnToCaller(boolean valid) {
        Intent resultIntent = new Intent();
        int resultCode;
        if (valid) {
            resultCode = Activity.RESULT_OK;
            resultIntent.setData(mCurrentVideoUri);
        } else {
            resultCode = Activity.RESULT_CANCELED;
        }
        getActivity().setResult(resultCode, resultIntent);
        getActivity().finish();
    }

    @SuppressLint({"ShowToast", "NewApi"})
    private void openCamera(int cameraId) {
        mCameraId = cameraId;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            try {
                camera = Camera.open(cameraId);
            } catch (Exception e) {
                camera = null;
            }
        } else {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                camera = null;
            }
        }

        if (camera == null) {
            MainService.toast(getString(R.string.txt_openCamare_exception));
            getActivity().finish();
        } else {
            camera.setDisplayOrientation(90);// 让相机旋转90度
        }
    }

    /**
     * Does nothing with no camera open. Otherwise stops the preview, picks continuous-video focus
     * if supported, else auto focus, applies the profile's frame size once mProfile exists, then
     * binds mHolder and restarts; an IOException from binding is printed and the preview stays
     * stopped.
     */
    private void setCameraPreview() {
        // 清空并重新设置
        Camera camera = this.camera;
        try {
            if (camera != null) {
                this.camera.stopPreview();
                // 设置预览效果
                Camera.Parameters parameters = this.camera.getParameters();
                List<String> allFocusModes = parameters.getSupportedFocusModes();
                if (allFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (allFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                if (mProfile != null) {
                    parameters.setPreviewSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
                }
                this.camera.setParameters(parameters);
                this.camera.setPreviewDisplay(mHolder);
                this.camera.startPreview();
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * reset returns the recorder to idle before release. The camera is closed too, so every stop
     * or failed prepare leaves camera null and the next recording or discard must reopen it.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        closeCamera();
    }

    /**
     * Sends the com.android.music pause command as a broadcast; only a player handling that action
     * reacts.
     */
    private void pauseAudioPlayback() {
        // Ask the music player to pause playback.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");

        getActivity().sendBroadcast(i);
    }

    /**
     * The flag is set before initializeRecorder and cleared if no recorder results, which happens
     * when the output URI is absent or cannot be opened or prepare fails. If start throws,
     * recorder and camera are released and the ready view stays.
     */
    private void startVideoRecording() {
        MediaWrap.getMediaWrapInstance().pauseMusic();
        mMediaRecorderRecording = true;
        initializeRecorder();
        if (mMediaRecorder == null) {
            mMediaRecorderRecording = false;
            return;
        }
        pauseAudioPlayback();
        try {
            mMediaRecorder.start();
        } catch (RuntimeException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            mMediaRecorderRecording = false;
            return;
        }
        showRecordingUI(TYPE_RECORDER);
        videoTime.setBase(SystemClock.elapsedRealtime());
        videoTime.start();
    }

    /**
     * QVGA is tried first and LOW used if that lookup throws; an EXTRA_VIDEO_QUALITY of 0 or less
     * forces LOW, a positive value keeps QVGA. Example: EXTRA_DURATION_LIMIT 15 gives 15000 ms; a
     * limit of 0 gives 0, which MediaRecorder treats as no limit.
     */
    private void readVideoPreferences() {
        try {
            mProfile = CamcorderProfile
                    .get(CamcorderProfile.QUALITY_QVGA);
        } catch (Exception e) {
            mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        }
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
            int extraVideoQuality = intent.getIntExtra(
                    MediaStore.EXTRA_VIDEO_QUALITY, 0);
            if (extraVideoQuality <= 0) {
                mProfile = CamcorderProfile
                        .get(CamcorderProfile.QUALITY_LOW);
            }
        }

        // Set video duration limit. The limit is taken from the intent,
        // otherwise it defaults to 60 seconds.
        if (intent.hasExtra(MediaStore.EXTRA_DURATION_LIMIT)) {
            int seconds = intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0);
            mMaxVideoDurationInMs = 1000 * seconds;
        } else {
            mMaxVideoDurationInMs = 60000;
        }
        // Whatever profile was chosen, its container and codecs are overwritten, so output is
        // MPEG-4 with H.264 video and AAC audio.
        mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
        mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
    }

    // Prepares media recorder.
    private void initializeRecorder() {
        if (camera == null) {
            openCamera(mCameraId);
        }
        Intent intent = getActivity().getIntent();
        Bundle myExtras = intent.getExtras();

        readVideoPreferences();

        // The previous clip's descriptor is closed before a new one opens, so at most one is held.
        closeVideoFileDescriptor();

        // Set output file.
        Uri saveUri = myExtras == null ? null : (Uri) myExtras
                .getParcelable(MediaStore.EXTRA_OUTPUT);
        if (saveUri != null) {
            try {
                mFilePath = saveUri.getPath();
                mVideoFileDescriptor = getActivity().getContentResolver()
                        .openFileDescriptor(saveUri, "rw");
                // Set only after the open succeeds, while mFilePath is already taken from the URI.
                mCurrentVideoUri = saveUri;
            } catch (FileNotFoundException ex) {
                // invalid uri
                ex.printStackTrace();
            }

        }
        if (mVideoFileDescriptor == null) {
            return;
        }
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        // Order matters for MediaRecorder: preview bound and camera unlocked before setCamera,
        // sources before setProfile, output file before prepare; listeners are attached only after
        // prepare succeeded.
        setupMediaRecorderPreviewDisplay();
        camera.unlock();
        mMediaRecorder.setCamera(camera);

        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setProfile(mProfile);

        mMediaRecorder.setMaxDuration(mMaxVideoDurationInMs);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            // Tags the file as rotated 90 degrees, matching the rotated preview.
            setOrientationHint(mMediaRecorder, 90);
        }

        // Set output file descriptor.
        mMediaRecorder.setOutputFile(mVideoFileDescriptor.getFileDescriptor());
        try {
            // On failure recorder and camera are released and mMediaRecorder is null, which
            // startVideoRecording checks.
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();

            releaseMediaRecorder();
            return;
        }
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setOnInfoListener(this);
    }

    /**
     * The method is found by reflection and any failure is printed and swallowed, so on a runtime
     * without setOrientationHint recording goes on without the rotation tag.
     */
    private void setOrientationHint(MediaRecorder mediaRecorder, int degrees) {
        try {
            Method method = mediaRecorder.getClass().getMethod("setOrientationHint", int.class);
            method.setAccessible(true);
            method.invoke(mediaRecorder, degrees);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the camera preview first, then hands the recorder the same surface.
     */
    private void setupMediaRecorderPreviewDisplay() {
        setCameraPreview();
        mMediaRecorder.setPreviewDisplay(mHolder.getSurface());

    }

    /**
     * Close errors are ignored; the field is nulled either way, which btnRecorder reads as no
     * existing clip.
     */
    private void closeVideoFileDescriptor() {
        if (mVideoFileDescriptor != null) {
            try {
                mVideoFileDescriptor.close();
            } catch (IOException e) {
                // Ignore
            }
            mVideoFileDescriptor = null;
        }
    }

    /**
     * TYPE_INIT shows preview and switch with the timer hidden and reset; TYPE_RECORDER hides
     * switch and starts the timer from zero; TYPE_RECORDER_END shows the clip's thumbnail, play
     * button and send header, or discards a too-short clip and falls back to TYPE_INIT.
     */
    public void showRecordingUI(int type) {
        switch (type) {
            case TYPE_INIT:
                surfaceLy.setVisibility(View.VISIBLE);
                btnRecorder.setBackgroundResource(R.drawable.btn_new_shutter_video);
                videoSwitch.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                btnPlay.setVisibility(View.GONE);
                if (tool != null) tool.setVisibility(View.GONE);
                videoTime.setVisibility(View.GONE);
                videoTime.setBase(SystemClock.elapsedRealtime());
                videoTime.stop();
                break;
            case TYPE_RECORDER:
                surfaceLy.setVisibility(View.VISIBLE);
                btnRecorder.setBackgroundResource(R.drawable.btn_shutter_video_recording);
                videoSwitch.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                btnPlay.setVisibility(View.GONE);
                if (tool != null) tool.setVisibility(View.GONE);
                videoTime.setVisibility(View.VISIBLE);
                videoTime.setBase(SystemClock.elapsedRealtime());
                videoTime.start();
                break;
            case TYPE_RECORDER_END: {
                // The chronometer text changes once a second, so 00:00 means under a second was
                // recorded; that case reopens the camera the stop released, closes the descriptor
                // and recurses into TYPE_INIT.
                if (!videoTime.getText().equals("00:00")) {
                    surfaceLy.setVisibility(View.GONE);
                    btnRecorder.setBackgroundResource(R.drawable.btn_new_shutter_video);
                    videoSwitch.setVisibility(View.GONE);
                    videoTime.setVisibility(View.GONE);
                    videoTime.stop();

                    // If no thumbnail can be made, videoView keeps its earlier image.
                    Bitmap myBitmap = ThumbnailUtils.createVideoThumbnail(mFilePath, MediaStore.Images.Thumbnails.MINI_KIND);
                    if (myBitmap != null) {
                        videoView.setImageBitmap(myBitmap);
                    }

                    if (tool != null) tool.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    btnPlay.setVisibility(View.VISIBLE);
                } else {
                    MainService.toast(getString(R.string.txt_recording_time_is_too_short));
                    initSurface();
                    openCamera(mCameraId);
                    closeVideoFileDescriptor();
                    showRecordingUI(TYPE_INIT);
                }
            }
            break;
        }
    }

    /**
     * Only a running recording is stopped; a RuntimeException from stop, which MediaRecorder
     * throws when no valid data was captured, makes the return value true. Recorder and camera are
     * released and the finished view shown in every case, even when nothing was recording.
     */
    public boolean stopVideoRecording() {
        MediaWrap.getMediaWrapInstance().restoreMusic();
        boolean fail = false;
        if (mMediaRecorderRecording) {
            try {
                // Clearing the listeners first means this recorder sends no further info or error
                // callbacks into this method while it stops.
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                fail = true;
            }
            mMediaRecorderRecording = false;
        }

        releaseMediaRecorder();
        showRecordingUI(TYPE_RECORDER_END);
        return fail;
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            // Takes the camera back from MediaRecorder, which initializeRecorder handed it to with
            // unlock, before releasing it.
            camera.lock();
            camera.setZoomChangeListener(null);
            camera.setErrorCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        if (mMediaRecorderRecording) {
            stopVideoRecording();
            return true;
        }
        return false;
    }
}
