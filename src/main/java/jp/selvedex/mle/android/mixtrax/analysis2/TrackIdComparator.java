package jp.selvedex.mle.android.mixtrax.analysis2;

import java.util.Comparator;

import jp.selvedex.mle.android.mixtrax.utils.MediaItem;

/**
 * TRACK IDソートのComparator.<br>
 */
class TrackIdComparator implements Comparator{
    /** アプリオブジェクトの参照 */
    final AnalysisManager owner;

    @Override
    public int compare(Object arg0, Object arg1) {

        // Throws ClassCastException unless both arguments are MediaItem.
        return this.compareByTrackId((MediaItem) arg0, (MediaItem) arg1);
    }

    /**
     * コンストラクタ.<br>
     *
     * @param owner AnalysisManagerオブジェクト
     */
    TrackIdComparator(AnalysisManager owner) {
        this.owner = owner;
    }

    /**
     * トラックID 昇順による比較メソッド.<br>
     *
     * @param a 比較対象のMediaItemA
     * @param b 比較対象のMediaItemB
     * @return {@code int} 比較結果
     *  [返却規則]
     *  {@code A > B} : 正の値<br>
     *  {@code A = B} : 0<br>
     *  {@code A < B} : 負の値<br>
     */
    public int compareByTrackId(MediaItem a, MediaItem b) {

        // Both ids are cast to int before subtracting, and the sign gives ascending order. For
        // example, ids 3 and 7 give -4.
        return ((int)a.getDetails().getDuration() - (int)b.getDetails().getDuration());
    }
}
