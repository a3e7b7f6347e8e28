/*
 * Handles a tap on an album track. In non-stop mode, a track whose analysis did not succeed opens
 * a confirmation dialog carrying the tapped position. Otherwise the album is queued as a playlist,
 * playback starts at that track and the main screen opens.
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

class AlbumItemClickListener implements AdapterView.OnItemClickListener {
  final AlbumTrackListFragment fragment;

    AlbumItemClickListener(AlbumTrackListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // Looks the track up through the list view, so position is the row index the list view
    // reports.
    MusicAccessor track = fragment.getTrackAt(position);
    int value = fragment.service
        .getSettingById(SettingKey.NON_STOP_MIX.getValue());
    boolean isNonStop = SwitchState2.ON.getValue() == value;
    // 非停止再生の時、解析失敗時にダイアログ表示。
    if (isNonStop && !MusicUtils.isAnalyzeSuccess(track)) {
      String message = MusicUtils.getHelpText(fragment.getActivity(), true);
      fragment.showNonStopMixDialog(message, position);
    } else {
      // The track's own list index, not the row position, picks the starting track in the album
      // playlist.
      int listIndex = track.getListIndex();
        int source = PlaybackSource.SONGLIST_MUSIC.getValue();
        int[] values = { listIndex, MixType.ALBUM.getCode(), source };

      // Sent before PLAY because PLAY names only the start index, mix code and source, not which
      // album.
      fragment.serviceConnector.sendStringPairCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
          ListQueryType.ALBUM_TRACK_PLAYLIST.getValue(), fragment.albumTitle,
          fragment.albumArtist);

      fragment.getMixTraxApplication().setTitle(fragment.playlistName);
      fragment.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), values, null);
      fragment.openMainScreen();
    }
  }
}
