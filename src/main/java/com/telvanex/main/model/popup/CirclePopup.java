/*
 * Represents a circle entry whose unread count and logo come from circle data rather than from
 * stored popup fields. The circle is looked up through SnsManager first. For the icon only, the
 * database is tried when the manager has none. No default intent is created.
 */
package com.telvanex.main.model.popup;

import android.content.Intent;
import android.widget.ImageView;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.data.dao.sns.WeCircleDao;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.sns.Circle;

public class CirclePopup extends Popup {

    public CirclePopup() {
    }

    public CirclePopup(String id) {
        super(id);
    }

    public CirclePopup(String id, String s) {
        super(id,s);
    }

    @Override
    public int getNum() {
        Circle circle = SnsManager.getInstance(WeApp.get()).getCircle(getId());
        // The live new-conversation count wins. The stored num is used only when the manager has
        // no circle for this id.
        if(circle != null) return circle.getAllNewConvNum();
        return super.getNum();
    }
    
    @Override
    public Intent createDefaultIntent() {
        return null;
    }

    @Override
    public void setIcon(ImageView imageView) {
        Circle circle = SnsManager.getInstance(WeApp.get()).getCircle(getId());
        if(circle == null) {
            // fall back to the circle stored in the database
            circle = (Circle) SQLiteManager.getInstance(WeApp.get()).querySingle(WeCircleDao.class, "circle_id=?", new String[]{getId()});
        }
        // If neither source finds the circle, the view keeps whatever image it already showed.
        if(circle != null) {
            UILHelper.displayImageOriginal(circle.getLogoPathBig(), imageView, R.drawable.default_cirle_head, true);
        }
    }

}
