/*
 * Chat bubble for a voice message: a tap plays or stops the clip, and the bubble shows either a
 * circular transfer progress or a retry button. initData binds a message and resets the row.
 * Tapping the icon plays the file from the current user's receive directory once the attachment is
 * available; otherwise it starts a transfer through MsgFileManager, as the retry button also does.
 * Callers drive the transfer display through setProgress, showTry and hideProgress, and progress
 * and retry are never shown together. MediaWrap's shared player state decides the icon shown on
 * bind and whether a tap stops or starts playback.
 */
package com.telvanex.main.widget.im;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.core.manager.DirManager;
import com.telvanex.main.R;
import com.telvanex.main.common.MediaWrap;
import com.telvanex.main.listener.CommonEventListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.model.immessage.MessageFile;
import com.telvanex.main.model.immessage.VoiceMessage;
import com.telvanex.main.widget.CircleProgressBar;

public class ChatVoiceView extends RelativeLayout {
	private ImageView voice;
	/**
	 * Message currently bound; it is null until initData or setVoiceMsg runs, and both click
	 * handlers ignore taps while it is null.
	 */
	private VoiceMessage voiceMsg;
	private CircleProgressBar voicePro;
	private TextView voiceText;
	private Button tryBtn;

	public VoiceMessage getVoiceMsg() {
		return voiceMsg;
	}

	public void setVoiceMsg(VoiceMessage voiceMsg) {
		this.voiceMsg = voiceMsg;
	}

	public ChatVoiceView(Context context) {
		super(context);
		init();
	}

