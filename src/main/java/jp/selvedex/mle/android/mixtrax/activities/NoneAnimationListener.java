/*
 * When the watched animation ends, this plays the none-type section. Unlike the other section
 * listeners, it does not reset the sections first. It then clears the fourth container's animator
 * listener.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import jp.selvedex.mle.android.mixtrax.utils.MixType;

class NoneAnimationListener extends AnimatorListenerAdapter {

  final LinkGateActivity activity;

  NoneAnimationListener(LinkGateActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onAnimationEnd(Animator animation) {
    activity.playSection(MixType.NONE.getCode());
    activity.sectionFourContainer.animate().setListener(null);
  }
}
