/*
 * Single hub that receives callbacks from both the PioneerKit and AamKit libraries, fans them out
 * to registered ControlListeners and updates the shared ControlState on the way. A connection
 * event sets busy and registers the singleton with the matching manager. A disconnection clears
 * busy, re-enables control and unregisters. Link changes from either library end in onLinkChanged,
 * which records the enabled flag and notifies listeners, while button down and up become control
 * commands and state changes. Both app-info methods build their key from the native getLWString
 * value.
 */
package jp.selvedex.mle.android.mixtrax.control;

import java.util.ArrayList;
import java.util.Iterator;

import jp.selvedex.mbg.pioneerkit.PioneerKitAppInfo;
import jp.selvedex.mbg.pioneerkit.PioneerKitCallback;
import jp.selvedex.mbg.pioneerkit.PioneerKitEvent;
import jp.selvedex.mbg.pioneerkit.PioneerKitListener;
import jp.selvedex.mbg.pioneerkit.PioneerKitManager;
import jp.selvedex.mle.android.mixtrax.media.MIXTRAXJni;
import jp.selvedex.toyota.aamkit.AamKitAppInfo;
import jp.selvedex.toyota.aamkit.AamKitCallback;
import jp.selvedex.toyota.aamkit.AamKitEvent;
import jp.selvedex.toyota.aamkit.AamKitListener;
import jp.selvedex.toyota.aamkit.AamKitManager;

public class ControlDispatcher implements PioneerKitCallback, PioneerKitListener, AamKitCallback, AamKitListener
{
    /**
     * Lazily created by getInstance; the connect and disconnect handlers register and unregister
     * this field with the managers.
     */
    private static ControlDispatcher instance = null;
    /**
     * Listeners in registration order; duplicates are kept and each copy is notified, and
     * removeListener drops only the first match.
     */
    ArrayList listeners = new ArrayList();

    public void addListener(ControlListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ControlListener listener) {
        listeners.remove(listener);
    }

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static ControlDispatcher getInstance() {
        if (instance == null) {
            instance = new ControlDispatcher();
        }
        return instance;
    }

    public ControlDispatcher() {
    }

    /**
     * Launch, connection and enable notifications are ignored here; only link changes drive the
     * enabled flag.
     */
    @Override
    public void onLaunchChanged(boolean launched) {
    }

    @Override
    public void onConnectionChanged(boolean connected) {
    }

    /**
     * Uses the native string as the app key when present; when it is null, a fixed literal key is
     * used with the same name and package.
     */
    @Override
    public PioneerKitAppInfo getPioneerKitAppInfo() {
        PioneerKitAppInfo appInfo = null;

        // appKey
        String appKey = MIXTRAXJni.getInstance().getLWString();
        if (null != appKey) {
            appInfo = new PioneerKitAppInfo(
                    "pioneer",
                    "jp.selvedex.mle.android.mixtrax",
                    appKey
                    );
        }else{
            appInfo = new PioneerKitAppInfo(
                    "pioneer",
                    "jp.selvedex.mle.android.mixtrax","xxxxxxxxxx");
        }
        return appInfo;
    }

    /**
     * Same key choice as getPioneerKitAppInfo, for the AamKit library.
     */
    @Override
    public AamKitAppInfo getAamKitAppInfo() {
        AamKitAppInfo appInfo = null;

        // appKey
        String appKey = MIXTRAXJni.getInstance().getLWString();
        if (null != appKey) {
            appInfo = new AamKitAppInfo(
                    "pioneer",
                    "jp.selvedex.mle.android.mixtrax",
                    appKey
                    );
        }else{
            appInfo = new AamKitAppInfo(
                    "pioneer",
                    "jp.selvedex.mle.android.mixtrax","xxxxxxxxxx");
        }
        return appInfo;
    }

    /**
     * Records the flag in ControlState before notifying, so listeners that read isEnabled see the
     * new value. Listeners must not add or remove themselves during this loop, or any dispatch
     * loop below, because the ArrayList iterator would throw ConcurrentModificationException.
     */
    @Override
    public void onLinkChanged(boolean enable) {
        ControlState state = ControlState.getInstance();
        state.setEnabled(enable);
        if (listeners != null)
        {
            Iterator it = listeners.iterator();
            while (it.hasNext())
            {
                ControlListener listener = (ControlListener) it.next();
                listener.onControlEnabled(enable);
            }
        }
    }

    /**
     * AamKit link changes take the same path as PioneerKit ones.
     */
    @Override
    public void onAamKitLinkChanged(boolean launched) {
        onLinkChanged(launched);
    }

    @Override
    public void onAamKitLaunchChanged(boolean launched) {
    }

    @Override
    public void onAamKitEnableChanged(boolean enable) {
    }

    @Override
    public void onEnableChanged(boolean enable) {
    }

    /**
     * Marks control busy and registers the singleton for PioneerKit callbacks before passing the
     * event to each listener.
     */
    @Override
    public void onPioneerKitConnected(PioneerKitEvent event) {
        ControlState state = ControlState.getInstance();
        state.setBusy(true);
        PioneerKitManager.register(instance);
        if (listeners != null)
        {
            Iterator it = listeners.iterator();
            while (it.hasNext())
            {
                ControlListener listener = (ControlListener) it.next();
                listener.onPioneerKitConnected(event);
            }
        }
    }

    /**
     * AamKit counterpart of onPioneerKitConnected, with AamKitManager doing the registration.
     */
    @Override
    public void onAamKitConnected(AamKitEvent event) {
        ControlState state = ControlState.getInstance();
        state.setBusy(true);
        AamKitManager.register(instance);
        if (listeners != null)
        {
            Iterator it = listeners.iterator();
            while (it.hasNext())
            {
                ControlListener listener = (ControlListener) it.next();
                listener.onAamKitConnected(event);
            }
        }
    }

    /**
     * Returns ControlState to its defaults (not busy, enabled) and unregisters before listeners
     * hear onAccessoryDisconnected.
     */
    @Override
    public void onPioneerKitDisconnected() {
        ControlState state = ControlState.getInstance();
        state.setBusy(false);
        state.setEnabled(true);
        PioneerKitManager.unregister(instance);
        if (listeners != null)
        {
            Iterator it = listeners.iterator();
            while (it.hasNext())
            {
                ControlListener listener = (ControlListener) it.next();
                listener.onAccessoryDisconnected();
            }
        }
    }

    @Override
    public void onAamKitDisconnected() {
        // Same reset as the PioneerKit disconnect, but listeners get onAccessoryDetached.
        ControlState state = ControlState.getInstance();
        state.setBusy(false);
        state.setEnabled(true);
        AamKitManager.unregister(instance);
        if (listeners != null)
        {
            Iterator it = listeners.iterator();
            while (it.hasNext())
            {
                ControlListener listener = (ControlListener) it.next();
                listener.onAccessoryDetached();
            }
        }
    }

    /**
     * Each pressed key code goes to every listener as onControlCommand, and onButtonUp below maps
     * to onControlStateChanged.
     */
    @Override
    public void onButtonDown(int nKey) {
        if (listeners != null)
        {
            Iterator it = listeners.iterator();
            while (it.hasNext())
            {
                ControlListener listener = (ControlListener) it.next();
                listener.onControlCommand(nKey);
            }
        }
    }

    @Override
    public void onButtonUp(int nKey) {
        if (listeners != null)
        {
            Iterator it = listeners.iterator();
            while (it.hasNext())
            {
                ControlListener listener = (ControlListener) it.next();
                listener.onControlStateChanged(nKey);
            }
        }
    }

}
