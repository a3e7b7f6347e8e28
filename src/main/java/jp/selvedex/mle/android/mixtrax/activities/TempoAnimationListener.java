/*
 * When the watched animation ends, this resets the link-gate sections, plays the tempo section and
 * then clears the fourth container's animator listener.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import jp.selvedex.mle.android.mixtrax.utils.MixType;

class TempoAnimationListener extends AnimatorListenerAdapter {

  final LinkGateActivity activity;

  TempoAnimationListener(LinkGateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    activity.resetSections();
    activity.playSection(MixType.TEMPO.getCode());
    // After this, the fourth container's later animations end without starting a section.
    activity.sectionFourContainer.animate().setListener(null);
  }
}
