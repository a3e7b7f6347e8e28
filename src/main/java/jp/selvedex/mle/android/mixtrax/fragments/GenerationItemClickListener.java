/*
 * Handles a tap on a generation row. It recovers the bare generation value from the displayed
 * text, stores the tapped position, and then has the fragment push the song list for that
 * generation.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.selvedex.mle.android.mixtrax.R;

class GenerationItemClickListener implements AdapterView.OnItemClickListener
{
    final GenerationListFragment fragment;

    GenerationItemClickListener(GenerationListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        final ListView listView = (ListView)parent;
        // Each row is the generation followed by years_text, so cutting that string's length off
        // the end returns the generation. For example, a 7-character row with a 2-character suffix
        // gives substring(0, 5).
        fragment.selectedGeneration    = (String) listView.getItemAtPosition(position);

        // Strip the years suffix that was appended for display
        fragment.selectedGeneration = fragment.selectedGeneration.substring(0,fragment.selectedGeneration.length()-fragment.getString(R.string.years_text).length());

        // Save the listview's scroll position
        jp.selvedex.mle.android.mixtrax.state.ListPositionStore.getInstance().save(fragment.getListType(), position);

        // Open the songs of the selected generation
        fragment.unregisterClickListeners();
    }
}
