/*
 * Three-state switch with codes 0 for OFF, 1 for ON and 2 for INITIAL_ON, and no reverse lookup.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum SwitchState2 {
    OFF(0),
    ON(1),
    INITIAL_ON(2);

    private int value;
    private SwitchState2(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
};
