/*
 * Installs the artist list that ArtistExclusionFragment.notifyValue posts, on the handler's
 * thread. A message with what 2 is used only while the fragment is not destroyed and has an
 * activity, and openNowPlaying then runs even when the payload is not a List.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class ArtistHandler extends Handler {

    final ArtistExclusionFragment owner;

    ArtistHandler(ArtistExclusionFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!owner.isDestroyed() &&
                (owner.getActivity() != null) &&
                (msg.what == 2)) {
            if(msg.obj != null && msg.obj instanceof List) {
                owner.items = (List)msg.obj;
                // The snapshot is taken before the adapter receives the list.
                owner.saveOriginalStates(owner.items);

                owner.adapter.setItems(owner.items);

                owner.adapter.notifyDataSetChanged();
            }
            owner.openNowPlaying();
        }
    }
}
