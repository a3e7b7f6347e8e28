/*
 * Holds a playlist's name, track count and position through plain setters; name is null and both
 * ints are 0 until they are set.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaylistData implements Parcelable {

    private String name;
    private int trackCount;
    private int position;

    public PlaylistData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * 0 means no file descriptors are carried in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
