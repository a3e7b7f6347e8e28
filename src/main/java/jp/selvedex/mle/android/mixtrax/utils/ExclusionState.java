/*
 * Marks whether a track is excluded, using codes 0 and 1; fromCode maps a code back to its
 * constant and returns null for any other value, such as 2.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum ExclusionState {

    NO_EXCLUSION(0),
    EXCLUSION(1);

    private int code;

    ExclusionState(int code){
        this.code = code;
    }

    public int getCode(){
        return code;
    }

    public static ExclusionState fromCode(int value) {
        for (ExclusionState flag : ExclusionState.values()) {
            if (flag.getCode() == value) {
                return flag;
            }
        }
        return null;
    }
}
