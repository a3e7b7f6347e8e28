package jp.selvedex.mle.android.mixtrax.activities;

/**
 * Three visibility levels for auto-mix choices, from all shown to none.
 */
public enum AutoMixMode {

    // 全表示
    ENABLE_ALL,
    // MagicMix・NonStopMix以外を表示
    ENABLE_ALL_WITHOUT_MAGICMIX_NONSTOPMIX,
    // 全非表示
    DISABLE_ALL;
}
