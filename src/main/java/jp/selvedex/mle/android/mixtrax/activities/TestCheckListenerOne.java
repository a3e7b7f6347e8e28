/*
 * Check-change listener bound to TestActivity. Its callback is empty, so toggling changes only the
 * button's own state.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.widget.CompoundButton;

class TestCheckListenerOne
  implements CompoundButton.OnCheckedChangeListener
{
  final TestActivity activity;

  TestCheckListenerOne(TestActivity paramTestActivity)
  {
    this.activity = paramTestActivity;
  }

  public void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
  }
}
