/*
 * Shows a picture message in a chat, with a circular progress bar and a retry button for the file
 * transfer. initData binds the current PictureMessage and the list of pictures in the
 * conversation. A tap opens CheckImageActivity paged over that list. The retry button asks
 * MsgFileManager to send or fetch the file again. The progress bar and retry button are never left
 * visible together: showProgress hides the retry button and showTry hides the progress bar. The
 * transfer owner drives them through setProgress, showTry and hideProgress.
 */
package com.telvanex.main.widget.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvanex.core.manager.DirManager;
import com.telvanex.main.R;
import com.telvanex.main.activity.CheckImageActivity;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.model.ImageInfo;
import com.telvanex.main.model.immessage.MessageFile;
import com.telvanex.main.model.immessage.PictureMessage;
import com.telvanex.main.widget.CircleProgressBar;

import java.util.ArrayList;
import java.util.List;

public class ChatImageView extends RelativeLayout {
    private PictureMessage picMsg;
    /**
     * Pictures handed to the viewer on tap; it is created once in init and then refilled by
     * initData, never replaced.
     */
    private List<PictureMessage> picMsgList;
    private ImageView img;
    private CircleProgressBar imgPro;
    private Button tryBtn;

    public ChatImageView(Context context) {
        super(context);
        init();
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PictureMessage getPicMsg() {
        return picMsg;
    }

    public void setPicMsg(PictureMessage picMsg) {
        this.picMsg = picMsg;
    }

    private void init() {
        picMsgList = new ArrayList<PictureMessage>();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_image, this, true);
        img = (ImageView) view.findViewById(R.id.chat_img);
        imgPro = (CircleProgressBar) view.findViewById(R.id.chat_img_prog);
        tryBtn = (Button) view.findViewById(R.id.image_send_revc);

        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgFileManager im = MsgFileManager.getInstance(getContext());
                if(picMsg != null) {
                    MessageFile msg = im.getMessageFile(picMsg.getFileId(), picMsg.isSelf());
                    // A status of STATUS_LOCAL_FAILED or STATUS_SEND_RECEIVE_FAILED makes a tap do
                    // nothing. Any other status, or no MessageFile at all, opens the image viewer.
                    if (msg != null && (msg.getStatus() == MessageFile.STATUS_LOCAL_FAILED || msg.getStatus() == MessageFile.STATUS_SEND_RECEIVE_FAILED)) {
                    } else {
                        String pathRecv = DirManager.getInstance(getContext()).getPath(AppManager.getInstance(getContext()).getJid(), "receive");
                        ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
                        // 1-based page of the tapped picture. For example, with three pictures and
                        // a tap on the second, index becomes 2; if no file id matches, it stays 1,
                        // and with duplicate ids the last match wins.
                        int index = 1;
                        for(int i = 0; i < picMsgList.size(); i++) {
                            PictureMessage pm = picMsgList.get(i);
                            // Every path, including pictures sent by this user, is built as the
                            // receive directory plus the file id.
                            String filePath = String.format("%s/%s", pathRecv, pm.getFileId());
                            ImageInfo imageInfo = new ImageInfo(pm.getFileId(), filePath, filePath);
                            infos.add(imageInfo);
                            if(pm.getFileId().equals(picMsg.getFileId())) {
                                index = infos.size();
                            }
                        }
                        Intent intent = new Intent(getContext(), CheckImageActivity.class);
                        intent.putParcelableArrayListExtra("image_check", infos);
                        intent.putExtra("image_page", index);
                        intent.putExtra("key_is_save", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(WeUtils.setAppId(intent));
                    }
                }
            }
        });
        tryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(picMsg != null) {
                    tryAgain();
                }
            }
        });
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        img.setOnLongClickListener(l);
        this.setTag(picMsg);
        img.setTag(picMsg);
    }

    /**
     * picMsg must not be null, because isSelf is called on it. A null list keeps the previous
     * picture list. A new list replaces it, and because it is copied, later changes to the
     * caller's list are not seen.
     */
    public void initData(PictureMessage picMsg, List<PictureMessage> list) {
        if(list != null) {
            picMsgList.clear();
            picMsgList.addAll(list);
        }
        this.picMsg = picMsg;
        // Shows the loading image and hides both the progress bar and the retry button, so a
        // reused view starts with no transfer state.
        img.setImageResource(R.drawable.public_head_loading);
        hideProgress();
        hideTry();
        if(picMsg.isSelf()) {
            tryBtn.setText(getContext().getString(R.string.txt_try_upload));
        } else {
            tryBtn.setText(getContext().getString(R.string.txt_try_download));
        }
    }

    /**
     * Called only from the retry button, which checks that picMsg is not null. The progress bar is
     * reset to 0 and shown first. A MessageFile is made when the manager has none for this file
     * id.
     */
    private void tryAgain() {
        imgPro.setProgress(0);
        showProgress();
        MsgFileManager msgFileManager = MsgFileManager.getInstance(getContext());
        MessageFile mf = msgFileManager.getMessageFile(picMsg.getFileId(), picMsg.isSelf());
        if (mf == null) {
            mf = new MessageFile(picMsg.getFileId(), picMsg.isSelf());
        }
        // A transfer starts only when the manager holds no runnable for this file; otherwise the
        // progress bar is shown and nothing else happens.
        if (!msgFileManager.containsRunnable(mf)) {
            if(!picMsg.isSelf()) {
                msgFileManager.requestFile(mf, picMsg.getFrom());
            } else {
                // The stored file length is put on the MessageFile before sending.
                mf.setFileLength(msgFileManager.getFileLength(picMsg.getFileId()));
                msgFileManager.sendFile(mf, picMsg.getFrom());
            }
        }
    }

    public void setImageViewBitmap(Bitmap bm) {
        img.setImageBitmap(bm);
    }

    public void setImageViewDrawable(Drawable drawable) {
        img.setImageDrawable(drawable);
    }

    public void setImageViewResource(int resId) {
        img.setImageResource(resId);
    }

    public void setImageViewBackgroundColor(int color) {
        img.setBackgroundColor(color);
    }

    public void setImageViewBackgroundDrawable(Drawable background) {
        img.setBackgroundDrawable(background);
    }

    public void setImageViewBackgroundResource(int resid) {
        img.setBackgroundResource(resid);
    }

    public void showProgress() {
        hideTry();
        imgPro.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        imgPro.setVisibility(View.GONE);
    }

    /**
     * Clamps to 0..100, so -5 shows 0 and 150 shows 100. The progress bar is also shown and the
     * retry button hidden.
     */
    public void setProgress(int progress) {
        showProgress();
        if(progress < 0) {
            imgPro.setProgress(0);
        } else if(progress > 100) {
            imgPro.setProgress(100);
        } else {
            imgPro.setProgress(progress);
        }
    }

    public void showTry() {
        hideProgress();
        tryBtn.setVisibility(View.VISIBLE);
    }

    public void hideTry() {
        tryBtn.setVisibility(View.GONE);
    }

    @Override
    public int hashCode() {
        // Adds the picture message hash to the view's own hash, or uses the view hash alone when
        // none is set.
        return picMsg == null ? super.hashCode() : picMsg.hashCode() + super.hashCode();
    }
}
