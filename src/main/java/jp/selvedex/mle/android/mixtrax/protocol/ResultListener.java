package jp.selvedex.mle.android.mixtrax.protocol;

import jp.selvedex.mle.android.mixtrax.utils.MediaItem;

/**
 * NetworkRequesterから発行した処理の結果を通知するためのリスナーインタフェース。
 *  - 楽曲を伴う処理の成否結果<br>
 *  - 楽曲を伴わない処理の成否結果<br>
 */
public interface ResultListener {
    
    /**
     * 楽曲を伴う処理の結果コールバック。
     */
    void onResultWithTrack(boolean succeeded, MediaItem track);
    /**
     * 楽曲を伴わない処理の結果コールバック。
     */
    void onResult(boolean succeeded);
}
