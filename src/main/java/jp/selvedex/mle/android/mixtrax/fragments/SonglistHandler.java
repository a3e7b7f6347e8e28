/*
 * Carries out SonglistFragment's results and requests on the handler's thread, ignoring every
 * message once the fragment is destroyed or has no activity. what 2 refreshes the song list, what
 * 3 stores the play list on the application, what 12 finishes the host activity with an intent
 * naming PlayAudioActivity, and what 1 starts a whole-genre mix or first asks about non-stop mix.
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
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

class SonglistHandler extends Handler {
    final SonglistFragment fragment;

    SonglistHandler(SonglistFragment songlistFragment) {
        this.fragment = songlistFragment;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        if (!this.fragment.isDestroyed() && this.fragment.getActivity() != null) {
            if (message.what == 2) {
                // A null obj keeps the previous songs, and the adapter is still refreshed from
                // them.
                if (message.obj != null) {
                    this.fragment.songs = (List) message.obj;
                }
                this.fragment.adapter.setItems(this.fragment.songs);
                // The extra here is the genre string, where the genre list passes its song counts
                // instead.
                this.fragment.adapter.setExtra(this.fragment.genre);
                this.fragment.adapter.notifyDataSetChanged();
                this.fragment.openNowPlaying();
            } else if (message.what == 3) {
                if (message.obj != null) {
                    this.fragment.getMixTraxApplication().setPlaylist((List) message.obj);
                }
            } else if (message.what == 12) {
                // Before finishing, this screen's service callback is unregistered. The host
                // activity must be a SonglistActivity because of the cast.
                this.fragment.serviceConnector.unregisterCallback();
                Intent intent = new Intent(this.fragment.getActivity(), PlayAudioActivity.class);
                intent.putExtra("MIX_TYPE", this.fragment.mixName);
                ((SonglistActivity) this.fragment.getActivity()).finishWithResult(intent);
            } else if (message.what == 1) {
                int nonStopMix = this.fragment.service.getSettingById(SettingKey.NON_STOP_MIX.getValue());
                // The mix starts at once when non-stop mix is off or MusicUtils.containsAnalyzed
                // reports true for the songs; otherwise the dialog appears with position -1 for
                // the whole genre.
                if (SwitchState2.ON.getValue() != nonStopMix || MusicUtils.containsAnalyzed(this.fragment.songs)) {
                    // Index 0, the GENRE code and the SONGLIST_MIX source, the same as the
                    // dialog's whole-genre branch in SonglistFragment.
                    int[] mixParams = {0, MixType.GENRE.getCode(), PlaybackSource.SONGLIST_MIX.getValue()};
                    this.fragment.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(), ListQueryType.GENRE_TRACK_LIST.getValue(), this.fragment.genre);
                    this.fragment.getMixTraxApplication().setTitle(this.fragment.mixName);
                    this.fragment.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), mixParams, null);
                    this.fragment.openMainScreen();
                    return;
                }
                this.fragment.showNonStopMixDialog(MusicUtils.getHelpText(this.fragment.getActivity(), false), -1);
            }
        }
    }
}
