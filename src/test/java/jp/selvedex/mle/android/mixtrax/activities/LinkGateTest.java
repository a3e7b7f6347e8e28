/*
 * Checks the gate screen opened by tapping the player's artwork. It plays the first run through to
 * the end of the analysis, restarts the app and notes the playing track. It then expects the gate
 * to show that track's tempo, artist, genre and a count of two songs, and expects the artist
 * choice to return to the player with a two-track mix of that artist. tapShownArtwork and collect
 * find the artwork view of the page in front, because the pager also holds the views of
 * neighbouring pages.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.util.Arrays;

import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.service.AnalysisEvent;
import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.host.StartApp;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkGateTest {

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    /** Taps the artwork of the page in front (the pager keeps its neighbours' views too). */
    private void tapShownArtwork(PlayAudioActivity player) {
        // findViewById gives the first artwork view in the tree, which may sit on a neighbouring
        // page, so it is used only to climb up through its parents to the ViewPager.
        android.view.ViewGroup pager = (android.view.ViewGroup) player.findViewById(jp.selvedex.mle.android.mixtrax.R.id.artwork_image_view).getParent();
        while (!(pager instanceof android.support.v4.view.ViewPager)) {
            pager = (android.view.ViewGroup) pager.getParent();
        }
        java.util.ArrayList<android.view.View> all = new java.util.ArrayList<android.view.View>();
        collect(pager, all);
        for (android.view.View v : all) {
            // Only an artwork whose tag is an Integer equal to the player's selectedPage is
            // clicked; views with other tags or no tag are skipped.
            if (v.getTag() instanceof Integer && ((Integer) v.getTag()).intValue() == player.selectedPage) {
                v.performClick();
                return;
            }
        }
        // Reached only when no artwork under the pager carries the selected page's tag.
        throw new AssertionError("no artwork for page " + player.selectedPage);
    }

    /**
     * Depth-first walk: v itself is added first if it has the artwork id, then each child subtree
     * in child order.
     */
    private static void collect(android.view.View v, java.util.List<android.view.View> out) {
        if (v.getId() == jp.selvedex.mle.android.mixtrax.R.id.artwork_image_view) {
            out.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void artworkOpensTheGateWithTheTempoAndCountsAndTheArtistChoicePlaysTheArtistMix() throws Exception {
        host = new Host(null, false);
        StartApp.addSamples(host, new File("target/test-music"));
        // the README's first run: the country, the player, the analysis; the app is left with
        // the "songs analysed" dialog open and started again
        Intent start = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.launch(start);
        host.item("lv1", 2);
        host.tap("button1");
        // Polls in 500 ms steps, at most 120 times (60 s of host time), for the END analysis
        // status; if the limit is reached the test goes on without failing here.
        for (int i = 0; i < 120 && ((MixTraxApplication) host.app).getAnalysisStatus() != AnalysisEvent.END.getValue(); i++) {
            host.settle(500);
        }
        host.closeAll();
        host.launch(start);
        host.settle(3000);
        // The service and its playing item are read before the tap, so every later check compares
        // against the track that was in front when the gate opened.
        MixTraxService service = host.service.get();
        MediaItem playing = service.getPlayingMusic();

        tapShownArtwork((PlayAudioActivity) host.current());
        host.settle(2500);
        assertEquals(LinkGateActivity.class, host.current().getClass());
        // the samples' tempos (StartApp.addSamples), shown by the ten
        int tempo = Arrays.asList("Slow River", "Night Drive", "Morning Run", "City Lights", "Fire Step", "Last Dance")
                .indexOf(playing.getTitle());
        assertTrue(host.texts().contains(new int[] { 90, 100, 120, 120, 140, 150 }[tempo] + "BPM"));
        assertTrue(host.texts().contains(playing.getArtist()));
        assertTrue(host.texts().contains(playing.getGenre()));
        // The playing artist must have exactly two samples; the playlist size check after the
        // artist choice expects the same count.
        assertTrue(host.texts().contains("2 songs"));

        host.tap("linkgate1_1");
        host.settle(3000);
        assertEquals(PlayAudioActivity.class, host.current().getClass());
        assertEquals(2, service.getPlayList().size());
        for (Object o : service.getPlayList()) {
            assertEquals(playing.getArtist(), ((MediaItem) o).getArtist());
        }
        // The second text on the player is expected to be the mix name, beginning with the artist
        // and " MIX".
        assertTrue(host.texts().get(1).startsWith(playing.getArtist() + " MIX"));
    }
}
