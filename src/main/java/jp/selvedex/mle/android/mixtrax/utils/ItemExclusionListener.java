/*
 * Handles a toggle of a row's exclusion checkbox: it records the new state in the adapter's
 * checkedStates under the row index and marks the item at that index as excluded or not.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.widget.CompoundButton;

import jp.selvedex.mle.android.mixtrax.musicdb.AlbumData;

/********************************************************
 * リスト項目の除外チェックボックスイベントのリスナーを扱うクラス
 ********************************************************/

class ItemExclusionListener implements  CompoundButton.OnCheckedChangeListener
{
    final MixAdapter owner;

    ItemExclusionListener(MixAdapter adapter)
    {
        owner = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The button's tag must hold the row index as an Integer, since a null tag fails on
        // unboxing. Items that are neither AlbumData nor LabeledItem only get their checked state
        // recorded.
        int index = (Integer) buttonView.getTag();
        owner.checkedStates.put(index, isChecked);
        Object obj = owner.getItem(index);
        if (obj instanceof AlbumData) {
            ((AlbumData)obj).setCategory( isChecked ? ExclusionState.EXCLUSION : ExclusionState.NO_EXCLUSION);
        } else if (obj instanceof LabeledItem) {
            ((LabeledItem)obj).setItem( isChecked ? ExclusionState.EXCLUSION : ExclusionState.NO_EXCLUSION);
        }
    }

}
