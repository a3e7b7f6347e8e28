/*
 * Ties a toggle to both the shared ControlState busy flag and TestActivity's screen orientation,
 * updating both on every change.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.widget.CompoundButton;

import jp.selvedex.mle.android.mixtrax.control.ControlState;

class OrientationToggleListener
  implements CompoundButton.OnCheckedChangeListener
{
  final TestActivity activity;

  OrientationToggleListener(TestActivity paramTestActivity)
  {
    this.activity = paramTestActivity;
  }

  public void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    ControlState controlState = ControlState.getInstance();
    controlState.setBusy(isChecked);

    // Checked passes 0, the platform's landscape lock; unchecked passes -1, unspecified, which
    // lets the system choose again.
    int orient = 0;
    if (isChecked)
      orient = 0;
    else
      orient = -1;

    this.activity.setRequestedOrientation(orient);
  }
}
