/*
 * Closes dialog id 7 on any click and hands this listener to DialogManager's
 * deferClickListenerRemoval; clicks from other dialog ids do nothing.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.DialogInterface;

import jp.selvedex.mle.android.mixtrax.activities.dialog.ClickListener;
import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogManager;

class DismissDialogListener implements ClickListener {
    final ClipCustomizerActivity activity;

    DismissDialogListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // jp.selvedex.mle.android.mixtrax.activities.dialog.ClickListener
    public void onClick2(DialogInterface dialogInterface, int which, int dialogId) {
        // The which value is never read, so every button acts the same way.
        if (dialogId == 7) {
            dialogInterface.dismiss();
            DialogManager.getInstance().deferClickListenerRemoval(this);
        }
    }
}
