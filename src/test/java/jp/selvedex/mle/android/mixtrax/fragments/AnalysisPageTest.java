/*
 * Checks the settings analysis page with 30 tracks. Stop must leave the manager waiting with the
 * analysed count frozen. Start again must analyse the rest, after which every track_info row has a
 * tempo and a feature blob. openAnalysisPage is shared with UploadTest to reach the page and press
 * Start.
 */
package jp.selvedex.mle.android.mixtrax.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import jp.selvedex.mle.android.mixtrax.analysis.AnalyzeState;
import jp.selvedex.mle.android.mixtrax.analysis2.AnalysisManager;
import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.host.StartApp;
import jp.selvedex.mle.android.mixtrax.utils.TrackCategory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalysisPageTest {

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    /** Settings -> analysis page -> Start. */
    public static void openAnalysisPage(Host host) throws Exception {
        // Opens the settings activity by class name instead of through the launcher.
        host.launch(new Intent().setClassName(host.app, host.app.getPackageName() + ".activities.SettingActivity"));
        // the first run's "songs analysed" can come up over the settings before the page opens:
        // it is answered and the page asked for again
        for (int i = 0; i < 3; i++) {
            while (host.dialogButton(1, 500)) {
                host.settle(800);
            }
            View start = host.current().findViewById(host.id("startButton"));
            if (start != null && start.isShown()) {
                break;
            }
            host.item("settingListview", 2);
            host.settle(800);
        }
        host.tap("startButton");
        host.settle(800);
    }

    @Test
    public void startAnalysesTheUnanalysedTracksStopStopsAndTracksGetTheirTempo() throws Exception {
        host = new Host(null, false);
        StartApp.addSamples(host, new File("target/test-music-analysis"));
        // Adds Extra_0 to Extra_23, which with the six samples gives the 30 the page must show.
        for (int i = 0; i < 24; i++) {
            host.addFile(new File("target/test-music-analysis/more/Extra_" + i + ".wav"));
        }
        host.launch(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        host.item("lv1", 2);
        host.tap("button1");
        host.settle(2000);
        AnalysisManager am = AnalysisManager.getInstance();

        // start (a user start takes over the first run's automatic one), then stop
        openAnalysisPage(host);
        assertTrue(host.texts().contains("Songs in library"));
        assertTrue(host.texts().contains("30"));
        host.tap("stopButton");
        host.settle(300);
        host.tap("button1");
        host.settle(2000);
        assertTrue(host.texts().contains("Start"));
        assertEquals(AnalyzeState.E_WAIT_ANALYZE.getCode(), am.getAnalyzeState());
        // Count taken after the stop and checked again 2 s later; any analysis still running would
        // raise it.
        int analysed = am.countByResult(TrackCategory.ANALYZE_SUCCESS);
        host.settle(2000);
        assertEquals(analysed, am.countByResult(TrackCategory.ANALYZE_SUCCESS));

        // start again: the rest is analysed (the server has no records, so locally)
        host.back();
        openAnalysisPage(host);
        // Allows up to 90 one-second settles while any track is still unanalysed.
        for (int i = 0; i < 90 && am.countByResult(TrackCategory.UN_ANALYZED) > 0; i++) {
            host.settle(1000);
        }
        host.settle(1000);
        assertTrue(host.texts().contains("Analysis is complete."));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("music.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // The LEFT JOIN keeps tracks that have no feature row. For those, length() is null, so
        // such a row cannot pass the 29500 check.
        Cursor c = db.rawQuery("SELECT analysis_state, analysis_type, bpm, length(feature_data_binary)"
                + " FROM track_info LEFT JOIN musical_feature_data USING (_id)", null);
        assertEquals(30, c.getCount());
        while (c.moveToNext()) {
            assertEquals(1, c.getInt(0));
            assertEquals(2, c.getInt(1));
            assertTrue(c.getFloat(2) > 60);
            assertEquals(29500, c.getInt(3));
        }
        c.close();
        db.close();
    }
}
