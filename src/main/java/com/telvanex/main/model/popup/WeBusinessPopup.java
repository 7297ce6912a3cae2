/*
 * Represents the single business-message entry, with the fixed id BUS_ID and a fixed icon. Its
 * default intent opens MessageActivity.
 */
package com.telvanex.main.model.popup;

import android.content.Intent;
import android.widget.ImageView;

import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.msgcenter.MessageActivity;

public class WeBusinessPopup extends Popup {

    public static String BUS_ID = "WeBusinessPopup";

    /**
     * The constant replaces the stored id, so delete and equals always use BUS_ID.
     */
    @Override
    public String getId() {
        return BUS_ID;
    }

	public WeBusinessPopup() {
	}

	public WeBusinessPopup(String id) {
		super(id);
	}

	public WeBusinessPopup(String id, String s) {
		super(id,s);
	}

	@Override
	public void setIcon(ImageView imageView) {
		imageView.setImageResource(R.drawable.default_biz_msg);
	}

	@Override
	public Intent createDefaultIntent() {
		Intent intent = new Intent(WeApp.get(), MessageActivity.class);
		// MessageActivity is shared with WeMessagePopup, which passes 0 for system messages. Here
		// 1 selects business messages.
		intent.putExtra("type", 1);//业务消息
        return intent;
	}

    @Override
    public void delete() {
        super.delete();
    }
	
}
