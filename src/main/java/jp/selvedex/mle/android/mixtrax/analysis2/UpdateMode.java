package jp.selvedex.mle.android.mixtrax.analysis2;

/**
 * 更新するか否かを表す列挙型。
 */
public enum UpdateMode {

    /** 更新する。 */
    UPDATE, 
    /** 更新しない。 */
    NOT_UPDATE;
}
