/*
 * Five rate steps whose names read as percentages while their codes run 0 to 4; fromValue(2) gives
 * RATE_50, and any code outside 0 to 4 gives null.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum RateLevel {
    RATE_0(0),
    RATE_25(1),
    RATE_50(2),
    RATE_75(3),
    RATE_100(4);

    private int value;
    private RateLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static RateLevel fromValue(int level) {
        for (RateLevel c : values()) {
            if (c.getValue() == level) {
                return c;
            }
        }
        return null;
    }

};
