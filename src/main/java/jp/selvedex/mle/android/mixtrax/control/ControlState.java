package jp.selvedex.mle.android.mixtrax.control;

/**
 * Process-wide holder, created eagerly, of two control flags: busy, set while an accessory is
 * connected, and enabled, set from link changes and reset to true on disconnect.
 */
public class ControlState {

    private static ControlState instance = new ControlState();

    public static ControlState getInstance()
    {
        return instance;
    }

    private boolean busy = false;
    private boolean enabled = true;

    public boolean isBusy()
    {
        return busy;
    }

    public void setBusy(boolean busy)
    {
        this.busy = busy;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

}
