/*
 * Events ControlDispatcher fans out: key down and up, link enable changes, and connect or
 * disconnect for the PioneerKit and AamKit accessories, disconnects arriving through separate
 * methods.
 */
package jp.selvedex.mle.android.mixtrax.control;

import jp.selvedex.mbg.pioneerkit.PioneerKitEvent;
import jp.selvedex.toyota.aamkit.AamKitEvent;

public interface ControlListener
{
    public void onControlCommand(int buttonID);
    public void onControlStateChanged(int buttonID);
    public void onAccessoryDisconnected();
    public void onAccessoryDetached();
    public void onControlEnabled(boolean link);
    public void onPioneerKitConnected(PioneerKitEvent event);
    public void onAamKitConnected(AamKitEvent event);
}
