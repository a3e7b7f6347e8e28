/*
 * Runs 500 ms after each accepted rewind press and ends the rewind once no newer press is
 * outstanding. Each run decrements the receiver's clickCount; the run that brings it to zero or
 * below sends REWIND_MUSIC_END through seekContext and resets the counters, so a burst of presses
 * ends only after the last press's delay.
 */
package jp.selvedex.mle.android.mixtrax.service;

/**
 * 巻戻し終了のRunnable
 *
 */
class RewindEndTask implements Runnable {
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
    RewindEndTask(final MediaActionReceiver receiver) {
        this.receiver = receiver;
    }

    // ////////////////////////////////////////////////////
    //
    // overrideメソッド
    //
    // ////////////////////////////////////////////////////
    @Override
    public void run() {
        this.receiver.clickCount--;
        if (this.receiver.clickCount <= 0) {
            if (this.receiver.seekContext != null) {
                this.receiver.sendRewindEnd(this.receiver.seekContext);
                this.receiver.seekContext = null;
            }

            // Resetting lastClickTime to 0 lets the next press pass the 250 ms filter at once.
            this.receiver.clickCount = 0;
            this.receiver.lastClickTime = 0;
        }
    }

}
