/*
 * Runs on the UI thread for each timer tick. Unless progressLocked is set, it moves one unit from
 * remainMillis to elapsedMillis, then redraws both time labels and, when the user is not dragging,
 * the seek bar.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.text.format.DateUtils;

import jp.selvedex.mle.android.mixtrax.utils.Logger;

class ElapsedTimeUpdater implements Runnable {
    private final PlayAudioActivity activity;
    final ElapsedTimeTask task;

    ElapsedTimeUpdater(ElapsedTimeTask outerTask, PlayAudioActivity parentActivity) {
        task = outerTask;
        activity = parentActivity;
    }

    @Override
    public void run() {
        if (!activity.isDestroyed() && activity.progressTask != null) {
            if (!activity.progressLocked) {
                // At zero, remainMillis stays where it is and a warning is logged, while
                // elapsedMillis still advances.
                if (activity.remainMillis > 0) {
                    activity.remainMillis--;
                } else {
                    Logger.logWarning("mRemainTime="+ activity.remainMillis);
                }
                activity.elapsedMillis++;
            }
            activity.remainTimeView.setText("-" + DateUtils.formatElapsedTime(activity.timeBuilder, activity.remainMillis));
            activity.playTimeView.setText(DateUtils.formatElapsedTime(activity.timeBuilder, activity.elapsedMillis));

            // Skipping this while seeking keeps the tick from overwriting the thumb position the
            // user is dragging.
            if (!activity.seeking) {
                activity.playSeekBar.setProgress((int) activity.elapsedMillis);// 表示更新
            }
        }
    }
}
