/*
 * Mutable holder for one track's title, artist, album and integer position. It has no constructor
 * that sets them, so the strings start null and the position starts at 0 until the setters run.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public class TrackInfo {
    private String title;
    private String artist;
    private String album;
    private int position;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
