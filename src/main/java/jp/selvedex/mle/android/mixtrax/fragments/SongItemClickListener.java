/*
 * Handles a tap on a song row of SongListFragment by starting playback from that song. When
 * non-stop mix is on and the tapped song's analysis did not succeed, it shows the fragment's
 * non-stop dialog for that row and plays nothing.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;

import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

class SongItemClickListener implements AdapterView.OnItemClickListener {
    final SongListFragment fragment;

    SongItemClickListener(SongListFragment songListFragment) {
        this.fragment = songListFragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MusicAccessor accessor = this.fragment.getAccessorAt(position);
        int nonStopMix = this.fragment.service.getSettingById(SettingKey.NON_STOP_MIX.getValue());
        if (SwitchState2.ON.getValue() == nonStopMix && !MusicUtils.isAnalyzeSuccess(accessor)) {
            this.fragment.showNonStopDialog(MusicUtils.getHelpText(this.fragment.getActivity(), true), position);
            return;
        }
        int listIndex = accessor.getListIndex();
        // Play parameters, in order: the song's list index, the YEAR mix code, and the
        // SONGLIST_MUSIC source.
        int[] playParams = {listIndex, MixType.YEAR.getCode(), PlaybackSource.SONGLIST_MUSIC.getValue()};
        // The GET_LIST_PLAY request for the fragment's selectedGeneration goes out before PLAY,
        // the application title is set from mixType in between, and openMainScreen comes last.
        this.fragment.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(), ListQueryType.GENERATION_TRACK_LIST_INCLUDE.getValue(), this.fragment.selectedGeneration);
        this.fragment.getMixTraxApplication().setTitle(this.fragment.mixType);
        this.fragment.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), playParams, null);
        this.fragment.openMainScreen();
    }
}
