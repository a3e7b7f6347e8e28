/*
 * Receives updates pushed from the playback service. Every method carries an int event code that
 * tells the receiver what its payload means. The methods differ only in how many payload objects
 * come with that code: none for notifyCode, up to six lists for notifySongLists.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.service.PlaybackEvent;

public abstract interface ActivityUpdateListener
{
  public abstract void notifyValue(Object paramObject, int paramInt);

  public abstract void notifyValuePair(Object paramObject1, Object paramObject2, int paramInt);

  public abstract void notifyValueWithService(Object paramObject1, Object paramObject2, Object paramObject3, PlaybackEvent paramPlaybackEvent, int paramInt);

  /**
   * The first int is the event code. CallbackBridge fills the second with the client type and the
   * third with the list query type's value.
   */
  public abstract void notifySongLists(ArrayList paramArrayList1, ArrayList paramArrayList2, ArrayList paramArrayList3, ArrayList paramArrayList4, ArrayList paramArrayList5, ArrayList paramArrayList6, int paramInt1, int paramInt2, int paramInt3);

  public abstract void notifyCode(int paramInt);
}
