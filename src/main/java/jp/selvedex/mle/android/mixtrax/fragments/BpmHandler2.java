/*
 * Applies the results of service queries to a BPM track list screen on the handler's thread, and
 * starts playback from that screen, choosing the step by msg.what. It reads and writes the
 * fragment's package-private fields directly: trackList, listAdapter, bpm, mixType and
 * serviceConnector. Every message is dropped once the fragment is destroyed or has no activity.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.PlayAudioActivity;
import jp.selvedex.mle.android.mixtrax.activities.SonglistActivity;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

/**
 * ハンドラ
 */
class BpmHandler2 extends Handler {

	/**
	 * Screen whose fields this handler reads and updates. It is set once at construction.
	 */
	final BpmTrackListFragment fragment; // フラグメント

	BpmHandler2(BpmTrackListFragment fragment)
	{
		this.fragment = fragment;
	}


	public void handleMessage(Message msg) {
		Activity activity;
		// This guard runs first, so later steps never touch a fragment without an activity. The
		// activity is assigned inside the condition and then used for resources below.
		if (fragment.isDestroyed() || (activity = fragment.getActivity()) == null) return;

		int listIndex = 0;
		// what 2 carries the BPM track list. A null obj keeps the previous list, but the adapter
		// items, the extra label (the bpm string, a space, then the bpm_text resource) and the
		// now-playing view are still refreshed.
		if (msg.what == 2) {
			if (msg.obj != null) {
				fragment.trackList = (List) msg.obj;
			}
			fragment.listAdapter.setItems(fragment.trackList);
			fragment.listAdapter.setExtra(fragment.bpm + " " + activity .getResources().getString(R.string.bpm_text));
			fragment.listAdapter.notifyDataSetChanged();
			fragment.openNowPlaying();
		} else if (msg.what == 3) {
			if (msg.obj != null) {
				fragment.getMixTraxApplication().setPlaylist((List) msg.obj);
			}
		} else if(msg.what == 12) {
			// 再生画面へ遷移する
			fragment.serviceConnector.unregisterCallback();
			Intent intent = new Intent(fragment.getActivity(), PlayAudioActivity.class);
			intent.putExtra("MIX_TYPE", fragment.mixType);
			((SonglistActivity)fragment.getActivity()).finishWithResult(intent);
		} else if (msg.what == 1) {
			// 楽曲解析済みの判定
			int nsmState = fragment.service.getSettingById(
					SettingKey.NON_STOP_MIX.getValue());
			// With non-stop mix on, whole-list playback needs at least one analyzed track. Without
			// one, the dialog opens with position -1, which onDialogButtonClicked reads as "play
			// the whole list".
			if (SwitchState2.ON.getValue() == nsmState
					&& !MusicUtils.containsAnalyzed(fragment.trackList)) {
				// 解析済みの楽曲がない場合にはダイアログを表示する
				String text = MusicUtils.getHelpText(fragment.getActivity(), false);
				fragment.showNonStopMixDialog(text, -1);
			} else {
				// 再生
				int taId = PlaybackSource.SONGLIST_MIX.getValue();
				int mixType = MixType.TEMPO.getCode();
				int[] callbackParam = new int[]{listIndex, mixType, taId};
				// The list request for bpm is sent before PLAY. PLAY's parameters are {start index
				// 0, tempo mix code, songlist-mix source}.
				fragment.serviceConnector.sendIntAndStringCommand(
						ServiceCommand.GET_LIST_PLAY.getValue(),
						ListQueryType.BPM_TRACK_LIST.getValue(),
						fragment.bpm);
				fragment.getMixTraxApplication().setTitle(fragment.mixType);
				fragment.serviceConnector.sendIntArrayCommand(
						ServiceCommand.PLAY.getValue(), callbackParam, null);
				fragment.openMainScreen();
			}
		}
	}
};
