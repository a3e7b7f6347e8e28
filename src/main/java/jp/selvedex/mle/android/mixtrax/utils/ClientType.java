/*
 * Maps four client kinds to integer codes 0 to 3 and back; fromValue scans the constants and
 * returns null for a code with no match, such as 4.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum ClientType {
    /**
     * UNKWNON is code 0, which is separate from the null that fromValue returns for unmatched
     * codes.
     */
    UNKWNON(0),
    REMOTE_CONTROLER(1),
    LINK_WITH(2),
    AUDIO_ACTIVITY(3);

    private int value;
    private ClientType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ClientType fromValue(int status) {
        for (ClientType c : values()) {
            if (c.getValue() == status) {
                return c;
            }
        }
        return null;
    }
}
