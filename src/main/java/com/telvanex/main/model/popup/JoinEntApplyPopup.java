/*
 * Represents the single join-enterprise application entry and carries the applying user beside the
 * shared popup fields. getId always returns ID and the icon is the app logo. No default intent is
 * made, so getPopupIntent yields null unless one is set.
 */
package com.telvanex.main.model.popup;

import android.content.Intent;
import android.os.Parcel;
import android.widget.ImageView;

import com.telvanex.main.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinEntApplyPopup extends Popup {

    public static String ID = "JoinEntApplyPopup";

    private String applyUser;

    /**
     * An id passed to a constructor is still stored, and toJson and the parcel still write it. But
     * getId, and therefore delete and equals, use ID.
     */
    @Override
    public String getId() {
        return ID;
    }

    public JoinEntApplyPopup() {
    }

    public JoinEntApplyPopup(String id) {
        super(id);
    }

    public JoinEntApplyPopup(String id, String s) {
        super(id, s);
    }

    public String getApplyUser() {
        return applyUser;
    }

    public void setApplyUser(String applyUser) {
        this.applyUser = applyUser;
    }

    @Override
    public void getChildToJson(JSONObject jsonObj) throws JSONException {
        jsonObj.put("applyUser", this.applyUser);
    }

    @Override
    public void parseChildJson(JSONObject jsonObj) {
        this.applyUser = jsonObj.optString("applyUser");
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.applyUser = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(applyUser);
    }

    @Override
    public void setIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.default_app_logo);
    }

    @Override
    public Intent createDefaultIntent() {
        return null;
    }
}
