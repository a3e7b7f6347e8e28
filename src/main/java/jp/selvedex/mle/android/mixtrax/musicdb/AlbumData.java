/*
 * Holds an album entry's title, artist, album name and an ExclusionState category, set through a
 * constructor or the setters. A missing category is never handed out: getCategory falls back to
 * ExclusionState.EXCLUSION, which is what objects from the two-argument and no-argument
 * constructors report.
 */
package jp.selvedex.mle.android.mixtrax.musicdb;

import android.os.Parcel;
import android.os.Parcelable;

import jp.selvedex.mle.android.mixtrax.utils.ExclusionState;

public class AlbumData implements Parcelable {
    private String title;
    private String artist;
    private String album;
    private ExclusionState category;

    public AlbumData() {
    }

    public AlbumData(String title, String artist, String album, ExclusionState category) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.category = category;
    }

    public AlbumData(String title, String artist) {
        this.title = title;
        this.artist = artist;
        this.album = null;
        this.category = null;
    }

    public String getTitle() {
        return this.title;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Example: new AlbumData("t", "a").getCategory() returns EXCLUSION because category was left
     * null, and after setCategory(null) the same fallback applies.
     */
    public ExclusionState getCategory() {
        return this.category != null? this.category: ExclusionState.EXCLUSION;
    }

    public void setCategory(ExclusionState category) {
        this.category = category;
    }
}
