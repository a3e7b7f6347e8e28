/*
 * Default callback that MessageDialogFragment installs first and keeps unless a DialogCallback
 * takes its place. Any button press or cancel just dismisses the dialog.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Bundle;

class DialogDismisser implements DialogCallback {
   final MessageDialogFragment dialog;

   DialogDismisser(MessageDialogFragment dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onDialogButtonClicked(String tag, Bundle params,
         int whichButton) {
      dialog.dismiss();
   }

   @Override
   public void onDialogCancelled(String tag, Bundle params) {
      dialog.dismiss();
   }
}
