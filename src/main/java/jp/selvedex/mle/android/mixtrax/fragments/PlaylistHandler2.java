/*
 * Applies PlaylistFragment2's service replies and its code-1 message on the main looper. Code 2
 * shows a track list, code 3 stores the play list in the application, and code 12 leaves the
 * screen. Code 1 starts the whole playlist, unless non-stop mix is on and none of the songs is
 * analyzed; in that case it shows the confirmation dialog with position -1.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import jp.selvedex.mle.android.mixtrax.activities.PlayAudioActivity;
import jp.selvedex.mle.android.mixtrax.activities.SonglistActivity;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

class PlaylistHandler2 extends Handler
{
    final PlaylistFragment2 fragment;

    PlaylistHandler2(PlaylistFragment2 targetFragment) {
        fragment = targetFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages can outlive the fragment, and the adapter and activity lookups below would fail
        // without this check.
        if ((fragment.isDestroyed()) || (fragment.getActivity() == null)) {
            return;
        }
        if (msg.what == 2) {
            if (msg.obj != null) {
                // A null list keeps the songs already held, so the adapter is refreshed with the
                // previous data.
                fragment.songs = ((List) msg.obj);
            }
            fragment.adapter.setItems(fragment.songs);
            fragment.adapter.setExtra(fragment.playlist.getName());
            fragment.adapter.notifyDataSetChanged();
            fragment.openNowPlaying();
        } else if(msg.what == 3) {
            if (msg.obj != null) {
                fragment.getMixTraxApplication().setPlaylist(
                        (List)msg.obj);
            }

        } else if (msg.what == 12) {
            // Unregisters this screen's service callback, then finishes the host activity with an
            // intent carrying mixName as "MIX_TYPE". This assumes the host is SonglistActivity.
            fragment.serviceConnector.unregisterCallback();

            Intent connectIntent = new Intent(fragment.getActivity(),
                    PlayAudioActivity.class);
            connectIntent.putExtra("MIX_TYPE", fragment.mixName);
            ((SonglistActivity) fragment.getActivity())
                    .finishWithResult(connectIntent);
        } else if(msg.what == 1) {
            int status = fragment.service.getSettingById(SettingKey.NON_STOP_MIX.getValue());
            // The dialog appears only when the setting is ON and containsAnalyzed finds no
            // analyzed song; with the setting OFF, playback starts at once.
            if(SwitchState2.ON.getValue() == status
                    && !MusicUtils.containsAnalyzed(fragment.songs)){
                String help = MusicUtils.getHelpText(fragment.getActivity(), false);
                fragment.showNonStopMixDialog(help, -1);
            }else{
                int pbSource = PlaybackSource.SONGLIST_MIX.getValue();
                // Index 0 with the SONGLIST_MIX source plays the playlist from its start;
                // onDialogButtonClicked runs the same commands for position -1 after the dialog.
                int[] playListArgs = { 0,
                        MixType.PLAYLIST.getCode(), pbSource };
                fragment.serviceConnector.sendIntArrayCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
                        fragment.listArgs, null);
                fragment.getMixTraxApplication().setTitle(fragment.mixName);
                fragment.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(),
                        playListArgs, null);
                fragment.openMainScreen();
            }
        }
    }
}
