/*
 * Represents the single validation-message entry. getId always returns VAILDMSG_ID, the title
 * always comes from a string resource, and the default intent opens ValidMessageActivity.
 */
package com.telvanex.main.model.popup;

import android.content.Intent;
import android.widget.ImageView;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.msgcenter.ValidMessageActivity;
import com.telvanex.main.data.dao.msgcenter.ValidButtonDao;
import com.telvanex.main.data.dao.msgcenter.ValidMessageDao;

public class ValidMessagePopup extends Popup {

    public static String VAILDMSG_ID = "VaildMessagePopup";

    public ValidMessagePopup() {
    }

    public ValidMessagePopup(String id) {
        super(id);
    }

    public ValidMessagePopup(String id, String s) {
        super(id, s);
    }

    @Override
    public String getId() {
        return VAILDMSG_ID;
    }

    @Override
    public String getContentTitle() {
        // Any title that was set or parsed is ignored here, though toJson still writes the stored
        // field.
        return WeApp.get().getString(R.string.txt_vaild_msg_title);
    }
    
    @Override
    public void setIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.default_sys_msg);
    }

    @Override
    public Intent createDefaultIntent() {
        Intent intent = new Intent(WeApp.get(), ValidMessageActivity.class);
        return intent;
    }

    @Override
    public void delete() {
        // After the popup row is removed, deletes are also issued through ValidMessageDao and
        // ValidButtonDao. Removing this entry therefore touches the validation message and button
        // stores too.
        super.delete();
        SQLiteManager.getInstance(WeApp.get()).delete(ValidMessageDao.class, "", new String[] {});
        SQLiteManager.getInstance(WeApp.get()).delete(ValidButtonDao.class, "", new String[] {});
    }
}
