/*
 * Records where a track's analysis result came from (none 0, server 1, local 2); fromCode returns
 * null for an unmatched code such as -1.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum MixSource {
    NONE(0),
    SERVER(1),
    LOCAL(2);

    private int code;

    MixSource(int code) {
        this.code = code;
    }

    public int getCode(){
        return code;
    }

    public static MixSource fromCode(int value) {
        for (MixSource flag : MixSource.values()) {
            if (flag.getCode() == value) {
                return flag;
            }
        }
        return null;
    }
}
