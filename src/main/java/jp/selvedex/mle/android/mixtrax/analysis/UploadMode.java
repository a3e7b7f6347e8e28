package jp.selvedex.mle.android.mixtrax.analysis;

/**
 * 特徴の登録とタグの更新の動作切替の定義<br>
 * （特徴の登録とタグの更新の動作切替のモード）
 * 
 */
public enum UploadMode {

    /* 特徴の登録 */
    RESITER(0),
    /* タグの更新 */
    UPDATE(1);

    /** モードコード */
    private int code;

    /**
     * コンストラクタ<br>
     * 特徴の登録とタグの更新の動作切替処理クラスのコンストラクタ
     * 
     * @param code
     *            モードコード
     */
    private UploadMode(int code) {
        // Stores the numeric code of each constant, 0 for RESITER and 1 for UPDATE.
        this.code = code;
    }

}
