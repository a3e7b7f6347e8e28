/*
 * Touch handler that steps the clip's in point forward by one index. ACTION_DOWN looks up the next
 * boundary and accepts it only if it stays at least 10000 below outSample. It then updates the
 * index, text and range, and records the outcome in seeking. ACTION_UP seeks to the new in point
 * only after an accepted move. Nothing runs while seekPending is set.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MotionEvent;
import android.view.View;

class NextTouchListener implements View.OnTouchListener {
    final ClipCustomizerActivity activity;
    /**
     * Carries whether the press moved the in point over to the release, which reads and clears it.
     */
    private boolean seeking;

    NextTouchListener(ClipCustomizerActivity clipCustomizerActivity) {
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
                // Movable indices run from 0 to getPrimaryState() - 2, so inIndex + 1 is always
                // below getPrimaryState().
                if (this.activity.inIndex < 0 || this.activity.inIndex >= this.activity.playbackService.getPrimaryState() - 1) {
                    this.seeking = false;
                } else {
                    int mixParamAlt;
                    // With stepCount 1, the lookup with 1 is tried first and falls back to 0
                    // when it returns 0.
                    if (ClipCustomizerActivity.stepCount == 1) {
                        mixParamAlt = this.activity.playbackService.getMixParamAlt(this.activity.inIndex + 1, 1);
                        if (mixParamAlt == 0) {
                            mixParamAlt = this.activity.playbackService.getMixParamAlt(this.activity.inIndex + 1, 0);
                        }
                    } else {
                        mixParamAlt = this.activity.playbackService.getMixParamAlt(this.activity.inIndex + 1, 0);
                    }
                    // Minimum-gap check. For example, with outSample 60000 a candidate of 52000
                    // exceeds 50000 and is rejected, and seeking stays false; a candidate of 48000
                    // is accepted.
                    if (ClipCustomizerActivity.sampleFromMs(mixParamAlt) <= this.activity.outSample - 10000) {
                        if (ClipCustomizerActivity.stepCount == 1) {
                            // With stepCount 1 the index is recomputed from the looked-up value
                            // through getMixParam and does not simply increase by one.
                            this.activity.inIndex = this.activity.playbackService.getMixParam(mixParamAlt, 0);
                            this.activity.setInIndex(this.activity.inIndex);
                        } else {
                            this.activity.setInIndex(this.activity.inIndex + 1);
                        }
                        // inSample is read after setInIndex, so it reflects the value that call
                        // leaves.
                        this.activity.setInText(this.activity.inSample);
                        this.activity.applyRange(this.activity.inSample, this.activity.outSample);
                        this.seeking = true;
                    } else {
                        this.seeking = false;
                    }
                }
                this.activity.updateButtonStates();
                return false;
            case 1:
                if (this.seeking) {
                    // The in point is sought directly, with no 3000 offset as used for the out
                    // point.
                    this.activity.requestSeek(ClipCustomizerActivity.msToSec(this.activity.inSample));
                }
                this.activity.inRangeBar.setSelected(false);
                this.seeking = false;
                return false;
            default:
                return false;
        }
    }
}
