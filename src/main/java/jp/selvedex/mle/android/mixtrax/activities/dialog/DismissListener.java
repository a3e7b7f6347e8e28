package jp.selvedex.mle.android.mixtrax.activities.dialog;

import android.content.DialogInterface;

/**
 * An interface to obtain the notification of dismissal.
 */
public interface DismissListener {

    /**
     * Should be implemented to manage a dismissal of dialog.
     * 
     * @param dialog
     *        A dismissed dialog.
     * @param type
     *        A type of the current dialog.
     * @see android.content.DialogInterface.OnDismissListener#onDismiss(DialogInterface)
     */
    void onDismiss(DialogInterface dialog, int type);
}
