/*
 * Callback for native player errors; returning true stops PlayerHandler from also sending
 * completion.
 */
package jp.selvedex.mle.android.mixtrax.media;

public interface ErrorListener {
    boolean onError(MixPlayer player, int what, int extra);
}
