/*
 * Passes every touch on its view to HelpActivity's gesture detector and reports the event as
 * consumed whenever the detector does.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MotionEvent;
import android.view.View;

class HelpTouchListener implements View.OnTouchListener {
    final HelpActivity activity;

    HelpTouchListener(HelpActivity a) {
        this.activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.activity.gestureDetector.onTouchEvent(event);
    }
}
