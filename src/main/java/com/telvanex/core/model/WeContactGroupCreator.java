/*
 * Rebuilds a WeContactGroup through its Parcel constructor, and allocates WeContactGroup arrays
 * when a Parcelable array is unmarshalled.
 */
package com.telvanex.core.model;

import android.os.Parcel;
import android.os.Parcelable;

final class WeContactGroupCreator
        implements Parcelable.Creator {

    WeContactGroupCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new com.telvanex.core.model.WeContactGroup(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new com.telvanex.core.model.WeContactGroup[i];
    }
}
