/*
 * Pairs a fixed display name with an ExclusionState; only the state can be replaced later, through
 * setItem, because the name has no setter.
 */
package jp.selvedex.mle.android.mixtrax.utils;

public class LabeledItem {
    private String name;
    private ExclusionState item;

    public LabeledItem(String aName, ExclusionState anItem) {
        this.name = aName;
        this.item = anItem;
    }

    public String getName() {
        return name;
    }

    public ExclusionState getItem() {
        return item;
    }

    public void setItem(ExclusionState item) {
        this.item = item;
    }
}
