/*
 * Connects a screen to the playback service held by the application. It forwards connect and
 * disconnect, maps application connection states onto this package's states for its own listeners,
 * and registers a callback bridge with the service. Commands reach the service as intents, whose
 * INTENT_PARAM_TYPE tells the payload shape. The UI target is held weakly and must implement
 * ActivityUpdateListener, and only the application context is kept. The two-argument constructor
 * or attach must run before the other methods, since they set the context; clear releases
 * everything and makes isDetached report true.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.application.ConnectionListener;
import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.service.IMixTraxCallback;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.utils.Logger;
import jp.selvedex.mle.android.mixtrax.utils.MusicListHolder;

public class MixTraxServiceClient implements ConnectionListener {

    /**
     * Leaves context null, so isDetached stays true until attach is called.
     */
    public MixTraxServiceClient() {
    }

    public MixTraxServiceClient(final Context context, int type) {
        // The passed context itself must be an ActivityUpdateListener, or the cast below throws
        // ClassCastException.
        this.context = context.getApplicationContext();
        clientType = type;
        listenerRef = new WeakReference<ActivityUpdateListener>(
                (ActivityUpdateListener) context);
    }

    private Context context = null;
    /**
     * Stays -1 until a constructor or attach supplies the type.
     */
    int clientType = -1;

    private ArrayList<ConnectionStateListener> stateListeners =
            new ArrayList<ConnectionStateListener>();
    WeakReference<ActivityUpdateListener> listenerRef = null;
    /**
     * The bridge receives this client, so callbacks from the service are delivered through it.
     */
    private IMixTraxCallback callback = new CallbackBridge(this);

    public void clear() {
        context = null;
        stateListeners = null;
        callback = null;
        listenerRef = null;
    }

    final boolean isDetached() {
        return (context == null);
    }

    public void attach(final Context context, final Fragment fragment, final int type) {
        this.context = context.getApplicationContext();
        clientType = type;
        // The fragment must implement ActivityUpdateListener; it replaces any earlier listener
        // target.
        listenerRef = new WeakReference<ActivityUpdateListener>((ActivityUpdateListener) fragment);
    }

    public void connect() {
        ((MixTraxApplication) context.getApplicationContext()).connectService();
    }

    public void disconnect() {
        ((MixTraxApplication) context.getApplicationContext()).disconnectService();
    }

    @Override
    public void onStateChanged(
            final jp.selvedex.mle.android.mixtrax.application.ConnectionState state) {
        // Each ternary keeps the previous result unless its own state matches, so an unmatched
        // state stays UNKNOWN. Example: CONECTED passes the first two unchanged, the third sets
        // CONECTED and the fourth keeps it.
        ConnectionState currentState = ConnectionState.UNKNOWN;
        currentState = (state == jp.selvedex.mle.android.mixtrax.application.ConnectionState.UNKNOWN) ?
                ConnectionState.UNKNOWN : currentState;

        currentState = (state == jp.selvedex.mle.android.mixtrax.application.ConnectionState.ALREADY_CONECTED) ?
                ConnectionState.ALREADY_CONECTED : currentState;

        currentState = (state == jp.selvedex.mle.android.mixtrax.application.ConnectionState.CONECTED) ?
                ConnectionState.CONECTED : currentState;

        currentState = (state == jp.selvedex.mle.android.mixtrax.application.ConnectionState.DISCONECTED) ?
                ConnectionState.DISCONECTED : currentState;

        // stateListeners is null only after clear; listeners are notified in the order they were
        // added.
        if (stateListeners != null) {
            for (ConnectionStateListener listener : stateListeners) {
                listener.onConnectionStateChanged(currentState);
            }
        }
    }

    public MixTraxService getService() {
        return ((MixTraxApplication) context.getApplicationContext()).getService();
    }

    public void addListener(final ConnectionStateListener listener) {
        ((MixTraxApplication) context.getApplicationContext()).addListener(this);
        // The list allows duplicates, so a listener added twice is notified twice.
        stateListeners.add(listener);
    }

    public void removeListener(final ConnectionStateListener listener) {
        ((MixTraxApplication) context.getApplicationContext()).removeListener(this);
        // ArrayList.remove drops only the first matching entry.
        stateListeners.remove(listener);
    }

    public void registerCallback() {
        // Without a service, the callback is not registered and only an error is logged. A repeated
        // call replaces the earlier registration, so the callback is never registered twice.
        if (getService() != null) {
            getService().removeCallback(callback);
            getService().addCallback(callback);
        } else {
            Logger.logError("Service is Dead");
        }
    }

    public void unregisterCallback() {
        if (getService() != null) {
            // The callback is removed only when a service exists.
            getService().removeCallback(callback);
        } else {
            Logger.logError("Service is Dead");
        }
    }

    // Intent message function
    public void sendIntArrayCommand(final int intent, final int[] integerArray,
                                    final String[] stringArray) {
        // Requires a connected service, because the result of getService() is used without a
        // check. Type 1 carries an int array and a string array, which may be null.
        Intent in = new Intent(context, MixTraxService.class);
        in.putExtra("INTENT_PARAM_TYPE", 1);
        in.putExtra("INTENT", intent);
        in.putExtra("INTEGER_ARRAY", integerArray);
        in.putExtra("STRING_ARRAY", stringArray);
        getService().sendIntent(in);
    }

    public void sendIntAndStringCommand(final int intent,
                                        final int clientType, final String str) {
        Intent in = new Intent(context, MixTraxService.class);
        // Type 0 carries one int and one string.
        in.putExtra("INTENT_PARAM_TYPE", 0);
        in.putExtra("INTENT", intent);
        in.putExtra("INTEGER", clientType);
        in.putExtra("STRING", str);
        getService().sendIntent(in);
    }

    public void sendStringPairCommand(final int intent, final int clientType, final String str,
                                      final String str2) {
        Intent in = new Intent(context, MixTraxService.class);
        // Type 4 carries the client type and packs both strings into a two-element array, str
        // first and then str2.
        in.putExtra("INTENT_PARAM_TYPE", 4);
        in.putExtra("INTENT", intent);
        in.putExtra("INTEGER", clientType);
        String[] strarray = {str, str2};
        in.putExtra("STRING_ARRAY", strarray);
        getService().sendIntent(in);
    }

    public void sendExclusionCommand(final int intent, final MusicListHolder holder) {
        Intent in = new Intent(context, MixTraxService.class);
        // Type 3 carries the holder under EXCLUSION_DATA.
        in.putExtra("INTENT_PARAM_TYPE", 3);
        in.putExtra("INTENT", intent);
        in.putExtra("EXCLUSION_DATA", holder);
        getService().sendIntent(in);
    }

    boolean isControlKey(final int keyKode) {
        // Returns true for exactly the eighteen codes listed and false for every other value.
        if (
                (keyKode == 24) ||
                        (keyKode == 19) ||
                        (keyKode == 17) ||
                        (keyKode == 18) ||
                        (keyKode == 22) ||
                        (keyKode == 23) ||
                        (keyKode == 27) ||
                        (keyKode == 28) ||
                        (keyKode == 20) ||
                        (keyKode == 21) ||
                        (keyKode == 25) ||
                        (keyKode == 26) ||
                        (keyKode == 15) ||
                        (keyKode == 16) ||
                        (keyKode == 31) ||
                        (keyKode == 30) ||
                        (keyKode == 12) ||
                        (keyKode == 11)) {
            return true;
        } else {
            return false;
        }
    }
}
