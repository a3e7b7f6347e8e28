/*
 * On ACTION_UP, toggles which range bar is active by calling onRangeSelected with the other index:
 * activeBarIndex 0 selects 1 and 1 selects 0. Any other value leaves the selection unchanged.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MotionEvent;
import android.view.View;

class ModeToggleTouchListener implements View.OnTouchListener {
    final ClipCustomizerActivity activity;

    ModeToggleTouchListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // Every path returns false, which leaves the event to the view's own handling.
            case 1:
                if (this.activity.activeBarIndex == 0) {
                    this.activity.onRangeSelected(1);
                    return false;
                } else if (this.activity.activeBarIndex != 1) {
                    return false;
                } else {
                    this.activity.onRangeSelected(0);
                    return false;
                }
            default:
                return false;
        }
    }
}
