/*
 * When the watched animation ends, this resets the link-gate sections and then plays the artist
 * section.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import jp.selvedex.mle.android.mixtrax.utils.MixType;

class ArtistAnimationListener extends AnimatorListenerAdapter {

  final LinkGateActivity activity;

  ArtistAnimationListener(LinkGateActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    activity.resetSections();
    activity.playSection(MixType.ARTIST.getCode());
    // Without this reset, the fourth container's animator would keep its listener, and every later
    // animation on it would replay a section when it ends.
    activity.sectionFourContainer.animate().setListener(null);
  }
}
