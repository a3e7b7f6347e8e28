/*
 * Mutable holder for one list entry, whose kind is fixed by the ListQueryType owner given at
 * construction. Beside a name, it carries several raw lists of related items, two display flags,
 * ranking numbers, optional AlbumData and a playlist id. Getters hand out the stored lists
 * themselves, so a caller that adds to a returned list changes this object.
 */
package jp.selvedex.mle.android.mixtrax.musicdb;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;

public class TrackInfo {
    private String name;
    private ArrayList artists;
    private ArrayList albums;
    private ArrayList genres;
    private ArrayList folders;
    private ArrayList playlists;
    private ListQueryType owner;
    /**
     * hidden and visible are independent fields, so setting one never changes the other.
     */
    private boolean hidden;
    private boolean visible;
    private int rank;
    private float level;
    private ArrayList tracks;
    private int count;
    private ArrayList history;
    private AlbumData albumData;
    private int playlistId;

    /**
     * Every list starts empty rather than null, so the getters return a usable list until
     * setGenres or setPlaylists installs another one. hidden starts false and visible true; rank,
     * level, count and playlistId stay 0, and name and albumData stay null.
     */
    public TrackInfo(ListQueryType owner) {
        this.artists = new ArrayList();
        this.albums = new ArrayList();
        this.genres = new ArrayList();
        this.folders = new ArrayList();
        this.playlists = new ArrayList();
        this.tracks = new ArrayList();
        this.history = new ArrayList();
        this.owner = owner;
        this.hidden = false;
        this.visible = true;
        this.rank = 0;
    }

    public ListQueryType getOwner() {
        return this.owner;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AlbumData getAlbumData() {
        return this.albumData;
    }

    public void setAlbumData(AlbumData albumData) {
        this.albumData = albumData;
    }

    public float getLevel() {
        return this.level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public ArrayList getArtists() {
        return this.artists;
    }

    public ArrayList getAlbums() {
        return this.albums;
    }

    public ArrayList getGenres() {
        return this.genres;
    }

    /**
     * Replaces the list instead of copying into it, so passing null makes getGenres return null.
     */
    public void setGenres(ArrayList genres) {
        this.genres = genres;
    }

    public ArrayList getFolders() {
        return this.folders;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList getPlaylists() {
        return this.playlists;
    }

    /**
     * Same replacement rule as setGenres, applied to the playlists list.
     */
    public void setPlaylists(ArrayList playlists) {
        this.playlists = playlists;
    }

    public ArrayList getTracks() {
        return this.tracks;
    }

    public ArrayList getHistory() {
        return this.history;
    }

    /**
     * MediaStore playlist id for PLAYLIST_TRACK_LIST; 0 until set.
     */
    public int getPlaylistId() {
        return this.playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }
}
