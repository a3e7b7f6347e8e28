/*
 * Collects settings for a QuickOptionDialog and packs them into the dialog's arguments bundle.
 * QuickOptionDialog reads them back under the same keys in onCreateDialog. Resource id fields use
 * -1 to mean unset, and build prefers an id over its matching string.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * QuickOptionDialogを作成するBuilderクラス.
 */
public class QuickOptionBuilder {

	/** タイトル. */
	private String title	= null;
	/**
	 * A value of -1 means no title resource id. build then falls back to the title string, if any.
	 */
	private int titleId		= -1;

	/** 選択肢の値. */
	private String negativeButton	= null;
	private int negativeButtonId	= -1;

	/** キャンセル可否. */
	private boolean cancelable	= true;

	/** 引き渡したいパラメータの値. */
	private Bundle params = null;

	/** リクエストコード. */
	private int requestCode		= -1;

	/** ターゲットフラグメント. */
	private Fragment targetFragment = null;


	/**
	 * ダイアログのタイトル文字列を設定する.
	 *
	 * @param title
	 *            ダイアログのタイトル文字列
	 * @return QuickOptionBuilderオブジェクト
	 */
	public QuickOptionBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * 選択肢のボタンに表示する文字列を設定する.
	 *
	 * @param negativeButtonId
	 *            選択肢の文字列ID
	 * @return QuickOptionBuilderオブジェクト
	 */
	public QuickOptionBuilder setNegativeButtonId(final int negativeButtonId) {
		this.negativeButtonId = negativeButtonId;
		return this;
	}

	/**
	 * ダイアログに引き渡したい値を指定する.
	 *
	 * @param params
	 *            ダイアログに引き渡したい値
	 * @return QuickOptionBuilderオブジェクト
	 */
	public QuickOptionBuilder setParams(final Bundle params) {
		// The Bundle copy constructor is used, so later changes to the caller's bundle object do
		// not reach the dialog.
		this.params = new Bundle(params);
		return this;
	}

	/**
	 * QuickOptionDialogを生成し返す.
	 *
	 * @return QuickOptionDialogオブジェクト
	 */
	public QuickOptionDialog build() {
		final QuickOptionDialog dialog = new QuickOptionDialog();

		final Bundle params = new Bundle();
		if (this.targetFragment != null) {
			dialog.setTargetFragment(this.targetFragment, requestCode);
		}

		// When both title forms are set, only "title_id" is stored.
		if (titleId != -1) {
			params.putInt("title_id", titleId);
		} else if (title != null) {
			params.putString("title", title);
		}

		// The negative button follows the same rule, and an empty string is not stored.
		if (negativeButtonId != -1) {
			params.putInt("negative_button_id", negativeButtonId);
		} else if (!TextUtils.isEmpty(negativeButton)) {
			params.putString("negative_button", negativeButton);
		}

		// Stored nested under "params". The dialog's listeners read it with getBundle("params"),
		// which gives null when it was never set.
		if (this.params != null) {
			params.putBundle("params", this.params);
		}

		dialog.setCancelable(cancelable);
		dialog.setArguments(params);
		return dialog;
	}
}
