/*
 * Shows a video message in a chat with a thumbnail, a play button, a circular progress bar and a
 * retry button. initData binds the VideoMessage and shows the play button when the file is usable.
 * A tap on the thumbnail or the play button either starts PlayVideoActivity on the local file or,
 * when the file is not there yet, retries the transfer through MsgFileManager. cmp and bundle must
 * be set before a tap if WeUtils.setAppId is to receive them with the play intent. Progress and
 * retry visibility are exclusive, as showProgress hides retry and showTry hides progress.
 */
package com.telvanex.main.widget.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvanex.core.manager.DirManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.activity.PlayVideoActivity;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.model.immessage.MessageFile;
import com.telvanex.main.model.immessage.VideoMessage;
import com.telvanex.main.widget.CircleProgressBar;

public class ChatVideoView extends RelativeLayout {
    private ImageView video;
    private Button videoBtn;
    private CircleProgressBar videoPro;
    private Button tryBtn;
    private VideoMessage videoMsg;
    /**
     * Passed with bundle to WeUtils.setAppId when the player is started; null until setCmp is
     * called.
     */
    private Component cmp;
    private Bundle bundle;


    public ChatVideoView(Context context) {
        super(context);
        init();
    }

    public ChatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setCmp(Component cmp) {
        this.cmp = cmp;
    }

    public void setBundle(Bundle bundle){
        this.bundle = bundle;
    }

    public VideoMessage getVideoMsg() {
        return videoMsg;
    }

    public void setVideoMsg(VideoMessage videoMsg) {
        this.videoMsg = videoMsg;
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_video, this, true);
        video = (ImageView) view.findViewById(R.id.video);
        videoBtn = (Button) view.findViewById(R.id.video_btn);
        videoPro = (CircleProgressBar) view.findViewById(R.id.video_prog);
        tryBtn = (Button) view.findViewById(R.id.video_send_revc);

        video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoMsg != null) {
                    if(videoMsg.isSelf() || videoMsg.getSuccessAttachs().indexOf(videoMsg.getFileId()) != -1) {
                        String pathRecv = DirManager.getInstance(getContext()).getPath(AppManager.getInstance(getContext()).getJid(), "receive");
                        String filepath = String.format("%s/%s", pathRecv, videoMsg.getFileId());
                        Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.parse(String.format("file://%s", filepath)), "video/*");
                        getContext().startActivity(WeUtils.setAppId(intent,cmp,bundle));
                    } else {
                        // Not playable yet, so a tap retries the transfer instead of opening the
                        // player.
                        tryAgain();
                    }
                }
            }
        });

        videoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoMsg != null) {
                    // Same test and the same play-or-retry choice as the thumbnail tap, so the two
                    // listeners must be kept in step.
                    if(videoMsg.isSelf() || videoMsg.getSuccessAttachs().indexOf(videoMsg.getFileId()) != -1) {
                        String pathRecv = DirManager.getInstance(getContext()).getPath(AppManager.getInstance(getContext()).getJid(), "receive");
                        String filepath = String.format("%s/%s", pathRecv, videoMsg.getFileId());
                        Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.parse(String.format("file://%s", filepath)), "video/*");
                        getContext().startActivity(WeUtils.setAppId(intent,cmp,bundle));
                    } else {
                        tryAgain();
                    }
                }
            }
        });
        tryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoMsg != null) {
                    tryAgain();
                }
            }
        });
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        this.setTag(videoMsg);
        tryBtn.setOnLongClickListener(l);
        tryBtn.setTag(videoMsg);
        video.setOnLongClickListener(l);
        video.setTag(videoMsg);
        videoPro.setOnLongClickListener(l);
        videoPro.setTag(videoMsg);
        videoBtn.setOnLongClickListener(l);
        videoBtn.setTag(videoMsg);
    }

    /**
     * A null videoMsg is accepted here and leaves the view with the loading image and no buttons.
     * Otherwise the play button is shown only under the same test the tap handlers use.
     */
    public void initData(VideoMessage videoMsg) {
        this.videoMsg = videoMsg;
        hideProgress();
        hideTry();
        hidePlay();
        video.setImageResource(R.drawable.public_head_loading);
        if(videoMsg != null) {
            if(videoMsg.isSelf() || videoMsg.getSuccessAttachs().indexOf(videoMsg.getFileId()) != -1) {
                showPlay();
            }
            if(videoMsg.isSelf()) {
                tryBtn.setText(getContext().getString(R.string.txt_try_upload));
            } else {
                tryBtn.setText(getContext().getString(R.string.txt_try_download));
            }
        }
    }

    /**
     * Called only after a null check on videoMsg. Resets and shows the progress bar, then uses the
     * manager's MessageFile for this file id or makes a new one.
     */
    private void tryAgain() {
        videoPro.setProgress(0);
        showProgress();
        MsgFileManager msgFileManager = MsgFileManager.getInstance(getContext());
        MessageFile mf = msgFileManager.getMessageFile(videoMsg.getFileId(), videoMsg.isSelf());
        if (mf == null) {
            mf = new MessageFile(videoMsg.getFileId(), videoMsg.isSelf());
        }
        // A transfer starts only when the manager holds no runnable for this file. A received
        // video is requested from its sender; a sent one gets its stored length and is sent again.
        if (!msgFileManager.containsRunnable(mf)) {
            if(!videoMsg.isSelf()) {
                msgFileManager.requestFile(mf, videoMsg.getFrom());
            } else {
                mf.setFileLength(msgFileManager.getFileLength(videoMsg.getFileId()));
                msgFileManager.sendFile(mf, videoMsg.getFrom());
            }
        }
    }

    public void setImageViewBitmap(Bitmap bm) {
        video.setImageBitmap(bm);
    }

    public void setImageViewDrawable(Drawable drawable) {
        video.setImageDrawable(drawable);
    }

    public void setImageViewResource(int resId) {
        video.setImageResource(resId);
    }

    public void setImageViewBackgroundColor(int color) {
        video.setBackgroundColor(color);
    }

    public void setImageViewBackgroundDrawable(Drawable background) {
        video.setBackgroundDrawable(background);
    }

    public void setImageViewBackgroundResource(int resid) {
        video.setBackgroundResource(resid);
    }

    public void showProgress() {
        hideTry();
        videoPro.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        videoPro.setVisibility(View.GONE);
    }

    /**
     * Clamps to 0..100, so -1 shows 0 and 120 shows 100. The progress bar is also shown and the
     * retry button hidden.
     */
    public void setProgress(int progress) {
        showProgress();
        if(progress < 0) {
            videoPro.setProgress(0);
        } else if(progress > 100) {
            videoPro.setProgress(100);
        } else {
            videoPro.setProgress(progress);
        }
    }

    public void showTry() {
        hideProgress();
        tryBtn.setVisibility(View.VISIBLE);
    }

    public void hideTry() {
        tryBtn.setVisibility(View.GONE);
    }

    /**
     * The play button is shown or hidden on its own; showProgress and showTry do not change it.
     */
    public void showPlay() {
        videoBtn.setVisibility(View.VISIBLE);
    }

    public void hidePlay() {
        videoBtn.setVisibility(View.GONE);
    }

    @Override
    public int hashCode() {
        // Adds the video message hash to the view's own hash, or uses the view hash alone when
        // none is set.
        return videoMsg == null ? super.hashCode() : videoMsg.hashCode() + super.hashCode();
    }
}
