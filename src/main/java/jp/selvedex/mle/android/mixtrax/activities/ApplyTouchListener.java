/*
 * On release of the apply control, optionally copies the service's current style values into the
 * activity, then closes the screen. Values are copied only when shouldConfirmExit is true, a track
 * is playing, and applyAnalysisData accepts it together with the hasMixChanges flag. Finishing
 * happens on every ACTION_UP, whether or not anything was copied.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MotionEvent;
import android.view.View;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;

class ApplyTouchListener implements View.OnTouchListener {
    final ClipCustomizerActivity activity;

    ApplyTouchListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        MediaItem playingMusic;
        switch (motionEvent.getAction()) {
            case 1:
                // The && chain short-circuits: getPlayingMusic runs only when confirmation is
                // needed, and applyAnalysisData runs only for a non-null item. playbackService is
                // assumed to be set whenever shouldConfirmExit returns true.
                if (this.activity.shouldConfirmExit() && (playingMusic = this.activity.playbackService.getPlayingMusic()) != null && this.activity.playbackService.applyAnalysisData(playingMusic, this.activity.hasMixChanges())) {
                    int value = this.activity.mixStyle.getValue();
                    // The slot is the current mixStyle's value, so a value of 2 writes index 2 of
                    // both startPositions and endPositions; both arrays must be longer than any
                    // mixStyle value.
                    this.activity.startPositions[value] = this.activity.playbackService.getTrackStyle(this.activity.mixStyle);
                    this.activity.endPositions[value] = this.activity.playbackService.getTrackStyleValue(this.activity.mixStyle);
                    this.activity.initialTempo = this.activity.playbackService.getPlaybackMode();
                    this.activity.pitchRatio = this.activity.playbackService.getCurrentRate();
                }
                this.activity.progressBar.setVisibility(0);
                this.activity.finish();
                // Called right after finish so that it sets the slide animation for this exit.
                this.activity.overridePendingTransition(R.anim.right_translate_in, R.anim.right_translate_out);
                return false;
            default:
                return false;
        }
    }
}
