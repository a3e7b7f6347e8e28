/*
 * Names what started playback, with each constant carrying a code from 1 to 5; it offers no
 * reverse lookup from a code.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public enum PlaybackSource {
    /**  再生リスト処理 */
    PLAYLIST_MUSIC(1),
    /**  曲リスト単曲処理 */
    SONGLIST_MUSIC(2),
    /**  曲リストMix処理 */
    SONGLIST_MIX(3),
    /**  リンクゲートMix処理  */
    LINK_GATE_MIX(4),
    /** 再開 */
    RESTART(5);

    private int value;
    private PlaybackSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
};
