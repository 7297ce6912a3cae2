/*
 * Represents the single system-message entry, with the fixed id MSG_ID and a fixed icon. Its
 * default intent opens MessageActivity.
 */
package com.telvanex.main.model.popup;

import android.content.Intent;
import android.widget.ImageView;

import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.msgcenter.MessageActivity;

public class WeMessagePopup extends Popup {
	
    public static String MSG_ID = "WeMessagePopup";

    /**
     * The constant replaces the stored id, so delete and equals always use MSG_ID.
     */
    @Override
    public String getId() {
        return MSG_ID;
    }

	public WeMessagePopup() {
	}

	public WeMessagePopup(String id) {
		super(id);
	}

	public WeMessagePopup(String id, String s) {
		super(id,s);
	}

	@Override
	public void setIcon(ImageView imageView) {
		imageView.setImageResource(R.drawable.default_sys_msg);
	}

	@Override
	public Intent createDefaultIntent() {
		Intent intent = new Intent(WeApp.get(), MessageActivity.class);
		// The type extra 0 selects system messages. WeBusinessPopup opens the same activity with
		// 1.
		intent.putExtra("type", 0);//系统消息
        return intent;
	}

    @Override
    public void delete() {
        super.delete();
    }
	
}
