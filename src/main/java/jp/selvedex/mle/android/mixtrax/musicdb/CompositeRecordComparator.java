package jp.selvedex.mle.android.mixtrax.musicdb;

import java.util.Comparator;

import jp.selvedex.mle.android.mixtrax.utils.TrackRecord;

/**
 * Orders TrackRecord by title, then by artist when the titles compare equal. The database field is
 * never read.
 */
class CompositeRecordComparator implements Comparator {
    final TrackDatabase database;

    CompositeRecordComparator(TrackDatabase database) {
        this.database = database;
    }

    public int compare(Object object1, Object object2) {
        return this.compareRecords((TrackRecord)object1, (TrackRecord)object2);
    }

    public int compareRecords(TrackRecord lhs, TrackRecord rhs) {
        int result = TrackDatabase.compareKana(lhs.getTitle(), rhs.getTitle());
        return result == 0? TrackDatabase.compareKana(lhs.getArtist(), rhs.getArtist()): result;
    }
}
