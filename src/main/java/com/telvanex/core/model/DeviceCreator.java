/*
 * Rebuilds WeContact.Device objects from a Parcel through the Device parcel constructor, and
 * allocates typed Device arrays when a Parcelable array is unmarshalled.
 */
package com.telvanex.core.model;

import android.os.Parcel;
import android.os.Parcelable;

final class DeviceCreator
        implements Parcelable.Creator {

    DeviceCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new com.telvanex.core.model.WeContact.Device(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new com.telvanex.core.model.WeContact.Device[i];
    }
}
