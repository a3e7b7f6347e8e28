/*
 * When the watched animation ends, this resets the link-gate sections and then plays the all-mix
 * section, in that order.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import jp.selvedex.mle.android.mixtrax.utils.MixType;

class AllMixAnimationListener extends AnimatorListenerAdapter {

  final LinkGateActivity activity;

  AllMixAnimationListener(LinkGateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    activity.resetSections();
    activity.playSection(MixType.ALL_MIX.getCode());
    // Clearing the listener means later animations on the fourth container's animator run without
    // this or any other end callback.
    activity.sectionFourContainer.animate().setListener(null);
  }
}
