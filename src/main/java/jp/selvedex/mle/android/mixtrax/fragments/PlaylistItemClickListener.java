/*
 * Handles a tap on a playlist row. The row's PlaylistData is stored as the fragment's selection.
 * Unless its getPosition() is 0, the row position is saved for this list type and
 * unregisterClickListeners opens the song list.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;
import jp.selvedex.mle.android.mixtrax.utils.PlaylistData;

class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
	final PlaylistFragment fragment;

	PlaylistItemClickListener(PlaylistFragment playlistFragment) {
		this.fragment=playlistFragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		ListView listView;
		listView = (ListView) parent;
		fragment.selectedPlaylist = (PlaylistData) listView.getItemAtPosition(position);
		// A playlist whose getPosition() is 0 stays selected but opens nothing and saves no
		// position.
		if(fragment.selectedPlaylist.getPosition() != 0){
			ListPositionStore.getInstance().save(fragment.getListType(), position);
			fragment.unregisterClickListeners();
		}
	}
}
