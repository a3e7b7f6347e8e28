/*
 * Callback shape for a dialog's button press and dismissal, keyed by tag with extras.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Bundle;

public interface DialogResultListener {
   void onDialogButtonClicked(String tag, Bundle params, int whichButton);
   void onDismiss(String tag, Bundle params);
}
