/*
 * Reacts to a tap on a genre row by storing the genre on GenreListFragment, remembering the row,
 * then opening that genre's song list.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;

class GenreItemClickListener implements AdapterView.OnItemClickListener {
    final GenreListFragment fragment;

    GenreItemClickListener(GenreListFragment genreListFragment) {
        this.fragment = genreListFragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The genre field must be set first, since showSonglist reads it into the new fragment's
        // arguments.
        this.fragment.genre = (String) ((ListView) adapterView).getItemAtPosition(position);
        // GenreListHandler takes this position back after the next list load to restore the
        // selected row.
        ListPositionStore.getInstance().save(this.fragment.getListType(), position);
        this.fragment.showSonglist();
    }
}
