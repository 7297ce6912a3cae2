/*
 * Rebuilds QueryUserRoleIQ.Item objects from a parcel and sizes arrays for them; Item exposes it
 * as CREATOR.
 */
package com.telvanex.core.xmpp.iq;

import android.os.Parcel;

final class QueryUserRoleItemCreator implements android.os.Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new QueryUserRoleIQ.Item(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new QueryUserRoleIQ.Item[size];
	}
}
