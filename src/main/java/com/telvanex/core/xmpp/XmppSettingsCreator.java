/*
 * Parcelable.Creator that rebuilds an XmppSettings by creating an empty instance and letting it
 * read its own fields from the parcel.
 */
package com.telvanex.core.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

final class XmppSettingsCreator implements Parcelable.Creator {
	public final XmppSettings createFromParcel(Parcel parcel) {
		XmppSettings settings = new XmppSettings();
		settings.readFromParcel(parcel);
		return settings;
	}

	public final XmppSettings[] newArray(int size){
		return new XmppSettings[size];
	}
}
