package jp.selvedex.mle.android.mixtrax.activities;

import android.view.View;

import jp.selvedex.mle.android.mixtrax.utils.DisplayMode;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;

class ActiveMixClickListener implements View.OnClickListener {

  final PlayAudioActivity activity;

  ActiveMixClickListener(PlayAudioActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    int mixStyle = DisplayMode.ACTIVE.getValue();

    // Only a change of style sets clipOpenBlocked, updates the view and saves the setting. The popup
    // is dismissed either way.
    if (activity.mixTraxService.getSettingById(SettingKey.NON_STOP_MIX_STYLE.getValue()) != mixStyle) {
      activity.clipOpenBlocked = true;
      activity.updateModeChecks(mixStyle);
      activity.mixTraxService.setSettingById(SettingKey.NON_STOP_MIX_STYLE.getValue(), mixStyle);
    }
    activity.nonStopPopup.dismiss();
  }
}
