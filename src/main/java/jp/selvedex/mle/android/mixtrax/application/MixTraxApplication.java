/*
 * Application-wide holder for playback state that screens share, such as the playlist, title,
 * position and several flags, plus the binding to MixTraxService. connectService either starts an
 * asynchronous bind or, when a service is already held, reports ALREADY_CONECTED straight to every
 * registered listener. When a bind completes, MixTraxServiceConnection writes the result into
 * service and reports CONECTED. disconnectService unbinds and clears service. The mix type is
 * static, so every instance shares it and it can be read without an application reference.
 */
package jp.selvedex.mle.android.mixtrax.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.selvedex.mbg.pioneerkit.j;
import jp.selvedex.mle.android.mixtrax.control.ControlDispatcher;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;
import jp.selvedex.mle.android.mixtrax.utils.MixType;
import jp.selvedex.toyota.aamkit.d;

public class MixTraxApplication extends Application {

 // --------------------------------------------------------------------------
  // Private members
  // --------------------------------------------------------------------------

  MixTraxService service = null;

  /** mix list */
  private List playlist = null;

  private String title = null;

  private ListQueryType playbackState = ListQueryType.PLAYBACK_OK_MUSIC;

  private boolean ready = false;

  /**
   * Starts at -1, before any position is set.
   */
  private int position = -1;

  /** Last analysis status the service reported (an AnalysisEvent value). */
  private int analysisStatus = 0;
  
  private boolean enabled = false;
  
  private boolean busy = false;

  /**
   * Static: setMixType on any instance changes the value that the static getMixType returns for
   * all callers.
   */
  private static MixType mixType = MixType.ALL_MIX;

  /**
   * Package-private so the connection object can walk it; a raw list of ConnectionListener that
   * allows duplicates.
   */
  ArrayList listeners = new ArrayList();

  // コネクションリスナ
  public ServiceConnection serviceConnection = new MixTraxServiceConnection(
      this);

  public boolean getBusy() {
	  return this.busy;
  }
  
  public void setBusy(boolean busy) {
	  this.busy = busy;
  }
  
  public boolean getEnabled() {
	  return this.enabled;
  }
  
  public void setEnabled(boolean enabled) {
	  this.enabled = enabled;
  }
  
  public List getPlaylist() {
	  // Never returns null: with no playlist set, callers get a new empty list, and changes made
	  // to that list are not kept.
	  return this.playlist == null ? new ArrayList() : this.playlist;
  }
  
  public void setPlaylist(List playlist) {
	  this.playlist = playlist;
  }
  
  public static MixType getMixType() {
	  return MixTraxApplication.mixType;
  }
  
  public void setMixType(MixType mixType) {
	  MixTraxApplication.mixType = mixType;
  }
  
  public String getTitle() {
	  return this.title;
  }
  
  public void setTitle(String title) {
	  this.title = title;
  }
  
  public ListQueryType getPlaybackState() {
	  return this.playbackState;
  }
  
  public void setPlaybackState(ListQueryType playbackState) {
	  this.playbackState = playbackState;
  }
  
  public boolean getReady() {
	  return this.ready;
  }
  
  public void setReady(boolean ready) {
	  this.ready = ready;
  }
  
  public int getPosition() {
	  return this.position;
  }
  
  public void setPosition(int position) {
	  this.position = position;
  }

  public int getAnalysisStatus() {
	  return this.analysisStatus;
  }

  public void setAnalysisStatus(int analysisStatus) {
	  this.analysisStatus = analysisStatus;
  }

  public MixTraxService getService() {
	  return this.service;
  }

  // --------------------------------------------------------------------------
  // Override Methods
  // --------------------------------------------------------------------------
  
  @Override
  public void onCreate() {
    super.onCreate();
    j.a(this, ControlDispatcher.getInstance());
    d.a(this, ControlDispatcher.getInstance());
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    j.b(this, ControlDispatcher.getInstance());
    d.b(this, ControlDispatcher.getInstance());
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  // --------------------------------------------------------------------------
  // MixTraxService operations
  // --------------------------------------------------------------------------

  /**
   * Connect for MixTraxService.
   */
  public void connectService() {
    // Bind for MixTraxService.
    if (service == null) {
        // Binding is asynchronous, so listeners hear CONECTED only later, from serviceConnection,
        // once the service hands back its binder.
        bindService(new Intent(MixTraxService.class.getName()), serviceConnection,
      Context.BIND_AUTO_CREATE);
    } else {
      // A service is already held, so no bind is made and each listener is told synchronously, in
      // registration order.
      if (listeners != null) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
          ConnectionListener listener = (ConnectionListener) iter.next();
          listener.onStateChanged(ConnectionState.ALREADY_CONECTED);
        }
      }
    }
  }

  /**
   * Disconnect for MixTraxService.
   */
  public void disconnectService() {
    // Unbind for MixTraxService.
    if (service != null) {
      // Clears service so that a later connectService binds again.
      unbindService(serviceConnection);
      // Listeners are not told here; Android calls onServiceDisconnected only when a bound service
      // is lost, not on unbindService.
      service = null;
    }
  }

  /**
   * Add connection listener
   * @param listener connection listener
   */
  public void addListener(ConnectionListener listener) {
    // A listener added twice is notified twice per state change.
    listeners.add(listener);
  }

  /**
   * Remove connection listener
   * @param listener connection listener
   */
  public void removeListener(ConnectionListener listener) {
    // Removes only the first matching entry, so a listener added twice stays registered once.
    listeners.remove(listener);
  }
 }
