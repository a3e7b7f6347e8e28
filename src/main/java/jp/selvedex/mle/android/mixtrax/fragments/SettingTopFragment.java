/*
 * Drives the top settings screen: onStart fills a five-entry list from string resources and
 * creates the item click listener, and onResume and onPause attach and detach that listener. A
 * click stores the position in selectedIndex and calls unregisterClickListeners, which either
 * swaps a sub-settings fragment into R.id.parent, sends an analysis-information command to the
 * service, or starts SettingCountryActivity. The analysis entry completes asynchronously: the
 * service reply comes back through notifyValue with code 6, is kept in settingData and is posted
 * to SettingTopHandler, which opens AnalysisSettingFragment. Each lifecycle step does its work
 * only when isPlayerReady() is true.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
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
import jp.selvedex.mle.android.mixtrax.activities.SettingCountryActivity;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.MixAdapter;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

/**
 * 設定画面トップフラグメントクラス
 * 
 */
public class SettingTopFragment extends ListFragmentBase {

	/**
	 * Position of the last clicked row, written by SettingTopItemClickListener just before it
	 * calls unregisterClickListeners, which switches on it; starts at 0.
	 */
	int selectedIndex = 0;

	/**
	 * アダプタ
	 */
	private MixAdapter settingAdapter = null;
	private ListView settingListView = null;

	private Handler handler = null;

	/**
	 * Raw list from the service reply with code 6; SettingTopHandler reads its element 4 and hands
	 * the whole list to AnalysisSettingFragment, so it is package-visible.
	 */
	ArrayList settingData = null;

	private MixSettingFragment generalFragment = null;
	private SettingTopFragment2 playbackFragment = null;
	/**
	 * Package-visible because SettingTopHandler assigns it when it opens the analysis screen.
	 */
	AnalysisSettingFragment analysisFragment = null;
	private ThemeSettingFragment themeFragment = null;

	/**
	 * Created in onStart by registerClickListeners, but installed on the list view only in
	 * attachListeners from onResume.
	 */
	private AdapterView.OnItemClickListener itemClickListener = null;


