/*
 * Represents a microaccount message entry keyed by its bare id, and it opens MicroMessageActivity
 * with that id as the chat id. The icon starts as a rounded default head. It is replaced by the
 * account's large logo when a matching MicroAccount row exists.
 */
package com.telvanex.main.model.popup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.im.microaccount.MicroMessageActivity;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.data.dao.im.MicroAccountDao;
import com.telvanex.main.model.MicroAccount;

public class FafaMsgPopup extends Popup {

    public FafaMsgPopup() {
        super();
    }

    public FafaMsgPopup(String bareId) {
        super(bareId);
    }

    @Override
    public Intent createDefaultIntent() {
        Intent it = new Intent(WeApp.get(), MicroMessageActivity.class);
        it.putExtra("chat_id", getId());
        return it;
    }

    @Override
    public void setIcon(ImageView imageView) {
        // The placeholder is decoded from the resource and given corners of UILHelper.roundPixels
        // before it is shown, rather than being set straight from the resource.
        Bitmap bit = BitmapFactory.decodeResource(imageView.getResources(), R.drawable.default_public_head);
        bit = WeUtils.getRoundedCornerBitmap(bit, UILHelper.roundPixels);
        imageView.setImageBitmap(bit);

        // The row is matched on the bareid column equal to this popup's id. When no row exists,
        // the rounded default stays.
        MicroAccount acct = (MicroAccount) SQLiteManager.getInstance(WeApp.get()).querySingle(MicroAccountDao.class, "bareid=?", new String[] { getId() });
        if (acct != null) {
            UILHelper.displayImageOriginal(acct.getLogoPathBig(),imageView,R.drawable.default_public_head, null,true);
        }
    }

    @Override
    public void delete() {
        super.delete();
    }
}
