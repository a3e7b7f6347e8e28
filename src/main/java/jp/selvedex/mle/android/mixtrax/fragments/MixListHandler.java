/*
 * Handles, on the thread it was created on, the service replies that MixListFragment posts, keyed
 * by message what: 2 fills the adapter with the song list, 3 stores it as the app playlist, 12
 * finishes the activity with the mix title, and 1 queues the whole mix and plays it from position
 * 0 before opening the main screen. It reads the fragment's adapter, listKind, mixType, mixTitle
 * and serviceConnector, so it relies on onResume having set them.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import jp.selvedex.mle.android.mixtrax.activities.PlayAudioActivity;
import jp.selvedex.mle.android.mixtrax.activities.SonglistActivity;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.Logger;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;

class MixListHandler extends Handler
{
    final MixListFragment fragment;

    MixListHandler(MixListFragment paramMixListFragment)
    {
        this.fragment = paramMixListFragment;
    }


    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the fragment is destroyed or detached are dropped, since
        // onDestroy clears the fields read below.
        if (this.fragment.isDestroyed() || this.fragment.getActivity() == null)
            return;
        
        if (msg.what == 2) {
            // msg.obj is the songLists object forwarded by notifySongLists.
            this.fragment.adapter.setItems(msg.obj);
            this.fragment.adapter.setExtra(this.fragment.listKind);
            this.fragment.adapter.notifyDataSetChanged();
            this.fragment.openNowPlaying();
        }
        else if (msg.what == 3) {
            // A null list leaves the current playlist untouched.
            if (msg.obj == null)
                return;

            this.fragment.getMixTraxApplication().setPlaylist((List) msg.obj);
        }
        else if (msg.what == 12) {
            // This screen's service callback is unregistered before the activity finishes. The
            // result carries the mix title under "MIX_TYPE".
            this.fragment.serviceConnector.unregisterCallback();
            Intent localIntent = new Intent(this.fragment.getActivity(), PlayAudioActivity.class);
            localIntent.putExtra("MIX_TYPE", this.fragment.mixTitle);
            ((SonglistActivity)this.fragment.getActivity()).finishWithResult(localIntent);
        }
        else if (msg.what == 1) {
            // Message 1 plays the whole mix using the same mixType-to-query mapping as onResume;
            // for an unknown type the code sent to PLAY is also replaced with the high mix's code.
            int type = PlaybackSource.SONGLIST_MIX.getValue();
            int mixTypeCode = this.fragment.mixType.getCode();
            ListQueryType listQuery;
            switch (this.fragment.mixType) {
            case RECOMMEND_BEAT_MIX:
                listQuery = ListQueryType.RECOMMEND_MIX_BEAT;
                break;
            case RECOMMEND_CHIL_MIX:
                listQuery = ListQueryType.RECOMMEND_MIX_CHIL;
                break;
            case RECOMMEND_THUMP_MIX:
                listQuery = ListQueryType.RECOMMEND_MIX_THUMP;
                break;
            case RECOMMEND_DISTORTION_MIX:
                listQuery = ListQueryType.RECOMMEND_MIX_DISTORTION;
                break;
            case RECOMMEND_HIGH_MIX:
                listQuery = ListQueryType.RECOMMEND_MIX_HIGH;
                break;
            default:
                Logger.logWarning("Nothihng mixType =" + mixTypeCode);
                listQuery = ListQueryType.RECOMMEND_MIX_HIGH;
                mixTypeCode = MixType.RECOMMEND_HIGH_MIX.getCode();
                break;
            }

            // Play parameters: song position, mix type code, playback source
            int[] params = { 0, mixTypeCode, type };
            // GET_LIST_PLAY for the query is sent before PLAY, the same order SongClickListener
            // uses.
            this.fragment.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(), listQuery.getValue(), null);

            this.fragment.getMixTraxApplication().setTitle(this.fragment.mixTitle);
            this.fragment.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), params, null);
            this.fragment.openMainScreen();
        }
    }
}
