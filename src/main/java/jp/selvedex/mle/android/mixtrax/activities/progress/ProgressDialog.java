package jp.selvedex.mle.android.mixtrax.activities.progress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import jp.selvedex.mle.android.mixtrax.R;

/**
 * A dialog showing that a process is in progress.
 */
public class ProgressDialog extends Dialog {

    /**
     * Creates the dialog.
     * 
     * @param context
     *        A context to pass.
     */
    public ProgressDialog(Context context) {
        // The theme can only be given here, at construction.
        super(context, R.style.ProgressDialog);

        // The view's layout.
        setContentView(R.layout.progress_dialog);

        // The user cannot cancel the dialog; the application dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * {@inheritDoc}
     * <p>
     * Overridden to notify the start.
     * </p>
     */
    @Override
    public void onStart() {
        super.onStart();
        // Goes to the context last registered by ProgressDialogManager.show(), even for a dialog
        // built some other way.
        ProgressDialogManager.getInstance().notifyStart();
    }


    /**
     * {@inheritDoc}
     * <p>
     * Overridden to notify the stop.
     * </p>
     */
    @Override
    public void onStop() {
        super.onStop();
        // Android calls onStop() when the dialog is dismissed, so this is the listener's end
        // signal.
        ProgressDialogManager.getInstance().notifyStop();
    }
}
