package jp.selvedex.mle.android.mixtrax.activities;

import android.content.DialogInterface;

import jp.selvedex.mle.android.mixtrax.activities.dialog.ClickListener;
import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogManager;

/**
 * Handles dialog 5. Any button dismisses the dialog and releases this listener.
 */
class ConfirmDialogListener implements ClickListener {
    final ClipCustomizerActivity activity;

    ConfirmDialogListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // jp.selvedex.mle.android.mixtrax.activities.dialog.ClickListener
    public void onClick2(DialogInterface dialogInterface, int i, int i2) {
        if (i2 == 5) {
            dialogInterface.dismiss();
            DialogManager.getInstance().deferClickListenerRemoval(this);
            switch (i) {
                // -1 is DialogInterface.BUTTON_POSITIVE, which alone requests finishing.
                case -1:
                    this.activity.finishRequested = true;
                    return;
                default:
                    return;
            }
        }
    }
}
