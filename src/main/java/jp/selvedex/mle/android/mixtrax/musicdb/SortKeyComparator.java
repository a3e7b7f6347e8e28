/*
 * Orders ListEntry objects by title using TrackDatabase.compareKana; compare casts each argument
 * to ListEntry, so mixing in other types throws ClassCastException.
 */
package jp.selvedex.mle.android.mixtrax.musicdb;

import java.util.Comparator;

import jp.selvedex.mle.android.mixtrax.utils.ListEntry;

class SortKeyComparator implements Comparator {
    SortKeyComparator() {
    }

    public int compare(Object object1, Object object2) {
        return this.compareSortKeys((ListEntry)object1, (ListEntry)object2);
    }

    public int compareSortKeys(ListEntry lhs, ListEntry rhs) {
        return TrackDatabase.compareKana(lhs.getTitle(), rhs.getTitle());
    }
}
