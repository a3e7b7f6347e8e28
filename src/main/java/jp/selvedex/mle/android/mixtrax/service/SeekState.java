/*
 * Int-coded seek direction: 0 for none, 1 for rewind, 2 for forward, read through getValue.
 */
package jp.selvedex.mle.android.mixtrax.service;

/***
 * シークの状態
 *
 */
public enum SeekState {
    /**
     * シークしていいない
     */
    NONE(0),

    /**
     * 巻戻しでシーク
     */
    REWIND(1),

    /**
     * コマ送りでシーク
     */
    FORWARD(2);

    private int value;
    private SeekState(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
