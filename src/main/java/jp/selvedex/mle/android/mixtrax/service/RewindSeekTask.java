/*
 * Timer tick for rewind: each run moves the service's shared seekPosition back 5000 ms toward
 * seekInPoint and applies it with setSecondary for the playing track's index. At the in point it
 * pauses playback unless the service is both in non-stop mix and playing, and each run renames the
 * timer thread from a string resource.
 */
package jp.selvedex.mle.android.mixtrax.service;

import java.util.TimerTask;

import jp.selvedex.mle.android.mixtrax.R;

/**
 * 巻戻しのTimerTask
 *
 */
class RewindSeekTask extends TimerTask {
    // ////////////////////////////////////////////////////
    //
    // 変数定義
    //
    // ////////////////////////////////////////////////////
    final MixTraxService service;

    // ////////////////////////////////////////////////////
    //
    // コンストラクタ
    //
    // ////////////////////////////////////////////////////
    RewindSeekTask(final MixTraxService service) {
        super();
        this.service = service;
    }

    // ////////////////////////////////////////////////////
    //
    // overrideメソッド
    //
    // ////////////////////////////////////////////////////
    @Override
    public void run() {
        Thread.currentThread().setName(this.service.context.getString(R.string.TIMER_REWIND));
        // The lower bound is seekInPoint, not zero.
        if (this.service.seekPosition <= this.service.seekInPoint) {
            this.service.seekPosition = this.service.seekInPoint;
            this.service.setSecondary(this.service.getPlayingMusic().getIndex(), this.service.seekPosition, false);
            if (!this.service.isNonStopMix() || !this.service.isPlaying()) {
                this.service.pausePlayback(false);
            }
        } else if (this.service.seekPosition - this.service.seekInPoint > 5000) {
            this.service.seekPosition -= 5000;
            this.service.setSecondary(this.service.getPlayingMusic().getIndex(), this.service.seekPosition, false);
        } else {
            // Here only seekPosition changes; a later run, if any, finds it at the in point and
            // passes it to setSecondary.
            this.service.seekPosition = this.service.seekInPoint;
            if (!this.service.isNonStopMix() || !this.service.isPlaying()) {
                this.service.pausePlayback(false);
            }
        }
    }

}
