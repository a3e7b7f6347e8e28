/*
 * Collects dialog texts, buttons, extras and a target fragment through chained setters, then
 * build() packs them into an argument Bundle on a new MessageDialogFragment, which reads the same
 * keys when it creates its AlertDialog. For the title, the message and each of the three buttons,
 * a resource id wins over a string. Extras go under "params" and come back to the dialog
 * callbacks.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

public class DialogBuilder {
   private String title = null;
   /**
    * -1 in each *Id field marks "no resource id set", and build() then falls back to the matching
    * String field.
    */
   private int titleId = -1;
   private String message = null;
   private int messageId = -1;
   private String positiveButton = null;
   private int positiveButtonId = -1;
   private String negativeButton = null;
   private int negativeButtonId = -1;
   private String neutralButton = null;
   private int neutralButtonId = -1;
   private boolean cancelable = true;
   private Bundle extras = null;
   private int requestCode = -1;
   private Fragment targetFragment = null;

   public DialogBuilder setMessage(String message) {
      this.message = message;
      return this;
   }

   public DialogBuilder setMessageId(int messageId) {
      this.messageId = messageId;
      return this;
   }

   public DialogBuilder setPositiveButtonId(int positiveButtonId) {
      this.positiveButtonId = positiveButtonId;
      return this;
   }

   public DialogBuilder setNegativeButtonId(int negativeButtonId) {
      this.negativeButtonId = negativeButtonId;
      return this;
   }

   public DialogBuilder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
   }

   public DialogBuilder setExtras(Bundle extras) {
      // Stores a copy, so the caller can reuse or change its own bundle after this call without
      // altering what build() puts under params.
      this.extras = new Bundle(extras);
      return this;
   }

   public DialogBuilder setTargetFragment(Fragment target, int requestCode) {
      this.targetFragment = target;
      this.requestCode = requestCode;
      return this;
   }

   public MessageDialogFragment build() {
      MessageDialogFragment fragment = new MessageDialogFragment();
      Bundle bundle = new Bundle();
      // The target is attached only when one was set, and requestCode stays -1 otherwise. Without
      // a target, MessageDialogFragment looks to its activity for a callback.
      if (targetFragment != null) {
         fragment.setTargetFragment(targetFragment, requestCode);
      }
      // Title and message strings are written whenever they are non-null, so an empty string still
      // adds an empty title or message.
      if (titleId != -1) {
         bundle.putInt("title_id", titleId);
      }
      else if (title != null) {
         bundle.putString("title", title);
      }
      if (messageId != -1) {
         bundle.putInt("message_id", messageId);
      }
      else if (message != null) {
         bundle.putString("message", message);
      }
      // Button strings are skipped when null or empty, so an empty label adds no button at all.
      if (positiveButtonId != -1) {
         bundle.putInt("positive_button_id",
               positiveButtonId);
      }
      else if (!TextUtils.isEmpty(positiveButton)) {
         bundle.putString("positive_button",
               positiveButton);
      }
      if (negativeButtonId != -1) {
         bundle.putInt("negative_button_id",
               negativeButtonId);
      }
      else if (!TextUtils.isEmpty(negativeButton)) {
         bundle.putString("negative_button",
               negativeButton);
      }
      if (neutralButtonId != -1) {
         bundle.putInt("netural_button_id",
               neutralButtonId);
      }
      else if (!TextUtils.isEmpty(neutralButton)) {
         bundle.putString("netural_button", neutralButton);
      }
      if (extras != null) {
         bundle.putBundle("params", extras);
      }
      // Cancelable defaults to true. It is set on the fragment itself rather than carried in the
      // bundle.
      fragment.setCancelable(cancelable);
      fragment.setArguments(bundle);
      return fragment;
   }
}
