/*
 * Forwards radio-group selection changes to the activity's onMixStyleChanged. Each of the three
 * mix-style button ids maps to one DisplayMode: simple to SIMPLE, standard to STANDARD and active
 * to ACTIVE.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.widget.RadioGroup;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.utils.DisplayMode;

class MixStyleCheckListener implements RadioGroup.OnCheckedChangeListener {
    final ClipCustomizerActivity activity;

    MixStyleCheckListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.clip_customizer_btn_mix_style_simple:
                this.activity.onMixStyleChanged(DisplayMode.SIMPLE);
                return;
            case R.id.clip_customizer_btn_mix_style_standard:
                this.activity.onMixStyleChanged(DisplayMode.STANDARD);
                return;
            case R.id.clip_customizer_btn_mix_style_active:
                this.activity.onMixStyleChanged(DisplayMode.ACTIVE);
                return;
            // Any other id is ignored, including the -1 that RadioGroup passes when its selection
            // is cleared.
            default:
                return;
        }
    }
}
