/*
 * Represents the single file-transfer entry. getId always returns FILE_ID whatever id was passed
 * in, the icon is a fixed drawable, and no default intent is made.
 */
package com.telvanex.main.model.popup;

import android.content.Intent;
import android.widget.ImageView;

import com.telvanex.main.R;

public class FilePopup extends Popup{

    public static String FILE_ID = "FilePopup";

    @Override
    public String getId() {
        return FILE_ID;
    }

	public FilePopup() {
	}

	public FilePopup(String id) {
		super(id);
	}

	public FilePopup(String id, String s) {
		super(id,s);
	}

	@Override
	public void setIcon(ImageView imageView) {
		imageView.setImageResource(R.drawable.file_transfer_image);
	}

	@Override
	public Intent createDefaultIntent() {
	    return null;
	}
	
}
