package jp.selvedex.mle.android.mixtrax.activities.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A singleton for holding and notifying the dialog listeners.
 * <p>
 * Each message from a dialog is dispatched to all listeners.
 * </p>
 */
public class DialogManager {

    /**
     * Current instance of this {@link DialogManager}.
     */
    private static DialogManager instance = new DialogManager();

    /**
     * A store for the listener instances.
     */
    private final List showListeners = Collections
            .synchronizedList(new ArrayList());

    /**
     * A store for the listener instances.
     */
    private final List clickListeners = Collections
            .synchronizedList(new ArrayList());

    /**
     * A store for the listener instances.
     */
    private final List cancelListeners = Collections
            .synchronizedList(new ArrayList());

    /**
     * A store for the listener instances.
     */
    private final List dismissListeners = Collections
            .synchronizedList(new ArrayList());

    /**
     * A store for the listener instances.
     */
    private final List itemSelectListeners = Collections
            .synchronizedList(new ArrayList());

    /**
     * A store for the listener references specified to be removed later.
     */
    private final LinkedList removedShowListeners = new LinkedList();

    /**
     * A store for the listener references specified to be removed later.
     */
    private final LinkedList removedClickListeners = new LinkedList();

    /**
     * A store for the listener references specified to be removed later.
     */
    private final LinkedList removedCancelListeners = new LinkedList();

    /**
     * A store for the listener references specified to be removed later.
     */
    private final LinkedList removedDismissListeners = new LinkedList();

    /**
     * A store for the listener references specified to be removed later.
     */
    private final LinkedList removedItemSelectListeners = new LinkedList();

    /**
     * Codes of the dialogs requested and not yet closed.
     */
    private final ArrayList<Integer> openDialogCodes = new ArrayList<Integer>();


    /**
     * Gets the current dialog manager.
     * 
     * @return Gets the current dialog manager.
     */
    public static DialogManager getInstance() {
        // Created eagerly with the class, so it is never null.
        return instance;
    }


    /**
     * Adds a new listener.
     * 
     * @param listener
     *        A listener to add.
     */
    public void addClickListener(ClickListener listener) {
        // Duplicates are not checked: a listener added twice is called twice per event. Adding
        // from inside a click callback changes the list being iterated and can throw
        // ConcurrentModificationException; the same holds for direct remove calls.
        clickListeners.add(listener);
    }


    /**
     * Adds a new listener.
     * 
     * @param listener
     *        A listener to add.
     */
    public void addItemSelectListener(ItemSelectListener listener) {
        itemSelectListeners.add(listener);
    }


    /**
     * Defers the specified listener removal after notifying events.
     * 
     * @param listener
     *        A listener to remove.
     */
    public void deferClickListenerRemoval(ClickListener listener) {
        // Use this instead of removeClickListener() from inside onClick2(). The removal runs at
        // the end of notifyClick(), once the loop is finished.
        removedClickListeners.offer(listener);
    }


    /**
     * Defers the specified listener removal after notifying events.
     * 
     * @param listener
     *        A listener to remove.
     */
    public void deferItemSelectListenerRemoval(
            ItemSelectListener listener) {
        // Flushed at the end of notifyItemSelect(); until then the listener still receives events.
        removedItemSelectListeners.offer(listener);
    }


    /**
     * Removes a specified listener.
     * 
     * @param listener
     *        A listener to remove.
     */
    public void removeShowListener(ShowListener listener) {
        // List.remove(Object) drops only the first match, so one call undoes one add.
        if (showListeners.contains(listener)) {
            showListeners.remove(listener);
        }
    }


    /**
     * Removes a specified listener.
     * 
     * @param listener
     *        A listener to remove.
     */
    public void removeClickListener(ClickListener listener) {
        if (clickListeners.contains(listener)) {
            clickListeners.remove(listener);
        }
    }


    /**
     * Removes a specified listener.
     * 
     * @param listener
     *        A listener to remove.
     */
    public void removeCancelListener(CancelListener listener) {
        if (cancelListeners.contains(listener)) {
            cancelListeners.remove(listener);
        }
    }


