/*
 * Installs the track list that TrackExclusionFragment.notifyValue posts, on the handler's thread.
 * It holds the fragment through a WeakReference, so pending messages do not keep the fragment
 * reachable. A message with what 2 is used only while the fragment still exists, is not destroyed
 * and has an activity, and openNowPlaying runs even without a List payload.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

class TrackHandler extends Handler {

    private final WeakReference ownerRef;

    public TrackHandler(TrackExclusionFragment owner) {
        this.ownerRef = new WeakReference(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        TrackExclusionFragment owner = (TrackExclusionFragment)ownerRef.get();
        if ((owner != null) && (!owner.isDestroyed()) &&
                (owner.getActivity() != null) &&
                (msg.what == 2)) {

            if(msg.obj != null && msg.obj instanceof List) {
                owner.tracks = (List)msg.obj;
                owner.saveOriginalStates(owner.tracks);
                owner.adapter.setItems((List)msg.obj);
                owner.adapter.notifyDataSetChanged();
            }
            owner.openNowPlaying();
        }
    }
}
