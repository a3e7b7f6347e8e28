/*
 * Any message shows a long "Not Licensed!" toast. It then schedules message 0 on the activity's
 * errorHandler, delayed 2 * 1000 = 2000 ms.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class LicenseToastHandler extends Handler {

  final InitialActivity activity;

  LicenseToastHandler(InitialActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    Toast.makeText(activity.self, "Not Licensed!", Toast.LENGTH_LONG).show();
    activity.errorHandler.sendEmptyMessageDelayed(0, 2 * 1000);
  }
}
