/*
 * Handles the clip customizer's messages on its looper. It reaches ClipCustomizerActivity through
 * a weak reference and ignores every message once that activity is gone or destroyed. Message 21
 * switches the mix style and then starts message 22, a poll with two phases. In the first phase it
 * waits until the service reports an in index below the out index, then copies those positions and
 * samples into the activity. In the second phase it waits until the primary player differs from
 * the one recorded at message 21, then re-enables the controls.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.media.MixPlayer;
import jp.selvedex.mle.android.mixtrax.utils.DisplayMode;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;

class ActivityHandler extends Handler {
    private final int delayMs;
    private final WeakReference activityRef;
    /**
     * Counts the delayed re-posts made while the in/out pair was not ready; it is reset to 0 once
     * the pair is ready.
     */
    private int retryCount;
    /**
     * False during the first phase of message 22, true while waiting for the player switch.
     */
    private boolean waitingForSwitch;
    /**
     * The primary player captured by message 21; when another player replaces it, the poll ends.
     */
    private MixPlayer pendingPlayer;

    public ActivityHandler(ClipCustomizerActivity activity) {
        this.delayMs = 50;
        this.retryCount = 0;
        this.waitingForSwitch = false;
        this.pendingPlayer = null;
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ClipCustomizerActivity activity = (ClipCustomizerActivity) this.activityRef.get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        if (msg.what == 8) {
            // Clears the flag that keeps ProgressTickRunnable from moving the seek bar.
            activity.seekPending = false;
        } else if (msg.what == 14) {
            // Shows progress, marks the save as pending and closes the screen with the slide
            // animation; the give-up path of message 22 repeats these steps.
            activity.progressBar.setVisibility(View.VISIBLE);

            activity.savePending = true;
            activity.finish();
            activity.overridePendingTransition(R.anim.right_translate_in, R.anim.right_translate_out);

        } else if (msg.what == 21) {
            // The player is recorded before the style changes, so the second phase of message 22
            // can detect the switch.
            this.pendingPlayer = activity.playbackService.getPrimaryPlayer();
            activity.playbackService.setSoloMode(true);

            // msg.obj must be a DisplayMode; its value goes to the service both as the current
            // style and as the stored non-stop mix setting.
            activity.mixStyle = (DisplayMode) msg.obj;
            activity.playbackService.setStyle(activity.mixStyle.getValue());
            activity.playbackService.setSettingById(SettingKey.NON_STOP_MIX_STYLE.getValue(), activity.mixStyle.getValue());
            activity.playbackService.skipToTrack(0);
            activity.messageHandler.sendMessage(Message.obtain(activity.messageHandler, 22, null));

        } else if (msg.what == 22) {
            if (!this.waitingForSwitch) {
                activity.playbackService.setSoloMode(false);

                // The pair counts as not ready while the in index is not below the out index, for
                // example 0 and 0, or 7 and 3. Each miss re-posts after 100 ms, and after 51
                // misses, about 5.1 s, the screen closes as with message 14.
                if ( (activity.playbackService.getTrackStyle(activity.mixStyle) == 0
                        && activity.playbackService.getTrackStyleValue(activity.mixStyle) == 0)
                    || (activity.playbackService.getTrackStyle(activity.mixStyle) >= activity.playbackService.getTrackStyleValue(activity.mixStyle))) {

                    if (this.retryCount > 50) {
                        activity.progressBar.setVisibility(View.VISIBLE);
                        activity.savePending = true;
                        activity.finish();
                        activity.overridePendingTransition(R.anim.right_translate_in, R.anim.right_translate_out);
                        return;
                    }
                    activity.messageHandler.sendMessageDelayed(Message.obtain(activity.messageHandler, 22, null), 100);
                    this.retryCount++;
                    return;
                }

                // The indices are stored under the current style's value, so each style keeps its
                // own pair in startPositions and endPositions.
                this.retryCount = 0;
                int idx = activity.mixStyle.getValue();

                int[] startPositions = activity.startPositions;
                int tmp = activity.playbackService.getTrackStyle(activity.mixStyle);
                activity.inIndex = tmp;
                startPositions[idx] = tmp;

                int[] endPositions = activity.endPositions;
                int tmp2 = activity.playbackService.getTrackStyleValue(activity.mixStyle);
                activity.outIndex = tmp2;
                endPositions[idx] = tmp2;

                activity.inSample = ClipCustomizerActivity.sampleFromMs(activity.playbackService.getMixParamAlt(activity.inIndex, 0));
                activity.outSample = ClipCustomizerActivity.sampleFromMs(activity.playbackService.getMixParamAlt(activity.outIndex, 0));

                activity.setInText(activity.inSample);
                activity.setOutText(activity.outSample);
                activity.applyRange(activity.inSample, activity.outSample);
                // Enters the second phase; the immediate re-post starts the player check.
                this.waitingForSwitch = true;
                activity.messageHandler.sendMessage(Message.obtain(activity.messageHandler, 22, null));

            } else if (this.pendingPlayer != null && this.pendingPlayer != activity.playbackService.getPrimaryPlayer()) {
                activity.updateButtonStates();
                activity.progressBar.setVisibility(View.INVISIBLE);
                activity.playTimeBar.setProgress(ClipCustomizerActivity.msToSec(activity.inSample));
                activity.setControlsEnabled(true);
                activity.updateButtonStates();
                this.pendingPlayer = null;
                this.waitingForSwitch = false;

            } else {
                // The player has not switched yet, so the message is re-posted with no delay and
                // the check repeats on each pass of the message queue.
                activity.messageHandler.sendMessage(Message.obtain(activity.messageHandler, 22, null));
            }
        }
    }
}
