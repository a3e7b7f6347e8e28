/*
 * Two reset choices, reshuffle and reset, with codes 1 and 2 and no reverse lookup.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum ResetMode {
    RESHUFFLE(1),
    RESET(2);

    private int value;
    private ResetMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


};
