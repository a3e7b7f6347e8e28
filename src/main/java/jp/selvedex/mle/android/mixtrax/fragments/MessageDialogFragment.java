/*
 * Builds an AlertDialog from the argument keys written by DialogBuilder, preferring each resource
 * id over its string in the same way. Button presses go through DialogClickListener2 and cancels
 * through onCancel to a DialogCallback. The callback is chosen again on every onCreateDialog and
 * cleared in onDestroy.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public final class MessageDialogFragment extends DialogFragment {
   DialogCallback callback = null;

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      attachCallback();
      // A target fragment takes priority. When one is set, the activity is never consulted, and if
      // the target is not a DialogCallback the dismissing default stays.
      if (getTargetFragment() != null) {
         if (getTargetFragment() instanceof DialogCallback) {
            callback = (DialogCallback) getTargetFragment();
         }
      }
      else if (getActivity() instanceof DialogCallback) {
         callback = (DialogCallback) getActivity();
      }

      // One listener serves all three buttons, and the framework's button constant tells the
      // callback which one was pressed.
      DialogInterface.OnClickListener clickListener = new DialogClickListener2(
            this);
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      // Arguments must be set, as DialogBuilder.build does. Keys absent from the bundle leave that
      // part of the dialog out.
      Bundle bundle = getArguments();
      if (bundle.containsKey("title_id")) {
         builder.setTitle(bundle.getInt("title_id"));
      }
      else if (bundle.containsKey("title")) {
         builder.setTitle(bundle.getString("title"));
      }
      if (bundle.containsKey("message_id")) {
         builder.setMessage(bundle.getInt("message_id"));
      }
      else if (bundle.containsKey("message")) {
         builder.setMessage(bundle.getString("message"));
      }
      if (bundle.containsKey("positive_button_id")) {
         builder.setPositiveButton(bundle.getInt("positive_button_id"),
               clickListener);
      }
      else if (bundle.containsKey("positive_button")) {
         builder.setPositiveButton(bundle.getString("positive_button"),
               clickListener);
      }
      if (bundle.containsKey("negative_button_id")) {
         builder.setNegativeButton(bundle.getInt("negative_button_id"),
               clickListener);
      }
      else if (bundle.containsKey("negative_button")) {
         builder.setNegativeButton(bundle.getString("negative_button"),
               clickListener);
      }
      if (bundle.containsKey("netural_button_id")) {
         builder.setNeutralButton(bundle.getInt("netural_button_id"),
               clickListener);
      }
      else if (bundle.containsKey("netural_button")) {
         builder.setNeutralButton(bundle.getString("netural_button"),
               clickListener);
      }
      return builder.create();
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      if (callback != null) {
         // A cancel reports through onDialogCancelled with the same params bundle that the button
         // path passes.
         callback.onDialogCancelled(getTag(), getArguments().getBundle(
               "params"));
      }
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Clearing the callback drops the reference to the target fragment or activity once this
      // fragment is destroyed.
      detachCallback();
   }

   // Default callback just dismisses; replaced when the target or activity implements DialogCallback.
   private void attachCallback() {
      callback = new DialogDismisser(this);
   }

   private void detachCallback() {
      callback = null;
   }
}
