/*
 * Clamps the play seek bar between the activity's left and right insets and copies the position
 * into elapsedMillis. It sends a SEEK command with that value when the user lets go. While the
 * user drags, seeking stops timer ticks from moving the bar.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.widget.SeekBar;

import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;

class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final PlayAudioActivity activity;

    SeekBarListener(PlayAudioActivity activity){
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
        int nowProgress = progress;
        // Progress below lastLeftInset is pushed back up to it, after a negative inset is raised
        // to 0. The setProgress call re-enters this method with the clamped value.
        if (nowProgress < activity.lastLeftInset) {
            if (activity.lastLeftInset < 0) {
                activity.lastLeftInset = 0;
            }
            nowProgress = activity.lastLeftInset;
            seekBar.setProgress(activity.lastLeftInset);
        }

        if (nowProgress > activity.lastRightInset) {
            // If the right bound is below the left bound, it becomes left plus 10. For example,
            // left 500 and right 400 give 510, and progress is then clamped to that.
            if (activity.lastRightInset < activity.lastLeftInset) {
                activity.lastRightInset = activity.lastLeftInset + 10;
            }
            nowProgress = activity.lastRightInset;
            seekBar.setProgress(activity.lastRightInset);
        }

        activity.elapsedMillis = nowProgress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.seeking = false;
        activity.serviceController.sendIntAndStringCommand(ServiceCommand.SEEK.getValue(), (int) activity.elapsedMillis, null);
    }
}
