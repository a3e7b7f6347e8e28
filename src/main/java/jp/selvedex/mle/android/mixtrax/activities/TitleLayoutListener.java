/*
 * Runs on every global layout while registered. It measures the title text with a Paint set to the
 * view's text size. When the text is wider than the view, it switches the view to top-left
 * gravity.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.graphics.Paint;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

class TitleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

  final LinkGateActivity activity;

  private final TextView textView;

  TitleLayoutListener(LinkGateActivity activity, TextView textView) {
    this.activity = activity;
    this.textView = textView;
  }

  @Override
  public void onGlobalLayout() {
    Paint textPaint = new Paint();
    int width = textView.getWidth();
    textPaint.setTextSize(textView.getTextSize());
    // テキストが収まらない場合、アラインを変更する
    if (width < textPaint.measureText((textView.getText().toString()))) {
      textView.setGravity(Gravity.TOP | Gravity.LEFT);
    }
  }
}
