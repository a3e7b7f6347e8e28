/*
 * Tapping a playlist row highlights it and asks the service to play that track with the current
 * mix type from the playlist source.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;

class PlaylistItemClickListener implements OnItemClickListener {

    final PlaylistActivity activity;

    PlaylistItemClickListener(final PlaylistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        activity.playlistAdapter.setSelectedPosition(position);
        int selectedMode = MixTraxApplication.getMixType().getCode();
        // The order is music id, mix type code, playback source; no string array is sent.
        int[] param = {
                activity.getMusicIdAt(activity.getPlaylist(), position),
                selectedMode, PlaybackSource.PLAYLIST_MUSIC.getValue()
        };
        activity.serviceHelper.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), param, null);
    }

}
