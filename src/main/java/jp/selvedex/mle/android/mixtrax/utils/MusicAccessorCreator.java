/*
 * Parcelable creator that rebuilds a MusicAccessor through its Parcel constructor and allocates
 * typed MusicAccessor arrays; the untyped Creator methods only delegate to the typed ones.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.os.Parcel;
import android.os.Parcelable;

class MusicAccessorCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return readAccessor(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newAccessorArray(size);
    }

    public MusicAccessor readAccessor(Parcel source) {
        return new MusicAccessor(source);
    }

    public MusicAccessor[] newAccessorArray(int size) {
        // The slots of the new array start out null until a caller fills them.
        return new MusicAccessor[size];
    }
}
