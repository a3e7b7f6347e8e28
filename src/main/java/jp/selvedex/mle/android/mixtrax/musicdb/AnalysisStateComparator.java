/*
 * Orders MediaItem objects by analysis outcome: successful first, then errors, then every other
 * status. When both items share a status, it falls back to title order through
 * TrackDatabase.compareKana.
 */
package jp.selvedex.mle.android.mixtrax.musicdb;

import java.util.Comparator;

import jp.selvedex.mle.android.mixtrax.utils.AnalyzeStatus;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;

class AnalysisStateComparator implements Comparator {
    final TrackDatabase database;

    AnalysisStateComparator(TrackDatabase database) {
        this.database = database;
    }

    public int compare(Object object1, Object object2) {
        return this.compareAnalysisStates((MediaItem)object1, (MediaItem)object2);
    }

    public int compareAnalysisStates(MediaItem lhs, MediaItem rhs) {
        int result;
        int weight1;
        if (lhs.getInfoRef().analyze == rhs.getInfoRef().analyze) {
            result = TrackDatabase.compareKana(lhs.getTitle(), rhs.getTitle());
        } else {
            weight1 = lhs.getInfoRef().analyze == AnalyzeStatus.ANALYZE_SUCCESS? 3: (lhs.getInfoRef().analyze == AnalyzeStatus.ANALYZE_ERROR? 2: 1);
            int weight2 = rhs.getInfoRef().analyze == AnalyzeStatus.ANALYZE_SUCCESS? 3: (rhs.getInfoRef().analyze == AnalyzeStatus.ANALYZE_ERROR? 2: 1);
            // Weights are SUCCESS 3, ERROR 2 and anything else 1, and weight2 - weight1 puts the
            // heavier item first: lhs SUCCESS against rhs ERROR gives 2 - 3 = -1, so lhs sorts
            // ahead.
            result = weight2 - weight1;
        }

        return result;
    }
}
