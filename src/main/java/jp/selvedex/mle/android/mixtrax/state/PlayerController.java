/*
 * Singleton holding one enabled flag that starts false; the private constructor makes
 * getInstance() the only way to reach it.
 */
package jp.selvedex.mle.android.mixtrax.state;

public class PlayerController {
    private boolean enabled = false;

    private static PlayerController instance = new PlayerController();
    public static PlayerController getInstance() {
        return instance;
    }

    private PlayerController() {
        super();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
