/*
 * Starts tempo-mix playback from a tapped track in the BPM track list, or asks for confirmation
 * first. When non-stop mix is on and the track's analysis has not succeeded, it opens the
 * fragment's non-stop mix dialog with the tapped position, and a positive answer later plays that
 * same track through onDialogButtonClicked. Otherwise it requests the BPM list for playback, sets
 * the application title to the mix name, sends PLAY and opens the main screen.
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

/**
 * 楽曲アイテムクリックリスナ
 */
class TrackItemClickListener implements AdapterView.OnItemClickListener {

	final BpmTrackListFragment fragment; // フラグメント

	// コンストラクタ
	TrackItemClickListener(BpmTrackListFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onItemClick(AdapterView parent, View v, int position,
			long id) {
		MusicAccessor accessor = fragment.getAccessorAt(position);

		int nsmState = fragment.service.getSettingById(
				SettingKey.NON_STOP_MIX.getValue());
		if (SwitchState2.ON.getValue() == nsmState
				&& !MusicUtils.isAnalyzeSuccess(accessor)) {
			// 楽曲解析済みの判定
			String text = MusicUtils.getHelpText(fragment.getActivity(), true);
			fragment.showNonStopMixDialog(text, position);
		} else {
			int listIndex = accessor.getListIndex();
			int taId = PlaybackSource.SONGLIST_MUSIC.getValue();
			// The parameters are {the track's list index, tempo code, single-track source}. This
			// is the same layout as the non -1 branch of onDialogButtonClicked.
			int[] callbackParam = new int[] { listIndex,
					MixType.TEMPO.getCode(), taId };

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
};
