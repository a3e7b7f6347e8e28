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
   * Runs on every layout pass: a label that wraps is forced back to a single, non-scrolling line
   * before shrinkTextToFit is applied. setSingleLine always requests a new layout, so it runs only
   * while the label has more than one line (else every pass would start the next one).
   */
  public void onGlobalLayout()
  {
    if (this.label.getLineCount() > 1)
    {
      this.label.setSingleLine(true);
      this.label.setHorizontallyScrolling(false);
    }

    MusicUtils.shrinkTextToFit(this.label);
  }
}
