/*
 * Keeps the play-time seek bar inside the in/out window and seeks when the user lets go.
 * onProgressChanged clamps the progress and records it in playPosition. onStartTrackingTouch sets
 * reloadPending, and onStopTrackingTouch requests a seek to playPosition before clearing
 * reloadPending again.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.widget.SeekBar;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ClipCustomizerActivity activity;

    ProgressSeekListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Below the window, a negative inProgress is first raised to 0 and the bar is pushed back
        // to it. For example, inProgress 20 and progress 5 give playPosition 20.
        if (progress < this.activity.inProgress) {
            if (this.activity.inProgress < 0) {
                this.activity.inProgress = 0;
            }
            progress = this.activity.inProgress;
            seekBar.setProgress(this.activity.inProgress);
        }
        // Above the window, an outProgress below inProgress is first set to inProgress + 10. The
        // bar is then set to outProgress, while playPosition gets outProgress less msToSec(3000).
        if (progress > this.activity.outProgress) {
            if (this.activity.outProgress < this.activity.inProgress) {
                this.activity.outProgress = this.activity.inProgress + 10;
            }
            progress = this.activity.outProgress - ClipCustomizerActivity.msToSec(3000);
            seekBar.setProgress(this.activity.outProgress);
        }
        this.activity.playPosition = progress;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.activity.reloadPending = true;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek is requested only when the finger lifts; during the drag only playPosition
        // changes.
        this.activity.requestSeek((int) this.activity.playPosition);
        this.activity.reloadPending = false;
    }
}
