package jp.selvedex.mle.android.mixtrax.protocol;

import java.util.EventListener;

/**
 * アップロード状態が変更したことを通知する。
 */
public interface UploadListener extends EventListener {

    /**
     * アップロード開始時に呼び出される。
     */
    public void onStart();
    
    /**
     * アップロード完了時に呼び出される。
     */
    public void onComplete();
    
    /**
     * エラー発生時に呼び出される。
     */
    public void onError();
 
}
