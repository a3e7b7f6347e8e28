package jp.selvedex.mle.android.mixtrax.activities.dialog;

import android.content.DialogInterface;

/**
 * An interface to obtain the notification of click events.
 */
public interface ClickListener {

    /**
     * Should be implemented to manage a click event of dialog.
     * 
     * @param dialog
     *        A clicked dialog.
     * @param which
     *        The button or item index clicked.
     * @param type
     *        A type of the current dialog.
     * @see android.content.DialogInterface.OnClickListener#onClick(DialogInterface,
     *      int)
     */
    void onClick2(DialogInterface dialog, int which, int type);
}
