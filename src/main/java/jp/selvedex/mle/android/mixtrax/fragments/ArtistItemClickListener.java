/*
 * Handles a tap on an artist row. It copies the row's artist name and song count into the owning
 * ArtistListFragment, stores the tapped position under the fragment's list type, and then has the
 * fragment push the album screen for that artist.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ArtistItemClickListener implements AdapterView.OnItemClickListener
{
    final ArtistListFragment fragment;

    ArtistItemClickListener(ArtistListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        final ListView listView = (ListView)parent;
        fragment.selectedArtist    = (String) listView.getItemAtPosition(position);
        // songCounts holds one count per row, in the same order as the adapter items, so the row
        // position indexes both lists.
        fragment.selectedNum       = (Integer)fragment.songCounts.get(position);

        // Save the listview's scroll position
        jp.selvedex.mle.android.mixtrax.state.ListPositionStore.getInstance().save(fragment.getListType(), position);

        // Open the selected artist's list
        fragment.unregisterClickListeners();
    }
}
