/*
 * Exercises the main player screen in a Robolectric host. One long test walks play and pause, the
 * artwork pager, the long-press share and exclude, next and previous, held seeking, the seek bar,
 * the non-stop mix switch and its style popup, the info area, the options menu, the playlist and
 * song list areas and the progress screen. Each step is checked against the service, the stored
 * settings or the views. A second test uses a 20000-byte file of zeros as the only track and
 * expects the non-stop mix switch to be refused by a dialog. Both tests reach the player through
 * firstRun.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.activities.dialog.DialogActivity;
import jp.selvedex.mle.android.mixtrax.application.MixTraxApplication;
import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.host.StartApp;
import jp.selvedex.mle.android.mixtrax.service.AnalysisEvent;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.service.PlayStatus;
import jp.selvedex.mle.android.mixtrax.utils.AppSettings;
import jp.selvedex.mle.android.mixtrax.utils.DisplayMode;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.utils.MusicAccessor;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: every control of the main player screen, through the service and the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayAudioActivityTest {

    /**
     * The int value of PLAY, compared with the int that getPlayStatus returns.
     */
    private static final int PLAY = PlayStatus.PLAY.getValue();
    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    /** The first run up to the player, once its analysis has ended and its dialogs are answered. */
    private PlayAudioActivity firstRun(boolean analysed) throws Exception {
        // The script launches, picks the third country row and presses button1, with waits around
        // it. When analysed is true, the loop polls every 500 ms, at most 80 times (40 s of host
        // time), for INITAL_END; with false it skips the wait. Each DialogActivity then left on
        // top is answered with button 1 until another screen is in front, and the cast throws if
        // that is not the player.
        StartApp.run(host, "launch;wait:3000;item:lv1:2;tap:button1;wait:3000");
        MixTraxApplication app = (MixTraxApplication) host.app;
        for (int i = 0; analysed && i < 80 && app.getAnalysisStatus() != AnalysisEvent.INITAL_END.getValue(); i++) {
            host.settle(500);
        }
        host.settle(1500);
        while (host.current() instanceof DialogActivity) {
            host.dialogButton(1);
            host.settle(1500);
        }
        return (PlayAudioActivity) host.current();
    }

    private String text(String id) {
        // Throws ClassCastException if the named view is not a TextView.
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void everyControlActsThroughTheServiceAndTheScreenShowsIt() throws Exception {
        host = new Host(null, false);
        StartApp.addSamples(host, new File("target/test-music"));
        PlayAudioActivity a = firstRun(true);
        MixTraxService service = host.service.get();
        AppSettings settings = new AppSettings(host.app);
        // (non-stop mix off: the mix holds every song, analysed or not)
        if (host.find("nonstopmix_button").isSelected()) {
            host.tap("nonstopmix_button");
            // The 2000 ms settle lets the switch take effect before the mix is counted.
            host.settle(2000);
        }
        // Two or more tracks are needed so the next page and the next/previous steps land on a
        // different title.
        assertTrue(a.getMusicList().size() >= 2);

        // play: the position moves; pause: it stops
        host.tap("btn_player_play");
        host.settle(3000);
        assertEquals(PLAY, service.getPlayStatus());
        assertFalse("00:00".equals(text("play_time")));
        // The secondary play image is expected hidden while playing.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_player_play_sub).getVisibility());
        host.tap("btn_player_play");
        host.settle(1000);
        // The time is read 1000 ms after the pause and again 1500 ms later; equal strings show the
        // clock stopped.
        String paused = text("play_time");
        host.settle(1500);
        assertTrue(service.getPlayStatus() != PLAY);
        assertEquals(paused, text("play_time"));

        // the artwork pager: swipe to a track, tap to play it
        int page = (a.currentIndex + 1) % a.getMusicList().size();
        String paged = ((MusicAccessor) a.getMusicList().get(page)).getTitle();
        host.page("gallery", page);
        host.settle(500);
        // A 100 ms press acts as a tap that plays the shown track; the 1500 ms presses below open
        // the quick options instead.
        host.press("gallery", 100);
        host.settle(2000);
        assertEquals(paged, text("title_name"));
        assertEquals(PLAY, service.getPlayStatus());

        // long press: quick options; Share sends the track's text
        host.press("gallery", 1500);
        host.settle(300);
        host.tap("shareArea");
        // peek reads the started intent without removing it, so a later peek or get still sees the
        // host's queue.
        Intent chooser = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(paged));
        host.settle(300);

        // Exclude: the track leaves the mix
        host.press("gallery", 1500);
        host.settle(300);
        host.tap("excludeArea");
        host.settle(300);
        // The first row of the exclude dialog confirms the exclusion; afterwards the same player
        // instance must be in front and the title absent from the playlist.
        host.dialogRow(0);
        host.settle(3000);
        assertTrue(host.current() == a);
        for (Object item : service.getPlayList()) {
            assertFalse(paged.equals(((MediaItem) item).getTitle()));
        }

        // next changes the title; previous in the first seconds goes back a track
        String first = text("title_name");
        host.tap("btn_player_forward");
        host.settle(1500);
        assertFalse(first.equals(text("title_name")));
        host.tap("btn_player_reverse");
        host.settle(1500);
        assertEquals(first, text("title_name"));

        // previous later on restarts the track
        if (service.getPlayStatus() != PLAY) {
            host.tap("btn_player_play");
        }
        host.settle(5000);
        host.tap("btn_player_reverse");
        host.settle(800);
        assertEquals(first, text("title_name"));
        assertTrue(service.getCurrentPosition() < 3000);

        // forward and rewind held: the position moves while held and the player seeks on release
        int before = service.getCurrentPosition();
        // A 3000 ms hold must move the position over 8000 ms, more than the hold time alone; the
        // 2000 ms reverse hold must move it back.
        host.touch("btn_player_forward", 3000);
        host.settle(300);
        assertTrue(service.getCurrentPosition() > before + 8000);
        before = service.getCurrentPosition();
        host.touch("btn_player_reverse", 2000);
        host.settle(300);
        assertTrue(service.getCurrentPosition() < before);

        // the seek bar seeks, inside the clip range
        host.drag("playAudioSeekBar", 50);
        host.settle(300);
        assertTrue(Math.abs(service.getCurrentPosition() / 1000 - a.playSeekBar.getMax() / 2) <= 3);
        // The progress must also stay between the left and right insets last applied to the bar.
        assertTrue(a.playSeekBar.getProgress() >= a.lastLeftInset && a.playSeekBar.getProgress() <= a.lastRightInset);

        // non-stop mix on and off, kept; its style popup, kept
        View nonStop = host.find("nonstopmix_button");
        // OFF here follows from the switch being turned off at the start of the test.
        assertEquals(SwitchState2.OFF.getValue(), settings.getSetting(SettingKey.NON_STOP_MIX));
        assertFalse(nonStop.isSelected());
        host.tap("nonstopmix_button");
        host.settle(2000);
        assertEquals(SwitchState2.ON.getValue(), settings.getSetting(SettingKey.NON_STOP_MIX));
        assertTrue(nonStop.isSelected());
        // A long tap opens the style popup; tapping simple_area both closes it and stores SIMPLE.
        host.longTap("nonstopmix_button");
        host.settle(300);
        assertTrue(a.nonStopPopup.isShowing());
        host.tap("simple_area");
        host.settle(300);
        assertFalse(a.nonStopPopup.isShowing());
        assertEquals(DisplayMode.SIMPLE.getValue(), settings.getSetting(SettingKey.NON_STOP_MIX_STYLE));

        // the song info area swaps artist and album
        host.tap("audioInfoArea");
        assertEquals(View.VISIBLE, a.findViewById(R.id.album_name).getVisibility());
        host.tap("audioInfoArea");
        assertEquals(View.VISIBLE, a.findViewById(R.id.artist_name).getVisibility());

        // the options menu: Share shares
        host.tap("OptionMenuButton");
        host.settle(300);
        // The first row of the options menu is Share, which starts a chooser.
        host.dialogRow(0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host.app).peekNextStartedActivity().getAction());
        host.settle(300);

        // the playlist area and the songs area open their screens
        host.tap("PlayListArea");
        host.settle(1000);
        assertEquals(PlaylistActivity.class, host.current().getClass());
        host.back();
        // The song list is checked through the next started intent, which get also removes from
        // the queue, not through the current screen.
        host.tap("songListArea");
        assertEquals(SonglistActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

        // the progress screen, turned while it shows, still closes when the work is done
        a.showProgress();
        host.settle(300);
        assertTrue(host.current() instanceof ProgressActivity);
        Configuration turned = new Configuration(host.current().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        host.top().configurationChange(turned);
        a.hideProgress();
        host.settle(500);
        assertTrue(host.current() == a);
    }

    @Test
    public void nonStopMixIsRefusedWhileNoSongIsAnalysed() throws Exception {
        host = new Host(null, false);
        File broken = new File("target/test-music-broken/Broken.mp3");
        broken.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(broken);
        // Zero bytes of no real audio format, so no analysis of it can succeed in the test's view.
        out.write(new byte[20000]);
        out.close();
        // This is the only track in the library, as no samples are added in this test.
        host.addAudio(broken, "Broken", "Nobody", "Nothing", "Pop", 2000, 1);
        PlayAudioActivity a = firstRun(false);

        host.tap("nonstopmix_button");
        host.settle(2000);
        boolean refused = false;
        for (String t : host.texts()) {
            // Any shown text starting with the DJ011_1 string counts as the refusal; |= keeps the
            // flag once set.
            refused |= t.startsWith(host.app.getString(R.string.DJ011_1));
        }
        assertTrue(refused);
        // Button 1 closes the refusal; the setting must stay OFF, the button unselected and no
        // fragment left under that dialog tag.
        host.dialogButton(1);
        host.settle(500);
        assertEquals(SwitchState2.OFF.getValue(), new AppSettings(host.app).getSetting(SettingKey.NON_STOP_MIX));
        assertFalse(host.find("nonstopmix_button").isSelected());
        assertTrue(a.getFragmentManager().findFragmentByTag("DIALOG_TAG_NON_STOP_MIX") == null);
    }
}
