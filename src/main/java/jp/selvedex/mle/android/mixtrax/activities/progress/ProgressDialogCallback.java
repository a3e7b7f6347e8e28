package jp.selvedex.mle.android.mixtrax.activities.progress;

/**
 * A callback for the start and stop of {@link ProgressDialog}.
 */
public interface ProgressDialogCallback {

    /**
     * Called when the progress dialog starts.
     */
    void onProgressDialogStart();


    /**
     * Called when the progress dialog stops.
     */
    void onProgressDialogStop();
}
