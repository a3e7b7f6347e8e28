/*
 * Handles a toggle of a song's exclusion checkbox: it stores the state in the adapter's
 * checkedStates by row index and sets the song's exclusion flag to match.
 */
package jp.selvedex.mle.android.mixtrax.utils;

import android.widget.CompoundButton;

/********************************************************
 * 楽曲の除外チェックボックスイベントのリスナーを扱うクラス
 ********************************************************/
class MusicExclusionListener implements  CompoundButton.OnCheckedChangeListener
{
    final MixAdapter owner;

    MusicExclusionListener(MixAdapter adapter)
    {
        owner = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        int index = (Integer) buttonView.getTag();
        owner.checkedStates.put(index, isChecked);
        // There is no type check here, unlike ItemExclusionListener: the item at the tagged index
        // must be a MusicAccessor or a ClassCastException follows.
        MusicAccessor acc = (MusicAccessor)owner.getItem(index);
        acc.setExclusion( isChecked ? ExclusionState.EXCLUSION : ExclusionState.NO_EXCLUSION );
    }
}
