package jp.selvedex.mle.android.mixtrax.service;

/**
 * 入替・ミックス再生でAudioFocusを制御するタイプ
 *
 */
public enum AudioFocusOwner {
    /**
     * 単曲
     */
    SINGLE,
    /**
     * ミックス
     */
    SERVICE;
}