    /**
     * Removes a specified listener.
     * 
     * @param listener
     *        A listener to remove.
     */
    public void removeDismissListener(DismissListener listener) {
        if (dismissListeners.contains(listener)) {
            dismissListeners.remove(listener);
        }
    }


    /**
     * Removes a specified listener.
     * 
     * @param listener
     *        A listener to remove.
     */
    public void removeItemSelectListener(ItemSelectListener listener) {
        if (itemSelectListeners.contains(listener)) {
            itemSelectListeners.remove(listener);
        }
    }


    /**
     * Performs deferred listener removals.
     */
    public void flushShowRemovals() {
        if (removedShowListeners != null) {
            while (removedShowListeners.size() > 0) {
                ShowListener listener = (ShowListener) removedShowListeners
                        .poll();
                if (listener != null) {
                    removeShowListener(listener);
                }
            }
        }
    }


    /**
     * Performs deferred listener removals.
     */
    public void flushClickRemovals() {
        if (removedClickListeners != null) {
            // Drains the whole queue; an entry for a listener that is no longer registered is
            // skipped by the contains() check.
            while (removedClickListeners.size() > 0) {
                ClickListener listener = (ClickListener) removedClickListeners
                        .poll();
                if (listener != null) {
                    removeClickListener(listener);
                }
            }
        }
    }


    /**
     * Performs deferred listener removals.
     */
    public void flushCancelRemovals() {
        if (removedCancelListeners != null) {
            while (removedCancelListeners.size() > 0) {
                CancelListener listener = (CancelListener) removedCancelListeners
                        .poll();
                if (listener != null) {
                    removeCancelListener(listener);
                }
            }
        }
    }


    /**
     * Performs deferred listener removals.
     */
    public void flushDismissRemovals() {
        if (removedDismissListeners != null) {
            for (int i = 0; i < removedDismissListeners.size(); i++) {
                DismissListener listener = (DismissListener) removedDismissListeners
                        .poll();
                if (listener != null) {
                    removeDismissListener(listener);
                }
            }
        }
    }


    /**
     * Performs deferred listener removals.
     */
    public void flushItemSelectRemovals() {
        if (removedItemSelectListeners != null) {
            while (removedItemSelectListeners.size() > 0) {
                ItemSelectListener listener = (ItemSelectListener) removedItemSelectListeners
                        .poll();
                if (listener != null) {
                    removeItemSelectListener(listener);
                }
            }
        }
    }


    /**
     * Dispatch the onShow event to all show listeners synchronously.
     * 
     * @param dialog
     *        A showing dialog.
     * @param which
     *        The code of the showing dialog.
     */
    public synchronized void notifyShow(DialogInterface dialog,
            int which) {
        if (showListeners != null) {
            // Listeners run in insertion order while this manager's lock is held. A listener that
            // throws stops the rest and skips the flush below.
            Iterator iter = showListeners.iterator();
            while (iter.hasNext()) {
                ShowListener listener = (ShowListener) iter.next();
                listener.onShow(dialog, which);
            }
        }

        // Removes registered ones for removal.
        flushShowRemovals();
    }


    /**
     * Dispatch the onClick event to all click listeners synchronously.
     * 
     * @param dialog
     *        A dialog clicked.
     * @param which
     *        The button or item index clicked.
     * @param type
     *        A type of a dialog clicked.
     */
    public synchronized void notifyClick(DialogInterface dialog,
            int which, int type) {
        // which is an item index (0 and up) or one of the negative DialogInterface.BUTTON_*
        // constants.
        if (clickListeners != null) {
            Iterator iter = clickListeners.iterator();
            while (iter.hasNext()) {
                ClickListener listener = (ClickListener) iter.next();
                listener.onClick2(dialog, which, type);
            }
        }

        // Removes registered ones for removal.
        flushClickRemovals();
    }