	public ChatVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_chat_voice, this, true);
		voiceText = (TextView) view.findViewById(R.id.voice_time);
		voice =  (ImageView) view.findViewById(R.id.voice);
		voicePro = (CircleProgressBar) view.findViewById(R.id.voice_prog);
		tryBtn = (Button) view.findViewById(R.id.voice_send_revc);

		voice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (voiceMsg != null) {
					// Playable when we sent it, or when a received message's file id is in its
					// successful attachments; anything else goes to tryAgain to fetch the file.
					if (voiceMsg.isSelf()
							|| (!voiceMsg.isSelf() && voiceMsg
									.getSuccessAttachs().indexOf(
											voiceMsg.getFileId())
									 != -1)) {
						// Both directions read the file from the receive directory: with receive
						// directory R and file id F, the path is R/F.
						String pathRecv = DirManager.getInstance(getContext())
								.getPath(
										AppManager.getInstance(getContext())
												.getJid(), "receive");
						final String filepath = String.format("%s/%s", pathRecv,
								voiceMsg.getFileId());

						// A tap on the clip that is already playing stops it instead of restarting
						// it.
						if (MediaWrap.getMediaWrapInstance().isPlaying(filepath)) {
							MediaWrap.getMediaWrapInstance().stopPlay();
						} else {
							Vibrator vibrator = ((Vibrator) getContext()
									.getSystemService(Context.VIBRATOR_SERVICE));
							vibrator.vibrate(50L);

							voice.setBackgroundResource(R.drawable.voicemsg_playing);

							// MediaWrap fires this callback to switch the icon back to the stopped
							// drawable.
							CommonEventListener celStop = new CommonEventListener() {
								@Override
								public void onEvent(Object eventPara) {
									voice.setBackgroundResource(R.drawable.voicemsg_stop);
								}
							};
							
							MediaWrap.getMediaWrapInstance().play(filepath,
									AudioManager.STREAM_MUSIC, getContext(),
									celStop);
						}
					} else {
						tryAgain();
					}
				}
			}
		});
		// The retry button starts a transfer without checking attachment state.
		tryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (voiceMsg != null) {
					tryAgain();
				}
			}
		});
	}

	/*
	 * 将长按监听器及当前消息标签同时设置到所有子控件上
	 * */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		super.setOnLongClickListener(l);
		// Tags take voiceMsg at call time, so call this after initData; a later initData leaves
		// the old message in the tags until this runs again.
		setTag(voiceMsg);
		tryBtn.setOnLongClickListener(l);
		tryBtn.setTag(voiceMsg);
		voiceText.setOnLongClickListener(l);
		voiceText.setTag(voiceMsg);
		voice.setOnLongClickListener(l);
		voice.setTag(voiceMsg);
		voicePro.setOnLongClickListener(l);
		voicePro.setTag(voiceMsg);
	}



	/**
	 * Rebinds the view: it clears progress and retry, resets the icon, and picks retry text by
	 * direction (upload for our own messages, download otherwise).
	 */
	public void initData(VoiceMessage voiceMsg) {
		this.voiceMsg = voiceMsg;
		hideProgress();
		hideTry();
		voice.setBackgroundResource(R.drawable.voicemsg_stop);
		if (voiceMsg != null) {

			String pathRecv = DirManager.getInstance(getContext()).getPath(
					AppManager.getInstance(getContext()).getJid(), "receive");
			String filepath = String.format("%s/%s", pathRecv,
					voiceMsg.getFileId());

			// Restores the playing icon when a row is rebound while its clip is still playing.
			if (MediaWrap.getMediaWrapInstance().isPlaying(filepath)) {
				voice.setBackgroundResource(R.drawable.voicemsg_playing);
			}
			if (voiceMsg.isSelf()) {
				tryBtn.setText(getContext().getString(R.string.txt_try_upload));
			} else {
				tryBtn.setText(getContext().getString(
						R.string.txt_try_download));
			}
		}
	}

	/**
	 * Needs a non-null voiceMsg, which both callers check. It resets progress to 0, reuses the
	 * stored MessageFile or creates one, and requests the file from the sender for received
	 * messages or sends it for our own.
	 */
	private void tryAgain() {
		voicePro.setProgress(0);
		showProgress();
		MsgFileManager msgFileManager = MsgFileManager
				.getInstance(getContext());
		MessageFile mf = msgFileManager.getMessageFile(voiceMsg.getFileId(),
				voiceMsg.isSelf());

		if (mf == null) {
			mf = new MessageFile(voiceMsg.getFileId(), voiceMsg.isSelf());
		}

		// When MsgFileManager already holds a runnable for this file, no new transfer starts, so
		// repeated taps only reset the progress display.
		if (!msgFileManager.containsRunnable(mf)) {

			if (!voiceMsg.isSelf()) {
				msgFileManager.requestFile(mf, voiceMsg.getFrom());
			} else {
				// Sets the length MsgFileManager reports for this file id before sending.
				mf.setFileLength(msgFileManager.getFileLength(voiceMsg
						.getFileId()));
				msgFileManager.sendFile(mf, voiceMsg.getFrom());
			}
		}

	}

	public void setText(CharSequence text) {
		voiceText.setText(text);
	}

	public void showProgress() {
		hideTry();
		voicePro.setVisibility(VISIBLE);
	}

	public void hideProgress() {
		voicePro.setVisibility(GONE);
	}

	/**
	 * Clamps to 0..100, so -5 shows 0 and 130 shows 100; it also hides the retry button.
	 */
	public void setProgress(int progress) {
		showProgress();
		if (progress < 0) {
			voicePro.setProgress(0);
		} else if (progress > 100) {
			voicePro.setProgress(100);
		} else {
			voicePro.setProgress(progress);
		}
	}

	/**
	 * Progress and retry button share the slot: showing one hides the other.
	 */
	public void showTry() {
		hideProgress();
		tryBtn.setVisibility(VISIBLE);
	}

	public void hideTry() {
		tryBtn.setVisibility(GONE);
	}

	/**
	 * Adds the bound message's hash, so the value changes when a different message is bound.
	 */
	@Override
	public int hashCode() {
		if (voiceMsg != null) {
			return super.hashCode() + voiceMsg.hashCode();
		} else {
			return super.hashCode();
		}
	}
}
