/*
 * Checks that the track database follows the files on disk. The first start stores the six samples
 * without a change prompt. After a file is added or removed, a relaunch must ask to update the
 * song list. Once answered, both the file_exists count and the ALL MIX header must show the new
 * size. existing() reads music.db directly, and startAgain() does the relaunch and the answer.
 */
package jp.selvedex.mle.android.mixtrax.musicdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogActivity;
import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.host.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryScanTest {

    private static final String CHANGED = "Your music library has changed. Update the song list now?";

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    /** Rows of music.db that exist (file_exists = 1). */
    private int existing() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("music.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Counts only rows flagged file_exists = 1, so the count after a removal holds whether the
        // row is deleted or only flagged.
        Cursor c = db.rawQuery("SELECT _id FROM track_info WHERE file_exists = 1", null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    private void startAgain(Intent launcher) throws Exception {
        host.closeAll();
        host.launch(launcher);
        host.settle(1500);
        // The change prompt must be the front screen right after launch. Answering it with button1
        // starts the sync, which is given 2 s.
        assertTrue(host.current() instanceof DialogActivity);
        assertTrue(host.texts().contains(CHANGED));
        host.tap("button1");
        host.settle(2000);
    }

    @Test
    public void firstStartFillsTheDatabaseAndAnAddedOrRemovedFileIsNoticedAndSynced() throws Exception {
        host = new Host(null, false);
        StartApp.addSamples(host, new File("target/test-music-scan"));
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.launch(launcher);
        host.item("lv1", 2);
        host.tap("button1");
        host.settle(3000);
        assertEquals(6, existing());
        assertFalse(host.texts().contains(CHANGED));
        // The header has two spaces after ALL MIX, and its second number is the library size: 6
        // here, 7 after the add, 6 after the removal.
        assertTrue(host.texts().contains("ALL MIX  [ 1 / 6 ]"));

        host.addFile(new File("target/test-music-scan/more/New_Song.wav"));
        startAgain(launcher);
        assertEquals(7, existing());
        assertTrue(host.texts().contains("ALL MIX  [ 1 / 7 ]"));

        host.removeFile(new File("target/test-music-scan/Slow_River.wav"));
        startAgain(launcher);
        assertEquals(6, existing());
        assertTrue(host.texts().contains("ALL MIX  [ 1 / 6 ]"));
    }
}
