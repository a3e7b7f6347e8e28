/*
 * Overall outcome handed to AnalyzeCallback.onComplete: success or failure.
 */
package jp.selvedex.mle.android.mixtrax.analysis;

public enum  AnalyzeResult {
    E_SUCCESS,
    E_FAIL;
}
