package jp.selvedex.mle.android.mixtrax.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Any message finishes the current progress activity with RESULT_OK. It does nothing when none
 * exists.
 */
class ProgressHandler extends Handler {

    @Override
    public void handleMessage(final Message res) {
        final Activity activity = ProgressActivity.getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ProgressActivity.closePending = true;
        }
    }
}
