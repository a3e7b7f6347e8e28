/*
 * Shows the library's top menu of seven categories and opens the chosen category's list fragment
 * in its place. Once the activity exists, it fills the list from index-aligned icon and name
 * arrays, restores the selection stored under its list type, and creates the click listener. Each
 * resume shows the analysis counts and attaches that listener; pause or view destruction detaches
 * it. A tap goes through TabItemClickListener, which sets tabIndex and saves the position, then
 * calls unregisterClickListeners to swap fragments through a back-stacked transaction.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.state.ListPositionStore;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

/**
 * タブ画面のFragment
 *
 */
public class LibraryTabFragment extends ListFragmentBase {

	/** 選択しているタブのインデックス */
	int tabIndex = 0;
	/** タブのアダプタ */
	private SimpleAdapter tabAdapter = null;
	/** タブのリスト */
	private ListView listView = null;

	/** 各タブのFragment */
	private SongListFragment2	songlistFragment	= null;
	private ArtistListFragment	artistFragment		= null;
	private GenreListFragment	genreFragment		= null;
	private BpmListFragment		tempoFragment		= null;
	private GenerationListFragment	generationFragment	= null;
	private PlaylistFragment	playlistFragment	= null;
	private AlbumListFragment	albumFragment		= null;

	/** タブのクリックリスナー */
	private AdapterView.OnItemClickListener tabClickListener = null;

	/**
	 * 終了処理
	 */
	private void releaseService() {

		// Drops the adapter, the per-tab fragment references and the listener, and detaches the
		// adapter from the list view.
		tabAdapter = null;

		songlistFragment	= null;
		artistFragment		= null;
		genreFragment		= null;
		tempoFragment		= null;
		generationFragment	= null;
		playlistFragment	= null;
		albumFragment		= null;

		tabClickListener	= null;

		if (listView != null) {
			listView.setAdapter(null);
			listView = null;
		}
	}

