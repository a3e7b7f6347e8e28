/*
 * Starts from a playing app and checks the home screen widget. Its two lines must show the playing
 * title and artist. Its buttons skip, switch the first line between the title and ALL MIX, and
 * toggle play, and its artwork opens the player screen. After the service ends from the
 * notification, the first line is empty. line() fetches the widget view afresh on each call.
 */
package jp.selvedex.mle.android.mixtrax.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;


import jp.selvedex.mle.android.mixtrax.activities.PlayAudioActivity;
import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.service.PlayingHost;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.service.PlayStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    private String line(int n) throws Exception {
        View w = host.widget();
        // n equal to 1 reads the first line, and any other value reads the second.
        return ((TextView) w.findViewById(host.id(n == 1 ? "widget_song_information_first" : "widget_song_information_second"))).getText().toString();
    }

    @Test
    public void widgetShowsTheSongAndMixControlsThePlayerOpensTheAppAndFollowsTheEnd() throws Exception {
        host = PlayingHost.start();
        MixTraxService svc = host.service.get();
        assertEquals(PlayStatus.PLAY.getValue(), svc.getPlayStatus());

        // The first fetch is followed by a settle, so the lines hold the song before they are
        // read.
        host.widget();
        host.settle(800);
        String first = svc.getPlayingMusic().getTitle();
        assertEquals(first, line(1));
        assertEquals(svc.getPlayingMusic().getArtist(), line(2));

        host.tapIn(host.widget(), "btn_widget_forward");
        host.settle(2000);
        assertNotEquals(first, svc.getPlayingMusic().getTitle());
        assertEquals(svc.getPlayingMusic().getTitle(), line(1));

        host.tapIn(host.widget(), "btn_widget_song_information");
        host.settle(800);
        // The first tap switches the first line to ALL MIX, and the second tap switches it back to
        // the title.
        assertEquals("ALL MIX", line(1));
        host.tapIn(host.widget(), "btn_widget_song_information");
        host.settle(800);
        assertEquals(svc.getPlayingMusic().getTitle(), line(1));

        host.tapIn(host.widget(), "btn_widget_play");
        host.settle(1000);
        assertEquals(PlayStatus.PAUSE.getValue(), svc.getPlayStatus());
        host.tapIn(host.widget(), "btn_widget_play");
        host.settle(1000);
        assertEquals(PlayStatus.PLAY.getValue(), svc.getPlayStatus());

        // All screens are closed first, so the PlayAudioActivity found after the tap can only come
        // from the artwork button.
        host.closeAll();
        host.tapIn(host.widget(), "btn_widget_artwork");
        host.settle(2500);
        assertTrue(host.current() instanceof PlayAudioActivity);

        // the service's end (notification close): the widget goes back to its first look
        host.tapIn(host.notification(), "btn_notifi_close");
        host.settle(2000);
        // Once the service has ended, the first line is empty again.
        assertEquals("", line(1));
    }
}
