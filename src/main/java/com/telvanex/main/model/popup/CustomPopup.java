package com.telvanex.main.model.popup;

import android.content.Intent;
import android.os.Parcel;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telvanex.main.R;
import com.telvanex.main.common.image.UILHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message list entry for a "custom" business message, one per caption. Besides title and text it
 * keeps the sender's logo and five free fields (ext1..ext5) that the entry's template shows.
 */
public class CustomPopup extends Popup {

    private String logo;
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;
    private String ext5;

    public CustomPopup() {
    }

    public CustomPopup(String id) {
        super(id);
    }

    public CustomPopup(String id, String s) {
        super(id, s);
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public String getExt4() {
        return ext4;
    }

    public void setExt4(String ext4) {
        this.ext4 = ext4;
    }

    public String getExt5() {
        return ext5;
    }

    public void setExt5(String ext5) {
        this.ext5 = ext5;
    }

    @Override
    public void getChildToJson(JSONObject jsonObj) throws JSONException {
        jsonObj.put("logo", logo);
        jsonObj.put("ext1", ext1);
        jsonObj.put("ext2", ext2);
        jsonObj.put("ext3", ext3);
        jsonObj.put("ext4", ext4);
        jsonObj.put("ext5", ext5);
    }

    @Override
    public void parseChildJson(JSONObject jsonObj) {
        logo = jsonObj.optString("logo");
        ext1 = jsonObj.optString("ext1");
        ext2 = jsonObj.optString("ext2");
        ext3 = jsonObj.optString("ext3");
        ext4 = jsonObj.optString("ext4");
        ext5 = jsonObj.optString("ext5");
    }

    /**
     * Order must match writeToParcel: base fields first, then logo and ext1..ext5.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        logo = in.readString();
        ext1 = in.readString();
        ext2 = in.readString();
        ext3 = in.readString();
        ext4 = in.readString();
        ext5 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(logo);
        dest.writeString(ext1);
        dest.writeString(ext2);
        dest.writeString(ext3);
        dest.writeString(ext4);
        dest.writeString(ext5);
    }

    /**
     * The logo is a full address or a server file id; without one the app logo is shown.
     */
    @Override
    public void setIcon(ImageView imageView) {
        if (TextUtils.isEmpty(logo)) {
            imageView.setImageResource(R.drawable.default_app_logo);
        } else if (logo.startsWith("http://") || logo.startsWith("https://")) {
            UILHelper.loadImageUrl(logo, imageView, R.drawable.default_app_logo);
        } else {
            UILHelper.displayImageOriginal(logo, imageView, R.drawable.default_app_logo, false);
        }
    }

    @Override
    public Intent createDefaultIntent() {
        // No default intent: a tap fires the click of the entry's template instead.
        return null;
    }
}
