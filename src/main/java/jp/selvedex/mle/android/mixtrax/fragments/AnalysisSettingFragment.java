/*
 * Runs the analysis setting screen: it shows a caution text and a start button, asks the player
 * service for analysis information on click, and replaces itself with an AnalysisFragment when
 * data is available. Data comes either from the "data" argument at creation or from notifyValue,
 * which stores it and posts message 6 through AnalysisHandler2 so the swap runs on the handler's
 * thread. The button is found in onActivityCreated, gets its listener in onResume, and loses it in
 * onPause, onStop and onDestroyView; onDestroy drops all references. Each lifecycle step does this
 * work only when isPlayerReady() is true.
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
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.SettingActivity;
import jp.selvedex.mle.android.mixtrax.service.AnalysisEvent;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

public class AnalysisSettingFragment extends ListFragmentBase {
	private Button startButton = null;
	private Handler handler = null;

	private ArrayList analysisData = null;
	private AnalysisFragment resultFragment = null;

	/**
	 * onDestroyでインスタンスをリリースする
	 */
	private void releaseService(){
			this.startButton = null;
			this.handler = null;

			this.analysisData = null;
			this.resultFragment = null;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting_analysistop, null);
	}

	@Override
	public int getListType(){
		return 33;
	}

	@Override
	public void onCreate(Bundle savedInstanceData) {
		super.onCreate(savedInstanceData);
		if(this.isPlayerReady()){
			if (getArguments() != null){
				analysisData = getArguments().getIntegerArrayList("data");
				// Arguments that already carry a list go straight to the result screen; the
				// handler is still created afterwards so later results can also be posted.
				if (analysisData != null) showResultFragment();
			}

			handler = new AnalysisHandler2(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = super.onCreateView(inflater, container, savedInstanceState);

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(this.isPlayerReady()){
			registerClickListeners();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if(this.isPlayerReady()){
			final TextView titleView = (TextView)getActivity().findViewById(R.id.title);
			titleView.setText(getString(R.string.DJ043));
			MusicUtils.setSingleLineEllipsize(titleView, TextUtils.TruncateAt.END);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(this.isPlayerReady()){
			// Sets this fragment as the start button's click listener; startButton was looked up
			// in onActivityCreated, which runs before onResume.
			unregisterClickListeners();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(this.isPlayerReady()){
			detachListeners();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(this.isPlayerReady()){
			detachListeners();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(this.isPlayerReady()){
			detachListeners();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(this.isPlayerReady()){
			releaseService();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.startButton:
				((SettingActivity)getActivity()).getAnalysisHolder().setState(AnalysisEvent.NONE.getValue());
				this.serviceConnector.sendIntAndStringCommand(ServiceCommand.GET_ANALYSIS_INFORMATION.getValue(), 0, null);
				break;
		}
	}

	@Override
	public void notifyValue(Object result, int type) {
		// Only type 6 is handled; the list is stored first so that showResultFragment, run later
		// through the handler, puts it into the new fragment's arguments.
		if (type == 6){
			analysisData = (ArrayList)result;
			handler.sendMessage(Message.obtain(handler, type, 0));
		}
	}

	private void registerClickListeners() {
		startButton = (Button)getActivity().findViewById(R.id.startButton);

		// Joins four caution strings with newlines into the text shown in the caution view.
		StringBuilder attentionMessageBuilder = new StringBuilder();
		attentionMessageBuilder.append(getString(R.string.DJ052)).append("\n")
			.append(getString(R.string.DJ054)).append("\n")
			.append(getString(R.string.DJ055)).append("\n")
			.append(getString(R.string.DJ056));
		final TextView attntionMessageTextView = (TextView)getActivity().findViewById(R.id.caution_message);
		attntionMessageTextView.setText(attentionMessageBuilder);
	}

	private void unregisterClickListeners(){
		startButton.setOnClickListener(this);
	}

	private void detachListeners(){
		startButton.setOnClickListener(null);
	}

	final void showResultFragment() {
		 resultFragment = new AnalysisFragment();
		 FragmentTransaction transaction = getFragmentManager().beginTransaction();
		 transaction.setCustomAnimations(R.animator.left_translate_in,
				 						 R.animator.left_translate_out,
				 						 R.animator.right_translate_in,
				 						 R.animator.right_translate_out);
		 transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		 // Adding to the back stack lets Back return to this setting screen; the four animators
		 // cover enter and exit, and the reverse pair on pop.
		 transaction.addToBackStack(null);

		 Bundle arguments = new Bundle();
		 arguments.putIntegerArrayList("data", analysisData);
		 resultFragment.setArguments(arguments);

		 transaction.replace(R.id.parent, resultFragment, "setting_fragment");
		 transaction.commit();
	}

}
