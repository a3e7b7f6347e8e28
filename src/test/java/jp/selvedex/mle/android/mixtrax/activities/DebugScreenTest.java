/*
 * Robolectric test that drives the debug screen (TestActivity) through its two spinners and
 * Execute button, and checks the result text and the engine preferences it writes. Categories 3
 * and 4 set the effect and beat-sync preferences, and ClearBtn zeroes them. It then registers one
 * packet with the analysis server through HttpPoster, so a reachable server is required. Finally
 * it checks category 2 in an order that matters: the upload fails before any check has run and
 * succeeds after item 0 has run.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.host.StartApp;
import jp.selvedex.mle.android.mixtrax.media.MIXTRAXJni;
import jp.selvedex.mle.android.mixtrax.protocol.HttpPoster;
import jp.selvedex.mle.android.mixtrax.protocol.MusicDataPacket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the debug screen's settings reach the engine, its server menu runs through the server. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void debugSettingsReachTheEngineAndTheServerMenuFetchesUploadsAndSyncs() throws Exception {
        host = new Host(null, false);
        StartApp.addSamples(host, new File("target/test-music"));
        // The app is started through its launcher intent before TestActivity is opened on top of
        // it.
        host.launch(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        TestActivity test = (TestActivity) host.launch(new Intent(host.app, TestActivity.class));
        TextView result = (TextView) test.findViewById(R.id.Result);
        MIXTRAXJni engine = MIXTRAXJni.getInstance();

        run(3, 5);
        assertEquals("Result: true(OK)", result.getText().toString());
        run(4, 2);
        // Each spinner item index becomes the value written: item 5 under category 3 gives effect
        // 5, and item 2 under category 4 gives beatsync 2. -1 is the default returned when the
        // preference is missing.
        assertEquals(5, engine.getIntPreference("debug.mixtrax.effect", -1));
        assertEquals(2, engine.getIntPreference("debug.mixtrax.beatsync", -1));
        host.tap("ClearBtn");
        // Getting 0 instead of the -1 default shows that Clear writes zero rather than removing
        // the preferences.
        assertEquals(0, engine.getIntPreference("debug.mixtrax.effect", -1));
        assertEquals(0, engine.getIntPreference("debug.mixtrax.beatsync", -1));

        // the server holds the song that the check asks for
        MusicDataPacket song = new MusicDataPacket();
        song.setAnalysisData(new byte[38005]);
        song.setTitle(test.getString(R.string.ORG_003));
        song.setArtist(test.getString(R.string.ORG_004));
        song.setAlbum(test.getString(R.string.ORG_005));
        song.setYear(test.getString(R.string.ORG_002));
        song.setTrackNumber(0);
        song.setGenre("1");
        // register returns true only on a "0" reply, so this assertion fails if the server cannot
        // be reached.
        assertTrue(new HttpPoster().register(new MusicDataPacket[] { song }, 1));

        // an upload before any check has found a song: nothing to send
        run(2, 1);
        assertEquals("Result: false(NG)", result.getText().toString());
        // Item 0 runs the check, and after it the item 1 upload finds a song to send.
        run(2, 0);
        assertEquals("Result: true(OK)", result.getText().toString());
        run(2, 1);
        assertEquals("Result: true(OK)", result.getText().toString());
        run(2, 2);
        // The failure message is the whole result text, so a mismatch shows what the screen
        // printed.
        assertTrue(result.getText().toString(), result.getText().toString().contains("1曲目"));
    }

    /**
     * Spinner01 picks the category and Spinner02 the item; the pause lets the screen react to the
     * category change before the item is chosen.
     */
    private void run(int category, int item) throws Exception {
        host.select("Spinner01", category);
        host.settle(300);
        host.select("Spinner02", item);
        host.tap("ExecuteBtn");
        host.settle(300);
    }
}
