/*
 * Settles a headset hook press 400 ms after the first release, when MediaActionReceiver posts it.
 * A second release inside that window sends next track; otherwise it sends pause if the service
 * reports PLAY and play for any other status. It then clears pendingContext and doubleClick so the
 * next press opens a fresh window.
 */
package jp.selvedex.mle.android.mixtrax.service;

/**
 * ヘッドセットボタン押下を遅延処理するRunnable
 *
 */
class DelayedPlayPauseTask implements Runnable {
    // ////////////////////////////////////////////////////
    //
    // 変数定義
    //
    // ////////////////////////////////////////////////////
    final MediaActionReceiver receiver;

    // ////////////////////////////////////////////////////
    //
    // コンストラクタ
    //
    // ////////////////////////////////////////////////////
    DelayedPlayPauseTask(final MediaActionReceiver receiver) {
        this.receiver = receiver;
    }

    // ////////////////////////////////////////////////////
    //
    // overrideメソッド
    //
    // ////////////////////////////////////////////////////
    @Override
    public void run() {
        if (this.receiver.pendingContext != null) {
            if (this.receiver.doubleClick) {
                this.receiver.sendNextMusic(this.receiver.pendingContext);
            } else if (PlayStatus.PLAY.getValue() == this.receiver.service.getPlayStatus()) {
                // 再生中
                this.receiver.sendPause(this.receiver.pendingContext, false);
            } else {
                this.receiver.sendPlay(this.receiver.pendingContext);
            }
            this.receiver.pendingContext = null;
        }
        // doubleClick is cleared even when nothing was pending, so a stray flag cannot leak into
        // the next press.
        this.receiver.doubleClick = false;
    }

}
