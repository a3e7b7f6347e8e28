/*
 * Mutable holder of four public int counters, all zeroed at construction, plus the service it was
 * created for.
 */
package jp.selvedex.mle.android.mixtrax.service;

public class PlayerSnapshot {
    public int offset;
    public int length;
    public int position;
    public int count;

    final MixTraxService service;

    public PlayerSnapshot(final MixTraxService service) {
        this.service = service;
        // データ変数を初期化
        this.offset = 0;
        this.length = 0;
        this.position = 0;
        this.count = 0;
    }
}
