/*
 * A menu for one attachment whose first item depends on the upload result: preview when the upload
 * succeeded, retry when it failed. Indexes 1 and 2 remove this attachment and all attachments in
 * both cases, and index 3 only closes the menu. The listener is set after construction and may be
 * absent, in which case no item has an action.
 */
package com.telvanex.main.dialog.sns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telvanex.main.R;

import java.util.List;

public class DialogAttach extends AlertDialog.Builder implements DialogInterface.OnClickListener {
	
	private List<String> paths;
	private boolean mIsSuccess;
	private String currentPath;
	public interface AttachDialogListener {
		public void onTryUpload();
		public void onAttachRemoveOk();
		public void onAttachRemoveAllOk();
		public void onPreviewPic(String pos);
	}
	
	private AttachDialogListener onAttachDialogListener;
	public DialogAttach(Context ctx, boolean isSuccess, String position) {
		super(ctx);
		mIsSuccess = isSuccess;
		// The position argument is stored as given and later passed unchanged to onPreviewPic.
		this.currentPath = position;
		this.setTitle(ctx.getString(R.string.txt_attach));
		// The list chosen here must match the mIsSuccess branch in onClick, because the meaning of
		// index 0 depends on it.
		if(isSuccess) {
			CharSequence[] picItems = {ctx.getString(R.string.lbl_preview),ctx.getString(R.string.txt_del),ctx.getString(R.string.txt_del_all),ctx.getString(R.string.txt_back)};
			this.setItems(picItems, this);
		}else {
			CharSequence[] picItems = {ctx.getString(R.string.txt_try_upload),ctx.getString(R.string.txt_del),ctx.getString(R.string.txt_del_all),ctx.getString(R.string.txt_back)};
			this.setItems(picItems, this);
		}
	}
	
	public void setOnAttachDialogListener(AttachDialogListener onAttachDialogListener){
		this.onAttachDialogListener = onAttachDialogListener;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// For example, with isSuccess false, index 0 calls onTryUpload; with isSuccess true, it
		// calls onPreviewPic with the stored position.
		if(mIsSuccess) {
			if(which == 0) {
				if(onAttachDialogListener != null) {
					onAttachDialogListener.onPreviewPic(currentPath);
				}
			}
			if(which == 1 && onAttachDialogListener != null) {
				onAttachDialogListener.onAttachRemoveOk();
			}
			if(which == 2 && onAttachDialogListener != null) {
				onAttachDialogListener.onAttachRemoveAllOk();
			}
		}else {
			if(which == 0 && onAttachDialogListener != null) {
				onAttachDialogListener.onTryUpload();
			}
			if(which == 1 && onAttachDialogListener != null) {
				onAttachDialogListener.onAttachRemoveOk();
			}
			if(which == 2 && onAttachDialogListener != null) {
				onAttachDialogListener.onAttachRemoveAllOk();
			}
		}
	}

}
