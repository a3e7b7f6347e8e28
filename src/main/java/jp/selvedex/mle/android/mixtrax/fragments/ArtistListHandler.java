/*
 * Applies list replies for ArtistListFragment on the handler's thread. For message code 2 it reads
 * artist names and counts from the Bundle, loads them into the adapter, restores a saved scroll
 * position and calls openNowPlaying. Messages are ignored once the fragment is destroyed or
 * detached from its activity.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class ArtistListHandler extends Handler
{
    final ArtistListFragment fragment;

    ArtistListHandler(ArtistListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (!fragment.isDestroyed() && fragment.getActivity() != null )
        {
            if (msg.what == 2)
            {
                Bundle b = msg.getData();
                ArrayList<String> artistNameList = b.getStringArrayList("artist_name");
                fragment.receivedSongCounts = b.getIntegerArrayList("song_num");

                if (fragment.receivedSongCounts != null)
                {
                    fragment.songCounts = fragment.receivedSongCounts;
                }

                // The adapter is updated only when both lists are present. Names and counts must
                // line up row for row, because the click listener reads the count at the tapped
                // position.
                if (artistNameList != null && fragment.songCounts != null)
                {
                    fragment.adapter.setItems(artistNameList);
                    fragment.adapter.setExtra(fragment.songCounts);
                    fragment.adapter.notifyDataSetChanged();

                    // Restore the listview's scroll position
                    Integer i = jp.selvedex.mle.android.mixtrax.state.ListPositionStore.getInstance().take(fragment.getListType());
                    // Scrolls to the row that ArtistItemClickListener saved before it opened the
                    // album screen.
                    if (i != null) fragment.listView.setSelection(i.intValue());
                }

                fragment.openNowPlaying();
            }
        }
    }
}
