package jp.selvedex.mle.android.mixtrax.analysis2;

/**
 * ソート時の比較に使用するキーを提供するための列挙型。
 * キーの値は、以下の通り：<br>
 *  - UNKNWON: 未設定<br>
 *  - ABC: タイトル<br>
 *  - BPM: BPM<br>
 *  - YEAR: 年代<br>
 *  - ALBUM_TRACK_ID: トラックID<br>
 *
 */
public enum SortKey {

    /** キー未設定 */
    UNKNWON(0),

    /** タイトル */
    ABC(1),

    /** BPM */
    BPM(2),

    /** 年代 */
    YEAR(3),

    /** トラックID */
    ALBUM_TRACK_ID(4);


    /**
     * 各キーの定数。
     */
    private int value;

    /**
     * 生成のコンストラクタ。
     */
    SortKey(int value) {

        // Values 0 to 4 follow declaration order, with UNKNWON as 0 for no key.
        this.value = value;
    }
}
