/*
 * Reports a tap on the quick-option popup's share area to the dialog's listener as onResult, with
 * the dialog tag and its "params" bundle.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;

/**
 * Shareボタンが押された時に呼ばれる.
 */
class ShareClickListener implements View.OnClickListener {

	final QuickOptionDialog dialog; // ダイアログ

	// コンストラクタ
	ShareClickListener(QuickOptionDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onClick(View v) {
		if (dialog.listener != null) {
			dialog.listener.onResult(dialog.getTag(),
					dialog.getArguments().getBundle("params"));
		}
	}
}
