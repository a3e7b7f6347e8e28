/*
 * Applies list replies for GenerationListFragment on the handler's thread. For message code 2 it
 * stores the counts and builds display rows by appending years_text to each generation. It then
 * loads rows and counts into the adapter, restores a saved scroll position and calls
 * openNowPlaying. Anything that arrives after the fragment is destroyed or detached is ignored.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.R;

class GenerationListHandler extends Handler
{
    final GenerationListFragment fragment;

    GenerationListHandler(GenerationListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (!fragment.isDestroyed() && fragment.getActivity() != null)
        {
            if (msg.what == 2)
            {
                Bundle b = msg.getData();
                ArrayList<String> generationNameList = b.getStringArrayList("generation");
                // Unlike the artist handler, a reply without counts sets songCounts to null, and
                // the adapter is then left as it was.
                fragment.songCounts = b.getIntegerArrayList("song_num");

                if (generationNameList != null && fragment.songCounts != null)
                {
                    final ArrayList<String> generationNameListAdd = new ArrayList<String>();
                    // GenerationItemClickListener strips this same suffix by its length, so both
                    // must use R.string.years_text.
                    for(int i=0;i<generationNameList.size();i++)
                    {
                        generationNameListAdd.add(generationNameList.get(i)+fragment.getString(R.string.years_text));
                    }

                    fragment.adapter.setItems(generationNameListAdd);
                    fragment.adapter.setExtra(fragment.songCounts);
                    fragment.adapter.notifyDataSetChanged();

                    // Restore the listview's scroll position
                    Integer i = jp.selvedex.mle.android.mixtrax.state.ListPositionStore.getInstance().take(fragment.getListType());
                    if (i != null) fragment.listView.setSelection(i.intValue());
                }

                fragment.openNowPlaying();
            }
        }
    }
}
