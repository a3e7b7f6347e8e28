/*
 * Collects an optional title, artist, album and parameter bundle, then builds a
 * MixSelectDialogFragment whose arguments carry them. Setters return the builder for chaining, and
 * each build call makes a new fragment. Only non-null values are written, under title_name,
 * artist_name, album_name and params, so an unset value leaves its key absent rather than null.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.Fragment;
import android.os.Bundle;

public class DialogFragmentBuilder {

    private String title = null;
    private String artist = null;
    private String album = null;

    private boolean cancelable = true;
    private Bundle params = null;

    private int requestCode = -1;
    private Fragment targetFragment = null;

    public DialogFragmentBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogFragmentBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public DialogFragmentBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    public DialogFragmentBuilder setParams(Bundle params) {
        // Copies the mappings of the given bundle, so later puts into the caller's bundle do not
        // reach the dialog.
        this.params = new Bundle(params);
        return this;
    }

    public MixSelectDialogFragment build() {
        MixSelectDialogFragment fragment = new MixSelectDialogFragment();
        Bundle bundle = new Bundle();

        // Unless changed, the defaults are no target, request code -1 and a cancelable dialog. A
        // target is applied only when one is set.
        if (this.targetFragment != null) {
            fragment.setTargetFragment(this.targetFragment, this.requestCode);
        }

        if (this.title != null) {
            bundle.putString("title_name", this.title);
        }
        if (this.artist != null) {
            bundle.putString("artist_name", this.artist);
        }
        if (this.album != null) {
            bundle.putString("album_name", this.album);
        }
        if (this.params != null) {
            bundle.putBundle("params", this.params);
        }
        fragment.setCancelable(this.cancelable);
        fragment.setArguments(bundle);

        return fragment;
    }
}
