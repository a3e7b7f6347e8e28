/*
 * Gives content existence the codes 0 (absent) and 1 (present), with no reverse lookup.
 */
package jp.selvedex.mle.android.mixtrax.utils;

/**
 * コンテントの存在状態
 */
public enum ExistenceState {
    NON_EXISTENCE(0),
    EXISTENCE(1);

    private int code;

    ExistenceState(int code) {
        this.code = code;
    }

    public int getCode(){
        return this.code;
    }
}
