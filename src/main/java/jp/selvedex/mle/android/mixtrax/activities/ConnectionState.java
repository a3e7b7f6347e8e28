/*
 * Connection outcomes passed to ConnectionStateListener.onConnectionStateChanged.
 */
package jp.selvedex.mle.android.mixtrax.activities;

public enum ConnectionState
{
  UNKNOWN, ALREADY_CONECTED, CONECTED, DISCONECTED;
}
