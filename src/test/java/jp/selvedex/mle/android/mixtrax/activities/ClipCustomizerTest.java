package jp.selvedex.mle.android.mixtrax.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.view.KeyEvent;

import java.io.File;

import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.host.StartApp;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.service.PlayStatus;
import jp.selvedex.mle.android.mixtrax.service.ServiceCommand;
import jp.selvedex.mle.android.mixtrax.utils.AnalysisMode;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.SwitchState2;
import jp.selvedex.mle.android.mixtrax.utils.TrackCategory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipCustomizerTest {

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * First run, then every track analysed by the manual analysis (the one the settings' analysis
     * page starts; the first run's analysis skips tracks while the CPU is busy), back on the player.
     */
    static void startAnalysed(Host host) throws Exception {
        StartApp.addSamples(host, new File("target/test-music"));
        host.launch(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        host.item("lv1", 2);
        host.tap("button1");
        host.settle(3000);
        // the first run's dialogs (library changed: the sync adds the other tracks), as they come
        while (host.dialogButton(1, 3000)) {
            host.settle(2000);
        }
        MixTraxService service = host.service.get();
        MixTraxServiceClient client = new MixTraxServiceClient((android.content.Context) host.screens.get(0).get(), 0);
        for (int i = 0; i < 60 && (service.getLibraryCount(TrackCategory.UN_ANALYZED.getValue()) > 0
                || service.getLibraryCount(TrackCategory.ANALYZE_SUCCESS.getValue()) < 1); i++) {
            if (i % 15 == 0) {
                client.sendIntAndStringCommand(ServiceCommand.START_ANALYSIS.getValue(), AnalysisMode.MANUAL.getCode(), null);
            }
            host.settle(1000);
        }
        // songs analysed, non-stop mix on
        while (host.dialogButton(1, 3000)) {
            host.settle(500);
        }
        // the mix takes the analysed tracks in: wait until it stops changing
        for (int i = 0, last = -1; i < 10 && service.getPlayList().size() != last; i++) {
            last = service.getPlayList().size();
            host.settle(2000);
        }
        assertTrue(host.current() instanceof PlayAudioActivity);
    }

    private ClipCustomizerActivity openClip() throws Exception {
        if (host.service.get().getSettingById(SettingKey.NON_STOP_MIX.getValue()) != SwitchState2.ON.getValue()) {
            host.tap("nonstopmix_button");
            host.settle(2000);
        }
        host.tap("clip_customizer_open");
        host.settle(3000);
        return (ClipCustomizerActivity) host.current();
    }

    /**
     * A media key pauses before the clip closes. Closing it while playing sends PAUSE to the service
     * thread and restores the play list at once on this one, and which comes first varies.
     */
    private void pauseByKey() throws Exception {
        host.mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        host.settle(1000);
    }

    @Test
    public void inAndOutStepPerSegmentOkStoresCancelRevertsAndThePlayerComesBack() throws Exception {
        host = new Host(null, false);
        startAnalysed(host);
        MixTraxService service = host.service.get();
        if (service.getPlayStatus() != PlayStatus.PLAY.getValue()) {
            host.tap("btn_player_play");
            host.settle(1500);
        }
        int queueSize = service.getPlayList().size();
        int index = service.getPlayIndex();
        assertEquals(PlayStatus.PLAY.getValue(), service.getPlayStatus());

        ClipCustomizerActivity clip = openClip();
        assertEquals(1, service.getPlayList().size());
        // points come back in ms: the out point lies near the end of a 35-50 s track
        assertTrue(clip.outSample > 30000 && clip.outSample <= clip.currentMusic.getDuration() * 1000);
        int in = clip.inIndex;
        host.touch("clip_customizer_btn_in_foreward", 100);
        host.settle(1500);
        assertEquals(in + 1, clip.inIndex);
        assertEquals(in + 1, service.getTrackStyle(clip.mixStyle));
        // released: playback seeks to the new in point and goes on
        assertEquals(PlayStatus.PLAY.getValue(), service.getPlayStatus());
        assertTrue(service.getPrimaryPlayer().getCurrentPosition() >= clip.inSample);

        pauseByKey();
        host.touch("clip_customizer_btn_ok", 50);
        host.settle(3000);
        assertTrue(host.current() instanceof PlayAudioActivity);
        assertEquals(queueSize, service.getPlayList().size());
        assertEquals(index, service.getPlayIndex());
        assertEquals(PlayStatus.PLAY.getValue(), service.getPlayStatus());

        // reopened: the stored in point; a step back, Cancel asks, OK reverts to it
        clip = openClip();
        assertEquals(in + 1, clip.inIndex);
        host.touch("clip_customizer_btn_in_backward", 100);
        host.settle(1000);
        assertEquals(in, service.getTrackStyle(clip.mixStyle));
        pauseByKey();
        host.touch("clip_customizer_btn_cancel", 50);
        assertTrue(host.dialogButton(1, 3000));
        host.settle(3000);
        assertTrue(host.current() instanceof PlayAudioActivity);
        // Back asks too when something changed
        clip = openClip();
        assertEquals(in + 1, clip.inIndex);
        host.touch("clip_customizer_btn_in_backward", 100);
        host.settle(1000);
        pauseByKey();
        host.back();
        assertTrue(host.dialogButton(1, 3000));
        host.settle(3000);
        assertTrue(host.current() instanceof PlayAudioActivity);
        assertEquals(queueSize, service.getPlayList().size());
        assertEquals(index, service.getPlayIndex());
        assertEquals(PlayStatus.PLAY.getValue(), service.getPlayStatus());
    }

    /** The README's first run closes the app with "songs analysed" open; OK on the clip still stores. */
    @Test
    public void okAfterTheAppClosedOnAnOpenDialogStoresTheInPoint() throws Exception {
        host = new Host(null, false);
        StartApp.addSamples(host, new File("target/test-music"));
        StartApp.run(host, "launch;wait:3000;item:lv1:2;tap:button1;wait:15000;close;launch;wait:3000;tap:btn_player_play");
        ClipCustomizerActivity clip = openClip();
        int in = clip.inIndex;
        host.touch("clip_customizer_btn_in_foreward", 100);
        host.settle(1000);
        pauseByKey();
        host.touch("clip_customizer_btn_ok", 50);
        host.settle(2000);
        assertTrue(host.current() instanceof PlayAudioActivity);
        assertEquals(in + 1, openClip().inIndex);
    }
}
