/*
 * Callback for a MixPlayer finishing playback, also sent after unfiltered errors.
 */
package jp.selvedex.mle.android.mixtrax.media;

public interface CompletionListener {
    void onCompletion(MixPlayer player);
}
