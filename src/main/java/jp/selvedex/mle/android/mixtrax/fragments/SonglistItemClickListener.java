/*
 * Plays a tapped song from SonglistFragment's genre list, or, when non-stop mix is on and the
 * song's analysis did not succeed, shows the non-stop mix dialog with the tapped position.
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

class SonglistItemClickListener implements AdapterView.OnItemClickListener {
    final SonglistFragment fragment;

    SonglistItemClickListener(SonglistFragment songlistFragment) {
        this.fragment = songlistFragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MusicAccessor songAt = this.fragment.getSongAt(position);
        int nonStopMix = this.fragment.service.getSettingById(SettingKey.NON_STOP_MIX.getValue());
        // getHelpText gets true here, while SonglistHandler's whole-genre path passes false.
        if (SwitchState2.ON.getValue() == nonStopMix && !MusicUtils.isAnalyzeSuccess(songAt)) {
            this.fragment.showNonStopMixDialog(MusicUtils.getHelpText(this.fragment.getActivity(), true), position);
            return;
        }
        int listIndex = songAt.getListIndex();
        // Parameters are the song's list index, the GENRE mix code and the SONGLIST_MUSIC source,
        // matching the dialog's single-song branch.
        int[] playParams = {listIndex, MixType.GENRE.getCode(), PlaybackSource.SONGLIST_MUSIC.getValue()};
        // The play list request, the title from mixName and PLAY go out in the same order as in
        // onDialogButtonClicked, with openMainScreen last.
        this.fragment.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(), ListQueryType.GENRE_TRACK_LIST.getValue(), this.fragment.genre);
        this.fragment.getMixTraxApplication().setTitle(this.fragment.mixName);
        this.fragment.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), playParams, null);
        this.fragment.openMainScreen();
    }
}
