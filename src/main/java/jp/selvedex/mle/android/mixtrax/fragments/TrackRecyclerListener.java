/*
 * Clears the change listener of a row's checkBox1 when the list moves that row view to its scrap
 * heap, and skips rows without the checkbox. TrackExclusionFragment installs it in
 * attachListeners.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;

import jp.selvedex.mle.android.mixtrax.R;

class TrackRecyclerListener implements AbsListView.RecyclerListener {

    final TrackExclusionFragment owner;

    TrackRecyclerListener(TrackExclusionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        CheckBox check = ((CheckBox)view.findViewById(R.id.checkBox1));
        if(check != null) {
            check.setOnCheckedChangeListener(null);
        }
    }

}