	/**
	 * 保持している参照を解放
	 */
	private void releaseService()
	{
		// Run from onDestroy; it drops every held reference so the fragment no longer keeps the
		// handler, child fragments or views alive.
		handler = null;
		generalFragment = null;
		playbackFragment = null;
		analysisFragment = null;
		themeFragment = null;
		itemClickListener = null;

		if(settingAdapter != null)
		{
			settingAdapter.release();
			settingAdapter = null;
		}

		if(settingListView != null)
		{
			// The adapter is cleared from the list view before the reference is dropped, so the
			// view stops holding the released adapter.
			settingListView.setAdapter(null);
			settingListView = null;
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
		return inflater.inflate(R.layout.fragment_setting_top, null);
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
		// Passed to MixAdapter as its list type when the entries are built.
		return 36;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler exists only when the player is ready, matching the same check on every
		// lifecycle step that reaches notifyValue's caller path.
		if (isPlayerReady()) {
			handler = new SettingTopHandler(this);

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
			Bundle savedInstanceState) {

		final View view = super.onCreateView(inflater, container, savedInstanceState);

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
	}

	@Override
	public void onStart() {
		super.onStart();

		if (isPlayerReady()) {
			// The title view belongs to the activity layout, so it is looked up on the activity
			// rather than on this fragment's view.
			final TextView tv = (TextView) getActivity().findViewById(R.id.title);
			tv.setText(getString(R.string.DJ022));
			MusicUtils.setSingleLineEllipsize(tv, TextUtils.TruncateAt.END);

			// Builds the adapter, binds the list view and creates the click listener; it must run
			// before onResume, whose attachListeners uses settingListView and itemClickListener.
			registerClickListeners();
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();

		if(isPlayerReady())
		{
			// Clicks are accepted only between onResume and onPause, so no screen change starts
			// while the fragment is paused.
			attachListeners();
		}
	}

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

		// Detaches again on view teardown, in case the view goes away without a prior pause.
		if(isPlayerReady())
		{
			// クリックリスナを解放
			detachListeners();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(isPlayerReady())
		{
			releaseService();
		}
	}

	@Override
	public void notifyValue(Object object, int code) {

		switch (code) {
		case 6:
				// The list is stored before the message is posted because the handler reads
				// settingData when it runs.
				settingData = (ArrayList) object;
				// Posting defers the fragment transaction to the handler's looper, the thread that
				// created it in onCreate, instead of the thread that delivered the service reply.
				handler.sendMessage(Message.obtain(handler, code, Integer.valueOf(0)));
			break;
		default:
			break;
		}
	}

	/**
	 * 設定項目リストを生成
	 */
	private void registerClickListeners() {

		// The order of these five strings fixes the positions unregisterClickListeners switches
		// on: 0 MixSettingFragment, 1 SettingTopFragment2, 2 analysis command, 3
		// SettingCountryActivity through default, 4 ThemeSettingFragment.
		ArrayList<String> settingListData = new ArrayList<String>();
		settingListData.add(getString(R.string.DJ039));
		settingListData.add(getString(R.string.DJ128));
		settingListData.add(getString(R.string.DJ043));
		settingListData.add(getString(R.string.DJ116));
		settingListData.add(getString(R.string.DJ153));

		settingAdapter = new MixAdapter(getActivity(),getListType(), settingListData, null,
				null, null);

		settingListView = (ListView) getActivity().findViewById(R.id.settingListview);
		settingListView.setFastScrollAlwaysVisible(false);
        settingListView.setFastScrollEnabled(false);
        settingListView.setAdapter(settingAdapter);

        itemClickListener = new SettingTopItemClickListener(this);
	}

	/**
	 * 選択された項目に応じた画面へ遷移
	 */
	final void unregisterClickListeners() {
		Activity activity;
		activity = getActivity();

		// Positions 0, 1 and 4 share one animated, back-stacked transaction; the nested switch
		// only picks which fragment replaces this one.
		switch (selectedIndex) {
			case 0:
			case 1:
			case 4:
					FragmentManager manager = getActivity().getFragmentManager();
					FragmentTransaction fragmentTransaction = manager
					.beginTransaction();
					// Enter and exit animations, followed by the pair used when the back stack is
					// popped.
					fragmentTransaction.setCustomAnimations(R.animator.left_translate_in, R.animator.left_translate_out,
							R.animator.right_translate_in, R.animator.right_translate_out);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					// Keeping the transaction on the back stack lets Back return to this list.
					fragmentTransaction.addToBackStack(null);
				switch (selectedIndex) {
					case 0:
						generalFragment = new MixSettingFragment();
						// Every sub-screen uses the same tag, so a lookup by that tag finds
						// whichever one is showing.
						fragmentTransaction.replace(R.id.parent, generalFragment, "setting_fragment");
						break;
					case 1:
						playbackFragment = new SettingTopFragment2();
						fragmentTransaction.replace(R.id.parent, playbackFragment, "setting_fragment");
						break;
					case 4:
						themeFragment = new ThemeSettingFragment();
						fragmentTransaction.replace(R.id.parent, themeFragment, "setting_fragment");
					break;
					default:
						break;
				}
				fragmentTransaction.commit();
				break;
			case 2:
				// No screen change here; the analysis screen opens later, when the reply arrives
				// in notifyValue with code 6.
				serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_ANALYSIS_INFORMATION.getValue(), 0, null);
				break;
			// Handles position 3 and any other position not matched above; the activity is started
			// with request code 5.
			default:
				Intent intent = new Intent(getActivity(),SettingCountryActivity.class);
				activity.startActivityForResult(intent, 5);
				// overridePendingTransition is called right after starting the activity so the
				// slide animation applies to that transition.
				activity.overridePendingTransition(R.anim.left_translate_in,R.anim.left_translate_out);
				break;
		}
	}

	/**
	 * リスナを設定
	 */
	private void attachListeners()
	{
		settingListView.setOnItemClickListener(itemClickListener);
	}

	private void detachListeners()
	{
		settingListView.setOnItemClickListener(null);
	}


}
