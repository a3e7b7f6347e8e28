package jp.selvedex.mle.android.mixtrax.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric from its launcher activity, on the audio files of a
 * folder (-Dmusic=DIR) or on a few WAV files that it writes itself, with the host's stand-ins.
 * It follows each screen that the app opens, prints each screen's visible texts and writes a PNG
 * of it to target/start/. Run by name (README): mvn -q test -Dtest=StartApp
 *
 * -Dsteps="..." gives what a person does, separated by ';' (default: the launch, twice):
 * launch, tap:ID, long:ID, touch:ID[:MS], item:ID:N, menu:ID, back, wait:MS, shot[:LABEL],
 * close (leave the app), open:CLASS (start a screen by its intent),
 * dialog:N[:MS] (press button N of the dialog on top, waiting for one up to MS, default 5000:
 * 1 positive, 2 negative, 3 neutral),
 * dialogitem:N (choose row N of the top dialog's list), picker:N (turn the number picker on top to N).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static final String LAUNCH = "launch;wait:3000;item:lv1:2;tap:button1;wait:4000;shot;"
            + "close;launch;wait:3000;shot";

    private Host host;

    @Test
    public void start() throws Exception {
        host = new Host(new File("target/start"), true);
        String music = System.getProperty("music");
        int count;
        if (music != null && music.length() > 0) {
            count = host.addFolder(new File(music));
        } else {
            count = addSamples(host, new File("target/start/music"));
        }
        System.out.println("music: " + count + " files");
        String steps = System.getProperty("steps");
        run(host, steps == null || steps.length() == 0 ? LAUNCH : steps);
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    /** Six short tracks of three artists, albums, genres, years and tempos. */
    public static int addSamples(Host host, File dir) throws Exception {
        Object[][] tracks = {
            { "Morning Run", "Aqua Lines", "Blue Hours", "Pop", 2011, 120, 40 },
            { "City Lights", "Aqua Lines", "Blue Hours", "Pop", 2011, 128, 45 },
            { "Slow River", "Kite Garden", "Green Fields", "Jazz", 1998, 90, 50 },
            { "Night Drive", "Kite Garden", "Green Fields", "Jazz", 1998, 100, 35 },
            { "Fire Step", "Red Comet", "Heat", "Rock", 2005, 140, 40 },
            { "Last Dance", "Red Comet", "Heat", "Rock", 2005, 150, 45 },
        };
        for (int i = 0; i < tracks.length; i++) {
            Object[] t = tracks[i];
            File f = Host.writeWav(new File(dir, t[0].toString().replace(' ', '_') + ".wav"),
                    (Integer) t[6], (Integer) t[5], 220 + 55 * i);
            host.addAudio(f, (String) t[0], (String) t[1], (String) t[2], (String) t[3], (Integer) t[4], i % 2 + 1);
        }
        return tracks.length;
    }

    /** Runs the steps; a screen that the app opens is shown as it comes. */
    public static void run(Host host, String steps) throws Exception {
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.length() == 0) {
                continue;
            }
            System.out.println("> " + step);
            String[] a = step.split(":");
            Activity before = host.current();
            String cmd = a[0];
            if (cmd.equals("launch")) {
                Intent intent = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
                host.launch(intent);
            } else if (cmd.equals("open")) {
                host.launch(new Intent().setClassName(host.app, host.app.getPackageName() + ".activities." + a[1]));
            } else if (cmd.equals("tap")) {
                host.tap(a[1]);
            } else if (cmd.equals("long")) {
                host.longTap(a[1]);
            } else if (cmd.equals("touch")) {
                host.touch(a[1], a.length > 2 ? Long.parseLong(a[2]) : 100);
            } else if (cmd.equals("item")) {
                host.item(a[1], Integer.parseInt(a[2]));
            } else if (cmd.equals("menu")) {
                shadowOf(host.current()).clickMenuItem(host.id(a[1]));
            } else if (cmd.equals("back")) {
                host.back();
            } else if (cmd.equals("wait")) {
                host.settle(Long.parseLong(a[1]));
            } else if (cmd.equals("shot")) {
                host.shot(a.length > 1 ? a[1] : null);
            } else if (cmd.equals("close")) {
                host.closeAll();
            } else if (cmd.equals("dialog")) {
                if (!host.dialogButton(Integer.parseInt(a[1]), a.length > 2 ? Long.parseLong(a[2]) : 5000)) {
                    System.out.println("   (no dialog)");
                }
            } else if (cmd.equals("dialogitem")) {
                host.dialogItem(Integer.parseInt(a[1]));
            } else if (cmd.equals("picker")) {
                host.picker(Integer.parseInt(a[1]));
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            host.settle(300);
            if (host.current() != before && host.current() != null) {
                host.shot(null);
            }
        }
    }
}
