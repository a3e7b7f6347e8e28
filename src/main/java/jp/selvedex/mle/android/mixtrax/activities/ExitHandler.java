/*
 * Any message that reaches this handler ends the whole process with exit status -1, whatever the
 * message holds.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.os.Handler;
import android.os.Message;

class ExitHandler extends Handler {

  final InitialActivity activity;

  ExitHandler(InitialActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg) {
    System.exit(-1);
  }
}
