/*
 * Entry point for system media-button and media-eject broadcasts, which it re-broadcasts as the
 * app's own actions for MediaActionReceiver. A media button becomes "INTENT_ACTION_REMOTE_CONTROL"
 * carrying the same KeyEvent; an eject becomes "INTENT_ACTION_NOTIFICATION_CLOSE", which
 * MediaActionReceiver turns into a STOP command. Other actions and a null intent are ignored.
 */
package jp.selvedex.mle.android.mixtrax.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }

        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            this.sendMediaButton(context, intent);
        } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
            // broadcast for Media Eject
            final Intent closeIntent = new Intent();
            closeIntent.setAction("INTENT_ACTION_NOTIFICATION_CLOSE");
            context.sendBroadcast(closeIntent);
        }
    }
    
    private void sendMediaButton(final Context context, final Intent intent) {
        final Intent newIntent = new Intent();
        newIntent.setAction("INTENT_ACTION_REMOTE_CONTROL");
        final Object keyeventobj = intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

        final KeyEvent keyevent;
        // An extra that is absent or not a KeyEvent ends here without a broadcast, so
        // MediaActionReceiver's cast only sees KeyEvents from this path.
        if (keyeventobj instanceof KeyEvent) {
            keyevent = (KeyEvent) keyeventobj;
        } else {
            return;
        }

        newIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyevent);
        context.sendBroadcast(newIntent);
    }
}
