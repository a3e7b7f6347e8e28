/*
 * Two-state switch with codes 0 for OFF and 1 for ON, and no reverse lookup.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum OnOffState {
    OFF(0),
    ON(1);

    private int value;
    private OnOffState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
};
