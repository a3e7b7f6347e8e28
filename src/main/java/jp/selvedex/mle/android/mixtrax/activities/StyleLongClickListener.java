/*
 * A long press toggles the non-stop popup. If the popup is open, it is dismissed and the mode
 * checks are set from whichever style icon is selected, defaulting to STANDARD. If it is closed,
 * it opens under nonStopView only when the service reports non-stop mix as ON, with checks
 * matching the stored style. In both cases the magic popup is closed and the event is consumed.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.View;
import android.widget.ImageView;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.utils.DisplayMode;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

class StyleLongClickListener implements View.OnLongClickListener {
    final PlayAudioActivity activity;

    StyleLongClickListener(PlayAudioActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        if (activity.nonStopPopup.isShowing()) {
            activity.nonStopPopup.dismiss();
            ImageView standardCheckIcon = (ImageView) activity.nonStopPopup.getContentView().findViewById(R.id.standard_checkimage);
            ImageView simpleCheckIcon = (ImageView) activity.nonStopPopup.getContentView().findViewById(R.id.simple_checkimage);
            ImageView activeCheckIcon = (ImageView) activity.nonStopPopup.getContentView().findViewById(R.id.active_checkimage);
            int nonStopMixStyle;

            // The order STANDARD, SIMPLE, ACTIVE decides which style wins if more than one icon is
            // selected, and no selection also gives STANDARD.
            if (standardCheckIcon.isSelected()) {
                nonStopMixStyle = DisplayMode.STANDARD.getValue();
            } else if (simpleCheckIcon.isSelected()) {
                nonStopMixStyle = DisplayMode.SIMPLE.getValue();
            } else if (activeCheckIcon.isSelected()) {
                nonStopMixStyle = DisplayMode.ACTIVE.getValue();
            } else {
                nonStopMixStyle = DisplayMode.STANDARD.getValue();
            }

            activity.updateModeChecks(nonStopMixStyle);
        } else {
            // With non-stop mix off, nothing opens, but the magic popup is still dismissed below.
            int nonStopMix = activity.mixTraxService.getSettingById(SettingKey.NON_STOP_MIX.getValue());
            if (SwitchState2.ON.getValue() == nonStopMix) {
                int nonStopMixStyle = activity.mixTraxService.getSettingById(SettingKey.NON_STOP_MIX_STYLE.getValue());
                activity.updateModeChecks(nonStopMixStyle);
                activity.nonStopPopup.showAsDropDown(activity.nonStopView, 0, 0);
            }
        }
        if (activity.magicPopup.isShowing()) {
            activity.magicPopup.dismiss();
        }
        return true;
    }
}
