/*
 * Applies genre list results to GenreListFragment on the handler's thread, acting only on what 2
 * and doing nothing once the fragment is destroyed or detached from its activity. It takes names
 * and counts from the message data, drops a leading empty genre, fills the adapter, restores the
 * saved position, then opens the now-playing view.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;

class GenreListHandler extends Handler {
    final GenreListFragment fragment;

    GenreListHandler(GenreListFragment genreListFragment) {
        this.fragment = genreListFragment;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        if (!this.fragment.isDestroyed() && this.fragment.getActivity() != null) {
            if (message.what == 2) {
                Bundle data = message.getData();
                ArrayList<String> stringArrayList = data.getStringArrayList("genre_name");
                this.fragment.songCounts = data.getIntegerArrayList("song_num");
                // If either list is missing the adapter keeps its old contents, but openNowPlaying
                // still runs.
                if (!(stringArrayList == null || this.fragment.songCounts == null)) {
                    // drop the leading entry for songs without a genre
                    if (stringArrayList.size() != 0 && stringArrayList.get(0).equals("")) {
                        stringArrayList.remove(0);
                        this.fragment.songCounts.remove(0);
                    }
                    this.fragment.adapter.setItems(stringArrayList);
                    this.fragment.adapter.setExtra(this.fragment.songCounts);
                    this.fragment.adapter.notifyDataSetChanged();
                    // Looks up the position GenreItemClickListener saved under this list type;
                    // null skips the restore.
                    Integer savedPosition = ListPositionStore.getInstance().take(this.fragment.getListType());
                    if (savedPosition != null) {
                        this.fragment.listView.setSelection(savedPosition.intValue());
                    }
                }
                this.fragment.openNowPlaying();
            }
        }
    }
}
