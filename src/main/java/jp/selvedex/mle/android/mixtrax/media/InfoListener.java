/*
 * Callback for native info codes; PlayerHandler ignores the boolean it returns.
 */
package jp.selvedex.mle.android.mixtrax.media;

public interface InfoListener {
    boolean onInfo(MixPlayer player, int what, int extra);
}
