/*
 * Playback states with int codes 0 to 3; the service reports its status as an int, and callers
 * compare it with PLAY.getValue().
 */
package jp.selvedex.mle.android.mixtrax.service;

/**
 * 再生状態を管理する
 *
 */
public enum PlayStatus {
    /**
     * 無し?
     */
    NONE(0),
    /**
     * 再生中
     */
    PLAY(1),
    /**
     * 一時停止
     */
    PAUSE(2),
    /**
     * 停止
     */
    STOP(3);

    // ////////////////////////////////////////////////////
    //
    // 変数定義
    //
    // ////////////////////////////////////////////////////
    int value;

    // ////////////////////////////////////////////////////
    //
    // コンストラクタ
    //
    // ////////////////////////////////////////////////////
    private PlayStatus(final int iValue) {
        this.value = iValue;
    }

    // ////////////////////////////////////////////////////
    //
    // publicメソッド
    //
    // ////////////////////////////////////////////////////
    public int getValue() {
        return value;
    }

    /**
     * Linear scan over the four constants; any other code, such as 5, returns null, so callers
     * must check for null.
     */
    public static PlayStatus fromValue(final int iValue) {
        for (PlayStatus playStatus : PlayStatus.values()) {
           if (playStatus.getValue() == iValue) {
              return playStatus;
           }
        }
        return null;
    }
}
