/*
 * Reports a tap on the quick-option popup's exclude area to the dialog's listener as onFailure,
 * with the dialog tag and its "params" bundle.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.View;

/**
 * Excludeボタンが押された時に呼ばれる.
 */
class ExcludeClickListener implements View.OnClickListener {

	final QuickOptionDialog dialog; // ダイアログ

	// コンストラクタ
	ExcludeClickListener(QuickOptionDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onClick(View v) {
		if (dialog.listener != null) {
			dialog.listener.onFailure(dialog.getTag(),
					dialog.getArguments().getBundle("params"));
		}
	}
}
