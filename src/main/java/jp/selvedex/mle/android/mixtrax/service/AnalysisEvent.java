/*
 * Integer-coded events for mix analysis progress: start, end of one track, end of the first full
 * pass, stop, low battery and error. Codes run 0 to 6 in declaration order, and getValue returns
 * them.
 */
package jp.selvedex.mle.android.mixtrax.service;

/**
 * ミックス解析状態イベント
 *
 */
public enum AnalysisEvent {
    /**
     * イベント無し
     */
    NONE(0),
    /**
     * 解析開始
     */
    START(1),
    /**
     * 1曲解析完了
     */
    END(2),
    /**
     * 初回解析完了
     */
    INITAL_END(3),
    /**
     * 解析中止
     */
    STOP(4),
    /**
     * バッテリ低下
     */
    LOWER_BATTERY(5),
    /**
     * 解析エラー発生
     */
    ERROR(6);

    int value;

    private AnalysisEvent(final int iValue) {
        this.value = iValue;
    }

    public int getValue() {
        return this.value;
    }
}