	@Override
	public View createContentView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.fragment_listview_top, container, false);
		return view;
	}

	@Override
	public int getListType() {
		// List type 29 is the key under which ListPositionStore keeps this menu's selected row.
		// TabItemClickListener saves with the same key.
		return 29;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs only when the player is ready. Otherwise the list stays empty and has no
		// listener.
		if (isPlayerReady()) {
			registerClickListeners();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isPlayerReady()) {
			// titleを更新する
			TextView tv = (TextView) getActivity().findViewById(R.id.title);
			// The title is the fixed DJ025 string.
			tv.setText(getString(R.string.DJ025));
			MusicUtils.setSingleLineEllipsize(tv, TextUtils.TruncateAt.END);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isPlayerReady()) {
			// Analysis counts are read from the service and shown on every resume, not only once.
			showAnalyzeCounts(service, (TextView)getActivity().findViewById(R.id.analyzednum),
			(TextView)getActivity().findViewById(R.id.analysisnum));
			// Attaching the listener on resume pairs with detaching it in onPause and
			// onDestroyView.
			registerListeners();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isPlayerReady()) {
			unregisterListeners();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isPlayerReady()) {
			unregisterListeners();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isPlayerReady()) {
			releaseService();
		}
	}



	/**
	 * タブ一覧を初期化する.
	 */
	@SuppressWarnings("deprecation")
	private void registerClickListeners() {

		// タブテーブル生成
		int tabImageList[] = {
				R.drawable.icn_library_song,
				R.drawable.icn_library_artist,
				R.drawable.icn_library_genre,
				R.drawable.icn_library_tempo,
				R.drawable.icn_library_generation,
				R.drawable.icn_library_playlist,
				R.drawable.icn_library_album,
				};
		// The names must stay in the same order as the icons. Row i pairs tabImageList[i] with
		// tabNameList[i], and that index becomes the tabIndex used by the switch in
		// unregisterClickListeners.
		String tabNameList[] = {
				getString(R.string.DJ020),		//Song
				getString(R.string.DJ041),		//Artist
				getString(R.string.DJ105),		//Genre
				getString(R.string.DJ106),		//Tempo
				getString(R.string.DJ107),		//Generation
				getString(R.string.DJ027),		//Playlist
				getString(R.string.DJ028), 		//Album
				};

		ArrayList<HashMap<String, Object>> tabTitleData =
				new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> tabData;
		String tabImage = "library_image";
		String tabName = "library_name";

		// The loop is bounded by the icon array's length, so the names array must be at least as
		// long.
		for(int i = 0; i < tabImageList.length; i++) {
			tabData = new HashMap<String, Object>();
			tabData.put(tabImage, tabImageList[i]);
			tabData.put(tabName, tabNameList[i]);
			tabTitleData.add(tabData);
		}

		// タブ用リストアイテムレイアウト
		tabAdapter = new SimpleAdapter(
				this.getActivity().getApplicationContext(),
				tabTitleData,
				R.layout.row_type_e,
				new String[] {tabImage, tabName},
				new int[] {R.id.TypeE_Image, R.id.TypeE_Text1});

		listView = (ListView) getActivity().findViewById(R.id.listview);
		// Fast scrolling is turned off entirely for this fixed seven-row list.
		listView.setFastScrollAlwaysVisible(false);
		listView.setFastScrollEnabled(false);
		listView.setAdapter(tabAdapter);

		// 保存されている選択位置を復元する
		Integer position = ListPositionStore.getInstance().take(getListType());
		if (position != null) {
			listView.setSelection(position.intValue());
		}

		// The listener is created here but attached only in registerListeners on resume.
		tabClickListener = new TabItemClickListener(this);
	}

	/**
	 * 選択されたタブのFragmentに切り替える.
	 */
	final void unregisterClickListeners() {

		FragmentTransaction	transaction;

		// In setCustomAnimations, the first two animators play when the list opens. The
		// right_translate pair plays when Back pops it.
		transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(
			R.animator.left_translate_in,
			R.animator.left_translate_out,
			R.animator.right_translate_in,
			R.animator.right_translate_out);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Adding to the back stack lets Back reverse the replace and return to this menu.
		transaction.addToBackStack(null);

		// Every case uses the same tag, so "songlist_fragment" always names the current category
		// list. A tabIndex outside 0 to 6 replaces nothing, but the transaction is still
		// committed.
		switch (tabIndex) {
		case 0:
			songlistFragment = new SongListFragment2();
			transaction.replace(R.id.realtabcontent, songlistFragment, "songlist_fragment");
			break;
		case 1:
			artistFragment = new ArtistListFragment();
			transaction.replace(R.id.realtabcontent, artistFragment, "songlist_fragment");
			break;
		case 2:
			genreFragment =	new GenreListFragment();
			transaction.replace(R.id.realtabcontent, genreFragment, "songlist_fragment");
			break;
		case 3:
			tempoFragment = new BpmListFragment();
			transaction.replace(R.id.realtabcontent, tempoFragment, "songlist_fragment");
			break;
		case 4:
			generationFragment = new GenerationListFragment();
			transaction.replace(R.id.realtabcontent, generationFragment, "songlist_fragment");
			break;
		case 5:
			playlistFragment = new PlaylistFragment();
			transaction.replace(R.id.realtabcontent, playlistFragment, "songlist_fragment");
			break;
		case 6:
			albumFragment = new AlbumListFragment();
			transaction.replace(R.id.realtabcontent, albumFragment, "songlist_fragment");
			break;
		}
		transaction.commit();
	}

	/**
	 * 各パラメータのリスナーを登録する.
	 */
	private void registerListeners() {
		// Taps on rows are handled only while the listener is attached, that is between resume and
		// pause.
		listView.setOnItemClickListener(tabClickListener);
	}

	/**
	 * 各パラメータのリスナーを登録を解除する.
	 */
	private void unregisterListeners() {
		listView.setOnItemClickListener(null);
	}
}
