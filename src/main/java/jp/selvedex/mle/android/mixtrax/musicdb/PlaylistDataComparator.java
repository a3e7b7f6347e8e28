/*
 * Sorts PlaylistData objects by name through TrackDatabase.compareKana with no secondary key;
 * compare casts both arguments, so other types throw ClassCastException.
 */
package jp.selvedex.mle.android.mixtrax.musicdb;

import java.util.Comparator;

import jp.selvedex.mle.android.mixtrax.utils.PlaylistData;

class PlaylistDataComparator implements Comparator {
    PlaylistDataComparator() {
    }

    public int compare(Object object1, Object object2) {
        return this.comparePlaylists((PlaylistData)object1, (PlaylistData)object2);
    }

    public int comparePlaylists(PlaylistData lhs, PlaylistData rhs) {
        return TrackDatabase.compareKana(lhs.getName(), rhs.getName());
    }
}
