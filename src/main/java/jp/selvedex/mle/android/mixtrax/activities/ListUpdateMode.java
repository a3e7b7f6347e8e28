/*
 * Three list update modes, declared as plain constants with no fields.
 */
package jp.selvedex.mle.android.mixtrax.activities;

/**
 * List更新モード
 */
public enum ListUpdateMode {
    INITIALIZE,
    NO_UPDATE,
    LIST_UPDATE
}
