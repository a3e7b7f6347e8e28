package jp.selvedex.mle.android.mixtrax.musicdb;

import java.util.Comparator;

import jp.selvedex.mle.android.mixtrax.utils.MediaItem;

class TrackKeyComparator implements Comparator {
    final TrackDatabase database;

    TrackKeyComparator(TrackDatabase database) {
        this.database = database;
    }

    public int compare(Object object1, Object object2) {
        return this.compareTrackKeys((MediaItem)object1, (MediaItem)object2);
    }

    /**
     * Plain String.compareTo on the details name (the file path), not compareKana, so order follows
     * UTF-16 code units; a null name throws.
     */
    public int compareTrackKeys(MediaItem lhs, MediaItem rhs) {
        return lhs.getDetails().getName().compareTo(rhs.getDetails().getName());
    }
}
