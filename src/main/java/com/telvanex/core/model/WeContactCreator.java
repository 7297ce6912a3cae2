/*
 * Unmarshals a WeContact by creating an empty instance and filling it with readFromParcel, and
 * allocates WeContact arrays when a Parcelable array is unmarshalled.
 */
package com.telvanex.core.model;

import android.os.Parcel;
import android.os.Parcelable;

final class WeContactCreator
        implements Parcelable.Creator {

    WeContactCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        com.telvanex.core.model.WeContact weContact = new com.telvanex.core.model.WeContact();
        weContact.readFromParcel(parcel);
        return weContact;
    }

    @Override
    public final Object[] newArray(int i) {
        return new com.telvanex.core.model.WeContact[i];
    }
}
