/*
 * When the watched animation ends, this starts the activity's arrow thread. Unlike the section
 * listeners, it leaves the animator's listener attached.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ReloadAnimationListener extends AnimatorListenerAdapter {

  final LinkGateActivity activity;

  ReloadAnimationListener(LinkGateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    activity.startArrowThread();
  }
}
