/*
 * Base class for commands that travel either as JSON or inside an Android Parcel and then perform
 * a networked step through action. Subclasses add their fields by overriding
 * getChildToJson/parseChildJson and writeToParcel/readFromParcel, calling super first in each.
 * writeToParcel puts the runtime class name first. CREATOR peeks at that name, builds the matching
 * subclass reflectively, and rewinds so that readFromParcel consumes the name again before reading
 * the subclass fields.
 */
package com.telvanex.main.model.commandreceiver;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvanex.main.listener.OnResponseListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommandReceiver implements Parcelable {

    public CommandReceiver() {

    }

    /**
     * A JSON parse error is printed and swallowed, so construction still succeeds and the fields
     * keep their defaults.
     */
    public CommandReceiver(final String json) {
        try {
            parseJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final Creator<CommandReceiver> CREATOR = new Creator<CommandReceiver>() {

        @Override
        public CommandReceiver createFromParcel(Parcel source) {
            // The position is saved so the class name can be rewound and read again by
            // readFromParcel after this peek.
            int dataSize = source.dataPosition();
            String className = source.readString();
            source.setDataPosition(dataSize);
            CommandReceiver p = null;
            try {
                // The class is loaded without initialization, and only subclasses of
                // CommandReceiver are built, through their no-argument constructor. Any exception
                // falls through to the plain CommandReceiver below.
                Class<?> clazz = Class.forName(className, false, CommandReceiver.class.getClassLoader());
                if(CommandReceiver.class.isAssignableFrom(clazz)) {
                    p = (CommandReceiver) clazz.newInstance();
                    p.readFromParcel(source);

                }
            } catch (Exception e) {
            }
            if (p == null) {
                p = new CommandReceiver();
                p.readFromParcel(source);
            }
            return p;
        }

        @Override
        public CommandReceiver[] newArray(int size) {
            return new CommandReceiver[size];
        }
    };

    public String toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        getChildToJson(jsonObj);
        return jsonObj.toString();
    }

    public void getChildToJson(JSONObject jsonObj) throws JSONException {

    }

    public void parseJson(final String json) throws JSONException {
        JSONTokener tk = new JSONTokener(json);
        // The top-level JSON value must be an object.
        JSONObject jsonObj = (JSONObject) tk.nextValue();
        parseChildJson(jsonObj);
    }

    public void parseChildJson(JSONObject jsonObj) {

    }

    /**
     * Consumes the class name written by writeToParcel so the subclass fields start at the right
     * position.
     */
    protected void readFromParcel(Parcel in) {
        in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class name must be written first because CREATOR reads it to pick the subclass to
        // instantiate.
        dest.writeString(getClass().getName());
    }

    /**
     * Empty here; subclasses override it to perform the command and report the outcome to the
     * listener.
     */
    public void action(OnResponseListener onResponseListener) {

    }

}
