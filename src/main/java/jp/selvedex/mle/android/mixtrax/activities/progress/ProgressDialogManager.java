package jp.selvedex.mle.android.mixtrax.activities.progress;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * A singleton for managing the progress dialog.
 */
public class ProgressDialogManager {

    /**
     * The current instance of this {@link ProgressDialogManager}.
     */
    private static ProgressDialogManager instance = new ProgressDialogManager();

    /**
     * Listens the start and stop of the dialog.
     */
    private WeakReference listenerRef = null;

    /**
     * A dialog which informs the processing is in progress.
     */
    private ProgressDialog dialog = null;


    /**
     * Gets the instance of this {@link ProgressDialogManager}.
     * 
     * @return The instance of this {@link ProgressDialogManager}.
     */
    public static ProgressDialogManager getInstance() {
        if (instance == null) {
            instance = new ProgressDialogManager();
        }
        return instance;
    }


    /**
     * Shows the progress dialog unless it is already shown.
     * <p>
     * The context specified must implement
     * {@link ProgressDialogCallback}.
     * </p>
     * 
     * @param context
     *        The context showing the dialog.
     */
    public void show(Context context) {
        // A repeated show() while visible is ignored, and the first context stays the listener.
        if (!isShowing()) {
            // Throws ClassCastException before any dialog exists if context lacks
            // ProgressDialogCallback. Held weakly so this static singleton does not keep the
            // activity alive.
            listenerRef = new WeakReference(
                    (ProgressDialogCallback) context);
            dialog = new ProgressDialog(context);
            dialog.show();
        }
    }


    /**
     * Dismiss the shown dialog.
     */
    public void dismiss() {
        // A dialog that is already hidden keeps its reference; the next show() replaces it.
        if (isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Checks whether the dialog is shown.
     * 
     * @return True when the dialog is shown or false otherwise.
     */
    public boolean isShowing() {
        // False before the first show() and after dismiss().
        return (dialog != null) ? dialog.isShowing() : false;
    }


    /**
     * Notifies the start of {@link ProgressDialog}.
     */
    public void notifyStart() {
        // Null before the first show(); get() returns null once the context is collected.
        if (listenerRef != null) {
            ProgressDialogCallback listener = (ProgressDialogCallback) listenerRef
                    .get();
            if (listener != null) {
                listener.onProgressDialogStart();
            }
        }
    }


    /**
     * Notifies the stop of {@link ProgressDialog}.
     */
    public void notifyStop() {
        if (listenerRef != null) {
            ProgressDialogCallback listener = (ProgressDialogCallback) listenerRef
                    .get();
            if (listener != null) {
                listener.onProgressDialogStop();
            }
        }
    }
}
