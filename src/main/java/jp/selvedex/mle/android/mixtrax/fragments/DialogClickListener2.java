/*
 * Forwards each button click of a MessageDialogFragment to its current callback, passing the
 * fragment's tag, the "params" extras from its arguments and the framework's button constant.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.content.DialogInterface;

class DialogClickListener2 implements DialogInterface.OnClickListener {
   final MessageDialogFragment dialog;

   DialogClickListener2(MessageDialogFragment dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      if (this.dialog.callback != null) {
         this.dialog.callback.onDialogButtonClicked(this.dialog.getTag(),
               this.dialog.getArguments().getBundle("params"), which);
      }
   }
}
