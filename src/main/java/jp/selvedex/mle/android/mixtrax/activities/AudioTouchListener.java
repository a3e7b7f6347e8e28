package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MotionEvent;
import android.view.View;

import jp.selvedex.mle.android.mixtrax.utils.ClientType;

class AudioTouchListener implements View.OnTouchListener {

  final PlayAudioActivity activity;

  AudioTouchListener(PlayAudioActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        break;

      // On release after a long press, this ends the fast forward. Returning false leaves the
      // event to the view's own handling.
      case MotionEvent.ACTION_UP:
        if (activity.forwardActive) {
          activity.updateForwardSeek(false, ClientType.AUDIO_ACTIVITY);
        }
        return false;
    }

    return false;
  }
}
