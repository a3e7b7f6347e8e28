package jp.selvedex.mle.android.mixtrax.activities;

import android.content.DialogInterface;

import jp.selvedex.mle.android.mixtrax.activities.dialog.ClickListener;
import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogManager;

/**
 * Handles dialog 6 by mapping the chosen item to a mode number.
 */
class MixStyleDialogListener implements ClickListener {
    final ClipCustomizerActivity activity;

    MixStyleDialogListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // jp.selvedex.mle.android.mixtrax.activities.dialog.ClickListener
    public void onClick2(DialogInterface dialogInterface, int i, int i2) {
        // Item 0 maps to 1 and item 2 to 2. Any other item, including 1, maps to 0.
        int i3 = 0;
        if (i2 == 6) {
            switch (i) {
                case 0:
                    i3 = 1;
                    break;
                case 2:
                    i3 = 2;
                    break;
            }
            // -2 is BUTTON_NEGATIVE, which changes nothing. The mode is also left alone when it
            // already matches.
            if (this.activity.playbackService != null && i != -2 && this.activity.playbackService.getPlaybackMode() != i3) {
                this.activity.changeMixStyle(i3);
            }
            dialogInterface.dismiss();
            DialogManager.getInstance().deferClickListenerRemoval(this);
        }
    }
}
