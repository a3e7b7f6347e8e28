/*
 * Declares four callbacks that each receive a string and a Bundle: a result, a result with an int
 * code, a failure and a dismissal.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import android.os.Bundle;

public abstract interface ServiceCallback {
  public abstract void onResult(String paramString, Bundle paramBundle);

  public abstract void onResultCode(String paramString, Bundle paramBundle, int paramInt);

  public abstract void onFailure(String paramString, Bundle paramBundle);

  public abstract void onDismiss(String paramString, Bundle paramBundle);
}
