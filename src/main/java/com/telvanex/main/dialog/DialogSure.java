/*
 * A confirmation dialog with a custom layout. The constructor inflates the layout, shows the
 * dialog at once, replaces its content with that layout and sizes the window. Callers therefore
 * never call show; the setters change views that are already on screen. The button listeners are
 * plain view click listeners, so they must call dimissDialog themselves to close the dialog.
 */
package com.telvanex.main.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

public class DialogSure extends AlertDialog.Builder {

	private TextView tvContent;
	private TextView tvTittle;
	private Button btnCancel;
	private Button btnSubmit;
	private AlertDialog dialog;

	public DialogSure(Activity mContext) {
		super(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_sure, null);
		tvContent = (TextView) view.findViewById(R.id.tvContent);
		tvTittle = (TextView) view.findViewById(R.id.tvTitle);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// show() creates and shows the dialog, and setContentView after it replaces the builder's
		// default content with the inflated layout.
		dialog = this.show();
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.anim.in_alpha);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window is sized from the screen in pixels: two thirds of the width and one fifth of
		// the height, e.g. 720 by 384 on a 1080 by 1920 screen.
		lp.width =  metrics.widthPixels*2/3;
		lp.height = metrics.heightPixels/5;
		window.setAttributes(lp);
	}

	public void setTipMsg(String msg) {
		tvContent.setText(msg);
	}
	public void setTitleMsg(String msg) {
		tvTittle.setText(msg);
		// Only non-empty text makes the title visible; empty or null text leaves the visibility
		// the layout gave it.
		if(!WeUtils.isEmptyOrNull(msg))
			tvTittle.setVisibility(View.VISIBLE);
	}
	
	public void setTipMsgGravity(int gravity) {
		tvContent.setGravity(gravity);
	}

	public void setLeftButton(CharSequence txt, android.view.View.OnClickListener onClickListener) {
		btnCancel.setText(txt);
		btnCancel.setOnClickListener(onClickListener);
	}
	
	public void setLeftButtonColor(int color) {
		btnCancel.setTextColor(color);
	}
	
	public void setRightButtonColor(int color) {
		btnSubmit.setTextColor(color);
	}

	public void setRightButton(CharSequence txt, android.view.View.OnClickListener onClickListener) {
		btnSubmit.setText(txt);
		btnSubmit.setOnClickListener(onClickListener);
	}
	
	/**
	 * Returns false whatever the argument.
	 */
	public boolean setCancelableDialog(boolean can) {
		dialog.setCancelable(can);
		return false;
	}
	
	public void dimissDialog() {
		dialog.dismiss();
	}
}
