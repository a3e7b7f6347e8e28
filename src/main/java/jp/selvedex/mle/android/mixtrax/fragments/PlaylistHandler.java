/*
 * Applies PlaylistFragment's service replies on the handler's thread, but only while the fragment
 * is not destroyed and still has an activity. Only code 2 is acted on. It stores the list,
 * refreshes the adapter, restores the saved scroll position and opens now playing.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;

class PlaylistHandler extends Handler {
	final PlaylistFragment fragment;

	PlaylistHandler(PlaylistFragment playlistFragment) {
		this.fragment=playlistFragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if(!fragment.isDestroyed() && fragment.getActivity()!=null){
			if (msg.what == 2){
				// A null object keeps the previous list.
				if (msg.obj != null) {
					fragment.playlists = (ArrayList) msg.obj;
				}
				fragment.adapter.setItems(fragment.playlists);
				fragment.adapter.notifyDataSetChanged();
				// Reads the position that PlaylistItemClickListener saved under the same list
				// type. A null result leaves the scroll position unchanged.
				Integer position = ListPositionStore.getInstance().take(fragment.getListType());
				if(position != null)
					fragment.listView.setSelection(position);
				fragment.openNowPlaying();
			}
		}
	}
}
