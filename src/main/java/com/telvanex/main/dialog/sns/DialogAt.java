/*
 * A menu for one mentioned staff member shown as a view. The title is the nickname of the Staff
 * held in the view's tag. Index 0 passes that view to the listener to remove it, index 1 asks the
 * listener to remove all of them, and index 2 only closes the menu.
 */
package com.telvanex.main.dialog.sns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.telvanex.main.R;
import com.telvanex.main.model.sns.Staff;

public class DialogAt extends AlertDialog.Builder implements DialogInterface.OnClickListener {
	
	private Staff staff;
	
	public interface OnAtDialogRemoveListener {
		public void onAtDialogRemoveOk(View v);
		public void onAtDialogRemoveAllOk();
	}
	
	private OnAtDialogRemoveListener onAtDialogListener;
	public DialogAt(Context ctx, View v) {
		super(ctx);
		this.view = v;
		// The view's tag must be a Staff: any other type throws ClassCastException, and a null tag
		// fails at getNickName.
		staff = (Staff) v.getTag();
		this.setTitle(staff.getNickName());
		CharSequence[] picItems = {ctx.getString(R.string.txt_del),ctx.getString(R.string.txt_del_all),ctx.getString(R.string.txt_back)};
		this.setItems(picItems, this);
	}
	
	public void setOnDialogRemoveListener(OnAtDialogRemoveListener onAtDialogListener){
		this.onAtDialogListener = onAtDialogListener;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The listener is optional; without one, each item simply closes the menu.
		if(which == 0 && onAtDialogListener != null) {
			onAtDialogListener.onAtDialogRemoveOk(view);
		}
		if(which == 1 && onAtDialogListener != null) {
			onAtDialogListener.onAtDialogRemoveAllOk();
		}
	}
	private View view;
}
