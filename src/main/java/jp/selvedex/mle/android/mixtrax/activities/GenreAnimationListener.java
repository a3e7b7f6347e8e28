/*
 * When the watched animation ends, this resets the link-gate sections, plays the genre section and
 * then clears the fourth container's animator listener.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import jp.selvedex.mle.android.mixtrax.utils.MixType;

class GenreAnimationListener extends AnimatorListenerAdapter {

  final LinkGateActivity activity;

  GenreAnimationListener(LinkGateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    activity.resetSections();
    activity.playSection(MixType.GENRE.getCode());
    // Later animations on that container then end without playing any section.
    activity.sectionFourContainer.animate().setListener(null);
  }
}
