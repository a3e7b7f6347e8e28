/*
 * Shows a list dialog with up to three entries, built from the title, artist and album names in
 * its arguments, and reports cancellation to a DialogResultListener. The listener starts as a
 * DismissListener. It is replaced by the target fragment, or by the activity when there is no
 * target, if that object implements DialogResultListener. onDestroy clears it.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import jp.selvedex.mle.android.mixtrax.R;

public final class MixSelectDialogFragment extends DialogFragment {
  DialogResultListener listener = null;

  // /////////////////////////////////////////////////////////////
  // Override Methods

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
      createListener();

    // A target that does not implement the interface keeps the DismissListener, and the activity
    // is then not checked.
    if (getTargetFragment() != null) {
      if (getTargetFragment() instanceof DialogResultListener) {
          listener = (DialogResultListener) getTargetFragment();
      }
    } else {
      if (getActivity() instanceof DialogResultListener) {
          listener = (DialogResultListener) getActivity();
      }
    }

    DialogClickListener clickListener = new DialogClickListener(this);
    Bundle args = this.getArguments();
    Resources r = getResources();
    String text;

    // Entries keep the order title, artist, album, so an entry's index depends on which keys are
    // present; with only artist and album, the artist is at index 0.
    ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.popup_usemusic);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    if (args.containsKey("title_name")) {
      text = args.getString("title_name");
      // Names over 24 characters are cut: a 30-character title keeps its first 24 characters plus
      // the long-text suffix string.
      if (text.length() > 24) {
        text = text.substring(0, 24) + r.getString(R.string.string_long_text);
      }
      adapter.add(r.getString(R.string.DJ124, text));
    }
    if (args.containsKey("artist_name")) {
      text = args.getString("artist_name");
      if (text.length() > 24) {
        text = text.substring(0, 24) + r.getString(R.string.string_long_text);
      }
      adapter.add(r.getString(R.string.DJ124, text));
    }
    if (args.containsKey("album_name")) {
      text = args.getString("album_name");
      if (text.length() > 24) {
        text = text.substring(0, 24) + r.getString(R.string.string_long_text);
      }
      adapter.add(r.getString(R.string.DJ124, text));
    }
    builder.setAdapter(adapter, clickListener);
    return builder.create();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (listener != null) {
      // Passes the nested params bundle from the arguments, along with the fragment tag.
      listener.onDismiss(this.getTag(), this.getArguments().getBundle("params"));
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    clearListener();
  }

  // /////////////////////////////////////////////////////////////
  // To Implements Listener

  private void createListener() {
      listener = new DismissListener(this);
  }

  private void clearListener() {
    listener = null;
  }
}
