/*
 * Handles dialog clicks tagged with an id. Id 1 dismisses the dialog and asks the DialogManager
 * singleton to remove this listener later rather than at once. Any other id is ignored.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.DialogInterface;

import jp.selvedex.mle.android.mixtrax.activities.dialog.ClickListener;
import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogManager;

class DialogPositiveListener implements ClickListener {

  final PlayAudioActivity activity;

  DialogPositiveListener(PlayAudioActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick2(DialogInterface dialog, int which, int id) {
    switch (id) {
      case 1:
        dialog.dismiss();
        DialogManager.getInstance().deferClickListenerRemoval(this);
        break;

      default:
        break;
    }
  }
}
