/*
 * Two theme colours with codes 0 and 1; fromValue maps a stored code back and returns null for
 * anything else, so callers need a default.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum ThemeColor {
    BLACK(0),
    WHITE(1);

    private int value;
    private ThemeColor(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ThemeColor fromValue(int status) {
        for (ThemeColor c : values()) {
            if (c.getValue() == status) {
                return c;
            }
        }
        return null;
    }
}
