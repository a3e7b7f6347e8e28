package jp.selvedex.mle.android.mixtrax.media;

/**
 * Called on the player's looper once native preparation has finished.
 */
public interface PreparedListener {
    void onPrepared(MixPlayer player);
}
