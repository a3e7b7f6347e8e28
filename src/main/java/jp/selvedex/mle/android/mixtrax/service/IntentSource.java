/*
 * Integer codes for where a command came from; sendPause puts NOTIFICATION's code 2 into its int
 * array for notification presses.
 */
package jp.selvedex.mle.android.mixtrax.service;

/**
 * インテント動作を引き起こしたイベント元を定義する
 *
 */
public enum IntentSource {
    // 初期値
    NONE(0),
    // アクティビティ
    ACTIVITY(1),
    // ノティフィケーション
    NOTIFICATION(2),
    // ウィジット
    WIDJET(3),
    // リモコン(イヤホン)
    REMOTE(4);

    private int value;

    private IntentSource(final int iValue) {
        this.value = iValue;
    }

    public int getValue() {
        return value;
    }
}
