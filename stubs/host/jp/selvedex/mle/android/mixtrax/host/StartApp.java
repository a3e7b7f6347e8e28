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
 * close (leave the app), open:CLASS (start a screen by its intent), swipe:ID:DX (drag sideways),
 * select:ID:N (pick row N of a drop-down list), return (come back from the other app that the
 * screen opened, e.g. the browser),
 * add:FILE (an audio file appears: a short WAV is written there if none, and the MediaStore gets it),
 * remove:FILE (the file is deleted and leaves the MediaStore), power:on|off (charger plugged or not),
 * wifi:on|off (Wi-Fi connected or not).
 * The phone around the app: widget[:LABEL] (places the app's home-screen widget on first use,
 * then shows it), wtap:ID (a tap on the widget), notification[:LABEL] (shows the app's
 * notification), ntap:ID (a tap on it), lock (what the lock screen shows), key:NAME[:N] (N presses
 * of a media key, KEYCODE_ name without the prefix, e.g. key:MEDIA_NEXT, key:HEADSETHOOK:2),
 * noisy (headset unplugged), eject (media ejected), focus:N (audio focus change, -1 loss,
 * -2 transient loss, 1 gain), kit:pioneer|aam:connect|disconnect|link:BOOL|press:N|hold:N:MS
 * (a car head unit; button N as the kit sends it).
 * dialog:N[:MS] (press button N of the dialog on top, waiting for one up to MS, default 5000:
 * 1 positive, 2 negative, 3 neutral), picker:N (turn the number picker on top to N), drag:ID:PERCENT (drag a bar's thumb there),
 * page:ID:N (swipe a pager to N), press:ID[:MS] (a finger on the middle of the view, lifted after
 * MS; long enough is a long press), row:N (row N of the list in the top window, a dialog's list),
 * text:TEXT (tap what shows that text, e.g. a tab).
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

    /** Six short tracks of three artists, albums, genres, years and tempos, and one playlist of three. */
    public static int addSamples(Host host, File dir) throws Exception {
        Object[][] tracks = {
            { "Morning Run", "Aqua Lines", "Blue Hours", "Pop", 2011, 120, 40 },
            { "City Lights", "Aqua Lines", "Blue Hours", "Pop", 2011, 128, 45 },
            { "Slow River", "Kite Garden", "Green Fields", "Jazz", 1998, 90, 50 },
            { "Night Drive", "Kite Garden", "Green Fields", "Jazz", 1998, 100, 35 },
            { "Fire Step", "Red Comet", "Heat", "Rock", 2005, 140, 40 },
            { "Last Dance", "Red Comet", "Heat", "Rock", 2005, 150, 45 },
        };
        long playlist = host.media.addPlaylist("Road Trip");
        for (int i = 0; i < tracks.length; i++) {
            Object[] t = tracks[i];
            File f = Host.writeWav(new File(dir, t[0].toString().replace(' ', '_') + ".wav"),
                    (Integer) t[6], (Integer) t[5], 220 + 55 * i);
            long id = host.addAudio(f, (String) t[0], (String) t[1], (String) t[2], (String) t[3], (Integer) t[4], i % 2 + 1);
            if (i % 2 == 1) {
                host.media.addPlaylistMember(playlist, id);
            }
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
            } else if (cmd.equals("swipe")) {
                host.swipe(a[1], Integer.parseInt(a[2]));
            } else if (cmd.equals("select")) {
                host.select(a[1], Integer.parseInt(a[2]));
            } else if (cmd.equals("return")) {
                host.comeBack();
            } else if (cmd.equals("add")) {
                host.addFile(new File(a[1]));
            } else if (cmd.equals("remove")) {
                host.removeFile(new File(a[1]));
            } else if (cmd.equals("power")) {
                host.power(a[1].equals("on"));
            } else if (cmd.equals("wifi")) {
                host.wifi(a[1].equals("on"));
            } else if (cmd.equals("widget")) {
                host.widget();
                host.settle(500);
                host.shotView(host.widget(), "widget" + (a.length > 1 ? "-" + a[1] : ""));
            } else if (cmd.equals("wtap")) {
                host.tapIn(host.widget(), a[1]);
            } else if (cmd.equals("notification")) {
                host.shotView(host.notification(), "notification" + (a.length > 1 ? "-" + a[1] : ""));
            } else if (cmd.equals("ntap")) {
                host.tapIn(host.notification(), a[1]);
            } else if (cmd.equals("key")) {
                int code = android.view.KeyEvent.keyCodeFromString("KEYCODE_" + a[1]);
                for (int i = a.length > 2 ? Integer.parseInt(a[2]) : 1; i > 0; i--) {
                    host.mediaKey(code);
                    host.settle(100);
                }
            } else if (cmd.equals("noisy")) {
                host.app.sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            } else if (cmd.equals("eject")) {
                host.systemBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, android.net.Uri.parse("file:///sdcard")));
            } else if (cmd.equals("focus")) {
                host.audioFocus(Integer.parseInt(a[1]));
            } else if (cmd.equals("lock")) {
                host.lockScreen();
            } else if (cmd.equals("kit")) {
                kit(host, a);
            } else if (cmd.equals("dialog")) {
                if (!host.dialogButton(Integer.parseInt(a[1]), a.length > 2 ? Long.parseLong(a[2]) : 5000)) {
                    System.out.println("   (no dialog)");
                }
            } else if (cmd.equals("picker")) {
                host.picker(Integer.parseInt(a[1]));
            } else if (cmd.equals("drag")) {
                host.drag(a[1], Integer.parseInt(a[2]));
            } else if (cmd.equals("page")) {
                host.page(a[1], Integer.parseInt(a[2]));
            } else if (cmd.equals("press")) {
                host.press(a[1], a.length > 2 ? Long.parseLong(a[2]) : 100);
            } else if (cmd.equals("row")) {
                host.dialogRow(Integer.parseInt(a[1]));
            } else if (cmd.equals("text")) {
                host.tapText(step.substring(5));
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            host.settle(300);
            if (host.current() != before && host.current() != null) {
                host.shot(null);
            }
        }
    }

    /**
     * A car head unit (kit:pioneer|aam:EVENT): connect, disconnect, link:true|false, press:N,
     * hold:N:MS (button N held down for MS, repeating as a head unit does).
     */
    static void kit(Host host, String[] a) throws Exception {
        boolean pioneer = a[1].equals("pioneer");
        String ev = a[2];
        if (ev.equals("connect")) {
            if (pioneer) jp.selvedex.mbg.pioneerkit.PioneerKitManager.connect(); else jp.selvedex.toyota.aamkit.AamKitManager.connect();
        } else if (ev.equals("disconnect")) {
            if (pioneer) jp.selvedex.mbg.pioneerkit.PioneerKitManager.disconnect(); else jp.selvedex.toyota.aamkit.AamKitManager.disconnect();
        } else if (ev.equals("link")) {
            boolean b = Boolean.parseBoolean(a[3]);
            if (pioneer) jp.selvedex.mbg.pioneerkit.PioneerKitManager.link(b); else jp.selvedex.toyota.aamkit.AamKitManager.link(b);
        } else if (ev.equals("press")) {
            int n = Integer.parseInt(a[3]);
            if (pioneer) jp.selvedex.mbg.pioneerkit.PioneerKitManager.press(n); else jp.selvedex.toyota.aamkit.AamKitManager.press(n);
        } else if (ev.equals("hold")) {
            int n = Integer.parseInt(a[3]);
            long end = System.currentTimeMillis() + Long.parseLong(a[4]);
            while (System.currentTimeMillis() < end) {
                if (pioneer) jp.selvedex.mbg.pioneerkit.PioneerKitManager.buttonDown(n); else jp.selvedex.toyota.aamkit.AamKitManager.buttonDown(n);
                host.settle(100);
            }
            if (pioneer) jp.selvedex.mbg.pioneerkit.PioneerKitManager.buttonUp(n); else jp.selvedex.toyota.aamkit.AamKitManager.buttonUp(n);
        } else {
            throw new IllegalArgumentException("unknown kit event " + ev);
        }
        Activity top = host.current();
        if (top != null) {
            System.out.println("   orientation requested: " + top.getRequestedOrientation());
        }
    }
}
