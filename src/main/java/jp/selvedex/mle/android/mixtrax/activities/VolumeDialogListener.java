package jp.selvedex.mle.android.mixtrax.activities;

import android.content.DialogInterface;

import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogManager;
import jp.selvedex.mle.android.mixtrax.activities.dialog.ItemSelectListener;

/**
 * Sets the playback rate from the selected level of dialog 7.
 */
class VolumeDialogListener implements ItemSelectListener {
    final ClipCustomizerActivity activity;

    VolumeDialogListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // jp.selvedex.mle.android.mixtrax.activities.dialog.ItemSelectListener
    public void onItemSelect(DialogInterface dialogInterface, int i, int i2) {
        // Nothing happens without a playback service or for other dialog ids, and the listener is
        // then kept.
        if (this.activity.playbackService == null || i2 != 7) {
            return;
        }
        double pitchRatioAt = ClipCustomizerActivity.pitchRatioAt(i);
        this.activity.playbackService.setRate((float) pitchRatioAt);
        // Positive levels get an explicit "+". Negatives already carry "-". For example, 3 shows
        // "+3", -2 shows "-2" and 0 shows "0".
        if (i > 0) {
            this.activity.levelText.setText("+" + i);
        } else {
            this.activity.levelText.setText(String.valueOf(i));
        }
        // The listener is released here, but the dialog is not dismissed by this code.
        DialogManager.getInstance().deferItemSelectListenerRemoval(this);
    }
}
