/*
 * Lists the source kinds UNKNOWN, LOCAL and PREVIEW, each with an int code.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum SourceType {
    UNKNOWN(0),
    LOCAL(1),
    PREVIEW(2);

    private int code;

    SourceType(int v) {
        this.code = v;
    }
}
