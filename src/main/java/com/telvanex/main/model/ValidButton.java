/*
 * Holds one labelled, ordered button of a validation message and its CommandReceiver. The receiver
 * is set directly, rebuilt from a stored class name and JSON, or restored from a Parcel. execute
 * hands the response listener to the receiver's action, so a receiver must be in place before it
 * is called.
 */
package com.telvanex.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvanex.main.listener.OnResponseListener;
import com.telvanex.main.model.commandreceiver.CommandReceiver;

/**
 * A button of a validation message (e.g. accept or decline a friend request). Pressing it runs
 * its CommandReceiver. Stored in im_valid_buttons with the receiver's class name and JSON state.
 */
public class ValidButton implements Parcelable {

    /**
     * The row id stays 0 until setId is called.
     */
    private long id;
    private String validId;
    private String label;
    private int order;
    private CommandReceiver receiver;

    public ValidButton() {
    }

    public ValidButton(String validId, String label, int order) {
        this.validId = validId;
        this.label = label;
        this.order = order;
    }

    protected ValidButton(Parcel in) {
        id = in.readLong();
        validId = in.readString();
        label = in.readString();
        order = in.readInt();
        // The receiver is read with CommandReceiver's class loader after the four plain fields,
        // matching writeParcelable's position at the end of writeToParcel.
        receiver = in.readParcelable(CommandReceiver.class.getClassLoader());
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getValidId() {
        return validId;
    }

    public void setValidId(String validId) {
        this.validId = validId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public CommandReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(CommandReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Rebuilds a stored receiver from its class name and JSON. An unknown class leaves a plain
     * CommandReceiver, which does nothing when executed.
     */
    public void setReceiver(String className, String json) {
        CommandReceiver cr;
        try {
            // The class must have a no-argument constructor and be a CommandReceiver. A missing
            // class, a failed construction or a failed cast all throw and take the fallback.
            cr = (CommandReceiver) Class.forName(className).newInstance();
            // A parse failure also takes the fallback, and the half-built instance is dropped.
            cr.parseJson(json);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback keeps the receiver non-null after a failed rebuild.
            cr = new CommandReceiver();
        }
        this.receiver = cr;
    }

    public void execute(OnResponseListener onResponseListener) {
        // The listener goes to the receiver unchanged, and the receiver alone decides what the
        // button does.
        receiver.action(onResponseListener);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(validId);
        dest.writeString(label);
        dest.writeInt(order);
        // writeParcelable records the receiver's concrete class before its data, which lets
        // readParcelable restore the same subclass.
        dest.writeParcelable(receiver, flags);
    }

    public static final Creator<ValidButton> CREATOR = new Creator<ValidButton>() {
        @Override
        public ValidButton createFromParcel(Parcel source) {
            return new ValidButton(source);
        }

        @Override
        public ValidButton[] newArray(int size) {
            return new ValidButton[size];
        }
    };
}
