package jp.selvedex.mle.android.mixtrax.service;

/**
 * 再生イベント
 *
 *
 */

public enum PlaybackEvent {
    /**
     * 未定義
     */
    UNKNWON,
    /**
     * 再生中のプレイリスト持つセットが変更された
     */
    UPDATED,
    /**
     * 再生中のプレイリストを持つセットが変更されていない
     */
    NOT_UPDATED;
}
