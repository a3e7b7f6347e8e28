/*
 * Opens the mix-style dialog through showMixStyleDialog when the touch is released. Every action
 * returns false, leaving the event to the view.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MotionEvent;
import android.view.View;

class ReleaseTouchListener implements View.OnTouchListener {
    final ClipCustomizerActivity activity;

    ReleaseTouchListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case 1:
                this.activity.showMixStyleDialog();
                return false;
            default:
                return false;
        }
    }
}
