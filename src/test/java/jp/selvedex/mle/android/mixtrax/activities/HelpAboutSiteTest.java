/*
 * Robolectric test that walks the player's option menu through help, version and site. It adds
 * sample music, runs a first launch that picks list item 2 and taps button1, then closes every
 * screen and launches again. Help opens over the playlist and is paged by swipes, and its
 * go-player button must leave only the player. About must show the installed versionName. The site
 * list must open three different ACTION_VIEW links, and the first two must be the FAQ and YouTube
 * URLs from resources.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.host.Host;
import jp.selvedex.mle.android.mixtrax.host.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: help pages, version and licences, site links, from the player's option menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutSiteTest {

    private Host host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void helpPagesAboutAndSiteOpenFromTheMenuAndGoPlayerClosesTheScreensAbove() throws Exception {
        host = new Host(null, false);
        StartApp.addSamples(host, new File("target/test-music"));
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.launch(launcher);
        host.item("lv1", 2);
        host.tap("button1");
        host.settle(3000);
        host.closeAll();
        host.launch(launcher);

        // help over the playlist: page by page, 1 -> 2 -> 1 -> (0 shown as) 5
        host.tap("PlayListArea");
        host.settle(1000);
        shadowOf(host.current()).clickMenuItem(R.id.ac_help);
        HelpActivity help = (HelpActivity) host.settle(1000);
        assertEquals(1, help.currentPage);
        // A negative swipe moves forward one page and a positive one moves back.
        host.swipe("viewpager", -250);
        assertEquals(2, help.currentPage);
        host.swipe("viewpager", 250);
        host.swipe("viewpager", 250);
        assertEquals(5, help.currentPage);
        // The activity's counter and the ViewPager's own item both read 5, so the wrap to the last
        // page happens in the pager itself, not only in the counter.
        assertEquals(5, help.viewPager.getCurrentItem());
        host.tap("goplayer_button");
        host.settle(1000);
        // A stack of exactly one screen shows that go-player closed both help and the playlist
        // above the player.
        assertEquals(1, host.screens.size());
        assertTrue(host.current() instanceof PlayAudioActivity);

        shadowOf(host.current()).clickMenuItem(R.id.ac_version);
        AboutActivity about = (AboutActivity) host.settle(1000);
        // The expected text is built from the installed package's versionName, so the test follows
        // version changes.
        String version = host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0).versionName;
        assertEquals("Version " + version, ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        host.back();

        shadowOf(host.current()).clickMenuItem(R.id.ac_site);
        host.settle(1000);
        String[] opened = new String[3];
        for (int i = 0; i < opened.length; i++) {
            host.item("siteList", i);
            // getNextStartedActivity removes the started intent from the queue, so each pass of
            // the loop sees only the link its own tap opened.
            Intent browser = shadowOf(host.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            opened[i] = browser.getDataString();
            host.comeBack();
        }
        assertEquals(host.app.getString(R.string.faq_url), opened[0]);
        assertEquals(host.app.getString(R.string.youtube_url), opened[1]);
        // A set of size 3 proves the third link differs from both the FAQ and the YouTube links.
        assertEquals(3, new java.util.HashSet<String>(java.util.Arrays.asList(opened)).size());
    }
}
