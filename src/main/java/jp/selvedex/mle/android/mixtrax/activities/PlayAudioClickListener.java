package jp.selvedex.mle.android.mixtrax.activities;

import android.view.View;

/**
 * Opens the clip customizer from its button.
 */
class PlayAudioClickListener implements View.OnClickListener{
    final PlayAudioActivity activity;

    PlayAudioClickListener(PlayAudioActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showClipCustomizer(view);
    }
}
