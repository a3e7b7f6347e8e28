/*
 * Delivers native player events on the looper chosen by MixPlayer: the notify methods post one of
 * five message codes, and handleMessage calls the matching listener field of the player, read at
 * delivery time so listeners cleared by release are skipped. Error and info messages carry their
 * what and extra values in arg1 and arg2.
 */
package jp.selvedex.mle.android.mixtrax.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlayerHandler extends Handler {
    /**
     * Message codes shared with MixPlayer's notify methods; any other value is ignored.
     */
    static final int COMPLETION = 1;
    static final int ERROR = 2;
    static final int INFO = 3;
    static final int PREPARED = 4;
    static final int SEEK_COMPLETE = 5;

    private MixPlayer player = null;

    PlayerHandler(MixPlayer player, Looper looper) {
        super(looper);

        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        boolean isNotFilterd = false;

        if (player != null) {
            switch (msg.what) {
            case COMPLETION:
                if (player.completionListener != null) {
                    player.completionListener.onCompletion(player);
                }
                break;

            case ERROR:
                // An error counts as unhandled unless a listener returns true; unhandled errors
                // also fire the completion listener. For example, with no error listener set, an
                // ERROR with arg1=1 still produces onCompletion.
                isNotFilterd = true;
                if (player.errorListener != null) {
                    isNotFilterd = !player.errorListener.onError(player, msg.arg1, msg.arg2);
                }
                if (isNotFilterd) {
                    if (player.completionListener != null) {
                        player.completionListener.onCompletion(player);
                    }
                }
                break;

            case INFO:
                if (player.infoListener != null) {
                    player.infoListener.onInfo(player, msg.arg1, msg.arg2);
                }
                break;

            case PREPARED:
                if (player.preparedListener != null) {
                    player.preparedListener.onPrepared(player);
                }
                break;

            case SEEK_COMPLETE:
                if (player.seekCompleteListener != null) {
                    player.seekCompleteListener.onSeekComplete(player);
                }
                break;

            default:
                break;
            }
        }
    }
}
