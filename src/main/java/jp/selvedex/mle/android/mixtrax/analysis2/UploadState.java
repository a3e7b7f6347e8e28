package jp.selvedex.mle.android.mixtrax.analysis2;

/**
 * アップロード状態用の列挙型.<br>
 *
 * アップロード状態は、以下の2つの値を持つ：<br>
 *  - IDLE: アップロードしていない状態<br>
 *  - UPLOADING: アップロードをしている状態<br>
 *
 */
public enum UploadState {

    /** 無配信状態 */
    IDLE,

    /** 配信中 */
    UPLOADING,
}
