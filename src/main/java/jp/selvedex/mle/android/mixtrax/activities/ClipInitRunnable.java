/*
 * Prepares the clip customizer on the UI thread once SeekTask fires. It loads the selected queue
 * entry into the playback service as a one-item playlist and reads that track's in/out indices and
 * samples for the current mix style. It then fills the activity's displays and controls, seeks to
 * the in point and starts playback. Because it cancels and clears seekTask at the end, later posts
 * from the same task find seekTask null and only hide the progress bar.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.os.Message;
import android.view.View;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.utils.MediaItem;

class ClipInitRunnable implements Runnable {
    final SeekTask task;
    private final ClipCustomizerActivity activity;

    ClipInitRunnable(SeekTask t, ClipCustomizerActivity a) {
        this.task = t;
        this.activity = a;
    }

    @Override
    public void run() {
        // Runs only while the activity is alive and its seek task is still set.
        if (!this.activity.isDestroyed() && this.activity.seekTask != null) {
            MediaItem item = (MediaItem) this.activity.queue.get(this.activity.selectedIndex);
            ArrayList items = new ArrayList<MediaItem>();
            items.add(item);

            // The play index is set to 0 before the list is replaced and the service skips to
            // track 0, since the new list holds only the selected item.
            this.activity.playbackService.setPlayIndexDirect(0);
            this.activity.playbackService.setPlayList(items);
            this.activity.playbackService.skipToTrack(0);

            // Message 3 carries selectedMusicList to the activity's message handler.
            this.activity.messageHandler.sendMessage(Message.obtain(this.activity.messageHandler, 3, this.activity.selectedMusicList));

            // The playback mode read here is kept as initialTempo and applied as track gain, then
            // the activity's pitch ratio is set as the rate.
            this.activity.initialTempo = this.activity.playbackService.getPlaybackMode();
            this.activity.playbackService.applyTrackGain(this.activity.initialTempo);
            this.activity.playbackService.setRate(this.activity.pitchRatio);
            // As in ActivityHandler's message 22, the indices are stored under the style's value
            // in startPositions and endPositions and also kept as inIndex and outIndex.
            int idx = this.activity.mixStyle.getValue();
            int[] startPositions = this.activity.startPositions;
            int tmp = this.activity.playbackService.getTrackStyle(this.activity.mixStyle);
            this.activity.inIndex = tmp;
            startPositions[idx] = tmp;
            int[] endPositions = this.activity.endPositions;
            int tmp2 = this.activity.playbackService.getTrackStyleValue(this.activity.mixStyle);
            this.activity.outIndex = tmp2;
            endPositions[idx] = tmp2;

            this.activity.inSample = ClipCustomizerActivity.sampleFromMs(this.activity.playbackService.getMixParamAlt(this.activity.inIndex, 0));
            this.activity.outSample = ClipCustomizerActivity.sampleFromMs(this.activity.playbackService.getMixParamAlt(this.activity.outIndex, 0));

            this.activity.playbackService.setPreviewMode(true);
            this.activity.playbackService.setSoloMode(false);

            this.activity.setInIndex(this.activity.inIndex);
            this.activity.setOutIndex(this.activity.outIndex);

            this.activity.updateTimeDisplay();
            // The play position starts at the in point, so the seek bar and the seek below begin
            // there.
            this.activity.playPosition = ClipCustomizerActivity.msToSec(this.activity.inSample);
            this.activity.tempoText.setText(String.valueOf(this.activity.getPitchStep()));

            this.activity.applyRangeDisplay(
                this.activity.getMusicId(this.activity.selectedMusicList, this.activity.playbackService.getPlayIndex()),
                ClipCustomizerActivity.msToSec(this.activity.playbackService.getPrimaryMode()),
                ClipCustomizerActivity.msToSec(this.activity.inSample),
                ClipCustomizerActivity.msToSec(this.activity.outSample));

            this.activity.setControlsEnabled(true);
            this.activity.updateButtonStates();

            // inOutChangeMode is static, so a mode set on an earlier screen also reselects the
            // active range bar here.
            if (ClipCustomizerActivity.inOutChangeMode) {
                this.activity.onRangeSelected(this.activity.activeBarIndex);
            }
            this.activity.playTimeBar.setProgress((int) this.activity.playPosition);

            this.activity.requestSeek((int) this.activity.playPosition);

            this.activity.startPlayback();

            // Cancelling and clearing the task makes this setup run once per task.
            if (this.activity.seekTask != null) {
                this.activity.seekTask.cancel();
                this.activity.seekTask = null;
            }
        }

        // The progress bar is hidden in every case, even when the setup was skipped.
        this.activity.progressBar.setVisibility(View.INVISIBLE);
    }
}
