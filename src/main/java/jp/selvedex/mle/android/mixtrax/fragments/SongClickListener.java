/*
 * Starts playback at a tapped row: looks up the row's MusicAccessor through
 * MixListFragment.getSongAt, requests the play list for the fragment's listKind, sets the app
 * title to the mix title, sends PLAY and opens the main screen.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;
import android.widget.AdapterView;

import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;

class SongClickListener implements AdapterView.OnItemClickListener
{
    final MixListFragment fragment;

    SongClickListener(MixListFragment mixListFragment)
    {
        this.fragment = mixListFragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        MusicAccessor song = this.fragment.getSongAt(position);
        int songPosition = song.getListIndex();
        int type = PlaybackSource.SONGLIST_MUSIC.getValue();

        // Unlike the whole-mix path in MixListHandler, playback starts at the song's list index
        // and the mix code comes from listKind via MusicUtils.toMixTypeCode, with SONGLIST_MUSIC
        // as the source.
        int[] params = { songPosition, MusicUtils.toMixTypeCode(this.fragment.listKind.getValue()), type };
        this.fragment.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(), this.fragment.listKind.getValue(), null);
        this.fragment.getMixTraxApplication().setTitle(this.fragment.mixTitle);
        this.fragment.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), params, null);
        this.fragment.openMainScreen();
    }
}
