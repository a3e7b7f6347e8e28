package jp.selvedex.mle.android.mixtrax.protocol;

/**
 * メディアの変更を通知するリスナ.<br>
 * ServiceHolder が保持する。
 */
public interface MediaListener {

    /**
     * メディアライブラリの差分チェックを要求する.<br>
     */
    public void requestAnalysis();
}
