/*
 * Applies SongListFragment2's service replies on the handler's thread, but only while the fragment
 * is not destroyed and still has an activity. Code 2 fills the adapter, code 3 stores a playlist
 * on the application, and code 12 leaves the screen. Code 1 starts a whole-list all-mix play. When
 * non-stop mix is on and MusicUtils.containsAnalyzed(songs) is false, it shows the non-stop-mix
 * dialog with position -1 instead. Any other code is ignored.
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

class SongListHandler2 extends Handler {
	final SongListFragment2 fragment;

	SongListHandler2(SongListFragment2 songListFragment2) {
		this.fragment=songListFragment2;
	}

	@Override
	public void handleMessage(Message msg) {
		if(!fragment.isDestroyed() && fragment.getActivity()!=null){
			if (msg.what == 2){
				// A null object keeps the previous songs, and the adapter is refilled with them.
				if (msg.obj != null) {
					fragment.songs = (List) msg.obj;
				}
				fragment.adapter.setItems(fragment.songs);
				fragment.adapter.notifyDataSetChanged();
				fragment.openNowPlaying();
			}else if (msg.what == 3){
				if (msg.obj != null) {
					// A null object leaves the application's playlist unchanged.
					fragment.getMixTraxApplication().setPlaylist((List) msg.obj);
				}
			}else if(msg.what == 12){
				// Message 12 unregisters this screen's service callback and closes this screen,
				// handing back an intent for PlayAudioActivity. The cast assumes a SonglistActivity
				// host.
				fragment.serviceConnector.unregisterCallback();
				Intent intent = new Intent(fragment.getActivity(),PlayAudioActivity.class);
				((SonglistActivity)fragment.getActivity()).finishWithResult(intent);
			}else if(msg.what == 1){
				int nonStop = fragment.service.getSettingById(SettingKey.NON_STOP_MIX.getValue());
				if(SwitchState2.ON.getValue() == nonStop && !MusicUtils.containsAnalyzed((List)fragment.songs)) {
					String message = MusicUtils.getHelpText(fragment.getActivity(), false);
					// Position -1 tells onDialogButtonClicked to play the whole list from index 0
					// once the user confirms.
					fragment.showNonStopMixDialog(message, -1);
				}else {
					// Same sequence as the -1 branch of onDialogButtonClicked, but non-stop mix
					// keeps its setting because the check passed.
					int[] param = {0, MixType.ALL_MIX.getCode(), PlaybackSource.SONGLIST_MIX.getValue()};				
					fragment.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
							ListQueryType.PLAYBACK_OK_MUSIC.getValue(), null); 
					fragment.getMixTraxApplication().setTitle(fragment.allMixId);
					fragment.serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), param, null);
					fragment.openMainScreen();
				}
			}
		}
	}
}
