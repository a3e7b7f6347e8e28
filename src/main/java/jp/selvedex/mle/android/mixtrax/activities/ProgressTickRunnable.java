/*
 * Updates the clip customizer's elapsed-time text from the service's playback position on each
 * run. The seek bar moves only when no reload or seek is pending, so it does not jump while a seek
 * is in progress. It does nothing once progressTask is cleared or the activity is destroyed.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.text.format.DateUtils;

class ProgressTickRunnable implements Runnable {
    final ActivityTimerTask outer;
    private final ClipCustomizerActivity activity;

    ProgressTickRunnable(ActivityTimerTask task, ClipCustomizerActivity a) {
        this.outer = task;
        this.activity = a;
    }

    @Override
    public void run() {
        if (!this.activity.isDestroyed() && this.activity.progressTask != null) {
            long position = ClipCustomizerActivity.msToSec(this.activity.playbackService.getCurrentPosition());
            this.activity.playTimeText.setText(DateUtils.formatElapsedTime(this.activity.timeBuilder, position));

            if (!this.activity.reloadPending && !this.activity.seekPending) {
                this.activity.playPosition = position;
                this.activity.playTimeBar.setProgress((int) this.activity.playPosition);
            }
        }
    }
}
