/*
 * Closes the MixSelectDialogFragment it was built with when the dialog result listener reports
 * either a dismissal or any button click; the tag and arguments are ignored.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Bundle;

class DismissListener
    implements DialogResultListener
{
    final MixSelectDialogFragment dialog;

    DismissListener(MixSelectDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(String dialogTag, Bundle args)
    {
        this.dialog.dismiss();
    }

    @Override
    public void onDialogButtonClicked(String dialogTag, Bundle args, int button)
    {
        this.dialog.dismiss();
    }
}
