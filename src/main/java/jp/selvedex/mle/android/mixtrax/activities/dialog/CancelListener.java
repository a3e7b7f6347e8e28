package jp.selvedex.mle.android.mixtrax.activities.dialog;

import android.content.DialogInterface;

/**
 * An interface to obtain the notification of cancel events.
 */
public interface CancelListener {

    /**
     * Should be implemented to manage a cancel event of dialog.
     * 
     * @param dialog
     *        A cancelled dialog.
     * @param type
     *        A type of the current dialog.
     * @see android.content.DialogInterface.OnCancelListener#onCancel(DialogInterface)
     */
    void onCancel(DialogInterface dialog, int type);
}
