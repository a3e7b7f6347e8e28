/*
 * Shows every album with a checkbox that marks it as excluded. onResume asks the service for the
 * full album list unless a request is already pending; the reply reaches notifyValue with code 2
 * and goes to UseMusicHandler, which fills albums, records initialCheckStates and refreshes the
 * adapter. The user toggles rows or uses the select-all and clear-all buttons, each confirmed by a
 * dialog handled in onDialogButtonClicked. When the view is torn down, saveExclusionChanges
 * compares the adapter's checked states with the snapshot and sends only the changed albums to the
 * service.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.SettingActivity;
import jp.selvedex.mle.android.mixtrax.activities.dialog.ClickListener;
import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogManager;
import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.musicdb.AlbumData;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ExclusionState;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.MusicListHolder;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.SearchCategory;

/**
 * 使用楽曲設定フラグメントクラス
 * 
 */
@SuppressLint("UseSparseArrays")
public class UseMusicSettingFragment extends ListFragmentBase implements ClickListener, DialogCallback
{
	/**
	 * 全楽曲選択ダイアログTAG
	 */
	protected static final String	DIALOG_TAG_ALL_SELECT	= "DIALOG_TAG_ALL_SELECT";
	/**
	 * 選択解除ダイアログTAG
	 */
	protected static final String	DIALOG_TAG_ALL_RESET	= "DIALOG_TAG_ALL_RESET";

	/**
	 * 初期チェック状態
	 */
	private HashMap initialCheckStates;

	/**
	 * Created in onCreate and also handed to MixAdapter in unregisterClickListeners.
	 */
	private Handler handler = null;

	/**
	 * アルバムリスト
	 */
	List albums = null;


	/**
	 * アダプタ
	 */
	MixAdapter albumAdapter = null;

	/**
     * リストビュー
     */
    private ListView listView = null;

	/**
	 * ボタン
	 */
    private Button clearAllButton = null;

    /**
	 * ボタン
	 */
    private Button selectAllButton = null;

    /**
     * リサイクラリスナー
     */
    private AbsListView.RecyclerListener recyclerListener = null;

