package jp.selvedex.mle.android.mixtrax.activities.dialog;

import android.content.DialogInterface;

/**
 * An interface to obtain the notification of show events.
 */
public interface ShowListener {

    /**
     * Should be implemented to manage a show event of dialog.
     * 
     * @param dialog
     *        A shown dialog.
     * @param type
     *        A type of the current dialog.
     * @see android.content.DialogInterface.OnShowListener#onShow(DialogInterface)
     */
    void onShow(DialogInterface dialog, int type);
}
