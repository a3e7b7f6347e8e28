package jp.selvedex.mle.android.mixtrax.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One slot of the lists handed to the service callback (see MusicUtils.createSongLists). The list
 * is kept as given, not copied; it is null until setItems runs.
 */
public class SongList implements Parcelable {
    public static final Parcelable.Creator CREATOR = new SongListCreator();

    private ArrayList songs;

    public SongList() {
    }

    SongList(Parcel in) {
        // Read order must match writeToParcel.
        this.songs = in.readArrayList(SongList.class.getClassLoader());
    }

    public void setItems(ArrayList items) {
        this.songs = items;
    }

    public ArrayList getSongs() {
        return songs;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(songs);
    }
}
