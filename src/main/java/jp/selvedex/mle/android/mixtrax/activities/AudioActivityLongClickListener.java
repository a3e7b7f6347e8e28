package jp.selvedex.mle.android.mixtrax.activities;

import android.view.View;

import jp.selvedex.mle.android.mixtrax.utils.ClientType;

/**
 * A long press starts rewind as AUDIO_ACTIVITY and consumes the event, so no click follows.
 */
class AudioActivityLongClickListener implements View.OnLongClickListener {

    final PlayAudioActivity activity;

    AudioActivityLongClickListener(PlayAudioActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        activity.updateRewindSeek(true, ClientType.AUDIO_ACTIVITY);
        return true;
    }
}
