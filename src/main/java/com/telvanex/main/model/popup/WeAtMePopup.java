/*
 * Represents the single @me entry. getId always returns AT_ME_ID, the icon is a fixed drawable,
 * and the default intent opens AtMeActivity.
 */
package com.telvanex.main.model.popup;

import android.content.Intent;
import android.widget.ImageView;

import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.msgcenter.AtMeActivity;

public class WeAtMePopup extends Popup{

    public static String AT_ME_ID = "WeAtMePopup";

    /**
     * The constant replaces the stored id, so delete and equals act on AT_ME_ID whatever id was
     * passed to a constructor.
     */
    @Override
    public String getId() {
        return AT_ME_ID;
    }

	public WeAtMePopup() {
	}

	public WeAtMePopup(String id) {
		super(id);
	}

	public WeAtMePopup(String id, String s) {
		super(id,s);
	}

	@Override
	public void setIcon(ImageView imageView) {
		imageView.setImageResource(R.drawable.default_at_msg);
	}

	@Override
	public Intent createDefaultIntent() {
	    // Opens the @me list.
	    Intent intent = new Intent(WeApp.get(), AtMeActivity.class);
	    return intent;
	}

    @Override
    public void delete() {
        super.delete();
    }
	
}
