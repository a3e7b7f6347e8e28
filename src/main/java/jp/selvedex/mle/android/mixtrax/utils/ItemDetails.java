/*
 * Holds a media item's per-item name, offset, duration and note, storing null strings as "".
 * Duration and note are package-visible so MediaItem.isSameContent reads them directly on both
 * items.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public class ItemDetails {
    final MediaItem owner;
    private String name;
    private long offset;
    long duration;
    /**
     * Package-visible along with duration so MediaItem compares them without getters.
     */
    String note;

    public ItemDetails(MediaItem owner) {
        this.owner = owner;
        name = "";
        offset = 0L;
        duration = 0L;
        note = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name != null ? name : "";
    }

    public long getOffset() {
        return this.offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note != null ? note : "";
    }
}