    /**
	 * 保持している参照を解放
	 */
	private void releaseService()
	{
		// Run from onDestroy after the DialogManager listener is removed; it drops the list data,
		// views and adapter.
		handler = null;
		albums = null;
		initialCheckStates = null;

		clearAllButton = null;
		selectAllButton = null;

		recyclerListener = null;

		if(albumAdapter != null)
		{
			albumAdapter.release();
			albumAdapter = null;
		}

		if (listView != null) {
		    listView.setAdapter(null);
		    listView = null;
        }
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#createContentView
	 * (android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	@Override
	public View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated against the container without attaching to it, so the root's layout parameters
		// are resolved for that container.
		return inflater.inflate(R.layout.fragment_setting_usemusic, container, false);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#getListType
	 * ()
	 */
	@Override
	public int getListType()
	{
		// Passed to MixAdapter as its list type.
		return 37;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(isPlayerReady())
		{
			// Registered here and removed in onDestroy; the two calls must stay paired.
			DialogManager.getInstance().addClickListener(this);
			// Maps album position to its exclusion state when the list arrived; it is filled by
			// captureInitialStates.
			initialCheckStates = new HashMap();
			handler = new UseMusicHandler(this);
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onCreateView
	 * (android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		final View view = super.onCreateView(inflater, container,
				savedInstanceState);
		return view;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onActivityCreated
	 * (android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if(isPlayerReady())
		{
			// Buttons first, then the adapter and list view; onResume's attachListeners uses all
			// of them.
			registerClickListeners();
			unregisterClickListeners();
		}

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onStart()
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		if(isPlayerReady())
		{
		    final TextView tv = (TextView) getActivity().findViewById(R.id.title);
			tv.setText(getString(R.string.DJ042));
			MusicUtils.setSingleLineEllipsize(tv, TextUtils.TruncateAt.END);
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if(isPlayerReady())
		{
			attachListeners();
			// The loading flag keeps each resume from sending another request while one is
			// pending; onClick2 with id 2 clears it again.
			if(!isLoading())
			{
				serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(),
				        ListQueryType.ALBUM_DATA_ALL_LIST.getValue(), null);
				openSearch();
				setLoading(true);
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onPause()
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		if(isPlayerReady())
		{
			detachListeners();
		}

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		if(isPlayerReady())
		{
			// Changes are saved when the view is torn down, which includes being replaced by
			// another screen, and only once the list has been set up.
			if(albumAdapter != null && initialCheckStates != null){
				saveExclusionChanges();
			}
			// Listeners are detached after saving, since saving reads the adapter's checked
			// states.
			detachListeners();
		}

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if(isPlayerReady())
		{
			DialogManager.getInstance().removeClickListener(this);
			releaseService();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.selvedex.mle.android.mixtrax.fragments.ListFragmentBase#onClick(android
	 * .view.View)
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			// Neither button changes anything directly; each one opens a confirmation dialog.
			case R.id.allclear_button:
			    showResetAllDialog();
				break;
			case R.id.allselect_button:
			    showSelectAllDialog();
				break;
			default:
				break;
		}
	}

	/*-------------------------------------------------------------------------
     *
     * DialogManager.ClickListener からのインターフェース
     *
     *-------------------------------------------------------------------------
     */
	@Override
	public void onClick2(DialogInterface dialog, int which, int id) {
	    // Clearing the flag lets the next onResume request the album list again.
	    if (id == 2) {
	        setLoading(false);
	    }
	}

	@Override
	public void onDialogButtonClicked(String tag, Bundle data, int which)
	{
		// 全て選択
		if(tag.equals(DIALOG_TAG_ALL_SELECT))
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					// If the list has not arrived yet, nothing changes, but the dialog is still
					// dismissed below.
					if (albums != null) {
					    HashMap checkedStates = new HashMap();
					    for (int i = 0; i < albums.size(); i++) {
					        ((AlbumData)albums.get(i)).setCategory(ExclusionState.EXCLUSION);
					        // Keys are album positions and true means excluded; with three albums
					        // the map becomes {0:true, 1:true, 2:true}.
					        checkedStates.put(i, true);
					    }
					    // Items and checked states are both reset before the redraw, so every
					    // visible row shows the new state.
					    albumAdapter.setItems(albums);
					    albumAdapter.setCheckedStates(checkedStates);
					    albumAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		}
		// 全て選択解除
		else if(tag.equals(DIALOG_TAG_ALL_RESET))
		{
			// The same pattern as select-all, but each album is marked NO_EXCLUSION and its
			// checked state is set to false.
			switch (which) {
			    case DialogInterface.BUTTON_POSITIVE:
			        if (albums != null) {
			            HashMap checkedStates = new HashMap();
			            for (int i = 0; i < albums.size(); i++) {
			                ((AlbumData)albums.get(i)).setCategory(ExclusionState.NO_EXCLUSION);
                            checkedStates.put(i, false);
                        }
			            albumAdapter.setItems(albums);
			            albumAdapter.setCheckedStates(checkedStates);
			            albumAdapter.notifyDataSetChanged();
			        }
                    break;
                default:
                    break;
			}
		}
		// ダイアログを削除する
		dismissDialog(tag);
	}

	@Override
	public void onDialogCancelled(String tag, Bundle data)
	{
		// Cancelling only dismisses the dialog and leaves every album's state unchanged.
		dismissDialog(tag);
	}

	/*
     *-------------------------------------------------------------------------
     *
     * Service Event からのインターフェース
     *
     *-------------------------------------------------------------------------
     */
	@Override
	public void notifyValue(Object object, int code) {
	    if (code == 2) {
	        // The service reply is handed to UseMusicHandler so the adapter is updated on the
	        // handler's looper.
	        handler.sendMessage(Message.obtain(handler, code, object));
	    }
	}

	/**
	 * ボタンを取得
	 */
	private void registerClickListeners()
	{
		final Activity activity = getActivity();
		clearAllButton = (Button) activity.findViewById(R.id.allclear_button);
		selectAllButton = (Button) activity.findViewById(R.id.allselect_button);
	}

	/**
	 * リストビューを初期化
	 */
	private void unregisterClickListeners()
	{
		final Activity activity = getActivity();
		// The adapter is built only once and kept across view rebuilds, because releaseService
		// runs only in onDestroy.
		if (albumAdapter == null)
	        albumAdapter = new MixAdapter(getActivity(), getListType(), null, null, null, handler);

        listView = (ListView) activity.findViewById(R.id.usemusiclistview);
        listView.setFastScrollAlwaysVisible(true);
        listView.setAdapter(albumAdapter);
        // Created here but installed on the list only in attachListeners.
        recyclerListener = new UseMusicRecyclerListener(this);
	}

	/**
	 * 設定画面開始時のチェック状態を取得
	 */
	void captureInitialStates(List albums){
	    // Positions match both the albums list and the adapter's checked-state keys, which
	    // saveExclusionChanges relies on.
	    initialCheckStates.clear();
	    for(int i = 0; i< albums.size(); i++){
	        initialCheckStates.put(i, MusicUtils.isAlbumExclusion((AlbumData) albums.get(i)));
	    }
	}

	private void showSelectAllDialog()
	{
	    // Looking up the tag first stops a double tap from opening a second copy of the dialog.
	    MessageDialogFragment dlg = (MessageDialogFragment) getFragmentManager().findFragmentByTag(DIALOG_TAG_ALL_SELECT);

        if(dlg == null)
        {
            DialogBuilder builder = new DialogBuilder();

            // The dialog's buttons come back to this fragment through onDialogButtonClicked and
            // onDialogCancelled, which switch on the tag.
            builder.setTargetFragment(this, 0);
            builder.setMessageId(R.string.DJ137);
            builder.setPositiveButtonId(R.string.DJ012);
            builder.setNegativeButtonId(R.string.DJ003);
            dlg = builder.build();
            dlg.show(getFragmentManager(), DIALOG_TAG_ALL_SELECT);

        }
	}

	private void showResetAllDialog()
	{
	    // dialog check
        MessageDialogFragment dlg = (MessageDialogFragment) getFragmentManager().findFragmentByTag(DIALOG_TAG_ALL_RESET);

        if(dlg == null)
        {
            // build dialog
            DialogBuilder builder = new DialogBuilder();

            // setting data
            builder.setTargetFragment(this, 0);
            builder.setMessageId(R.string.DJ135);
            builder.setPositiveButtonId(R.string.DJ012);
            builder.setNegativeButtonId(R.string.DJ003);
            dlg = builder.build();
            dlg.show(getFragmentManager(), DIALOG_TAG_ALL_RESET);

        }
	}

	/**
	 * 設定画面終了時の除外状態変更を保存
	 */
	private void saveExclusionChanges(){
		// Walks the positions in the snapshot and collects every album whose checked state in the
		// adapter differs from its starting state.
		final HashMap map = albumAdapter.getCheckedStates();
		boolean isPreviewUpdateRequest = false;
		final MixType mixType = MixTraxApplication.getMixType();
		MusicListHolder holder = new MusicListHolder(SearchCategory.ALBUM);

		// Positions with no entry in the adapter's map are skipped by the null test.
		for(int i = 0; i < initialCheckStates.size(); i++){
			if(map.get(i) != null && initialCheckStates.get(i) != map.get(i)){
				// Example: an album that started unexcluded and is now checked gets the EXCLUSION
				// code.
				int exclusionState = (Boolean) map.get(i)? ExclusionState.EXCLUSION.getCode(): ExclusionState.NO_EXCLUSION.getCode();

				// The holder keeps parallel lists, so the state code, title and artist of one
				// album share an index.
				holder.addPrimaryId(exclusionState);
				holder.addSecondaryName(((AlbumData) albums.get(i)).getTitle());
				holder.addPrimaryName(((AlbumData) albums.get(i)).getArtist());

				// In ALL_MIX mode any change requests a preview update.
				if(mixType == MixType.ALL_MIX){
					isPreviewUpdateRequest = true;
				}

		    	// Removing an exclusion always requests an update; adding one requests it only
		    	// when a playlist entry's album equals this album's title, and the scan stops at
		    	// the first match.
		    	if(exclusionState == ExclusionState.NO_EXCLUSION.getCode()){
		    		isPreviewUpdateRequest = true;
		    	}else if(!isPreviewUpdateRequest){
		    		List musicAccessors = getMixTraxApplication().getPlaylist();
		    		for(int j = 0; j< musicAccessors.size(); j++){
		    			if(((AlbumData)albums.get(i)).getTitle().equals(((MusicAccessor) musicAccessors.get(j)).getAlbum())){
		    				isPreviewUpdateRequest = true;
		    				break;
		    			}
		    		}
		    	}
			}
		}

		// When nothing changed, no command is sent.
		if(holder.getPrimaryIdCount() != 0){
		    serviceConnector.sendExclusionCommand(ServiceCommand.SET_EXCLUSION_MUSIC.getValue(), holder);

		    // SET_EXCLUSION_MUSIC_END is sent after openLibrary, and only when one of the changes
		    // above asked for a preview update.
		    if(isPreviewUpdateRequest){
		    	openLibrary();
		    	serviceConnector.sendIntAndStringCommand(ServiceCommand.SET_EXCLUSION_MUSIC_END.getValue(), 0, null);
		    }
		}
	}

	/**
	 * イベントリスナを設定
	 */
	private void attachListeners()
	{
	    clearAllButton.setOnClickListener(this);
	    selectAllButton.setOnClickListener(this);
        // The recycler listener lets rows moved to the scrap heap drop their checkbox listeners.
        listView.setRecyclerListener(recyclerListener);
	}

	/**
	 * イベントリスナを解除
	 */
	private void detachListeners()
	{
		// The mirror of attachListeners, called from onPause and onDestroyView.
		clearAllButton.setOnClickListener(null);
		selectAllButton.setOnClickListener(null);
        listView.setRecyclerListener(null);
	}
}
