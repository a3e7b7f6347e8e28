/*
 * Orders MediaItem objects by title through TrackDatabase.compareKana, for use as a raw
 * Comparator; compare casts both arguments, so other types throw ClassCastException.
 */
package jp.selvedex.mle.android.mixtrax.musicdb;

import java.util.Comparator;

import jp.selvedex.mle.android.mixtrax.utils.MediaItem;

public class AlbumComparator implements Comparator {
    public AlbumComparator() {
    }

    public int compare(Object object1, Object object2) {
        return this.compareAlbums((MediaItem)object1, (MediaItem)object2);
    }

    public int compareAlbums(MediaItem lhs, MediaItem rhs) {
        return TrackDatabase.compareKana(lhs.getTitle(), rhs.getTitle());
    }
}
