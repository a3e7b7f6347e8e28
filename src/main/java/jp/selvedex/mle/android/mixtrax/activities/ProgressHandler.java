package jp.selvedex.mle.android.mixtrax.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Any message finishes the current progress activity with RESULT_OK. When it is not created yet
 * (shown but not up), it is marked to close as soon as it is.
 */
class ProgressHandler extends Handler {

    @Override
    public void handleMessage(final Message res) {
        final Activity activity = ProgressActivity.getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ProgressActivity.hidePending = true;
        }
    }
}
