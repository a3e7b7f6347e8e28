/*
 * Bridges Android bind callbacks to MixTraxApplication: it stores or clears the application's
 * service reference and then reports the new state to every registered ConnectionListener.
 */
package jp.selvedex.mle.android.mixtrax.application;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Iterator;

import jp.selvedex.mle.android.mixtrax.service.ServiceBinder;

class MixTraxServiceConnection implements ServiceConnection {

  final MixTraxApplication app;

  MixTraxServiceConnection(MixTraxApplication app) {
    this.app = app;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    // Requires that the binder passed in is a ServiceBinder; any other type throws
    // ClassCastException.
    ServiceBinder serviceBinder = (ServiceBinder) service;
    // Stored before listeners run so that getService already returns it inside onStateChanged.
    app.service = serviceBinder.getService();

    if (app.listeners != null) {
      Iterator iter = app.listeners.iterator();
      while (iter.hasNext()) {
        ConnectionListener listener = (ConnectionListener) iter.next();
        listener.onStateChanged(ConnectionState.CONECTED);
      }
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    app.service = null;
    if (app.listeners != null) {
      Iterator iter = app.listeners.iterator();
      while (iter.hasNext()) {
        ConnectionListener listener = (ConnectionListener) iter.next();
        listener.onStateChanged(ConnectionState.DISCONECTED);
      }
    }
  }
}
