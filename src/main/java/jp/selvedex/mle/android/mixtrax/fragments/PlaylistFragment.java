/*
 * Shows a list of playlists and opens a song list for the one tapped. onActivityCreated builds the
 * MixAdapter and finds the list view. onResume attaches the click listener and sends the list
 * request to the service. notifySongLists posts each reply to PlaylistHandler, which runs on the
 * handler's thread and fills the adapter there. PlaylistItemClickListener stores the tapped
 * playlist in selectedPlaylist, and unregisterClickListeners then replaces this fragment with a
 * PlaylistFragment2 that carries it. Every lifecycle callback from onCreate on, apart from
 * onCreateView, acts only when isPlayerReady() returns true.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.PlaylistData;

public class PlaylistFragment extends ListFragmentBase
{
	/**
	 * Set by PlaylistItemClickListener just before unregisterClickListeners reads it as the
	 * "playlist" argument.
	 */
	PlaylistData selectedPlaylist = null;
	/**
	 * Last list received with message code 2. A later code-2 message with a null object keeps this
	 * list, and the adapter is refilled with it.
	 */
	ArrayList playlists = null;
	/**
	 * Created only in onCreate, and only when the player is ready. notifySongLists posts every
	 * reply through it.
	 */
	private Handler handler = null;
	MixAdapter adapter = null;
	ListView listView = null;
	private PlaylistFragment2 songListFragment = null;
	private AdapterView.OnItemClickListener itemClickListener = null;

	//参照の解放
	private void releaseService()
	{
		// Drops every reference held after onDestroy. The adapter is released and detached from
		// the list view before both references are cleared.
		selectedPlaylist = null;
		playlists = null;
		handler = null;
		songListFragment = null;
		itemClickListener = null;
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
		// List type 25 is passed to MixAdapter and is the key under which ListPositionStore saves
		// and restores this list's scroll position.
		return 25;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onActivityCreated, so the handler exists before any list request is
		// sent from onResume.
		if(isPlayerReady())
			handler = new PlaylistHandler(this);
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
		}
	}

	@Override
	public void onStart(){
		super.onStart();

		if(isPlayerReady()){
			TextView title = (TextView) getActivity().findViewById(R.id.title);
			title.setText(getString(R.string.DJ027));
			MusicUtils.setSingleLineEllipsize(title, TextUtils.TruncateAt.END);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if(isPlayerReady()){
			registerListeners();
			// Sends GET_LIST_SONG with the PLAYLIST_LIST_TRACK_NUM query on every resume, after
			// the click listener is attached.
			serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_LIST_SONG.getValue(),
					ListQueryType.PLAYLIST_LIST_TRACK_NUM.getValue(), null); 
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
	public void notifySongLists(ArrayList aTK, ArrayList aAL, ArrayList aAR,
			ArrayList aGR, ArrayList aMX, ArrayList aMT, int what, int type,
			int mode) {
		// Codes 2 and 3 post aMT, not aTK, with their code, and code 13 posts aTK. Code 12 posts
		// only for the listed types, and any other code is dropped. PlaylistHandler acts on code 2
		// alone.
		if(what == 2 ||
				what == 3){ 
			handler.sendMessage(Message.obtain(handler, what, aMT));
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
				// Message.obtain takes an Object here, so the payload is the boxed Integer 0 and
				// not a list.
				handler.sendMessage(Message.obtain(handler, what, 0));
			}
		}else if(what == 13){
			handler.sendMessage(Message.obtain(handler, what, aTK));
		}
	}

	private void registerClickListeners() {
		// Releases an adapter left by an earlier call before it is replaced.
		if( adapter != null ) adapter.release();
		adapter = new MixAdapter(getActivity(), getListType(), null, null, null, null);
		listView = (ListView) getActivity().findViewById(R.id.listview);
		listView.setFastScrollAlwaysVisible(false);
		listView.setFastScrollEnabled(false);
		listView.setAdapter(adapter);
		// The listener is only created here. registerListeners attaches it in onResume.
		itemClickListener = new PlaylistItemClickListener(this);
	}

	final void unregisterClickListeners(){
		// Opens a new PlaylistFragment2 for selectedPlaylist in realtabcontent, replacing this
		// fragment, with slide animations for the enter, exit and pop steps.
		songListFragment = new PlaylistFragment2();
		FragmentTransaction tran = getActivity().getFragmentManager().beginTransaction();
		tran.setCustomAnimations(
				R.animator.left_translate_in,
				R.animator.left_translate_out,
				R.animator.right_translate_in,
				R.animator.right_translate_out);
		tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// The transaction goes on the back stack, so Back pops the song list and shows this
		// playlist list again.
		tran.addToBackStack(null);
		Bundle parameter = new Bundle();
		// selectedPlaylist must already be set when this runs. PlaylistItemClickListener sets it
		// immediately before the call.
		parameter.putParcelable("playlist", selectedPlaylist);
		songListFragment.setArguments(parameter);
		tran.replace(R.id.realtabcontent, songListFragment,"songlist_fragment");
		tran.commit();
	}

	//リスナの登録
	private void registerListeners() {
		// Attached in onResume and cleared in onPause and onDestroyView, so rows ignore taps while
		// the screen is paused.
		listView.setOnItemClickListener(itemClickListener);
	}

	//リスナの解除
	private void unregisterListeners(){
		listView.setOnItemClickListener(null);
	}
}
