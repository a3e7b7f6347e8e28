/*
 * Starts from a playing app and checks each outside path into the player. These are the
 * notification's buttons and broadcasts, the lock screen state, media and headset keys, and the
 * headset-unplugged broadcast. Audio focus changes are checked too, and a media eject must leave
 * no screen open. title() and key() work through svc, which must be set before either is used.
 */
package jp.selvedex.mle.android.mixtrax.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;


import jp.selvedex.mle.android.mixtrax.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaActionReceiverTest {

    private Host host;
    private MixTraxService svc;

    @After
    public void tearDown() {
        host.stop();
    }

    private String title() {
        return svc.getPlayingMusic().getTitle();
    }

    /**
     * Presses are 100 ms apart, so two in one call form a double press. The 1200 ms settle
     * afterwards lets the player act before the caller checks.
     */
    private void key(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            host.mediaKey(code);
            host.settle(100);
        }
        host.settle(1200);
    }

    @Test
    public void notificationMediaButtonsHeadsetAndAudioFocusControlThePlayer() throws Exception {
        host = PlayingHost.start();
        svc = host.service.get();
        int play = PlayStatus.PLAY.getValue();
        int pause = PlayStatus.PAUSE.getValue();
        assertEquals(play, svc.getPlayStatus());

        // notification and lock screen
        View n = host.notification();
        assertEquals(title(), ((TextView) n.findViewById(host.id("notifi_music_name"))).getText().toString());
        assertTrue(host.lockScreen().contains("title: " + title()));
        // The lock screen shows state 3 while playing and state 2 after the pause below.
        assertTrue(host.lockScreen().contains("state 3"));
        String before = title();
        host.tapIn(n, "btn_notifi_slim_forward");
        host.settle(1500);
        assertNotEquals(before, title());
        // previous: the wide layout's button (API 16-20 only), sent as its PendingIntent does
        host.app.sendBroadcast(new Intent("INTENT_ACTION_NOTIFICATION_PREVIOUS"));
        host.settle(1500);
        // Previous right after one forward must land back on the title from before the forward.
        assertEquals(before, title());
        host.tapIn(host.notification(), "btn_notifi_slim_play");
        host.settle(1000);
        assertEquals(pause, svc.getPlayStatus());
        assertTrue(host.lockScreen().contains("state 2"));
        host.app.sendBroadcast(new Intent("INTENT_ACTION_NOTIFICATION_PLAY_PAUSE"));
        host.settle(1000);
        assertEquals(play, svc.getPlayStatus());

        // media buttons
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 1);
        assertEquals(pause, svc.getPlayStatus());
        key(KeyEvent.KEYCODE_HEADSETHOOK, 1);
        assertEquals(play, svc.getPlayStatus());
        before = title();
        // Two headset hook presses 100 ms apart must move to another track and keep playing,
        // unlike the single press above, which toggles.
        key(KeyEvent.KEYCODE_HEADSETHOOK, 2);
        assertNotEquals(before, title());
        assertEquals(play, svc.getPlayStatus());
        before = title();
        key(KeyEvent.KEYCODE_MEDIA_NEXT, 1);
        assertNotEquals(before, title());
        int at = svc.getCurrentPosition();
        key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 1);
        // Play runs for about 1.3 s inside key(), and together with one fast-forward press the
        // position must gain at least 4500 ms.
        assertTrue(svc.getCurrentPosition() - at >= 4500);
        at = svc.getCurrentPosition();
        key(KeyEvent.KEYCODE_MEDIA_REWIND, 1);
        // Play also runs for about 1.3 s inside key() here, so the rewind itself must jump back
        // more than 2 s to lose 2000 ms overall.
        assertTrue(at - svc.getCurrentPosition() >= 2000);

        // headset unplugged, audio focus
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.settle(1000);
        assertEquals(pause, svc.getPlayStatus());
        key(KeyEvent.KEYCODE_MEDIA_PLAY, 1);
        assertEquals(play, svc.getPlayStatus());
        host.audioFocus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        host.settle(1000);
        assertEquals(pause, svc.getPlayStatus());
        host.audioFocus(AudioManager.AUDIOFOCUS_GAIN);
        host.settle(1000);
        assertEquals(play, svc.getPlayStatus());

        // media eject ends the app like the notification's close button
        host.systemBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, android.net.Uri.parse("file:///sdcard")));
        host.settle(2000);
        // An empty screen list shows that the app ended after the eject.
        assertTrue(host.screens.isEmpty());
    }
}
