/*
 * Sorts AlbumData by title through TrackDatabase.compareKana; compare casts both arguments to
 * AlbumData, so other types throw ClassCastException.
 */
package jp.selvedex.mle.android.mixtrax.musicdb;

import java.util.Comparator;

class AlbumDataComparator implements Comparator {
    AlbumDataComparator() {
    }

    public int compare(Object object1, Object object2) {
        return this.compareAlbumData((AlbumData)object1, (AlbumData)object2);
    }

    public int compareAlbumData(AlbumData lhs, AlbumData rhs) {
        return TrackDatabase.compareKana(lhs.getTitle(), rhs.getTitle());
    }
}
