/*
 * Error kinds for music analysis, each tied to a fixed integer from 0 (NO_ERROR) to 8
 * (ERROR_ABORT) that getCode returns unchanged.
 */
package jp.selvedex.mle.android.mixtrax.analysis;

public enum AnalyzeError {

    NO_ERROR(0),
    ERROR_FILE_OPEN(1),
    ERROR_ILLEGAL_FILE(2),
    ERROR_NULL_HANDLE(3),
    ERROR_OTHER(4),
    ERROR_UNACCEPTABLE_FORMA(5),
    ERROR_NO_MORE_PCM_DATA(6),
    ERROR_ALLOCATE_FAIL(7),
    ERROR_ABORT(8);

    private int code = 0;
    private AnalyzeError(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

}
