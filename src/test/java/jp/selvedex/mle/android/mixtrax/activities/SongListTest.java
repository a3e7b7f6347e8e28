/*
 * Adds a file of 2000 zero bytes beside the samples so one track cannot be analysed. It plays the
 * first run until non-stop mix is on, then walks the song list through Library, Artists, the
 * artist's album and its tracks. Tapping the unanalysed track must bring the DJ049_1 question
 * first. Answering with button 1 must open the player with non-stop mix off, that track playing
 * and the album mix named on screen.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.host.StartApp;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void artistAlbumTrackNotAnalysedWithNonStopOnAsksFirstThenPlaysTheAlbumWithNonStopOff() throws Exception {
        host = new Host(null, false);
        StartApp.addSamples(host, new File("target/test-music"));
        // a file that is no audio: its analysis fails, so it never becomes non-stop playable
        File noise = new File("target/test-music/Blank/Noise.wav");
        noise.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(noise);
        out.write(new byte[2000]);
        out.close();
        // The arguments give title, artist, album and genre, which the list steps below select by
        // position.
        host.addAudio(noise, "Noise", "Blank Tape", "Static", "Noise", 2001, 1);
        // first run: the country, then the player; the first analysed track turns non-stop mix
        // on and a dialog says so
        StartApp.run(host, "launch;item:lv1:2;tap:button1;dialog:1:60000;wait:1000");
        MixTraxService service = host.service.get();
        // The script's dialog answer is expected to have turned non-stop mix on, which is the case
        // the question guards.
        assertEquals(SwitchState2.ON.getValue(), service.getSettingById(SettingKey.NON_STOP_MIX.getValue()));

        host.tap("songListArea");
        host.settle(2000);
        assertEquals(SonglistActivity.class, host.current().getClass());
        host.tapText("Library");
        host.settle(1500);
        // Each list is entered at row 1: Artists in the library, then the second artist, then the
        // second album, then the second track. This relies on the row order giving Blank Tape,
        // Static and Noise at those positions.
        host.item("listview", 1); // Artists
        host.settle(2000);
        host.item("listview", 1); // Blank Tape: its albums
        host.settle(2000);
        host.item("listview", 1); // Static: its tracks
        host.settle(2000);
        // The album's track list shows its mix name, "Static MIX", which the player is expected to
        // show again at the end.
        assertTrue(host.texts().contains("Static MIX"));
        host.item("listview", 1); // Noise, not analysed
        host.settle(1000);
        String question = host.app.getString(R.string.DJ049_1);
        boolean asked = false;
        for (String s : host.texts()) {
            // The resource text has its line breaks turned into spaces and its ends trimmed before
            // the prefix check against each shown text.
            asked |= s.startsWith(question.replace('\n', ' ').trim());
        }
        assertTrue(asked);

        host.dialogButton(1);
        host.settle(3000);
        assertEquals(PlayAudioActivity.class, host.current().getClass());
        // Answering yes must turn non-stop mix off so the unanalysed track can play.
        assertEquals(SwitchState2.OFF.getValue(), service.getSettingById(SettingKey.NON_STOP_MIX.getValue()));
        assertEquals("Noise", service.getPlayingMusic().getTitle());
        assertTrue(host.texts().get(1).startsWith("Static MIX"));
    }
}
