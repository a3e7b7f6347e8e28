/*
 * Drives the shared range seek bar, which edits either the in or the out point depending on
 * activity.activeBarIndex (0 or 1; any other value makes onProgressChanged do nothing). While the
 * user drags, updateStart or updateEnd snaps the progress to a boundary from playbackService and
 * keeps a gap of at least 10000 between the points. They preview the result in the time text and
 * range without touching inSample or outSample. onStopTrackingTouch commits whichever point
 * changed, requests a playback seek and refreshes the buttons.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.widget.SeekBar;

import jp.selvedex.mle.android.mixtrax.service.MixTraxService;

class RangeSeekListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * startValue and endValue hold the candidate points. They are seeded from the activity when
     * the touch starts, overwritten by the updaters and committed only when the touch stops.
     */
    int endValue;
    final ClipCustomizerActivity activity;
    int startValue;

    RangeSeekListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
        this.startValue = 0;
        this.endValue = 0;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.activity.activeBarIndex == 0) {
            updateStart(seekBar);
        } else if (this.activity.activeBarIndex == 1) {
            updateEnd(seekBar);
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Seeding both values means a touch with no movement commits nothing, because both then
        // equal the activity's current points.
        this.startValue = this.activity.inSample;
        this.endValue = this.activity.outSample;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The texts are set from the candidates first. Only a point that differs from the
        // activity's value is then passed to seekInTo or seekOutTo and stored.
        this.activity.setInText(this.startValue);
        this.activity.setOutText(this.endValue);
        if (this.startValue != this.activity.inSample) {
            this.activity.seekInTo(this.startValue);
            this.activity.inSample = this.startValue;
            this.activity.inTimeText.setText(this.activity.formatTime(this.activity.inSample));
        }
        if (this.endValue != this.activity.outSample) {
            this.activity.seekOutTo(this.endValue);
            this.activity.outSample = this.endValue;
            this.activity.outTimeText.setText(this.activity.formatTime(this.activity.outSample));
        }
        this.activity.applyRange(this.activity.inSample, this.activity.outSample);
        // The in bar seeks to inSample, and the out bar seeks to outSample less 3000, both passed
        // through msToSec.
        if (this.activity.activeBarIndex == 0) {
            this.activity.requestSeek(ClipCustomizerActivity.msToSec(this.activity.inSample));
        } else if (this.activity.activeBarIndex == 1) {
            this.activity.requestSeek(ClipCustomizerActivity.msToSec(this.activity.outSample - 3000));
        }
        this.activity.updateButtonStates();
    }

    private void updateStart(SeekBar seekBar) {
        // The progress is snapped to an index, and the start is taken from the following index.
        // With stepCount 1, the -1 variant is used and falls back to 0 when it returns 0.
        int mixParam = this.activity.playbackService.getMixParam(ClipCustomizerActivity.sampleToMs(seekBar.getProgress()), ClipCustomizerActivity.stepCount == 1 ? -1 : 0);
        // The start comes from index mixParam + 1, the boundary after the one the progress maps
        // to.
        int mixParamAlt = this.activity.playbackService.getMixParamAlt(mixParam + 1, ClipCustomizerActivity.stepCount == 1 ? -1 : 0);
        if (mixParamAlt == 0) {
            mixParamAlt = this.activity.playbackService.getMixParamAlt(mixParam + 1, 0);
        }
        this.startValue = ClipCustomizerActivity.sampleFromMs(mixParamAlt);
        this.endValue = this.activity.outSample;
        // Minimum gap. For example, with endValue 60000 a snapped start of 55000 exceeds 50000, so
        // startValue becomes 50000 and the bar is moved to msToSec(50000).
        if (this.startValue > this.endValue - 10000) {
            this.startValue = this.endValue - 10000;
            seekBar.setProgress(ClipCustomizerActivity.msToSec(this.startValue));
        }
        this.activity.inTimeText.setText(this.activity.formatTime(this.startValue));
        this.activity.applyRange(this.startValue, this.endValue);
    }

    private void updateEnd(SeekBar seekBar) {
        // With stepCount 1 the end uses the 1 variant, where the start uses -1.
        int mixParam = this.activity.playbackService.getMixParam(ClipCustomizerActivity.sampleToMs(seekBar.getProgress()), ClipCustomizerActivity.stepCount == 1 ? 1 : 0);
        // The next index is used while it is below getPrimaryState(); otherwise the last index is
        // used. For example, with getPrimaryState() returning 10 and mixParam 9, index 9 is looked
        // up.
        if (mixParam + 1 < this.activity.playbackService.getPrimaryState()) {
            mixParam = this.activity.playbackService.getMixParamAlt(mixParam + 1, ClipCustomizerActivity.stepCount != 1 ? 0 : 1);
        } else {
            MixTraxService mixTraxService = this.activity.playbackService;
            int primaryState = this.activity.playbackService.getPrimaryState() - 1;
            mixParam = mixTraxService.getMixParamAlt(primaryState, ClipCustomizerActivity.stepCount != 1 ? 0 : 1);
        }
        // A result of 0 falls back to the last index with the 0 variant.
        if (mixParam == 0) {
            mixParam = this.activity.playbackService.getMixParamAlt(this.activity.playbackService.getPrimaryState() - 1, 0);
        }
        this.endValue = ClipCustomizerActivity.sampleFromMs(mixParam);
        this.startValue = this.activity.inSample;
        // For example, with startValue 20000 a snapped end of 25000 is raised to 30000 and the bar
        // follows.
        if (this.endValue < this.startValue + 10000) {
            this.endValue = this.startValue + 10000;
            seekBar.setProgress(ClipCustomizerActivity.msToSec(this.endValue));
        }
        this.activity.outTimeText.setText(this.activity.formatTime(this.endValue));
        this.activity.applyRange(this.startValue, this.endValue);
    }
}
