/*
 * When the watched animation ends, this resets the link-gate sections, plays the year section and
 * then clears the fourth container's animator listener.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import jp.selvedex.mle.android.mixtrax.utils.MixType;

class YearAnimationListener extends AnimatorListenerAdapter {

  final LinkGateActivity activity;

  YearAnimationListener(LinkGateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    activity.resetSections();
    activity.playSection(MixType.YEAR.getCode());
    // With the listener cleared, later animations on the fourth container no longer trigger a
    // section.
    activity.sectionFourContainer.animate().setListener(null);
  }
}
