package jp.selvedex.mle.android.mixtrax.activities;

import android.view.ViewTreeObserver;
import android.widget.TextView;

import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

class SonglistLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final SonglistActivity activity;
  private final TextView label;

  SonglistLayoutListener(SonglistActivity paramSonglistActivity, TextView paramTextView)
  {
    this.activity = paramSonglistActivity;
    this.label = paramTextView;
  }

  /**
   * Runs on every layout pass, so the label is forced back to a single, non-scrolling line before
   * shrinkTextToFit is applied.
   */
  public void onGlobalLayout()
  {
    this.label.setSingleLine(true);
    this.label.setHorizontallyScrolling(false);

    MusicUtils.shrinkTextToFit(this.label);
  }
}
