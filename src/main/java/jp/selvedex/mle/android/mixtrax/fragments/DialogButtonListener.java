/*
 * Forwards a press of the quick-option dialog's negative button to its listener as onResultCode,
 * with the dialog tag, its nested "params" bundle and the button code.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.content.DialogInterface;

/**
 * ダイアログのボタンが押された時に呼ばれる.
 */
class DialogButtonListener implements DialogInterface.OnClickListener {

	final QuickOptionDialog dialog; // ダイアログ

	// コンストラクタ
	DialogButtonListener(QuickOptionDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onClick(final DialogInterface dialogInterface,
			final int which) {
		// After the dialog's onDestroy the listener is null, so no callback is made.
		if (dialog.listener != null) {
			dialog.listener.onResultCode(dialog.getTag(),
					dialog.getArguments().getBundle("params"), which);
		}
	}
}
