/*
 * Dialog callbacks for copying and forwarding text, saving a picture and deleting a message.
 */
package com.telvanex.main.listener;

public interface OnDialogCopyAndForwardListener {
	void onDialogCopy(CharSequence charSequence);
	void onDialogForward(CharSequence message);
	void onSavePic(String img);
	void onDeleteMessage(String msgId);
}
