/*
 * Orders LabeledItem objects by name with TrackDatabase.compareKana and no secondary key; compare
 * casts both arguments, so any other type throws ClassCastException.
 */
package jp.selvedex.mle.android.mixtrax.musicdb;

import java.util.Comparator;

import jp.selvedex.mle.android.mixtrax.utils.LabeledItem;

class ItemComparator implements Comparator {
    ItemComparator() {
    }

    public int compare(Object object1, Object object2) {
        return this.compareItems((LabeledItem)object1, (LabeledItem)object2);
    }

    public int compareItems(LabeledItem lhs, LabeledItem rhs) {
        return TrackDatabase.compareKana(lhs.getName(), rhs.getName());
    }
}
