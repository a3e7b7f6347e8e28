/*
 * Runs album track list work on the looper of the thread that created the handler, choosing the
 * step by the message's what code. Code 2 fills the adapter with a track list, and code 3 stores a
 * non-null list as the application playlist. Code 12 ends the screen by returning a
 * PlayAudioActivity intent. Code 1 starts an album mix unless non-stop mode is on and no track is
 * analyzed, in which case it asks first through a dialog.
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

class AlbumHandler extends Handler {
  final AlbumTrackListFragment fragment;

    AlbumHandler(AlbumTrackListFragment fragment) {
    this.fragment = fragment;
  }

  // ----------------------------------------------------
  // Handler Method
  // ----------------------------------------------------

  @Override
  public void handleMessage(Message msg) {
    // Messages arriving after the fragment is destroyed or detached from its activity are dropped,
    // since the branches use the activity or the adapter.
    if (!fragment.isDestroyed()) {
      if (fragment.getActivity() != null) {
        if (msg.what == 2) {
          // 収録曲リスト
          if (msg.obj != null) {
            // A null list keeps the previous tracks, but the adapter is still refreshed.
            fragment.tracks = (List) msg.obj;
          }
          fragment.adapter.setItems(fragment.tracks);
          fragment.adapter.setExtra(fragment.album);
          fragment.adapter.notifyDataSetChanged();
          fragment.openNowPlaying();
        } else if (msg.what == 3) {
          // 収録曲リスト再生
        	if (msg.obj != null) {
        		fragment.getMixTraxApplication().setPlaylist((List) msg.obj);
        	}
        } else if (msg.what == 12) {
          fragment.serviceConnector.unregisterCallback();

          Intent intent = new Intent(fragment.getActivity(),
              PlayAudioActivity.class);
          // The album's display name travels as the MIX_TYPE extra.
          intent.putExtra("MIX_TYPE", fragment.playlistName);
          ((SonglistActivity) fragment.getActivity())
              .finishWithResult(intent);
        } else if (msg.what == 1) {
          int value = fragment.service
              .getSettingById(SettingKey.NON_STOP_MIX.getValue());
          boolean isNonStop = SwitchState2.ON.getValue() == value;
          // 非停止再生の時
          if (isNonStop && !MusicUtils.containsAnalyzed(fragment.tracks)) {
            String message = MusicUtils.getHelpText(fragment.getActivity(),
                false);
            fragment.showNonStopMixDialog(message, -1);
          } else {
            int source = PlaybackSource.SONGLIST_MIX.getValue();
            // Start index 0, the album mix code and the songlist mix source.
            int[] values = { 0,
                MixType.ALBUM.getCode(), source };

            // PLAY carries no album identity, so the album title and artist reach the service only
            // through this list query, sent first.
            fragment.serviceConnector.sendStringPairCommand(ServiceCommand.GET_LIST_PLAY
                .getValue(), ListQueryType.ALBUM_TRACK_PLAYLIST.getValue(),
                fragment.albumTitle, fragment.albumArtist);
            fragment.getMixTraxApplication().setTitle(fragment.playlistName);
            fragment.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(),
                values, null);
            fragment.openMainScreen();
          }
        }
      }
    }
  }
}
