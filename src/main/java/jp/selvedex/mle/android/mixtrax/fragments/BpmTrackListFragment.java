/*
 * Shows the tracks that share one BPM value and starts tempo-mix playback from them. Once the
 * activity exists, it reads the "bpm" argument and builds the adapter and list view. Each resume
 * attaches the click and recycler listeners and asks the service for the BPM track list; the
 * answers arrive through notifySongLists, which forwards them to a BpmHandler2 that updates the
 * list. A tapped track (TrackItemClickListener) or a whole-list play message (BpmHandler2) may
 * open a confirmation dialog when non-stop mix is on and analysis is missing; its positive answer
 * switches non-stop mix off and plays. Listeners are detached on pause and view destruction, and
 * all fields are cleared on destroy.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaybackSource;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

/**
 * BPM毎の曲一覧画面のFragment
 *
 */
public class BpmTrackListFragment extends ListFragmentBase implements DialogCallback{

	/** BPM */
	String bpm = null;
	/** BPM毎の曲一覧 */
	List trackList = null;
	/** ハンドラ */
	private Handler handler = null;
	/** 楽曲リストのアダプタ */
	MixAdapter listAdapter = null;
	/** 楽曲リスト */
	private ListView listView = null;
	/** Mixの名前 */
	String mixType = null;
	/** クリックリスナー */
	private AdapterView.OnItemClickListener itemClickListener = null;
	/** ScrapRecycleListener */
	private AbsListView.RecyclerListener recyclerListener = null;

	/**
	 * 終了処理
	 */
	private void releaseService() {
		// Drops every reference the screen holds. The adapter is released before the list view
		// lets go of it.
		bpm = null;
		trackList = null;
		handler = null;
		mixType = null;
		itemClickListener = null;
		recyclerListener = null;
		if (listAdapter != null) {
			listAdapter.release();
			listAdapter = null;
		}
		if (listView != null) {
			listView.setAdapter(null);
			listView = null;
		}
	}