    /**
     * Dispatch the onCancel event to all cancel listeners synchronously.
     * 
     * @param dialog
     *        A cancelled dialog.
     * @param which
     *        A type of the current dialog.
     */
    public synchronized void notifyCancel(DialogInterface dialog,
            int which) {
        // Cancel, dismiss and item select each remove one occurrence of the code from
        // openDialogCodes; show and click leave it in place.
        if (cancelListeners != null) {
            Iterator iter = cancelListeners.iterator();
            while (iter.hasNext()) {
                CancelListener listener = (CancelListener) iter.next();
                listener.onCancel(dialog, which);
            }
        }

        // Removes registered ones for removal.
        flushCancelRemovals();

        // Removes a code from the list.
        removeDialogCode(which);
    }


    /**
     * Dispatch the onDismiss event to all dismiss listeners synchronously.
     * 
     * @param dialog
     *        A dismissed dialog.
     * @param which
     *        A type of the current dialog.
     */
    public synchronized void notifyDismiss(DialogInterface dialog,
            int which) {
        if (dismissListeners != null) {
            Iterator iter = dismissListeners.iterator();
            while (iter.hasNext()) {
                DismissListener listener = (DismissListener) iter
                        .next();
                listener.onDismiss(dialog, which);
            }
        }

        // Removes registered ones for removal.
        flushDismissRemovals();

        // Removes a code from the list.
        removeDialogCode(which);
    }


    /**
     * Dispatch an item selection event to all item select listeners.
     * 
     * @param dialog
     *        The dialog in which the item was picked.
     * @param value
     *        An integer value represented by the picked item.
     * @param which
     *        The code of the dialog for which this notification
     *        is invoked.
     */
    public synchronized void notifyItemSelect(DialogInterface dialog,
            int value, int which) {
        // Like cancel and dismiss, this also drops one occurrence of the dialog code.
        if (itemSelectListeners != null) {
            Iterator iter = itemSelectListeners.iterator();
            while (iter.hasNext()) {
                ItemSelectListener listener = (ItemSelectListener) iter
                        .next();
                listener.onItemSelect(dialog, value, which);
            }
        }

        // Removes registered ones for removal.
        flushItemSelectRemovals();

        // Removes a code from the list.
        removeDialogCode(which);
    }


    /**
     * Starts {@link DialogActivity} to show a dialog.
     * 
     * @param context
     *        A context to show a dialog.
     * @param code
     *        The code of a dialog.
     */
    public void showDialog(Context context, int code) {
        // Saves the code of the triggered dialog.
        openDialogCodes.add(code);

        // The code is recorded before the activity starts, so isDialogOpen() is true at once. The
        // extra key must match the one DialogActivity reads.
        Intent remoteIntent = new Intent(context, DialogActivity.class);
        remoteIntent.putExtra("EXTRA_DIALOG_CODE", code);
        // No FLAG_ACTIVITY_NEW_TASK is set, so context is expected to be an Activity.
        remoteIntent
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(remoteIntent);
    }


    /**
     * Checks the dialog is open.
     * 
     * @param code
     *        The code of a dialog.
     * @return True when the specified dialog is open.
     */
    public boolean isDialogOpen(int code) {
        // True while at least one entry for the code remains; showing the same code twice needs
        // two removals.
        return containsDialogCode(code);
    }


    /**
     * Checks whether the dialog code is in the list of open dialogs.
     * 
     * @param code
     *        The code of a dialog.
     * @return True when a specified code is already in the list.
     */
    private boolean containsDialogCode(int code) {
        boolean containsCode = false;
        // Linear scan with unboxing that stops at the first match.
        for (Integer openCode : openDialogCodes) {
            containsCode = (openCode.intValue() == code);
            if (containsCode) {
                break;
            }
        }
        return containsCode;
    }


    /**
     * Removes the first occurrence of a code from the list.
     * 
     * @param code
     *        The code of a dialog to remove.
     */
    private void removeDialogCode(int code) {
        // -1 means not found, and an absent code is ignored.
        int spot = -1;
        for (int i = 0; i < openDialogCodes.size(); i++) {
            int openCode = (Integer) openDialogCodes.get(i);
            if (openCode == code) {
                spot = i;
                break;
            }
        }
        if (spot != -1) {
            // remove(int) removes by index. Passing the int code itself would also bind to
            // remove(int) and drop the wrong entry, which is why the index is searched first.
            openDialogCodes.remove(spot);
        }
    }
}
