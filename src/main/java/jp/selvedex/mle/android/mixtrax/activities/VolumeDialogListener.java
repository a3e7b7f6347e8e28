/*
 * Handles item selection in dialog id 7. It maps the chosen level through pitchRatioAt, sets the
 * result as the playback rate, shows the level in levelText and defers removal of this listener.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.DialogInterface;

import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogManager;
import jp.selvedex.mle.android.mixtrax.activities.dialog.ItemSelectListener;

class VolumeDialogListener implements ItemSelectListener {
    final ClipCustomizerActivity activity;

    VolumeDialogListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // jp.selvedex.mle.android.mixtrax.activities.dialog.ItemSelectListener
    public void onItemSelect(DialogInterface dialogInterface, int level, int dialogId) {
        // When the service is null or the id differs, nothing happens, not even the listener
        // removal.
        if (this.activity.playbackService == null || dialogId != 7) {
            return;
        }
        double pitchRatioAt = ClipCustomizerActivity.pitchRatioAt(level);
        this.activity.playbackService.setRate((float) pitchRatioAt);
        // Positive levels get an explicit plus sign: level 3 shows +3, while -2 and 0 show as
        // String.valueOf gives them.
        if (level > 0) {
            this.activity.levelText.setText("+" + level);
        } else {
            this.activity.levelText.setText(String.valueOf(level));
        }
        DialogManager.getInstance().deferItemSelectListenerRemoval(this);
    }
}
