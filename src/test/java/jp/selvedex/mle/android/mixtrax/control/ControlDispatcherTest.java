/*
 * Starts from a playing app and checks that two car kit managers control the player. Connecting
 * the first pauses playback and turns the screen landscape. Its link state hides or shows the
 * option menu button, and its buttons resume, skip and seek. Disconnecting pauses again and
 * returns to portrait. The second kit resumes on a press and pauses on disconnect. Status and
 * position are read from the service after each settle.
 */
package jp.selvedex.mle.android.mixtrax.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;


import jp.selvedex.mbg.pioneerkit.PioneerKitManager;
import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.service.PlayingHost;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.service.PlayStatus;
import jp.selvedex.toyota.aamkit.AamKitManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlDispatcherTest {

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void carKitsPauseOnConnectDriveThePlayerAndTheScreenFollowsTheLink() throws Exception {
        host = PlayingHost.start();
        MixTraxService svc = host.service.get();
        int play = PlayStatus.PLAY.getValue();
        int pause = PlayStatus.PAUSE.getValue();
        assertEquals(play, svc.getPlayStatus());
        // Taken before connecting, so every orientation and button check looks at this same
        // activity object.
        Activity screen = host.current();

        PioneerKitManager.connect();
        host.settle(1000);
        assertEquals(pause, svc.getPlayStatus());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        PioneerKitManager.link(false);
        assertFalse(screen.findViewById(host.id("OptionMenuButton")).isShown());
        PioneerKitManager.link(true);
        assertTrue(screen.findViewById(host.id("OptionMenuButton")).isShown());

        PioneerKitManager.press(0);
        host.settle(1000);
        assertEquals(play, svc.getPlayStatus());
        // A different title after press(3) shows that the skip changed the track.
        String before = svc.getPlayingMusic().getTitle();
        PioneerKitManager.press(3);
        host.settle(1500);
        assertNotEquals(before, svc.getPlayingMusic().getTitle());
        int at = svc.getCurrentPosition();
        // Ten buttonDown calls 100 ms apart plus the 1000 ms settle take about 2 s. Playback alone
        // could not cover the 4500 ms advance asserted below.
        for (int i = 0; i < 10; i++) {
            PioneerKitManager.buttonDown(5);
            host.settle(100);
        }
        PioneerKitManager.buttonUp(5);
        host.settle(1000);
        assertTrue(svc.getCurrentPosition() - at >= 4500);

        PioneerKitManager.disconnect();
        host.settle(1000);
        assertEquals(pause, svc.getPlayStatus());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());

        AamKitManager.connect();
        AamKitManager.press(1);
        host.settle(1000);
        assertEquals(play, svc.getPlayStatus());
        AamKitManager.disconnect();
        host.settle(1000);
        assertEquals(pause, svc.getPlayStatus());
    }
}
