/*
 * Builds the long-press menu for one chat message and sends each chosen item to an inner listener,
 * which copies text to the clipboard, saves a picture into the system gallery, stages text for
 * forwarding or broadcasts a delete request. The constructor sets msg, context and the clipboard
 * manager, and the listener reads all three when a click arrives. Forwarding takes two screens:
 * onDialogForward starts the friend picker with RC_FORWARD, and the calling activity hands the
 * picker's result to forwardTo, which opens the single chat.
 */
package com.telvanex.main.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.ClipboardManager;

import com.telvanex.core.model.WeContact;
import com.telvanex.main.Keys;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.im.SelectFriendActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.common.EmotionParser;
import com.telvanex.main.common.MediaWrap;
import com.telvanex.main.listener.OnDialogCopyAndForwardListener;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.model.immessage.BaseMessage;
import com.telvanex.main.model.immessage.MapMessage;
import com.telvanex.main.model.immessage.PersonalCardMessage;
import com.telvanex.main.model.immessage.PictureMessage;
import com.telvanex.main.model.immessage.VideoMessage;
import com.telvanex.main.model.immessage.VoiceMessage;
import com.telvanex.main.service.MainService;

import java.io.File;
import java.io.FileNotFoundException;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Long-press menu for a chat message. The item list is picked by message type, and onClick repeats
 * the same type checks, so each index always maps to the actions of the list that was shown.
 */
public class DialogCopyAndForward extends AlertDialog.Builder implements DialogInterface.OnClickListener {
	/**
	 * Item order matters: onClick acts on indexes 0 to 2, and the last entry of each array has no
	 * branch, so it only closes the menu.
	 */
	private CharSequence[] textItems = {"复制","转发","删除","返回"};
	private CharSequence[] imageItems = {"保存","转发","删除","返回"};
	/**
	 * Used for video, voice, card and map messages, where only index 0 (delete) has an action.
	 */
	private CharSequence[] deleteItems = {"删除","返回"};
	
	private BaseMessage msg;
	/**
	 * Assigned here and never reassigned in this class, so the null check in onClick always
	 * passes; the methods act through the msg, context and mClipboardManager fields set by the
	 * constructor.
	 */
	private OnDialogCopyAndForwardListener onDialogCopyAndForwardListener = new OnDialogCopyAndForwardListener() {
		@Override
		public void onDialogCopy(CharSequence msg) {
			// Receives text that onClick has already run through EmotionParser, so the clipboard
			// holds the converted text rather than the raw message text.
			mClipboardManager.setText(msg);
		}
		@Override
		public void onDialogForward(CharSequence msg) {
			// The message waits in the app until the chat with the friend picked is open; that
			// chat sends it (ChatBaseFragment.isSendMessage).
			WeApp.get().put(Keys.KEY_CHAT_SEND_MESSAGE, msg.toString());
			context.startActivityForResult(new Intent(context, SelectFriendActivity.class), RC_FORWARD);
		}
		@Override
		public void onSavePic(String fileId) {
			MsgFileManager msgFileManager = MsgFileManager.getInstance(WeApp.get());
			// A null result means there is no local copy of the picture, so only the failure toast
			// is shown and nothing reaches the gallery.
			File file = msgFileManager.getLocalFile(fileId);
			if(file == null) {
				MainService.toast(context.getString(R.string.tip_save_image_failed));
				return;
			}
			try {
				// insertImage copies the file into the MediaStore and throws FileNotFoundException
				// if the path cannot be opened; the broadcast that follows asks the media scanner
				// to index the file at its own path too.
				MediaStore.Images.Media.insertImage(WeApp.get().getContentResolver(),
				file.getAbsolutePath(), file.getName(), null);
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.parse("file://"+file.getAbsolutePath());
				mediaScanIntent.setData(contentUri);
				WeApp.get().sendBroadcast(mediaScanIntent);
				MainService.toast(context.getString(R.string.tip_save_image_success));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				MainService.toast(context.getString(R.string.tip_save_image_failed));
			}catch (Exception e){
				e.printStackTrace();
				MainService.toast(context.getString(R.string.tip_save_image_failed));
			}
		}
		@Override
		public void onDeleteMessage(String guid) {
			Intent intent;
			// An id containing "@" takes the single-chat action, e.g. "alice@host"; an id without
			// it takes the group-chat action, so the matching chat screen's receiver removes the
			// message whose guid is in the "DeleteMsg" extra.
			if(msg.getMsgBareId().indexOf("@") != -1) {
				intent = new Intent("com.telvanex.main.action.SINGLE_CHAT_MSG");
			}else {
				intent = new Intent("com.telvanex.main.action.GROUP_CHAT_MSG");
			}
			intent.putExtra("DeleteMsg", guid);
			context.sendBroadcast(intent);
		}
	};
	private Activity context;

