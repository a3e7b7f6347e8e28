/*
 * Three display modes carrying codes 0 to 2; fromValue returns the mode whose code matches, so 1
 * gives SIMPLE, and null for anything else.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum DisplayMode {
    STANDARD(0),
    SIMPLE(1),
    ACTIVE(2);

    private int value;
    private DisplayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DisplayMode fromValue(int status) {
        for (DisplayMode c : values()) {
            if (c.getValue() == status) {
                return c;
            }
        }
        return null;
    }
}
