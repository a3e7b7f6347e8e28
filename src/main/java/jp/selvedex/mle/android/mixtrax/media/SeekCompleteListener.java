package jp.selvedex.mle.android.mixtrax.media;

/**
 * Called on the player's looper once the native seek has finished.
 */
public interface SeekCompleteListener {
    void onSeekComplete(MixPlayer player);
}
