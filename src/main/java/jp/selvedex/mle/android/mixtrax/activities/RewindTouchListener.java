/*
 * Touch handler that steps the clip's out point back by one index. ACTION_DOWN looks up the
 * previous boundary and accepts it only if it stays at least 10000 above inSample. It then updates
 * the index, text and range and records the outcome in seeking. ACTION_UP seeks to just before the
 * new out point only after an accepted move. Nothing runs while seekPending is set.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MotionEvent;
import android.view.View;

class RewindTouchListener implements View.OnTouchListener {
    final ClipCustomizerActivity activity;
    /**
     * Set on press when the out point moved, and read and cleared on release.
     */
    private boolean seeking;

    RewindTouchListener(ClipCustomizerActivity clipCustomizerActivity) {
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
                    // In inOutChangeMode, pressing also makes bar index 1, the out bar, active.
                    this.activity.onRangeSelected(1);
                }
                this.activity.outRangeBar.setSelected(true);
                // Indices from 0 to getPrimaryState() - 1 pass this check; others only highlight
                // the bar.
                if (this.activity.outIndex < 0 || this.activity.outIndex >= this.activity.playbackService.getPrimaryState()) {
                    this.seeking = false;
                } else {
                    int mixParamAlt;
                    // When stepCount is 1, the lookup with -1 is tried first and falls back to
                    // 0 when it returns 0.
                    if (ClipCustomizerActivity.stepCount == 1) {
                        mixParamAlt = this.activity.playbackService.getMixParamAlt(this.activity.outIndex - 1, -1);
                        if (mixParamAlt == 0) {
                            mixParamAlt = this.activity.playbackService.getMixParamAlt(this.activity.outIndex - 1, 0);
                        }
                    } else {
                        mixParamAlt = this.activity.playbackService.getMixParamAlt(this.activity.outIndex - 1, 0);
                    }
                    // Minimum-gap check. For example, with inSample 20000 a candidate of 28000 is
                    // below 30000 and is rejected; 32000 is accepted.
                    if (ClipCustomizerActivity.sampleFromMs(mixParamAlt) >= this.activity.inSample + 10000) {
                        if (ClipCustomizerActivity.stepCount == 1) {
                            // With stepCount 1 the index is recomputed from the looked-up value
                            // through getMixParam and does not simply decrease by one.
                            this.activity.outIndex = this.activity.playbackService.getMixParam(mixParamAlt, 0);
                            this.activity.setOutIndex(this.activity.outIndex);
                        } else {
                            this.activity.setOutIndex(this.activity.outIndex - 1);
                        }
                        // outSample is read after setOutIndex, so it reflects the value that call
                        // leaves.
                        this.activity.setOutText(this.activity.outSample);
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
                    // The seek target is outSample less 3000, passed through msToSec.
                    this.activity.requestSeek(ClipCustomizerActivity.msToSec(this.activity.outSample - 3000));
                }
                this.activity.outRangeBar.setSelected(false);
                this.seeking = false;
                return false;
            default:
                return false;
        }
    }
}
