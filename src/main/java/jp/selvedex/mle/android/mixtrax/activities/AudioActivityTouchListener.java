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

      // On release after a long press, this ends the rewind (AudioTouchListener ends the fast
      // forward the same way).
      case MotionEvent.ACTION_UP:
        if (activity.rewindActive) {
          activity.updateRewindSeek(false, ClientType.AUDIO_ACTIVITY);
        }
        return false;
    }

    return false;
  }
}
