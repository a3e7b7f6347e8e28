/*
 * Shows a song list from the service and starts an all-mix playback, either from a tapped row or
 * from a whole-list request. onActivityCreated reads the all-mix title and builds the adapter and
 * the listeners. onResume attaches the listeners and requests the list, and notifySongLists posts
 * each reply to SongListHandler2. When non-stop mix is on and the chosen songs fail the analysis
 * check, showNonStopMixDialog asks first. Its positive answer in onDialogButtonClicked turns the
 * setting off and plays. Every play path ends in openMainScreen.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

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

public class SongListFragment2 extends ListFragmentBase implements DialogCallback
{
	/**
	 * Filled by SongListHandler2 on code 2 and kept when a later reply carries null. The
	 * whole-list play reads it for the analysis check.
	 */
	List songs = null;
	private Handler handler = null;
	MixAdapter adapter = null;
	private ListView listView = null;
	/**
	 * Title set on the application before every all-mix play. It is filled once in
	 * registerClickListeners.
	 */
	String allMixId = null;
	private AdapterView.OnItemClickListener itemClickListener = null;
	/**
	 * Clears row images when rows are recycled. It is attached and detached together with the
	 * click listener.
	 */
	private AbsListView.RecyclerListener recyclerListener = null;

	//参照の解放
	private void releaseService()
	{
		songs = null;
		handler = null;
		itemClickListener = null;
		recyclerListener = null;

		if( adapter != null ){
			adapter.release();
			adapter = null;
		}
		if( listView != null ){
			listView.setAdapter(null);
			listView = null;
		}
	}
	
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		//inflate the views, return it
		return inflater.inflate(R.layout.fragment_listview_child, container, false);
	}

	@Override
	public int getListType(){
		// List type 24 is passed to MixAdapter, and 24 is also one of the types for which
		// notifySongLists forwards code 12.
		return 24;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before onActivityCreated, because unregisterClickListeners hands this handler
		// to the adapter.
		if(isPlayerReady())
			handler = new SongListHandler2(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState); 
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(isPlayerReady()){
			registerClickListeners();
			// Both methods use the activity, so they run here. registerClickListeners sets
			// allMixId, and unregisterClickListeners builds the adapter, the list view setup and
			// both listeners.
			unregisterClickListeners();
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();

		if(isPlayerReady()){
			TextView title = (TextView) getActivity().findViewById(R.id.title);
			title.setText(getString(R.string.DJ020));
			MusicUtils.setSingleLineEllipsize(title, TextUtils.TruncateAt.END);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if(isPlayerReady()){
			registerListeners();
			// Sends GET_LIST_SONG with the PLAYBACK_OK_MUSIC query on every resume, after the
			// listeners are attached.
			serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(),
					ListQueryType.PLAYBACK_OK_MUSIC.getValue(), null); 
			openSearch();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if(isPlayerReady())
			unregisterListeners();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if(isPlayerReady())
			unregisterListeners();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(isPlayerReady()){
			releaseService();
		}
	}

	@Override
	public void onDialogButtonClicked(String tag, Bundle params, int which) {
		// Only the non-stop-mix dialog is handled. Any other tag is just dismissed. Button codes
		// other than -1 leave the setting and playback unchanged.
		if(tag.equals("DIALOG_TAG_NON_STOP_MIX")){
			switch(which){
			case -1: {	//DialogInterface.BUTTON_POSITIVE
				int position = params.getInt("DIALOG_BUNDLE_POSITION");
				MusicAccessor accessor = getAccessorAt(position);
				// Non-stop mix is switched off before playing, in both branches.
				service.setSettingById(SettingKey.NON_STOP_MIX.getValue(), SwitchState2.OFF.getValue());
				// A row position plays that song's list index with the SONGLIST_MUSIC source.
				// Position -1, which SongListHandler2 sends for the whole list, plays from index 0
				// with SONGLIST_MIX.
				if(position != -1){
					int[] param = {accessor.getListIndex(), MixType.ALL_MIX.getCode(), PlaybackSource.SONGLIST_MUSIC.getValue()};
					serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
							ListQueryType.PLAYBACK_OK_MUSIC.getValue(), null);
					getMixTraxApplication().setTitle(allMixId);
					serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), param, null);
					openMainScreen();
				}else{
					//位置指定なし: 全曲ミックスを先頭から再生
					int[] param = {0, MixType.ALL_MIX.getCode(), PlaybackSource.SONGLIST_MIX.getValue()};
					serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_PLAY.getValue(),
							ListQueryType.PLAYBACK_OK_MUSIC.getValue(), null);
					getMixTraxApplication().setTitle(allMixId);
					serviceConnector.sendIntArrayCommand(ServiceCommand.PLAY.getValue(), param, null);
					openMainScreen();
				}
				break;
			}
			default:
				break;
			}
		}
		// Runs for every tag and every button, so the dialog always closes.
		dismissDialog(tag);
	}

	@Override
	public void onDialogCancelled(String tag, Bundle params) {
		// Cancelling only dismisses the dialog. Non-stop mix keeps its setting.
		dismissDialog(tag);
	}

	@Override
	public void notifySongLists(ArrayList aTK, ArrayList aAL, ArrayList aAR,
			ArrayList aGR, ArrayList aMX, ArrayList aMT, int what, int type,
			int mode) {
		// Codes 2, 3 and 13 post aTK. Code 12 posts the boxed 0 only for the listed types, and any
		// other code is dropped. SongListHandler2 handles codes 1, 2, 3 and 12, so a code-13
		// message reaches it and does nothing.
		if(what == 2 ||
				what == 3){ 
			handler.sendMessage(Message.obtain(handler, what, aTK));
		}else if(what == 12){
			if(type == 24 ||
					type == 16 ||
					type == 17 ||
					type == 18 ||
					type == 21 ||
					type == 28 ||
					type == 23 ||
					type == 26 ||
					type == 30 ||
					type == 11){
				handler.sendMessage(Message.obtain(handler, what, 0));
			}
		}else if(what == 13){
			handler.sendMessage(Message.obtain(handler, what, aTK));
		}
	}

	private void registerClickListeners() {
		allMixId = MusicUtils.getMixTypeName(getActivity().getApplicationContext(), MixType.ALL_MIX, null);
	}

	private void unregisterClickListeners() {
		// The handler passed here is the one created in onCreate.
		adapter = new MixAdapter(getActivity(), getListType(), null, null, null, handler);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Scales 30 by the display density through MusicUtils.scaleRound. For example, at density
		// 1.5 the product is 45. The result is the right padding beside the always-visible fast
		// scroller.
		int rightPadding = MusicUtils.scaleRound(30, metrics.density);
		listView = (ListView) getActivity().findViewById(R.id.listview);
		listView.setFastScrollAlwaysVisible(true);
		listView.setPadding(0,0, rightPadding,0);
		listView.setAdapter(adapter);
		// Both listeners are only built here. registerListeners attaches them in onResume.
		itemClickListener = new SongItemClickListener2(this);
		recyclerListener = new ScrapHeapImageListener(this);
	}

	MusicAccessor getAccessorAt(int position) {
		// position is a list view position, and each item there is cast to MusicAccessor.
		return  (MusicAccessor)listView.getItemAtPosition(position);
	}
	
	void showNonStopMixDialog(String message, int position) {
		// At most one non-stop-mix dialog exists at a time. A second request while it is open does
		// nothing.
		if((MessageDialogFragment) getFragmentManager().findFragmentByTag("DIALOG_TAG_NON_STOP_MIX") == null) {
			Bundle params = new Bundle();
			// The row position travels in the extras and comes back in onDialogButtonClicked. A value of
			// -1 means play the whole list.
			params.putInt("DIALOG_BUNDLE_POSITION", position);
			DialogBuilder dialog = new DialogBuilder();
			dialog.setTargetFragment(this,0);
			dialog.setMessage(message);
			// The positive button produces code -1 in onDialogButtonClicked, which turns non-stop
			// mix off and plays. The negative button only dismisses.
			dialog.setPositiveButtonId(R.string.DJ012);
			dialog.setNegativeButtonId(R.string.DJ003);
			dialog.setExtras(params);
			dialog.build().show(getFragmentManager(), "DIALOG_TAG_NON_STOP_MIX");
		}
	}
	
	//リスナの登録
	private void registerListeners() {
		// Attached in onResume and cleared in onPause and onDestroyView.
		listView.setOnItemClickListener(itemClickListener);
		listView.setRecyclerListener(recyclerListener);
	}

	//リスナの解除
	private void unregisterListeners(){
		listView.setOnItemClickListener(null);
		listView.setRecyclerListener(null);
	}
}
