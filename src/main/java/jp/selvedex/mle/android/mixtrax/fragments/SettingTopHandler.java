/*
 * Finishes the analysis entry of the settings top screen on the handler's looper.
 * SettingTopFragment.notifyValue stores the service reply in settingData and posts a message with
 * what 6; this handler then replaces the fragment in R.id.parent with a new
 * AnalysisSettingFragment, which it also stores in fragment.analysisFragment. Messages are ignored
 * once the fragment is destroyed or detached from its activity.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.SettingActivity;
import jp.selvedex.mle.android.mixtrax.analysis.AnalyzeState;
import jp.selvedex.mle.android.mixtrax.service.AnalysisEvent;

/**
 * 設定画面トップHandlerクラス
 */
class SettingTopHandler extends Handler
{
	final SettingTopFragment fragment;

	/**
	 * @param fragment 設定画面トップフラグメント
	 */
	SettingTopHandler(SettingTopFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// A fragment transaction needs a live activity, so a reply that arrives after the fragment
		// is gone is dropped.
		if(!fragment.isDestroyed() && (fragment.getActivity() != null))
		{
			if(msg.what == 6){
				FragmentTransaction transaction = fragment.getActivity().getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.animator.left_translate_in, R.animator.left_translate_out,
						R.animator.right_translate_in, R.animator.right_translate_out);
				transaction.addToBackStack(null);

				// settingData must hold at least five entries. Only when element 4 equals the
				// E_MANAL_ANALYZE code is the list passed as the new fragment's "data" argument
				// and the activity's analysis holder reset to NONE.
				if(AnalyzeState.E_MANAL_ANALYZE.getCode() == (Integer)fragment.settingData.get(4)){
					fragment.analysisFragment = new AnalysisSettingFragment();
					Bundle data = new Bundle();
					data.putIntegerArrayList("data", fragment.settingData);
					fragment.analysisFragment.setArguments(data);

					((SettingActivity)fragment.getActivity()).getAnalysisHolder().setState(AnalysisEvent.NONE.getValue());
				}else{
					// In every other state the analysis screen opens with no arguments.
					fragment.analysisFragment = new AnalysisSettingFragment();
				}

				transaction.replace(R.id.parent, fragment.analysisFragment, "setting_fragment");
				transaction.commit();
			}
		}
	}

}
