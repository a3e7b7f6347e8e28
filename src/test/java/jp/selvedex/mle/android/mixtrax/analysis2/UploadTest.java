/*
 * Drives a first start with the six sample tracks, waits for them to be analysed, then checks how
 * results reach the analysis server. Nothing is sent while the charger is unplugged, and all six
 * are registered once it is plugged in. An edit to the playing track goes out as an update, and a
 * copied song gets its result from a lookup. rows() reads music.db directly between steps, while
 * host.server counts what the server stored.
 */
package jp.selvedex.mle.android.mixtrax.analysis2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.fragments.AnalysisPageTest;
import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.host.StartApp;
import jp.selvedex.mle.android.mixtrax.utils.TrackCategory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    /** title, analysis_state, analysis_type, upload state, bpm of each row. */
    private List<String> rows(String where) {
        // Opens the database read-only on each call and closes it before returning, so each check
        // sees what the app has written by then. The where text is pasted into the query as is.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("music.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT mediastore_track_title, analysis_state, analysis_type,"
                + " analysis_information_upload_state, bpm FROM track_info WHERE " + where, null);
        List<String> out = new ArrayList<String>();
        while (c.moveToNext()) {
            out.add(c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getFloat(4));
        }
        c.close();
        db.close();
        return out;
    }

    @Test
    public void ownResultsAreRegisteredOnTheTriggerAnEditIsSentAsUpdateAndAKnownSongIsLookedUp() throws Exception {
        host = new Host(null, false);
        File dir = new File("target/test-music-upload");
        StartApp.addSamples(host, dir);
        host.wifi(true);
        // The charger is unplugged before launch, so the results stay unsent until power(true)
        // below.
        host.power(false);
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.launch(launcher);
        host.item("lv1", 2);
        host.tap("button1");
        host.settle(2000);
        AnalysisManager am = AnalysisManager.getInstance();
        AnalysisPageTest.openAnalysisPage(host);
        // Allows at most 60 one-second settles for the unanalysed count to reach zero. The extra
        // settle gives the last result time to be written before the rows are counted.
        for (int i = 0; i < 60 && am.countByResult(TrackCategory.UN_ANALYZED) > 0; i++) {
            host.settle(1000);
        }
        host.settle(1000);
        assertEquals(6, rows("analysis_state = 1 AND analysis_type = 2").size());

        // not charging: nothing is sent; the charger plugged in: the six are registered
        assertEquals(0, host.server.recordCount());
        host.power(true);
        host.settle(3000);
        assertEquals(6, host.server.recordCount());
        assertEquals(6, rows("analysis_information_upload_state = 1").size());

        // an edit (what the clip customizer's OK applies to the playing track) is sent as an update
        while (host.dialogButton(1, 1000)) {
            host.settle(500);
        }
        host.closeAll();
        host.launch(launcher);
        host.touch("btn_player_play", 100);
        host.settle(1500);
        MixTraxService service = host.service.get();
        assertTrue(service.applyAnalysisData(service.getPlayingMusic(), true));
        host.settle(3000);
        assertEquals(1, host.server.updateCount());
        // The count stays at six because the server keys records by title, artist and album, so
        // the update replaces the registered record.
        assertEquals(6, host.server.recordCount());

        // a copy of a registered song (same title, artist, album) is found by lookup, not analysed
        host.addAudio(Host.writeWav(new File(dir, "copy/Fire_Step.wav"), 40, 140, 440),
                "Fire Step", "Red Comet", "Heat", "Rock", 2005, 1);
        host.closeAll();
        host.launch(launcher);
        host.settle(1500);
        host.tap("button1");
        host.settle(2000);
        for (int i = 0; i < 30 && rows("analysis_state = 0").size() > 0; i++) {
            host.settle(1000);
        }
        List<String> fire = rows("mediastore_track_title = 'Fire Step' ORDER BY _id");
        assertEquals(2, fire.size());
        // The copy is the second row by _id and must show analysis_state 1 with analysis_type 1,
        // while the analysed rows above carry type 2.
        assertTrue(fire.get(1), fire.get(1).startsWith("Fire Step 1 1 "));
        // The greedy ".* " strip keeps only the last field, the bpm: "Fire Step 1 2 1 120.0"
        // becomes "120.0". So both rows must share one tempo.
        assertEquals(fire.get(0).replaceFirst(".* ", ""), fire.get(1).replaceFirst(".* ", ""));
    }
}
