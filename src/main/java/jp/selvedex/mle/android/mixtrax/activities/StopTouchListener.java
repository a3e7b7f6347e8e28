package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Calls showLevelDialog only on ACTION_UP. Every action returns false, so the view still handles
 * the event.
 */
class StopTouchListener implements View.OnTouchListener {
    final ClipCustomizerActivity activity;

    StopTouchListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case 1:
                this.activity.showLevelDialog();
                return false;
            default:
                return false;
        }
    }
}
