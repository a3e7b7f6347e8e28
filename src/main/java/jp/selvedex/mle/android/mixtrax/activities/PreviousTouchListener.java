/*
 * Touch handler that steps the clip's in point back by one index. ACTION_DOWN moves it and
 * remembers in seeking whether it moved. ACTION_UP seeks to the new in point, clears the bar
 * highlight and refreshes the buttons. No minimum-gap check against outSample is made here.
 * Nothing runs while seekPending is set.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MotionEvent;
import android.view.View;

class PreviousTouchListener implements View.OnTouchListener {
    final ClipCustomizerActivity activity;
    /**
     * True only between a press that moved the in point and its release.
     */
    private boolean seeking;

    PreviousTouchListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
        this.seeking = false;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.activity.seekPending) {
            return false;
        }
        switch (motionEvent.getAction()) {
            case 0:
                if (ClipCustomizerActivity.inOutChangeMode) {
                    this.activity.onRangeSelected(0);
                }
                this.activity.inRangeBar.setSelected(true);
                // Movable indices run from 1 to getPrimaryState() - 1, so inIndex - 1 is never
                // negative. For example, with getPrimaryState() returning 10, index 0 cannot move
                // back and indices 1 to 9 can.
                if (this.activity.inIndex <= 0 || this.activity.inIndex >= this.activity.playbackService.getPrimaryState()) {
                    this.seeking = false;
                } else {
                    if (ClipCustomizerActivity.stepCount == 1) {
                        // With stepCount 1, the lookup with -1 falls back to 0 and the index is
                        // recomputed from the result.
                        int mixParamAlt = this.activity.playbackService.getMixParamAlt(this.activity.inIndex - 1, -1);
                        int i = mixParamAlt == 0 ? this.activity.playbackService.getMixParamAlt(this.activity.inIndex - 1, 0) : mixParamAlt;
                        this.activity.inIndex = this.activity.playbackService.getMixParam(i, 0);
                        this.activity.setInIndex(this.activity.inIndex);
                    } else {
                        this.activity.setInIndex(this.activity.inIndex - 1);
                    }
                    // inSample is read after setInIndex, so the text and range use the value that
                    // call leaves.
                    this.activity.setInText(this.activity.inSample);
                    this.activity.applyRange(this.activity.inSample, this.activity.outSample);
                    this.seeking = true;
                }
                return false;
            case 1:
                if (this.seeking) {
                    this.activity.requestSeek(ClipCustomizerActivity.msToSec(this.activity.inSample));
                }
                this.activity.inRangeBar.setSelected(false);
                this.seeking = false;
                // Button states are refreshed on release, after the seek request, and not on press
                // as in the other step handlers.
                this.activity.updateButtonStates();
                return false;
            default:
                return false;
        }
    }
}
