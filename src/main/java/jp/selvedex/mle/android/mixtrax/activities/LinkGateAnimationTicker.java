/*
 * Each run reads and advances the activity's unusedCounter field. The blink phase is therefore
 * kept in the activity, and the pace depends on how often this runnable is posted.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.View;

class LinkGateAnimationTicker implements Runnable {

  final LinkGateActivity activity;

  LinkGateAnimationTicker(LinkGateActivity activity) {
    this.activity = activity;
  }
  
  // Steps the arrow blink cycle: hide all, show the B arrows, then the C arrows, over 13 ticks
  @Override
  public void run() { 
    // Once the activity is destroyed, a run changes nothing, and that includes the counter.
    if (!activity.isDestroyed()) {
      // Tracing a cycle: on tick 0 all arrows hide. Ticks 1 to 3 change nothing. Tick 4 shows the
      // B arrows, and tick 7 adds the C arrows. Ticks 8 to 12 keep both sets visible, and the next
      // tick wraps to 0.
      if (activity.unusedCounter == 0) {
        activity.arrowOneB.setVisibility(View.INVISIBLE);
        activity.arrowOneC.setVisibility(View.INVISIBLE);
        activity.arrowTwoB.setVisibility(View.INVISIBLE);
        activity.arrowTwoC.setVisibility(View.INVISIBLE);
        activity.arrowThreeB.setVisibility(View.INVISIBLE);
        activity.arrowThreeC.setVisibility(View.INVISIBLE);
        activity.arrowFourB.setVisibility(View.INVISIBLE);
        activity.arrowFourC.setVisibility(View.INVISIBLE);
      } else if (activity.unusedCounter == 4) {
        activity.arrowOneB.setVisibility(View.VISIBLE);
        activity.arrowTwoB.setVisibility(View.VISIBLE);
        activity.arrowThreeB.setVisibility(View.VISIBLE);
        activity.arrowFourB.setVisibility(View.VISIBLE);
      } else if (activity.unusedCounter == 7) {
        activity.arrowOneC.setVisibility(View.VISIBLE);
        activity.arrowTwoC.setVisibility(View.VISIBLE);
        activity.arrowThreeC.setVisibility(View.VISIBLE);
        activity.arrowFourC.setVisibility(View.VISIBLE);
      }

      activity.unusedCounter++;
      // Testing with >= also resets a counter that was set to 13 or more elsewhere.
      if (activity.unusedCounter >= 13) {
        activity.unusedCounter = 0;
      }
    }
  }
}
