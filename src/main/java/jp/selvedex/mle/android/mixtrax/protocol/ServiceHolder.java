package jp.selvedex.mle.android.mixtrax.protocol;

import android.content.Context;

/**
 * コンテキストとリスナを保持する.<br>
 */
public class ServiceHolder
{
    /** コンテキスト */
    private Context context = null;

    /** リスナ */
    private MediaListener listener = null;

    /**
     * リスナを設定する.<br>
     *
     * @param listener リスナ
     */
    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    /**
     * コンテキストを設定する.<br>
     * 最初の一回しか設定しない。<br>
     *
     * @param context コンテキスト
     */
    public void setContext(Context context) {
        // Only the first non-null context sticks, and later contexts are ignored. Passing null
        // while unset leaves it open for a later call.
        if(this.context == null) {
            this.context = context;
        }
    }
}
