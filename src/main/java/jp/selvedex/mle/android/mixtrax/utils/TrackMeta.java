/*
 * Holds per-item text fields and a ready flag, tied to a fixed owner MediaItem; the strings start
 * empty rather than null, and ready starts false.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public class TrackMeta {
    final MediaItem owner;

    private String label;
    private String subtitle;
    private String url;
    private boolean ready;
    private String note;


    public TrackMeta(MediaItem owner) {
        this.owner = owner;

        this.label = "";
        this.subtitle = "";
        this.url = "";
        this.ready = false;
        this.note = "";
    }

}
