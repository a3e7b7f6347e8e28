/*
 * Relays messages to SettingCountryActivity through a WeakReference, so a queued message does not
 * keep a finished activity alive. It drops messages once the activity is gone or destroyed, and
 * acts only on what == 3 by calling onPlayListReceived.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class SettingCountryHandler extends Handler
{
  private final WeakReference activityRef;

  public SettingCountryHandler(SettingCountryActivity paramSettingCountryActivity)
  {
    this.activityRef = new WeakReference(paramSettingCountryActivity);
  }

  public void handleMessage(Message paramMessage)
  {
    SettingCountryActivity localSettingCountryActivity = (SettingCountryActivity)this.activityRef.get();
    if ((localSettingCountryActivity == null) || (localSettingCountryActivity.isDestroyed()))
    {
      return;
    }
    if (paramMessage.what == 3)
    {
      localSettingCountryActivity.onPlayListReceived();
    }
  }
}
