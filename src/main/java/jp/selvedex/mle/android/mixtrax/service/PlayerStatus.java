/*
 * Holds the current PlayStatus for a service, starting at NONE. setStatus stores whatever it
 * receives, null included, and getStatus returns it unchanged.
 */
package jp.selvedex.mle.android.mixtrax.service;

/**
 * 再生状態を保持する
 */
class PlayerStatus {
    // ////////////////////////////////////////////////////
    //
    // 変数定義
    //
    // ////////////////////////////////////////////////////
    final MixTraxService service;

    private PlayStatus status;

    // ////////////////////////////////////////////////////
    //
    // コンストラクタ
    //
    // ////////////////////////////////////////////////////
    PlayerStatus(final MixTraxService service) {
        this.service = service;
        this.status = PlayStatus.NONE;
    }

    public void setStatus(final PlayStatus status) {
        this.status = status;
    }

    public PlayStatus getStatus() {
        return this.status;
    }
}
