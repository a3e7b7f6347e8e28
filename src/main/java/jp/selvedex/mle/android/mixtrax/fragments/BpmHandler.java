/*
 * Turns a tempo-list reply posted by BpmListFragment into list rows, on the main thread's looper
 * because the handler is created in the fragment's onCreate. notifySongLists packs the tempos
 * under "tempo_name" and the per-tempo song counts under "song_num". For each code-2 message,
 * handleMessage formats the tempos, gives rows and counts to the shared adapter, restores any
 * position saved for this list type, and then calls openNowPlaying. Messages with other codes are
 * dropped.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;

class BpmHandler extends Handler
{
    final BpmListFragment fragment;

    BpmHandler(BpmListFragment containerFragment) {
        fragment = containerFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message can arrive after the fragment is gone, when getString or its views would fail,
        // so it is dropped.
        if ((fragment.isDestroyed()) || (fragment.getActivity() == null)) {
            return;
        }
        if (msg.what == 2){
            Bundle bundle = msg.getData();
            float floats[] = bundle.getFloatArray("tempo_name");
            // Kept on the fragment because BpmItemClickListener later reads the count at the
            // clicked position.
            fragment.songCounts = bundle.getIntegerArrayList("song_num");
                
            if(floats != null && fragment.songCounts != null){
                ArrayList dstArray = null;
                dstArray = new ArrayList();
                for(int idx = 0;idx < floats.length;idx++){
                    // The cast truncates, so 127.8 becomes "127", then a space and the bpm_text
                    // string, the same suffix BpmItemClickListener strips.
                    dstArray.add(String.valueOf((int)floats[idx]) + " "
                            + fragment.getString(R.string.bpm_text));
                }
                
                fragment.adapter.setItems(dstArray);
                fragment.adapter.setExtra(fragment.songCounts);
                fragment.adapter.notifyDataSetChanged();
                
                Integer pos = ListPositionStore.getInstance().take(fragment.getListType());
                if (pos != null) {
                    fragment.listView.setSelection(pos.intValue());
                }
                
            }
            fragment.openNowPlaying();
        }
    }
}
