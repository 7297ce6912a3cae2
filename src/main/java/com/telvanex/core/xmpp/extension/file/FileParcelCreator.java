/*
 * Rebuilds a File through its Parcel constructor, and returns a File array of the requested size
 * with every slot null.
 */
package com.telvanex.core.xmpp.extension.file;

import android.os.Parcel;
import android.os.Parcelable;

final class FileParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new File(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new File[i];
    }
}
