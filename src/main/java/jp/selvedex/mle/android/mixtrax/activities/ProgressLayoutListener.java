/*
 * Layout callback that runs setup once the play-time bar has a width. While barWidth is 0, it
 * stores the progress drawable's right edge, resets inProgress to 0 and outProgress to 100, shows
 * the progress bar and starts the seek timer.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.ViewTreeObserver;

class ProgressLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ClipCustomizerActivity activity;

    ProgressLayoutListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        // If the right edge is still 0, barWidth stays 0 and the setup repeats on the next layout
        // pass.
        if (this.activity.barWidth == 0) {
            this.activity.barWidth = this.activity.playTimeBar.getProgressDrawable().getBounds().right;
            this.activity.inProgress = 0;
            this.activity.outProgress = 100;
            this.activity.progressBar.setVisibility(0);
            this.activity.startSeekTimer();
        }
    }
}
