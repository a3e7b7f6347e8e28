package jp.selvedex.mle.android.mixtrax.activities;

import android.view.View;
import android.view.View.OnLongClickListener;

import jp.selvedex.mle.android.mixtrax.utils.ClientType;

/**
 * A long press starts fast forward as the audio activity client and always consumes the event.
 */
class AudioLongClickListener implements OnLongClickListener {

    final PlayAudioActivity activity;

    AudioLongClickListener(final PlayAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(final View view) {
        activity.updateForwardSeek(true, ClientType.AUDIO_ACTIVITY);
        return true;
    }

}
