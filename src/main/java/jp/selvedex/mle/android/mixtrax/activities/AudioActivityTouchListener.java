package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MotionEvent;
import android.view.View;

import jp.selvedex.mle.android.mixtrax.utils.ClientType;

class AudioActivityTouchListener implements View.OnTouchListener {

  final PlayAudioActivity activity;

  AudioActivityTouchListener(PlayAudioActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        break;

      // Unlike AudioTouchListener, this sets the audio activity state directly instead of
      // requesting it.
      case MotionEvent.ACTION_UP:
        if (activity.isTouching) {
          activity.setAudioActivityState(false, ClientType.AUDIO_ACTIVITY);
        }
        return false;
    }

    return false;
  }
}
