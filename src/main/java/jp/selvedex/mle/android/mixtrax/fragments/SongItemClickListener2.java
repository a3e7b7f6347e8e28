/*
 * Handles a tap on a song row. It reads the non-stop mix setting and then either asks through a
 * dialog or starts an all-mix playback from the tapped song. The playback path sends the
 * GET_LIST_PLAY query, sets the all-mix title on the application, sends PLAY with a three-int
 * parameter and opens the main screen.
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

class SongItemClickListener2 implements AdapterView.OnItemClickListener {
	final SongListFragment2 fragment;

	SongItemClickListener2(SongListFragment2 songListFragment2) {
		this.fragment=songListFragment2;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The accessor is read before the branch because both the analysis check and the list
		// index need it.
		MusicAccessor accessor = fragment.getAccessorAt(position);
		int nonStop = fragment.service.getSettingById(SettingKey.NON_STOP_MIX.getValue());
		// With non-stop mix on, an unanalysed song is not played directly. The dialog gets the row
		// position, and onDialogButtonClicked plays it after switching non-stop mix off.
		if(SwitchState2.ON.getValue() == nonStop && !MusicUtils.isAnalyzeSuccess(accessor)) {
			String message = MusicUtils.getHelpText(fragment.getActivity(), true);
			fragment.showNonStopMixDialog(message, position);
		}else {
			// param is the song's list index, the all-mix code and the SONGLIST_MUSIC source. The
			// whole-list path sends index 0 with SONGLIST_MIX instead.
			int[] param = {accessor.getListIndex(),MixType.ALL_MIX.getCode(),PlaybackSource.SONGLIST_MUSIC.getValue()};
			// The list query is sent before PLAY, in the same order that SongListFragment2 and
			// SongListHandler2 use.
			fragment.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
					ListQueryType.PLAYBACK_OK_MUSIC.getValue(), null); 
			fragment.getMixTraxApplication().setTitle(fragment.allMixId);
			fragment.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), param, null);
			fragment.openMainScreen();
		}
	}
}
