/*
 * Handles clicks in dialog id 6. It maps the chosen item to a playback mode, asks the activity to
 * change the mix style when the mode differs, and then dismisses the dialog and defers removal of
 * this listener.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.DialogInterface;

import jp.selvedex.mle.android.mixtrax.activities.dialog.ClickListener;
import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogManager;

class MixStyleDialogListener implements ClickListener {
    final ClipCustomizerActivity activity;

    MixStyleDialogListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // jp.selvedex.mle.android.mixtrax.activities.dialog.ClickListener
    public void onClick2(DialogInterface dialogInterface, int which, int dialogId) {
        int mode = 0;
        if (dialogId == 6) {
            // Item 0 maps to mode 1 and item 2 to mode 2. Any other value, such as item 1 or a
            // button constant, leaves mode 0. For example, which 1 while getPlaybackMode already
            // returns 0 changes nothing.
            switch (which) {
                case 0:
                    mode = 1;
                    break;
                case 2:
                    mode = 2;
                    break;
            }
            // BUTTON_NEGATIVE changes nothing. The mode is also left alone when it already
            // matches.
            if (this.activity.playbackService != null && which != DialogInterface.BUTTON_NEGATIVE && this.activity.playbackService.getPlaybackMode() != mode) {
                this.activity.changeMixStyle(mode);
            }
            // Dismissal and removal run for any which value, even when playbackService is null.
            dialogInterface.dismiss();
            DialogManager.getInstance().deferClickListenerRemoval(this);
        }
    }
}
