/*
 * Handles a tap on a row of the album track list, working directly on AlbumTracksFragment's
 * package-private fields. If the service's NonStopMix setting is on and the tapped track is not
 * reported as analyzed, it hands the row position to the fragment's confirmation dialog. Otherwise
 * it requests the album's track playlist, stores the playlist tag as the application title, starts
 * playback at the track and opens the main screen.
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

class AlbumTrackClickListener implements AdapterView.OnItemClickListener {
    
    /** フラグメント参照 */
    final AlbumTracksFragment fragment;

    /**
     * コンストラクタ
     * 
     * @param fragment フラグメント参照
     */
    AlbumTrackClickListener(AlbumTracksFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        MusicAccessor selectedEntry = this.fragment.getTrackAt(position);
        // The setting is read from the service on every tap, so the dialog's positive button,
        // which switches NonStopMix off, affects the next tap.
        int nonStopMixSetting = this.fragment.service.getSettingById(SettingKey.NON_STOP_MIX.getValue());

        //NonStopMixがONで選択楽曲がNonStopMix不可の場合
        if (SwitchState2.ON.getValue() == nonStopMixSetting &&
            MusicUtils.isAnalyzeSuccess(selectedEntry) == false) {
            String message = MusicUtils.getHelpText(this.fragment.getActivity(), true);
            // Only the position goes to the dialog; onDialogButtonClicked looks the track up again
            // from it.
            this.fragment.showNonStopMixDialog(message, position);
        } else {
            //GET_LIST_PLAY
            int startIndex = selectedEntry.getListIndex();
            int ps = PlaybackSource.SONGLIST_MUSIC.getValue();
            // Example: a track whose list index is 4 gives {4, album mix code, SONGLIST_MUSIC};
            // the fragment's dialog path sends the same list request, tag save and PLAY.
            int args[] = {startIndex, MixType.ALBUM.getCode(), ps};
            this.fragment.serviceConnector.sendStringPairCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
                                                   ListQueryType.ALBUM_TRACK_PLAYLIST.getValue(),
                                                   this.fragment.album.getTitle(),
                                                   this.fragment.album.getArtist());
            //プレイリストタグを保存
            this.fragment.getMixTraxApplication().setTitle(this.fragment.playlistTag);
            //PLAY
            this.fragment.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(),
                                                   args,
                                                   null);
            this.fragment.openMainScreen();
        }
    }
}
