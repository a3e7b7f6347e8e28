/*
 * Classifies whether a track plays correctly, with UNKNOWN as code 0; fromCode returns null, not
 * UNKNOWN, for a code it does not know, such as 3.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum PlaybackResult {
    UNKNOWN(0),
    PLAYBACK_OK(1),
    PLAYBACK_NG(2);

    private int code;

    PlaybackResult(int code) {
        this.code = code;
    }

    public int getCode(){
        return code;
    }

    public static PlaybackResult fromCode(int value) {
        for (PlaybackResult flag : PlaybackResult.values()) {
            if (flag.getCode() == value) {
                return flag;
            }
        }
        return null;
    }
}
