/*
 * Timer tick for fast-forward: each run advances the service's shared seekPosition toward
 * seekOutPoint and applies it with setSecondary for the playing track's index. On reaching the out
 * point it pauses playback unless the service is both in non-stop mix and playing. Each run also
 * renames the timer thread from a string resource.
 */
package jp.selvedex.mle.android.mixtrax.service;

import java.util.TimerTask;

import jp.selvedex.mle.android.mixtrax.R;

/**
 * コマ送りのTimerTask
 *
 */
class ForwardSeekTask extends TimerTask {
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
    ForwardSeekTask(final MixTraxService service) {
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
        Thread.currentThread().setName(this.service.context.getString(R.string.TIMER_FORWARD));
        // Each tick moves forward 5000 ms but never past seekOutPoint. For example, offset 58000
        // with duration 60000 becomes 60000.
        if (this.service.seekPosition + 5000 >= this.service.seekOutPoint) {
            this.service.seekPosition = this.service.seekOutPoint;
            this.service.setSecondary(this.service.getPlayingMusic().getIndex(), this.service.seekPosition, false);
            // Either condition failing pauses, so a non-stop mix that is not playing still pauses
            // here.
            if (!this.service.isNonStopMix() || !this.service.isPlaying()) {
                this.service.pausePlayback(false);
            }
        } else {
            this.service.seekPosition += 5000;
            this.service.setSecondary(this.service.getPlayingMusic().getIndex(), this.service.seekPosition, false);
        }
    }
}