	@Override
	public View createContentView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.fragment_listview_child, container, false);
		return view;
	}

	@Override
	public int getListType() {
		// List type returned to the base class. The same value is handed to MixAdapter when the
		// adapter is built.
		return 28;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All lifecycle work in this class is gated on isPlayerReady, so the handler is only
		// created when it holds.
		if (isPlayerReady()) {
			handler = new BpmHandler2(this);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters. The first call sets bpm and mixType from the arguments. The second
		// builds the adapter with the handler created in onCreate and looks up the activity's list
		// view.
		if (isPlayerReady()) {
			registerClickListeners();
			unregisterClickListeners();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isPlayerReady()) {
			// titleを更新する
			TextView tv = (TextView) getActivity().findViewById(R.id.title);
			// The title is the bpm string followed directly by the bpm_text resource.
			tv.setText(bpm + getActivity().getResources().getString(R.string.bpm_text));
			MusicUtils.setSingleLineEllipsize(tv, TextUtils.TruncateAt.END);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isPlayerReady()) {
			registerListeners();
			// The list is queried again on every resume, not only once. The answer arrives later
			// through notifySongLists.
			this.serviceConnector
			.sendIntAndStringCommand(
					ServiceCommand.GET_LIST_SONG.getValue(),
					ListQueryType.BPM_TRACK_LIST.getValue(),
					bpm);
			openSearch();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isPlayerReady()) {
			// Detaching on pause means taps on rows do nothing while the screen is not in front.
			unregisterListeners();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isPlayerReady()) {
			// The list view is still set here, because the fields are only cleared in onDestroy.
			unregisterListeners();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isPlayerReady()) {
			// Clears all fields and releases the adapter.
			releaseService();
		}
	}




	/**
	 * コンファーム画面のイベントコールバック
	 *
	 * @param tag
	 *            タグ
	 * @param params
	 *            パラメータ
	 * @param resultCode
	 *            リザルトコード
	 */
	@Override
	public void onDialogButtonClicked(final String tag, final Bundle params,
			final int resultCode) {
		// Only the non-stop mix dialog acts, and only on the positive button. Any other tag or
		// button just reaches the dismiss at the end.
		if (tag.equals("DIALOG_TAG_NON_STOP_MIX")) {
			switch (resultCode) {
			case DialogInterface.BUTTON_POSITIVE:
				int position = params.getInt("DIALOG_BUNDLE_POSITION");
				MusicAccessor accessor = getAccessorAt(position);
				// Non-stop mix is switched off first, so the ON checks in TrackItemClickListener
				// and BpmHandler2 will no longer open this dialog.
				service.setSettingById(
						SettingKey.NON_STOP_MIX.getValue(),
						SwitchState2.OFF.getValue());
				// -1 comes from BpmHandler2's whole-list request, so it plays from index 0 as a
				// list mix. Any other value is a tapped row, which plays from that track's list
				// index with the single-track source.
				if (position == -1) {
					int listIndex = 0;
					int taId = PlaybackSource.SONGLIST_MIX.getValue();
					int mixType = MixType.TEMPO.getCode();
					int[] callbackParam = new int[]{listIndex, mixType, taId};
					this.serviceConnector.sendIntAndStringCommand(
							ServiceCommand.GET_LIST_PLAY.getValue(),
							ListQueryType.BPM_TRACK_LIST.getValue(),
							bpm);
					getMixTraxApplication().setTitle(this.mixType);
					this.serviceConnector.sendIntArrayCommand(
							ServiceCommand.PLAY.getValue(), callbackParam, null);
					openMainScreen();
				} else {
					int listIndex = accessor.getListIndex();
					int taId = PlaybackSource.SONGLIST_MUSIC.getValue();
					int[] callbackParam = new int[] { listIndex,
							MixType.TEMPO.getCode(), taId };
					this.serviceConnector.sendIntAndStringCommand(
							ServiceCommand.GET_LIST_PLAY.getValue(),
							ListQueryType.BPM_TRACK_LIST.getValue(),
							bpm);
					// Here mixType is the String field, because the int of the same name is scoped
					// to the other branch.
					getMixTraxApplication().setTitle(mixType);
					this.serviceConnector.sendIntArrayCommand(
							ServiceCommand.PLAY.getValue(), callbackParam, null);
					openMainScreen();
				}
				break;
			}
		}
		// The dialog is dismissed for every tag and result code.
		dismissDialog(tag);
	}

	/**
	 * コンファームのキャンセルイベント
	 * @param tag 呼び出したタグ
	 * @param params パラメータ
	 */
	@Override
	public void onDialogCancelled(final String tag, final Bundle params) {
		dismissDialog(tag);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void notifySongLists(final ArrayList songlist,
			final ArrayList albumlist, final ArrayList artistlist,
			final ArrayList genrelist, final ArrayList bpmlist,
			final ArrayList playlist, final int tagId, final int state,
			final int order) {
		// Forwards service results to the handler's thread, using tagId as msg.what so BpmHandler2
		// can branch on it. Tags 2 and 3 pass songlist; the other lists passed in are not used.
		if (tagId == 2
				|| tagId == 3) {
			this.handler.sendMessage(Message.obtain(handler, tagId, songlist));
		} else if(tagId == 12) {
			// 再生画面へ遷移する状態の場合のみ通知する
			if(state == 24 ||
					state == 16||
					state == 17||
					state == 18 ||
					state == 21 ||
					state == 28 ||
					state == 23 ||
					state == 26 ||
					state == 30 ||
					state == 11) {
				this.handler.sendMessage(Message.obtain(handler, tagId, 0));
			}
		} else if(tagId == 13) {
			// Tag 13 is forwarded with songlist as well.
			this.handler.sendMessage(Message.obtain(handler, tagId, songlist));
		}
	}

	/**
	 * 引数からBPMとMixの名前を取得する.
	 */
	private void registerClickListeners() {
		// bpm comes from the "bpm" argument. mixType is a display name derived from TEMPO and bpm,
		// and is later passed to setTitle before each playback.
		this.bpm = this.getArguments().getString("bpm");
		this.mixType = MusicUtils.getMixTypeName(
				this.getActivity().getApplicationContext(),
				MixType.TEMPO, this.bpm);
	}

	/**
	 * 楽曲リストとアダプタを初期化する.
	 */
	private void unregisterClickListeners() {
		// The adapter receives the handler and starts empty. Its items are set when a what 2
		// message arrives.
		listAdapter = new MixAdapter(getActivity(), this.getListType(),
								null, null, null, handler);

		DisplayMetrics dm = new DisplayMetrics();
		Activity act = this.getActivity();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The right padding is 30 scaled by the display density through MusicUtils.scaleRound.
        int padding = MusicUtils.scaleRound(30, dm.density);

		listView = (ListView) getActivity().findViewById(R.id.listview);
		listView.setFastScrollAlwaysVisible(true);
        listView.setPadding(0, 0, padding,0);
		listView.setAdapter(listAdapter);
		// Both listeners are created once here, but they are attached only in registerListeners on
		// each resume.
		itemClickListener = new TrackItemClickListener(this);
		recyclerListener = new ScrapRecycleListener(this);
	}

	/**
	 * インデックスに対応するItemを取得する.
	 * @param position インデックス
	 */
	MusicAccessor getAccessorAt(int position) {
		// Returns the list view's item at the given position cast to MusicAccessor. It is used by
		// TrackItemClickListener with the tapped position and by onDialogButtonClicked with the
		// stored one.
		return (MusicAccessor) listView.getItemAtPosition(position);
	}

	/**
	 * Non-Stop Mixでミックス再生できない場合、ダイアログを表示する.
	 * @param message メッセージ
	 * @param position リストのインデックス
	 */
	void showNonStopMixDialog(String message, int position) {
		// The lookup by tag means a second request while the dialog is showing is ignored.
		MessageDialogFragment fragment = (MessageDialogFragment) getFragmentManager().findFragmentByTag("DIALOG_TAG_NON_STOP_MIX");
		if (fragment == null) {
			final Bundle params = new Bundle();
			// The position travels in the dialog's extras, and onDialogButtonClicked reads it back
			// under the same key. This fragment is set as the dialog's target.
			params.putInt("DIALOG_BUNDLE_POSITION", position);

			final DialogBuilder builder = new DialogBuilder();
			builder.setTargetFragment(this, 0);
			builder.setMessage(message);
			builder.setPositiveButtonId(R.string.DJ012);
			builder.setNegativeButtonId(R.string.DJ003);
			builder.setExtras(params);

			builder.build().show(getFragmentManager(), "DIALOG_TAG_NON_STOP_MIX");
		}
	}

	/**
	 * 各パラメータのリスナーを登録する.
	 */
	private void registerListeners() {
		// Attaches the listeners built in unregisterClickListeners. This is undone in
		// unregisterListeners.
		listView.setOnItemClickListener(itemClickListener);
		listView.setRecyclerListener(recyclerListener);
	}

	/**
	 * 各パラメータのリスナーを登録を解除する.
	 */
	private void unregisterListeners() {
		listView.setOnItemClickListener(null);
		listView.setRecyclerListener(null);
	}
}
