/*
 * Touch listener that acts on no event, since the switch has no cases. It always returns false,
 * which leaves every touch to the view's own handling.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MotionEvent;
import android.view.View;

class PassThroughTouchListener implements View.OnTouchListener {

  @SuppressWarnings("unused")
  final PlayAudioActivity activity;

  PassThroughTouchListener(PlayAudioActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
    }

    return false;
  }
}
