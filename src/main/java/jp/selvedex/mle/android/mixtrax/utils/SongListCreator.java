/*
 * Parcelable creator for SongList: it rebuilds one from a Parcel through SongList's Parcel
 * constructor and allocates typed arrays.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.os.Parcel;
import android.os.Parcelable;

class SongListCreator implements Parcelable.Creator
{
    public SongList createFromParcel(Parcel in)
    {
        return new SongList(in);
    }

    public SongList[] newArray(int size)
    {
        return new SongList[size];
    }

}
