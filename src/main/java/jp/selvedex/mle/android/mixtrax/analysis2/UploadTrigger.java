package jp.selvedex.mle.android.mixtrax.analysis2;

/**
 * アップロードトリガー種別用の列挙型.<br>
 *
 * トリガー種別は、以下の5つの値を持つ：<br>
 *  - CHARGING_TRIGGER: 充電状態（1）<br>
 *  - WIFI_CONECTING_TRIGGER: WIFI接続状態（2）<br>
 *  - UN_ANALIZEING_TRIGGER: 未解析音楽（4）<br>
 *  - UN_DBSYNCING_TRIGGER: 未同期音楽（8）<br>
 *  - ANALYSISDATA_UPDATE_TRIGGER: 解析データ更新（16）<br>
 *
 */
public enum UploadTrigger {

    /** 充電状態フラグ */
    CHARGING_TRIGGER(1),

    /** WIFI接続状態フラグ */
    WIFI_CONECTING_TRIGGER(2),

    /** 未解析音楽状態フラグ */
    UN_ANALIZEING_TRIGGER(4),

    /** 未同期音楽状態フラグ */
    UN_DBSYNCING_TRIGGER(8),

    /** 解析データ更新フラグ */
    ANALYSISDATA_UPDATE_TRIGGER(16);

    /**
     * 各キーの定数。
     */
    private int bitValue;

    /**
     * 値に対応するビットキーの設定.<br>
     * @param bit 対応ビットキー
     */
    UploadTrigger(int bit) {

        // Each value is one distinct bit, so flags combine with | and clear with & ~. All five set
        // gives 31.
        bitValue = bit;
    }

    /**
     * 値に対応するビットキーの返却.<br>
     */
    public int getBitValue() {

        return bitValue;
    }
}
