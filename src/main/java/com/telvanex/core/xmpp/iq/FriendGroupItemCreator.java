/*
 * Rebuilds FriendGroupItem objects from a parcel and sizes arrays for them; FriendGroupItem
 * exposes it as CREATOR.
 */
package com.telvanex.core.xmpp.iq;

import android.os.Parcel;

final class FriendGroupItemCreator implements android.os.Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new FriendGroupIQ.FriendGroupItem(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FriendGroupIQ.FriendGroupItem[size];
	}
}
