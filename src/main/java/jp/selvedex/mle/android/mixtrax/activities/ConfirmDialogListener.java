/*
 * Handles button clicks for dialog id 5 of the clip customizer and ignores clicks from every other
 * dialog id.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.DialogInterface;

import jp.selvedex.mle.android.mixtrax.activities.dialog.ClickListener;
import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogManager;

class ConfirmDialogListener implements ClickListener {
    final ClipCustomizerActivity activity;

    ConfirmDialogListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // jp.selvedex.mle.android.mixtrax.activities.dialog.ClickListener
    public void onClick2(DialogInterface dialogInterface, int which, int dialogId) {
        if (dialogId == 5) {
            // Dismissal and listener removal run before the button is examined, so every button,
            // including negative, closes the dialog and releases this listener.
            dialogInterface.dismiss();
            // The listener is handed to DialogManager for deferred removal whichever choice was
            // made.
            DialogManager.getInstance().deferClickListenerRemoval(this);
            switch (which) {
                // BUTTON_POSITIVE alone requests finishing.
                case DialogInterface.BUTTON_POSITIVE:
                    this.activity.finishRequested = true;
                    return;
                default:
                    return;
            }
        }
    }
}
