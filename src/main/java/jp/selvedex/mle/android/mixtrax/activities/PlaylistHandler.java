package jp.selvedex.mle.android.mixtrax.activities;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Same pattern as PlayAudioHandler: code 3 carries the list, code 9 the index. Messages are
 * dropped once the activity is gone or invalid.
 */
class PlaylistHandler extends Handler {

    private final WeakReference<PlaylistActivity> activityRef;

    public PlaylistHandler(final PlaylistActivity activity) {
        super();
        this.activityRef = new WeakReference<PlaylistActivity>(activity);
    }

    @Override
    public void handleMessage(final Message msg) {
        PlaylistActivity activity = activityRef.get();
        if (activity != null && !activity.isDestroyed()) {
            if (msg.what == 3) {
                activity.handlePlaylistMessage(msg);
            } else if (msg.what == 9) {
                activity.handleIndexMessage(msg);
            }
        }
    }
}
