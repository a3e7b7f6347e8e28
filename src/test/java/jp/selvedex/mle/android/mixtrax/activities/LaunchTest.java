/*
 * Drives the app from its launcher intent in a Robolectric host loaded with sample tracks. The
 * first start shows the country screen, and picking the third row of lv1 and pressing button1
 * leads to the player and stores a nonzero PREVIEW_LANGUAGE setting. After every screen is closed,
 * a second launch with the same intent opens the player directly.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;

import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.host.StartApp;
import jp.selvedex.mle.android.mixtrax.utils.AppSettings;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstRunAsksTheCountryThenPlaysAndLaterRunsGoStraightToThePlayer() throws Exception {
        host = new Host(null, false);
        StartApp.addSamples(host, new File("target/test-music"));
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());

        assertEquals(SettingCountryActivity.class, host.launch(launcher).getClass());
        host.item("lv1", 2);
        host.tap("button1");
        // The 3000 ms settle lets the choice be saved and the player come up before
        // screens.get(0), the lowest screen in the host's list, is checked.
        host.settle(3000);
        assertTrue(host.screens.get(0).get() instanceof PlayAudioActivity);
        assertTrue(new AppSettings(host.app).getSetting(SettingKey.PREVIEW_LANGUAGE) != 0);

        host.closeAll();
        assertEquals(PlayAudioActivity.class, host.launch(launcher).getClass());
    }
}
