/*
 * Default ServiceCallback for QuickOptionDialog. Every callback just dismisses the dialog,
 * whatever its tag, params or result code, so the popup closes even when no screen handles the
 * choice.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Bundle;

/**
 * リスナー
 */
class DialogDismissListener implements ServiceCallback {

	final QuickOptionDialog dialog; // ダイアログ

	// コンストラクタ
	DialogDismissListener(QuickOptionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onResultCode(String tag, Bundle params, int resultCode) {
		dialog.dismiss();
	}

	@Override
	public void onDismiss(String tag, Bundle params) {
		dialog.dismiss();
	}

	@Override
	public void onResult(String tag, Bundle params) {
		dialog.dismiss();
	}

	@Override
	public void onFailure(String tag, Bundle params) {
		dialog.dismiss();
	}
}
