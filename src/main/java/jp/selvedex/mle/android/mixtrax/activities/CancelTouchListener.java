package jp.selvedex.mle.android.mixtrax.activities;

import android.view.MotionEvent;
import android.view.View;

import jp.selvedex.mle.android.mixtrax.R;

class CancelTouchListener implements View.OnTouchListener {
    final ClipCustomizerActivity activity;

    CancelTouchListener(ClipCustomizerActivity clipCustomizerActivity) {
        this.activity = clipCustomizerActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case 1:
                // When confirmation is needed, the confirm dialog is shown and the screen stays open.
                // Any later exit is left to that dialog.
                if (this.activity.shouldConfirmExit()) {
                    this.activity.showConfirmDialog();
                    return false;
                }
                this.activity.progressBar.setVisibility(0);
                // As on headset unplug, savePending is set before finish.
                this.activity.savePending = true;
                this.activity.finish();
                this.activity.overridePendingTransition(R.anim.right_translate_in, R.anim.right_translate_out);
                return false;
            default:
                return false;
        }
    }
}
