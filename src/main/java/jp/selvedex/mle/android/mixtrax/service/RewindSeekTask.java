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
        // The lower bound is startPosition, not zero.
        if (this.service.startOffset <= this.service.startPosition) {
            this.service.startOffset = this.service.startPosition;
            MixTraxService.notifyPlayProgress(this.service, this.service.getPlayingMusic().getMusicId(), this.service.startOffset, false);
            if (!this.service.isNonStopMix() || !this.service.isPlaying()) {
                MixTraxService.pausePlayback(this.service, false);
            }
        } else if (this.service.startOffset - this.service.startPosition > 5000) {
            this.service.startOffset -= 5000;
            MixTraxService.notifyPlayProgress(this.service, this.service.getPlayingMusic().getMusicId(), this.service.startOffset, false);
        } else {
            // This snap does not report progress. The next tick takes the first branch and reports
            // it.
            this.service.startOffset = this.service.startPosition;
            if (!this.service.isNonStopMix() || !this.service.isPlaying()) {
                MixTraxService.pausePlayback(this.service, false);
            }
        }
    }

}
