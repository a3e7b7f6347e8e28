/*
 * Passes a dialog button press to the listener of the owning MixSelectDialogFragment. It sends the
 * fragment's tag, the "params" bundle from its arguments and the button code, and does nothing
 * when no listener is set.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
	final MixSelectDialogFragment dialogFragment;

	DialogClickListener(MixSelectDialogFragment mixSelectDialogFragment) {
		this.dialogFragment=mixSelectDialogFragment;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (dialogFragment.listener != null) {
			dialogFragment.listener.onDialogButtonClicked(dialogFragment.getTag(),
					dialogFragment.getArguments().getBundle("params"), which);
		}
	}
}
