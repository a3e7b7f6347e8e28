package jp.selvedex.mle.android.mixtrax.service;

/**
 * Package-private, so only classes in this package use these focus levels.
 */
enum AudioFocusState {
    // we don't have audio focus, and can't duck
    NoFocusNoDuck,
    // we don't have focus, but can play at a low volume ("ducking")
    NoFocusCanDuck,
    // we have full audio focus
    Focused;
}
