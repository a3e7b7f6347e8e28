/*
 * On ACTION_UP, unless seekPending is set, resets the mix style to mode 0, reapplies positions
 * from playbackService's primary offset and length with the flag true, and refreshes the level
 * text.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MotionEvent;
import android.view.View;

class SeekTouchListener implements View.OnTouchListener {
    final ClipCustomizerActivity activity;

    SeekTouchListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!this.activity.seekPending && motionEvent.getAction() == 1) {
            // Tempo mode 0 is the normal (MIXTRAX) tempo.
            this.activity.changeMixStyle(0);
            // This runs after changeMixStyle, so the offset and length read here are those the
            // service reports after the style change.
            this.activity.applyPositions(this.activity.playbackService.getPrimaryOffset(), this.activity.playbackService.getPrimaryLength(), true);
            this.activity.updateLevelText();
            return false;
        }
        return false;
    }
}
