/*
 * Rebuilds VCardIQ.VCardItem objects from a parcel and sizes arrays for them, serving as the
 * item's CREATOR.
 */
package com.telvanex.core.xmpp.iq;

import android.os.Parcel;

final class VCardItemCreator implements android.os.Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new VCardIQ.VCardItem(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new VCardIQ.VCardItem[size];
	}
}
