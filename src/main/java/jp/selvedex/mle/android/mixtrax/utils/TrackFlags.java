/*
 * Holds five independent boolean flags for one MediaItem; all start false and change only through
 * their setters. No setter touches another flag, so setting playing, for example, leaves selected
 * as it was.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public class TrackFlags {
    /**
     * The owning item is fixed at construction and visible within the package; whatever is passed
     * is kept, null included.
     */
    final MediaItem owner;

    private boolean selected;
    private boolean playing;
    private boolean checked;
    private boolean locked;
    private boolean hidden;



    public TrackFlags(MediaItem owner) {
        this.owner = owner;

        this.selected = false;
        this.playing = false;
        this.checked = false;
        this.locked = false;
        this.hidden = false;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getPlaying() {
        return this.playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean getChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean getHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

}
