/*
 * Swaps the play button's background and selected state as it is pressed and released. It uses the
 * _w drawables when dark mode is off and the plain ones when it is on. It returns false, so the
 * button still gets the event afterwards.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.service.PlayStatus;

class PlayButtonTouchListener implements View.OnTouchListener {

  final PlayAudioActivity activity;

  PlayButtonTouchListener(PlayAudioActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // While playing, a press shows the static play image and marks the button selected. When
        // not playing, the press only deselects it.
        if (activity.playState == PlayStatus.PLAY.getValue()) {
          if (!PlayAudioActivity.isDarkMode()) {
            activity.playButton.setBackgroundResource(R.drawable.btn_player_play_w);
          } else {
            activity.playButton.setBackgroundResource(R.drawable.btn_player_play);
          }
          activity.playButton.setSelected(true);
        } else {
          activity.playButton.setSelected(false);
        }
        break;

      case MotionEvent.ACTION_UP:
        // While playing, the release leaves the button selected and switches to the animated
        // background. Otherwise it restores the static image and deselects the button.
        if (activity.playState == PlayStatus.PLAY.getValue()) {
          if (!PlayAudioActivity.isDarkMode()) {
            activity.playButton.setBackgroundResource(R.drawable.play_animation_w);
          } else {
            activity.playButton.setBackgroundResource(R.drawable.play_animation);
          }

          // The cast relies on play_animation and play_animation_w being animation drawables.
          // getBackground returns the drawable just set.
          AnimationDrawable animation = (AnimationDrawable) activity.playButton.getBackground();
          animation.start();
        } else {
          if (!PlayAudioActivity.isDarkMode()) {
            activity.playButton.setBackgroundResource(R.drawable.btn_player_play_w);
          } else {
            activity.playButton.setBackgroundResource(R.drawable.btn_player_play);
          }
          activity.playButton.setSelected(false);
        }
        break;

    }
    return false;
  }
}
