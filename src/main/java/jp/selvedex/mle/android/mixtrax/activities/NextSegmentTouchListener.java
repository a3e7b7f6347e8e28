/*
 * Touch handler that steps the clip's out point forward by one index. ACTION_DOWN moves the index,
 * refreshes the out text and range, and records in seeking whether a move happened. ACTION_UP
 * requests a playback seek only after a move. Both phases are skipped while the activity's
 * seekPending is set.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MotionEvent;
import android.view.View;

class NextSegmentTouchListener implements View.OnTouchListener {
    final ClipCustomizerActivity activity;
    /**
     * Set on ACTION_DOWN when the index moved, then read and cleared on ACTION_UP; it carries the
     * result of the press over to the release.
     */
    private boolean seeking;

    NextSegmentTouchListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
        this.seeking = false;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While seekPending is set, every event is dropped, including ACTION_UP, so seeking and
        // the bar highlight stay as they were until a later release.
        if (this.activity.seekPending) {
            return false;
        }
        switch (motionEvent.getAction()) {
            case 0:
                // In inOutChangeMode, pressing also makes bar index 1, the out bar, active.
                if (ClipCustomizerActivity.inOutChangeMode) {
                    this.activity.onRangeSelected(1);
                }
                this.activity.outRangeBar.setSelected(true);
                // Only indices from 0 to getPrimaryState() - 2 can advance. For example, with
                // getPrimaryState() returning 10 the last movable index is 8; at 9 the press only
                // highlights the bar.
                if (this.activity.outIndex < 0 || this.activity.outIndex >= this.activity.playbackService.getPrimaryState() - 1) {
                    this.seeking = false;
                } else {
                    if (ClipCustomizerActivity.stepCount == 1) {
                        // With stepCount 1, the lookup with 1 is tried first and falls back to
                        // 0. The index is then recomputed from the result.
                        int mixParamAlt = this.activity.playbackService.getMixParamAlt(this.activity.outIndex + 1, 1);
                        if (mixParamAlt == 0) {
                            mixParamAlt = this.activity.playbackService.getMixParamAlt(this.activity.outIndex + 1, 0);
                        }
                        this.activity.outIndex = this.activity.playbackService.getMixParam(mixParamAlt, 0);
                        this.activity.setOutIndex(this.activity.outIndex);
                    } else {
                        this.activity.setOutIndex(this.activity.outIndex + 1);
                    }
                    // outSample is read after setOutIndex, so the text and the range use whatever
                    // value that call leaves.
                    this.activity.setOutText(this.activity.outSample);
                    this.activity.applyRange(this.activity.inSample, this.activity.outSample);
                    this.seeking = true;
                }
                this.activity.updateButtonStates();
                return false;
            case 1:
                if (this.seeking) {
                    // The seek target is outSample less 3000, passed through msToSec, so playback
                    // resumes before the new out point.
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
