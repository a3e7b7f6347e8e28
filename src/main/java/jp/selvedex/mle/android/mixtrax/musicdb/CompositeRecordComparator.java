package jp.selvedex.mle.android.mixtrax.musicdb;

import java.util.Comparator;

/**
 * Orders folder rows (utils.TrackInfo) by title, then by artist when the titles compare equal.
 * The database field is never read.
 */
class CompositeRecordComparator implements Comparator {
    final TrackDatabase database;

    CompositeRecordComparator(TrackDatabase database) {
        this.database = database;
    }

    public int compare(Object object1, Object object2) {
        return this.compareRecords((jp.selvedex.mle.android.mixtrax.utils.TrackInfo)object1, (jp.selvedex.mle.android.mixtrax.utils.TrackInfo)object2);
    }

    public int compareRecords(jp.selvedex.mle.android.mixtrax.utils.TrackInfo lhs, jp.selvedex.mle.android.mixtrax.utils.TrackInfo rhs) {
        int result = TrackDatabase.compareKana(lhs.getTitle(), rhs.getTitle());
        return result == 0? TrackDatabase.compareKana(lhs.getArtist(), rhs.getArtist()): result;
    }
}
