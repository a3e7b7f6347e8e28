/*
 * Receives a MessageDialogFragment's cancel or button press, with its tag and extras.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Bundle;

public interface DialogCallback {
   void onDialogCancelled(String tag, Bundle params);
   void onDialogButtonClicked(String tag, Bundle params, int whichButton);
}
