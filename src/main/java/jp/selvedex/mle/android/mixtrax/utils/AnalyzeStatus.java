/*
 * Enumerates track analysis states with fixed int codes; fromCode scans the values and returns
 * null for a code with no match, such as 3.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum AnalyzeStatus {
    UNPARSED(0),
    ANALYZE_SUCCESS(1),
    ANALYZE_ERROR(2);

    private int code;

    AnalyzeStatus(int code) {
        this.code = code;
    }

    public int getCode(){
        return code;
    }

    public static AnalyzeStatus fromCode(int value) {
        for (AnalyzeStatus flag : AnalyzeStatus.values()) {
            if (flag.getCode() == value) {
                return flag;
            }
        }
        return null;
    }
}
