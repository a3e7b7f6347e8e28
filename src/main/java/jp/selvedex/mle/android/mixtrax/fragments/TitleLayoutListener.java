/*
 * On each global layout pass, shrinks the title view's text to fit through MusicUtils.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.view.ViewTreeObserver;
import android.widget.TextView;

import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;

class TitleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   private final TextView titleView;

   TitleLayoutListener(SettingTopFragment2 fragment2, TextView titleView) {
      this.titleView = titleView;
   }

   @Override
   public void onGlobalLayout() {
      MusicUtils.shrinkTextToFit(titleView);
   }
}
