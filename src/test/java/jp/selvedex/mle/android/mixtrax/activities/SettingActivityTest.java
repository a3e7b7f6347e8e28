package jp.selvedex.mle.android.mixtrax.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.io.File;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.host.StartApp;
import jp.selvedex.mle.android.mixtrax.service.MixTraxService;
import jp.selvedex.mle.android.mixtrax.utils.DisplayMode;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;
import jp.selvedex.mle.android.mixtrax.utils.ThemeColor;
import jp.selvedex.mle.android.mixtrax.utils.TrackCategory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    private boolean inMix(MixTraxService service, String title) {
        for (Object o : service.getPlayList()) {
            if (title.equals(((MediaItem) o).getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mixStyleExclusionsWithPreviewAnalysisCountryAndTheme() throws Exception {
        host = new Host(null, false);
        StartApp.addSamples(host, new File("target/test-music"));
        host.launch(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        host.item("lv1", 2);
        host.tap("button1");
        host.settle(3000);
        MixTraxService service = host.service.get();
        // the first run's dialogs as they come (library changed: the sync adds the other tracks)
        for (int i = 0; i < 20 && (host.dialogButton(1, 2000)
                || service.getLibraryCount(TrackCategory.ALL_TRACK.getValue()) < 6); i++) {
            host.settle(1000);
        }
        PlayAudioActivity player = (PlayAudioActivity) host.current();
        shadowOf(player).clickMenuItem(R.id.ac_settings);
        host.settle(1000);

        host.item("settingListview", 0);
        host.settle(500);
        host.tap("stylesetting_active");
        assertEquals(DisplayMode.ACTIVE.getValue(), service.getSettingById(SettingKey.NON_STOP_MIX_STYLE.getValue()));
        host.back();

        // tracks: a tap previews the track, a tick excludes it once the page is left
        host.item("settingListview", 1);
        host.settle(500);
        host.item("settingListview", 0);
        host.settle(2000);
        assertTrue(inMix(service, "City Lights"));
        host.item("usemusiclistview", 1);
        host.settle(1500);
        assertTrue(service.isSinglePlaying(39));
        host.tap("checkBox1");
        host.back();
        host.settle(3000);
        assertFalse(inMix(service, "City Lights"));
        assertFalse(service.isSinglePlaying(39));

        // artists: the first (Aqua Lines) ticked leaves the mix; clear all (asked first) brings it back
        host.item("settingListview", 1);
        host.settle(2000);
        host.tap("checkBox1");
        host.back();
        host.settle(3000);
        assertFalse(inMix(service, "Morning Run"));
        host.item("settingListview", 1);
        host.settle(2000);
        host.tap("allclear_button");
        assertTrue(host.dialogButton(1, 2000));
        host.settle(500);
        host.back();
        host.settle(3000);
        assertTrue(inMix(service, "Morning Run"));
        host.back();

        host.item("settingListview", 2);
        host.settle(1000);
        assertTrue(host.find("startButton").isShown());
        host.back();
        host.item("settingListview", 3);
        host.settle(1000);
        assertTrue(host.current() instanceof SettingCountryActivity);
        host.back();

        host.item("settingListview", 4);
        host.settle(500);
        host.tap("theme2_area");
        assertEquals(ThemeColor.WHITE.getValue(), service.getSetting(SettingKey.THEME_TYPE));
        // the player takes its white layout (the host pauses a covered screen but never stops it,
        // so the player's onStart theme check is seen on the next launch)
        host.closeAll();
        host.launch(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        // the player, under any dialog that came over it
        android.app.Activity relaunched = (android.app.Activity) host.screens.get(0).get();
        assertTrue(relaunched instanceof PlayAudioActivity);
        assertEquals(0xFF222222, ((TextView) relaunched.findViewById(R.id.title)).getCurrentTextColor());

        // the service ends, as a phone ends it once the app lets it go, while a preview is held
        shadowOf(relaunched).clickMenuItem(R.id.ac_settings);
        host.settle(1000);
        host.item("settingListview", 1);
        host.settle(500);
        host.item("settingListview", 0);
        host.settle(2000);
        host.item("usemusiclistview", 1);
        host.settle(1500);
        assertTrue(host.service.get().isSinglePlaying(39));
        host.service.destroy();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