	/**
	 * The request code of the friend picker started by 转发; the chat screens pass its result to
	 * forwardTo.
	 */
	public static final int RC_FORWARD = 8;

	/**
	 * 转发：opens the chat with the friend picked (the picker's result_data), which sends the
	 * waiting message.
	 */
	public static void forwardTo(Activity activity, Intent data) {
		// Nothing opens when the picker returns no contact, and the staged message keeps waiting.
		WeContact contact = data.getParcelableExtra("result_data");
		if (contact != null) {
			// parseBareAddress drops any resource part, e.g. "bob@host/phone" becomes "bob@host";
			// the id is written both to the app-wide store and to the intent.
			String chatId = StringUtils.parseBareAddress(contact.getBareAddr());
			WeApp.get().put(Keys.KEY_CHAT_ID, chatId);
			Intent intent = new Intent(activity, ChatSingleActivity.class);
			intent.putExtra(Keys.KEY_CHAT_ID, chatId);
			intent.putExtra(Keys.KEY_CHAT_NAME, contact.getChName());
			// The app id is copied from the intent that started the calling activity.
			intent.putExtra(Keys.KEY_APPID, activity.getIntent().getStringExtra(Keys.KEY_APPID));
			activity.startActivity(intent);
		}
	}

	public DialogCopyAndForward(Activity context, BaseMessage msg, String title){
		super(context);
		this.setTitle(title);
		this.msg = msg;
		this.context = context;
		mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The same four type checks are repeated in onClick; a type added here must be added there
		// too, or its indexes will trigger the wrong actions.
		if(msg instanceof VideoMessage || msg instanceof VoiceMessage || msg instanceof PersonalCardMessage || msg instanceof MapMessage) {
			this.setItems(deleteItems, this);
		}else if(msg instanceof PictureMessage){
			this.setItems(imageItems, this);
		}else {
			this.setItems(textItems, this);
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed first, so an item with no branch, such as the last one in each
		// list, still closes the menu.
		dialog.dismiss();
		if(onDialogCopyAndForwardListener != null) {
			if(msg instanceof VideoMessage || msg instanceof VoiceMessage || msg instanceof PersonalCardMessage || msg instanceof MapMessage) {
				if(which == 0) {
					// Playback is stopped before the delete, so a voice or video message that is
					// playing does not keep going after its message is removed.
					MediaWrap.getMediaWrapInstance().stopPlay();
					onDialogCopyAndForwardListener.onDeleteMessage(msg.getGuid());
				}
			}else if(msg instanceof PictureMessage) {
				if(which == 0) {
					onDialogCopyAndForwardListener.onSavePic(((PictureMessage)msg).getFileId());
				}else if(which == 1){
					onDialogCopyAndForwardListener.onDialogForward(msg.getMsgText());
				}else if(which == 2){
					onDialogCopyAndForwardListener.onDeleteMessage(msg.getGuid());
				}
			}else {
				if(which == 0) {
					// Copy converts emotion codes to display text with EmotionParser, while
					// forward (below) passes the raw message text.
					String showTxt = EmotionParser.getInstance(context).emotionStringToSns(msg.getMsgText()).toString();
					onDialogCopyAndForwardListener.onDialogCopy(showTxt);
				}else if(which == 1){
					onDialogCopyAndForwardListener.onDialogForward(msg.getMsgText());
				}else if(which == 2){
					onDialogCopyAndForwardListener.onDeleteMessage(msg.getGuid());
				}
			}
		}
	}
	private ClipboardManager mClipboardManager;
}
