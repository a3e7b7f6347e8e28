package jp.selvedex.mle.android.mixtrax.activities;

import android.view.View;

/**
 * Passes every artwork click to the activity unchanged.
 */
class PlayAudioClickListener implements View.OnClickListener{
    final PlayAudioActivity activity;

    PlayAudioClickListener(PlayAudioActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.handleArtworkClick(view);
    }
}
