package jp.selvedex.mle.android.mixtrax.analysis2;

import java.util.Comparator;

import jp.selvedex.mle.android.mixtrax.utils.MediaItem;

/**
 * YEARソートのComparator.<br>
 */
class YearComparator implements Comparator{

    /** アプリオブジェクトの参照 */
    final AnalysisManager owner;

    @Override
    public int compare(Object arg0, Object arg1) {

        // Throws ClassCastException unless both arguments are MediaItem.
        return this.compareByYear((MediaItem) arg0, (MediaItem) arg1);
    }

    /**
     * コンストラクタ.<br>
     * @param owner AnalysisManagerオブジェクト
     */
    YearComparator(AnalysisManager owner) {
        this.owner = owner;
    }

    /**
     * YEAR 昇順による比較メソッド.<br>
     *
     * @param a 比較対象のMediaItemA
     * @param b 比較対象のMediaItemB
     * @return {@code int} 比較結果
     *  [返却規則]
     *  {@code A > B} : 正の値<br>
     *  {@code A = B} : 0<br>
     *  {@code A < B} : 負の値<br>
     */
    public int compareByYear(MediaItem a, MediaItem b) {

        // Orders by getPlayerX cast to int, ascending. For example, 12 and 5 give 7.
        return ((int)a.getPlayerX() - (int)b.getPlayerX());
    }
}
