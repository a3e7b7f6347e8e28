/*
 * Builds the quick-option popup, with a share area, an exclude area and an optional negative
 * button, and reports which one was used to a ServiceCallback. Share becomes onResult, exclude
 * becomes onFailure, the negative button becomes onResultCode and cancelling becomes onDismiss.
 * The listener defaults to DialogDismissListener and is replaced by the target fragment or the
 * activity when it implements ServiceCallback. Title and button text come from the arguments set
 * by QuickOptionBuilder.build.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import jp.selvedex.mle.android.mixtrax.R;

/**
 * Quickダイアログ.
 */
public final class QuickOptionDialog extends DialogFragment {

	/** コールバックのリスナー. */
	ServiceCallback listener = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The default is set first, then replaced. When a target fragment exists but is not a
		// ServiceCallback, the activity is not consulted and the default stays, so choices just
		// close the dialog.
		attachListener();

		if (getTargetFragment() != null) {
			if (getTargetFragment() instanceof ServiceCallback) {
				listener = (ServiceCallback) getTargetFragment();
			}
		} else if (getActivity() instanceof ServiceCallback) {
			listener = (ServiceCallback) getActivity();
		}

		// One DialogButtonListener serves the negative button and passes its button code as the
		// result code.
		DialogButtonListener l = new DialogButtonListener(this);
		Dialog dialog;

		// レイアウトを持ったダイアログを作成
		LayoutInflater li = LayoutInflater.from(getActivity());
		View layout = li.inflate(R.layout.popup_quickoption, null);
		LinearLayout shareArea   = (LinearLayout)layout.findViewById(R.id.shareArea);
		LinearLayout excludeArea = (LinearLayout)layout.findViewById(R.id.excludeArea);
		shareArea.setOnClickListener(new ShareClickListener(this));
		excludeArea.setOnClickListener(new ExcludeClickListener(this));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The arguments are expected to be set (QuickOptionBuilder.build sets them), with its
		// keys. Neither title nor button is added when its keys are absent.
		Bundle args = getArguments();
		if (args.containsKey("title_id")) {
			builder.setTitle(args.getInt("title_id"));
		} else if (args.containsKey("title")) {
			builder.setTitle(args.getString("title"));
		}
		if (args.containsKey("negative_button_id")) {
			builder.setNegativeButton(args.getInt("negative_button_id"), l);
		} else if (args.containsKey("negative_button")) {
			builder.setNegativeButton(args.getString("negative_button"), l);
		}
		builder.setView(layout);

		dialog = builder.create();
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling is reported as onDismiss, with the same tag and params as the other
		// callbacks.
		if (listener != null) {
			listener.onDismiss(getTag(), getArguments().getBundle("params"));
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After destroy the listener is null, so the click handlers' null checks skip any
		// callback.
		detachListener();
	}

	/**
	 * ダイアログを閉じるだけのデフォルトのリスナーを設定する.
	 */
	private void attachListener() {
		listener = new DialogDismissListener(this);
	}

	/**
	 * リスナーを解除する.
	 */
	private void detachListener() {
		listener = null;
	}
}
