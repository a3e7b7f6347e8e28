package jp.selvedex.mle.android.mixtrax.activities.dialog;

import android.content.DialogInterface;

/**
 * An interface to obtain the notification of item selection.
 */
public interface ItemSelectListener {

    /**
     * Should be implemented to manage an item selection in a dialog.
     * 
     * @param dialog
     *        The dialog in which the item was picked.
     * @param value
     *        A value selected in the number picker.
     * @param type
     *        A type of the current dialog.
     */
    void onItemSelect(DialogInterface dialog, int value, int type);
}
