package jp.selvedex.mle.android.mixtrax.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mle.android.mixtrax.service.MixTraxService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a phone, under Robolectric, and no more: the MediaStore stand-in filled from
 * audio files, the analysis server stand-in, the service bound for the app's implicit bind, and
 * launching the screens that the app starts. It also writes what a person would see: each
 * screen's visible texts and a PNG of it. Used by the start ({@link StartApp}) and the tests.
 */
public class Host {

    public final Application app;
    public final MediaStoreProvider media;
    public final AnalysisServer server;
    public ServiceController<MixTraxService> service;
    /** The screens the app has open, the top one last. */
    public final List<ActivityController> screens = new ArrayList<ActivityController>();
    private File shots;
    private int shotCount;
    private boolean print;

    public Host(File shotDir, boolean print) throws IOException {
        app = RuntimeEnvironment.getApplication();
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        server = new AnalysisServer();
        server.start(0);
        System.setProperty("analysis.server.url", server.url());
        shots = shotDir;
        if (shots != null) {
            shots.mkdirs();
        }
        this.print = print;
        bindService();
    }

    /** Creates the real service and hands its binder to the app's bind, as a phone would. */
    public void bindService() {
        Intent intent = new Intent(MixTraxService.class.getName());
        service = Robolectric.buildService(MixTraxService.class, intent).create();
        IBinder binder = service.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MixTraxService.class), binder);
    }

    /** Adds an audio file to the MediaStore stand-in and to the host's media player. */
    public long addAudio(File file, String title, String artist, String album, String genre, int year, int track) {
        long duration = wavDurationMs(file);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        return media.addAudio(file.getAbsolutePath(), title, artist, album, genre, year, duration, track);
    }

    /**
     * Adds every audio file under a folder: the title is the file name, the album the folder it
     * lies in and the artist the folder above that.
     */
    public int addFolder(File dir) {
        int count = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                count += addFolder(f);
            } else if (MediaStoreProvider.mimeTypeOf(f.getName()) != null) {
                String name = f.getName().replaceFirst("\\.[^.]*$", "");
                File albumDir = f.getParentFile();
                File artistDir = albumDir.getParentFile();
                addAudio(f, name, artistDir == null ? "<unknown>" : artistDir.getName(),
                        albumDir.getName(), null, 0, count + 1);
                count++;
            }
        }
        return count;
    }

    /** Writes a 8 kHz mono 16-bit WAV of a tone with a beat at the given tempo. */
    public static File writeWav(File file, int seconds, int bpm, int toneHz) throws IOException {
        int rate = 8000;
        int samples = rate * seconds;
        byte[] data = new byte[44 + samples * 2];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes("US-ASCII")).putInt(36 + samples * 2).put("WAVE".getBytes("US-ASCII"));
        b.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes("US-ASCII")).putInt(samples * 2);
        int beat = rate * 60 / bpm;
        for (int i = 0; i < samples; i++) {
            double level = (i % beat) < rate / 20 ? 0.8 : 0.2;
            b.putShort((short) (Math.sin(2 * Math.PI * toneHz * i / rate) * level * 32767));
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file;
    }

    /** Duration of a PCM WAV file from its header; 0 for other files. */
    public static long wavDurationMs(File file) {
        try {
            RandomAccessFile in = new RandomAccessFile(file, "r");
            try {
                byte[] h = new byte[44];
                in.readFully(h);
                java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(h).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                int byteRate = b.getInt(28);
                return byteRate == 0 ? 0 : (in.length() - 44) * 1000L / byteRate;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ screens

    /** Launches an activity as the system would, then follows what it starts. */
    public Activity launch(Intent intent) throws Exception {
        start(intent, null, -1);
        return settle(1500);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller, int requestCode) throws Exception {
        Class cls = Class.forName(intent.getComponent().getClassName());
        ActivityController c = Robolectric.buildActivity(cls, intent);
        if (!screens.isEmpty()) {
            Activity below = current();
            // a phone finishes a noHistory screen as soon as another one comes over it
            if ((below.getPackageManager().getActivityInfo(below.getComponentName(), 0).flags
                    & android.content.pm.ActivityInfo.FLAG_NO_HISTORY) != 0) {
                below.finish();
            }
            top().pause();
        }
        screens.add(c);
        c.setup();
        if (requestCode >= 0) {
            requests.put(c, new Object[] { caller, Integer.valueOf(requestCode), intent });
        }
        if (print) {
            System.out.println("-> " + cls.getSimpleName());
        }
    }

    private final java.util.Map<ActivityController, Object[]> requests = new java.util.HashMap<ActivityController, Object[]>();

    public ActivityController top() {
        return screens.get(screens.size() - 1);
    }

    public Activity current() {
        return screens.isEmpty() ? null : (Activity) top().get();
    }

    /**
     * Runs the app for a while: the main looper in step with the clock while the service's
     * threads run, starting the screens that the app starts and closing those that finish.
     */
    public Activity settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
        } while (System.currentTimeMillis() < end);
        return current();
    }

    private void follow() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            Activity top = current();
            // every start is logged twice, with and without its request code: take both
            Intent next = shadowOf(app).getNextStartedActivity();
            int requestCode = -1;
            if (next != null) {
                ShadowActivity.IntentForResult r = shadowOf(top != null ? top : (Activity) Robolectric.buildActivity(Activity.class).get()).getNextStartedActivityForResult();
                requestCode = r == null ? -1 : r.requestCode;
            }
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next, top, requestCode);
                changed = true;
            } else if (next != null && print) {
                System.out.println("-> intent " + next);
            }
            for (int i = screens.size() - 1; i >= 0; i--) {
                ActivityController c = screens.get(i);
                Activity a = (Activity) c.get();
                if (a.isFinishing()) {
                    boolean wasTop = i == screens.size() - 1;
                    screens.remove(i);
                    c.pause().stop().destroy();
                    removeWindows(a);
                    Object[] req = requests.remove(c);
                    if (req != null) {
                        shadowOf((Activity) req[0]).receiveResult((Intent) req[2],
                                shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                    if (wasTop && !screens.isEmpty()) {
                        top().resume();
                    }
                    if (print) {
                        System.out.println("<- " + a.getClass().getSimpleName() + " closed");
                    }
                    changed = true;
                }
            }
        }
    }

    /** A phone removes the windows (dialogs, popups) that a destroyed screen leaves open. */
    private void removeWindows(Activity a) {
        for (View root : new ArrayList<View>(android.view.WindowManagerGlobal.getInstance().getWindowViews())) {
            android.content.Context c = root.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (c == a) {
                android.view.WindowManagerGlobal.getInstance().removeView(root, true);
            }
        }
    }

    /** Closes every screen (the user leaves the app). */
    public void closeAll() throws Exception {
        while (!screens.isEmpty()) {
            current().finish();
            follow();
        }
    }

    /** Presses Back on the top screen: the key goes through onKeyDown/onKeyUp as on a phone. */
    public Activity back() throws Exception {
        current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        return settle(800);
    }

    // ------------------------------------------------------------------ views

    public int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The view of that id name, in the top window first (a dialog or popup over the screen). */
    public View find(String name) {
        int id = id(name);
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new IllegalStateException("no view " + name + " on " + current());
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<View>(android.view.WindowManagerGlobal.getInstance().getWindowViews());
        if (roots.isEmpty() && current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    public void tap(String name) {
        find(name).performClick();
    }

    public void longTap(String name) {
        find(name).performLongClick();
    }

    /** A touch: down, then up after ms. */
    public void touch(String name, long ms) throws Exception {
        View v = find(name);
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle(ms);
        t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    public void item(String name, int position) {
        AdapterView list = (AdapterView) find(name);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The visible texts of every window, the top one last. */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        for (View root : roots()) {
            collect(root, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            String s = ((TextView) v).getText().toString().trim();
            if (s.length() > 0) {
                out.add(s.replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Prints the top screen's texts and writes a PNG of its windows. */
    public File shot(String label) throws IOException {
        Activity a = current();
        String name = String.format("%02d-%s%s", ++shotCount, a == null ? "none" : a.getClass().getSimpleName(),
                label == null ? "" : "-" + label);
        if (print) {
            System.out.println("== " + name);
            for (String s : texts()) {
                System.out.println("   " + s);
            }
        }
        if (shots == null || a == null) {
            return null;
        }
        View decor = a.getWindow().getDecorView();
        int w = Math.max(1, decor.getWidth());
        int h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : roots()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            if (root != decor) {
                canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restore();
        }
        File file = new File(shots, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    public void stop() {
        server.stop();
    }

    /**
     * Presses a button of the top dialog: 1 positive, 2 negative, 3 neutral. Waits up to the
     * given time for a dialog to come, as a person would; false if none came.
     */
    public boolean dialogButton(int which, long waitMs) throws Exception {
        int id = which == 1 ? android.R.id.button1 : which == 2 ? android.R.id.button2 : android.R.id.button3;
        long end = System.currentTimeMillis() + waitMs;
        do {
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View v = roots.get(i).findViewById(id);
                if (v != null && v.isShown()) {
                    v.performClick();
                    return true;
                }
            }
            settle(200);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Chooses a row of the list in the top dialog. */
    public void dialogItem(int position) {
        AdapterView list = (AdapterView) topOf(AdapterView.class);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Turns the number picker shown on top to a value, as a person scrolling it would. */
    public void picker(int value) {
        ((android.widget.NumberPicker) topOf(android.widget.NumberPicker.class)).setValue(value);
    }

    private View topOf(Class cls) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = firstOf(roots.get(i), cls);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalStateException("no " + cls.getSimpleName() + " on " + current());
    }

    private static View firstOf(View v, Class cls) {
        if (!v.isShown()) {
            return null;
        }
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = firstOf(g.getChildAt(i), cls);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
