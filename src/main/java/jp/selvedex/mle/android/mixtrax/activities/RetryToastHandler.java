/*
 * Any message shows a long toast asking the user to retry where the connection is better. The
 * message's contents are not read.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class RetryToastHandler extends Handler {

  final InitialActivity activity;

  RetryToastHandler(InitialActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    Toast.makeText(activity.self, "Please retry at a good place of the communication state.", Toast.LENGTH_LONG).show();
  }
}
