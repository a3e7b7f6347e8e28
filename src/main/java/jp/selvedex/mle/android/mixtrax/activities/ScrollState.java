package jp.selvedex.mle.android.mixtrax.activities;

/**
 * Pager scroll state; isValidClick rejects artwork clicks while it is SCROLLING.
 */
public enum ScrollState {
    SCROLLING,
    IDLE;
}
