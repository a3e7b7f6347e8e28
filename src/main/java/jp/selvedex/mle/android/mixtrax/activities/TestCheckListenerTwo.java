/*
 * Check-change listener bound to TestActivity. Its callback is empty, so toggling changes only the
 * button's own state.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.widget.CompoundButton;

class TestCheckListenerTwo
  implements CompoundButton.OnCheckedChangeListener
{
  final TestActivity activity;

  TestCheckListenerTwo(TestActivity paramTestActivity)
  {
    this.activity = paramTestActivity;
  }

  public void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
  }
}
