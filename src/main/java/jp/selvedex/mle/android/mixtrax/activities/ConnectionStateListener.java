/*
 * Single-method callback that receives each ConnectionState change.
 */
package jp.selvedex.mle.android.mixtrax.activities;

public abstract interface ConnectionStateListener
{
  public abstract void onConnectionStateChanged(ConnectionState paramConnectionState);
}
