/*
 * Opens the track list for a tapped tempo row. It recovers the bare tempo text and its song count,
 * saves the row position for this list type, and then calls unregisterClickListeners. That method
 * reads bpm and trackNum, so both must be set first.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;

class BpmItemClickListener implements AdapterView.OnItemClickListener
{
    final BpmListFragment fragment;

    BpmItemClickListener(BpmListFragment containerFragment) {
        fragment = containerFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        fragment.bpm = ((String)fragment.listView.getItemAtPosition(position));
        if (fragment.bpm != null)
        {
            if(fragment.bpm.endsWith(" " + fragment.getString(R.string.bpm_text))){
                // For example, "128" plus a space and bpm_text becomes "128"; rows without that
                // suffix pass unchanged.
                fragment.bpm = fragment.bpm.substring(0, fragment.bpm.length() - (" " + fragment.getString(R.string.bpm_text)).length());
            }
        }
        fragment.trackNum = (Integer)fragment.songCounts.get(position);
        ListPositionStore.getInstance().save(fragment.getListType(), position);
        fragment.unregisterClickListeners();
    }
}
