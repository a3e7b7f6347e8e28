package jp.selvedex.mle.android.mixtrax.analysis2;

import java.util.Comparator;

import jp.selvedex.mle.android.mixtrax.utils.MediaItem;

/**
 * BPMソートのComparator.<br>
 */
class BpmComparator implements Comparator{

    /** アプリオブジェクトの参照 */
    final AnalysisManager owner;

    @Override
    public int compare(Object arg0, Object arg1) {

        // Throws ClassCastException unless both arguments are MediaItem.
        return this.compareByBpm((MediaItem) arg0, (MediaItem) arg1);
    }

    /**
     * コンストラクタ.<br>
     *
     * @param owner AnalysisManagerオブジェクト
     */
    BpmComparator(AnalysisManager owner) {
        this.owner = owner;
    }

    /**
     * BPM 昇順による比較メソッド.<br>
     *
     * @param a 比較対象のMediaItemA
     * @param b 比較対象のMediaItemB
     * @return {@code int} 比較結果
     *  [返却規則]
     *  {@code A > B} : 正の値<br>
     *  {@code A = B} : 0<br>
     *  {@code A < B} : 負の値<br>
     */
    public int compareByBpm(MediaItem a, MediaItem b) {

        // Orders by getTrackNumber ascending as a plain difference. For example, 5 and 9 give -4.
        return a.getTrackNumber() - b.getTrackNumber();
    }
}
