/*
 * Represents one track as plain tag fields (title, artist, album, path, genre, track number, file
 * size, comment, existence code), helper objects built with a back reference to the item, and an
 * optional analysis player. String setters turn null into a default, so those fields stay non-null
 * once set. Three comparisons test identity at different strengths: isSameSong matches title,
 * album and artist exactly, isSameSongLoose matches the same three after normalizing and ignoring
 * case, and isSameContent checks comment, genre, duration, track number, file size and note.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public class MediaItem implements Cloneable {
    private TrackStatus info = new TrackStatus();
    /**
     * TrackFlags, ItemDetails and TrackMeta receive this item during field initialization, before
     * later fields such as title get their defaults.
     */
    private TrackFlags tags = new TrackFlags(this);
    private ItemDetails details = new ItemDetails(this);
    private TrackMeta extras = new TrackMeta(this);
    /**
     * Null until setPlayer is called; every dereference in this class is guarded by hasPlayer.
     */
    private MusicAnalysisInfo player = null;
    private int index = 0;
    private String title = "";
    private String artist = "";
    private String album = "";
    /**
     * Has no initializer, so getPath returns null until setPath runs.
     */
    private String path;
    private String genre = "";

    private SourceType source = SourceType.LOCAL;

    private int trackNumber = 0;
    private long fileSize = 0;
    private String comment = "";
    /**
     * Holds the integer code of an ExistenceState, starting at EXISTENCE; setExistenceState stores
     * any int as given.
     */
    private int existenceState = ExistenceState.EXISTENCE.getCode();

    public MediaItem() { }

    public void setPlayer(MusicAnalysisInfo player) {
        this.player = player;
    }

    public MusicAnalysisInfo getPlayer() {
        return player; // NOTE: Nullable
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    public String getGenre() {
        return genre;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getExistenceState() {
        return existenceState;
    }

    public TrackStatus getInfo() {
        return info;
    }

    /**
     * Both factors fall back to 0.0f without a player, so a zero factor and a missing player look
     * the same to callers.
     */
    public float getPlayerX() {
        return hasPlayer() ? player.getSpeedAdjustedFactor() : 0.0f;
    }

    public float getPlayerY() {
        return hasPlayer() ? player.getSpeedFactor() : 0.0f;
    }

    public void resetToShort() {
        setMode(TextLength.SHORT);
    }

    /**
     * SHORT does nothing. MIDDLE and every other mode make the same calls: with a player they
     * query its params and, when it has an analysis, fetch it. Without a player they do nothing.
     */
    public void setMode(TextLength mode) {
        if (mode != TextLength.SHORT) {
            if (mode == TextLength.MIDDLE) {
                if (hasPlayer()) {
                    player.hasParams();
                    if (player.hasAnalysis()) {
                        player.getAnalysis();
                    }
                }
            } else if (hasPlayer()) {
                player.hasParams();
                if (player.hasAnalysis()) {
                    player.getAnalysis();
                }
            }
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int newIndex) {
        index = newIndex;
    }

    public void setTitle(String argument) {
        title = argument != null ? argument : "";
    }

    /**
     * Unlike the other string setters, null becomes "<unknown>" rather than "". An artist set to
     * null therefore no longer matches one still at its initial "" in isSameSong.
     */
    public void setArtist(String argument) {
        artist = argument != null ? argument : "<unknown>";
    }

    public void setAlbum(String argument) {
        album = argument != null ? argument : "";
    }

    public void setPath(String argument) {
        path = argument != null ? argument : "";
    }

    public void setGenre(String argument) {
        genre = argument != null ? argument : "";
    }

    public void setTrackNumber(int argument) {
        trackNumber = argument;
    }

    public void setFileSize(long argument) {
        fileSize = argument;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String argument) {
        comment = argument != null ? argument : "";
    }

    public void setExistenceState(int argument) {
        existenceState = argument;
    }

    public TrackStatus getInfoRef() {
        return info;
    }

    public TrackFlags getTags() {
        return tags;
    }

    public ItemDetails getDetails() {
        return details;
    }

    /**
     * Compares title, then album, then artist with String.equals and returns false at the first
     * mismatch. A null field on this side matches only a null on the other side, and a null entry
     * gives false. A NullPointerException is printed, and the value assigned so far is returned.
     */
    public boolean isSameSong(final MediaItem entry) {
        boolean same = false;
        if (entry != null) {
            try {
                if (null != title) {
                    same = title.equals(entry.title);
                    if (!same) {
                        return same;
                    }
                } else {
                    same = null == entry.title;
                    if (!same) {
                        return same;
                    }
                }
                if (null != album) {
                    same = album.equals(entry.album);
                    if (!same) {
                        return same;
                    }
                } else {
                    same = null == entry.album;
                    if (!same) {
                        return same;
                    }
                }
                if (null != artist) {
                    same = artist.equals(entry.artist);
                } else {
                    same = null == entry.artist;
                }
            } catch (final NullPointerException e) {
                e.printStackTrace();
            }
        }

        return same;
    }

    /**
     * Checks the same three fields in the same order as isSameSong, but through
     * MusicUtils.equalsNormalizedIgnoreCase, and stops at the first false; a null entry gives
     * false.
     */
    public boolean isSameSongLoose(final MediaItem entry) {
        boolean ret = false;
        if (null != entry) {
            ret = MusicUtils.equalsNormalizedIgnoreCase(title, entry.title);
            if (ret) {
                ret = MusicUtils.equalsNormalizedIgnoreCase(album, entry.album);
                if (ret) {
                    ret = MusicUtils.equalsNormalizedIgnoreCase(artist, entry.artist);
                }
            }
        }

        return ret;
    }

    /**
     * Compares comment, genre, details duration, track number, file size and details note in that
     * order, returning false at the first mismatch. Title, album and artist are not consulted, so
     * requiring both song and content equality takes a separate isSameSong call.
     */
    public boolean isSameContent( final MediaItem entry ) {
        boolean ret = false;
        if( entry != null ) {
            try {
                if( null != comment ) {
                    ret = comment.equals( entry.comment );
                    if( !ret ) {
                        return ret;
                    }
                } else {
                    ret = null == entry.comment;
                    if( !ret ) {
                        return ret;
                    }
                }
                if( null != genre ) {
                    ret = genre.equals( entry.genre );
                    if( !ret ) {
                        return ret;
                    }
                } else {
                    ret = null == entry.genre;
                    if( !ret ) {
                        return ret;
                    }
                }
                ret = details.duration == entry.details.duration;
                if( !ret ) {
                    return ret;
                }
                ret = trackNumber == entry.trackNumber;
                if( !ret ) {
                    return ret;
                }
                ret = fileSize == entry.fileSize;
                if( !ret ) {
                    return ret;
                }
                if( null != details.note ) {
                    ret = details.note.equals( entry.details.note );
                } else {
                    ret = null == entry.details.note;
                }
            } catch( final NullPointerException e ) {
                e.printStackTrace();
            }
        }

        return ret;
    }
}
