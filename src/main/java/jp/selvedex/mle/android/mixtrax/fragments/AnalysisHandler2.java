/*
 * Passes result messages from the fragment to the thread the handler was created on, and shows the
 * analysis result only while the fragment is alive and attached.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Handler;
import android.os.Message;

class AnalysisHandler2 extends Handler {
	final AnalysisSettingFragment fragment;

	AnalysisHandler2(AnalysisSettingFragment fragment){
		super();
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if(!fragment.isDestroyed() && fragment.getActivity() != null){
			if (msg.what == 6) {
				fragment.showResultFragment();
			}
		}
	}
}
