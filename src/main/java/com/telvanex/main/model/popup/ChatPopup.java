/*
 * Represents a one-to-one chat entry that adds a voice flag and a sender string to the base popup
 * fields. Both extras travel through the JSON hooks and the parcel methods that the base class
 * calls. The icon and the intent are derived from the popup id.
 */
package com.telvanex.main.model.popup;

import android.content.Intent;
import android.os.Parcel;
import android.widget.ImageView;

import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.common.image.UILHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPopup extends Popup {
	private boolean isVoice;
	private String from = "";

	public ChatPopup() {
	}

	public ChatPopup(String id) {
		super(id);
	}

	public ChatPopup(String id, String s) {
		super(id,s);
	}

	public ChatPopup(String id, String s,String json) {
		super(id, s,json);
	}
	
	public boolean isVoice() {
		return isVoice;
	}

	public void setVoice(boolean isVoice) {
		this.isVoice = isVoice;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

    @Override
    public void getChildToJson(JSONObject jsonObj) throws JSONException {
        // These keys are added to the object that the base toJson has already filled, so they sit
        // beside the shared keys.
        jsonObj.put("isVoice", this.isVoice);
        jsonObj.put("from", this.from);
    }

    @Override
    public void parseChildJson(JSONObject jsonObj) {
        // A missing key reads as false or as an empty string, which are the optBoolean and
        // optString defaults.
        this.isVoice = jsonObj.optBoolean("isVoice");
        this.from = jsonObj.optString("from");
    }
	
    
	@Override
	public void setIcon(ImageView imageView) {
		imageView.setImageResource(R.drawable.default_person_head);
		UILHelper.displayStaffImage(getId(), imageView, 0, true);
	}

	@Override
	public Intent createDefaultIntent() {
		Intent intent = new Intent(WeApp.get(), ChatSingleActivity.class);
		intent.putExtra("chat_id", getId());
		intent.putExtra("chat_name",getContentTitle());
		return intent;
	}

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The flag arrives as the 1 or 0 int written by writeToParcel. These reads must stay in
        // the same order as the writes below.
        int _isVoice = in.readInt();
        isVoice = (_isVoice != 0);
        from = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt((isVoice ? 1 : 0));
        dest.writeString(from);
    }
    
    

	@Override
	public void delete() {
	    super.delete();
	}
	
}
