/*
 * Starts playback from a tapped playlist track. If non-stop mix is ON and the track did not pass
 * analysis, it shows the confirmation dialog with the row position instead. Otherwise it loads the
 * playlist with listArgs, sets mixName as the title, plays from the track's list index and opens
 * the main screen.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;

import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

class PlaylistItemClickListener2 implements AdapterView.OnItemClickListener
{
    final PlaylistFragment2 fragment;

    PlaylistItemClickListener2(PlaylistFragment2 containerFragment) {
        fragment = containerFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        MusicAccessor item = fragment.getItemAt(position);
        
        int status = fragment.service.getSettingById(SettingKey.NON_STOP_MIX.getValue());
        // isAnalyzeSuccess matters only when the setting is ON; with it OFF, every track plays
        // directly.
        if(SwitchState2.ON.getValue() == status
                && !MusicUtils.isAnalyzeSuccess(item)){
            String help = MusicUtils.getHelpText(fragment.getActivity(), true);
            fragment.showNonStopMixDialog(help, position);
        }else{
            int id2 = item.getListIndex();
            int pbSource = PlaybackSource.SONGLIST_MUSIC.getValue();
            // The array holds the track's list index, the playlist mix code and the SONGLIST_MUSIC
            // source; the whole-playlist path uses 0 and SONGLIST_MIX instead.
            int[] playListArgs = { id2,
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
