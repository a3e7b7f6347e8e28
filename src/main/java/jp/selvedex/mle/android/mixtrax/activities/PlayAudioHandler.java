/*
 * Routes messages on the handler's thread into the playback activity by their what code, checking
 * the resource-id codes first and then the numeric ones. The activity is held weakly, and messages
 * that arrive after it is collected or destroyed are dropped. Codes that match no branch are
 * ignored.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import jp.selvedex.mle.android.mixtrax.R;

class PlayAudioHandler extends Handler {

    private final WeakReference<PlayAudioActivity> activityRef;

    public PlayAudioHandler(final PlayAudioActivity activity) {
        super();
        activityRef = new WeakReference<PlayAudioActivity>(activity);
    }

    @Override
    public void handleMessage(final Message msg) {
        PlayAudioActivity activity = activityRef.get();
        if (activity != null && !activity.isDestroyed()) {
            if (msg.what == R.id.notify_remove_progress) {
                // The progress is hidden first, and the screen then resumes from the background.
                activity.hideProgress();
                activity.resumeFromBackground();
            } else if (msg.what == R.id.notify_pager_update) {
                activity.refreshPager();
            } else if (msg.what == R.id.notify_pager_position) {
                activity.handleSeekMessage(msg);
            } else if (msg.what == 3) {
                activity.handleListUpdated(msg);
            } else if (msg.what == 9) {
                activity.handleTrackChanged(msg);
            } else if (msg.what == 4) {
                activity.handlePlayStateChanged(msg);
            } else if (msg.what == 8) {
                activity.handlePositionUpdate(msg);
            } else if (msg.what == 7) {
                activity.showMagicDialog(msg);
            } else if (msg.what == 11) {
                activity.restartApplication();
            } else if (msg.what == 14) {
                activity.showNonStopDialog();
            } else if (msg.what == 15) {
                activity.handleNonStopMessage(msg);
            }
        }
    }
}
