package jp.selvedex.mle.android.mixtrax.activities;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.host.StartApp;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;


import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreenTest {

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    private List<String> titles(MixTraxService service) {
        List<String> titles = new ArrayList<String>();
        for (Object o : service.getPlayList()) {
            titles.add(((MediaItem) o).getTitle());
        }
        return titles;
    }

    @Test
    public void reshuffleProgressClosesTapPlaysThatTrackAndResetRestoresTheAllMixOrder() throws Exception {
        host = new Host(null, false);
        StartApp.addSamples(host, new File("target/test-music"));
        // first run: the country, then the player; the first analysed track turns non-stop mix
        // on (a mix of the analysed tracks only) and a dialog says so
        StartApp.run(host, "launch;item:lv1:2;tap:button1;dialog:1:60000;wait:1000");
        // non-stop: smart shuffle shows the progress screen until the new order is there
        host.tap("PlayListArea");
        host.settle(2000);
        host.tap("reshuffle_button");
        host.settle(2000);
        assertEquals(PlaylistActivity.class, host.current().getClass());
        host.back();
        // non-stop mix off, then the whole library's mix from the song list
        host.service.get().setSettingById(SettingKey.NON_STOP_MIX.getValue(), SwitchState2.OFF.getValue());
        host.tap("songListArea");
        host.settle(2000);
        host.tapText("Library");
        host.settle(1500);
        host.item("listview", 0); // Songs
        host.settle(2000);
        host.tap("btn_area");
        host.settle(3000);
        MixTraxService service = host.service.get();

        host.tap("PlayListArea");
        for (int i = 0; i < 20 && !(host.current() instanceof PlaylistActivity); i++) {
            host.settle(500);
        }
        assertEquals(PlaylistActivity.class, host.current().getClass());
        String third = titles(service).get(2);
        host.item("playlistview", 2);
        host.settle(2000);
        assertEquals(third, service.getPlayingMusic().getTitle());

        // all mix: reset orders by title (the list may start at any track and wrap around)
        host.tap("reset_button");
        host.settle(2000);
        List<String> sorted = new ArrayList<String>(titles(service));
        java.util.Collections.sort(sorted);
        java.util.Collections.rotate(sorted, -sorted.indexOf(titles(service).get(0)));
        assertEquals(sorted, titles(service));
        assertEquals(third, service.getPlayingMusic().getTitle());
    }
}
