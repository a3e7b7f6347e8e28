/*
 * Upload states with codes 0 to 3; fromCode returns the constant with a matching code and null
 * otherwise, for example for 4, so callers have to handle null.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum UploadStatus {
    NON_UPLOAD(0),
    UPLOAD(1),
    IMPOSSIBILITY_UPLOAD(2),
    NEED_UPDATE(3);

    private int code;

    UploadStatus(int code) {
        this.code = code;
    }

    public int getCode(){
        return code;
    }

    public static UploadStatus fromCode(int value) {
        for (UploadStatus flag : UploadStatus.values()) {
            if (flag.getCode() == value) {
                return flag;
            }
        }
        return null;
    }
}
