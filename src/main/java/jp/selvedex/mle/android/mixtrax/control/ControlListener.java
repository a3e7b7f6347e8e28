package jp.selvedex.mle.android.mixtrax.control;

import jp.selvedex.mbg.pioneerkit.PioneerKitEvent;
import jp.selvedex.toyota.aamkit.AamKitEvent;

/**
 * Receives events from ControlDispatcher on whichever thread delivered the kit callback.
 */
public interface ControlListener
{
    public void onButtonDown(int buttonID);
    public void onButtonUp(int buttonID);
    public void onStart();
    public void onStop();
    public void onLinkChanged(boolean link);
    public void onStatusChanged(PioneerKitEvent event);
    public void onDeviceChanged(AamKitEvent event);
}
