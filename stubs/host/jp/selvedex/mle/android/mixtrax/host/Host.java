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
        // as on a phone, the service comes up when the app first binds it, over a filled MediaStore
        if (service == null) {
            bindService();
        }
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
        if (requestCode >= 0 && caller != null) {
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
        // a screen that the app has just started comes up at once, before an answer from a
        // service thread is handled on the main thread
        follow();
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (View root : roots()) {
                frame(root);
            }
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
            } else if (next != null) {
                if (print) {
                    System.out.println("-> intent " + next);
                }
                // another app's screen (a chooser...) comes over the top one, and the user closes it
                if (top != null) {
                    top().pause().resume();
                }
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
        List<View> roots = roots();
        // the app's id first, then the platform's of that name (a dialog's button1)
        for (int id : new int[] { id(name), app.getResources().getIdentifier(name, "id", "android") }) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View v = id == 0 ? null : roots.get(i).findViewById(id);
                if (v != null && v.isShown()) {
                    return v;
                }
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

    /** What a person sees: the windows from the top screen that fills the display (not a translucent one) up. */
    private List<View> shownRoots() {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i > 0; i--) {
            for (ActivityController c : screens) {
                Activity a = (Activity) c.get();
                if (a.getWindow().getDecorView() == roots.get(i)) {
                    android.content.res.TypedArray t = a.obtainStyledAttributes(new int[] {
                            android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating });
                    boolean opaque = !t.getBoolean(0, false) && !t.getBoolean(1, false);
                    t.recycle();
                    if (opaque) {
                        return roots.subList(i, roots.size());
                    }
                }
            }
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
        for (View root : shownRoots()) {
            collect(root, out);
        }
        return out;
    }

    /** The texts of the views that are visible from v down (v may be a window root or a detached widget). */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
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
        for (View root : shownRoots()) {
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

    /** A finger drag across the middle of a view, dx pixels sideways (negative: to the left). */
    public void swipe(String name, int dx) throws Exception {
        View v = find(name);
        float x = v.getWidth() / 2f - dx / 2f;
        float y = v.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            settle(20);
            v.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x + dx, y, 0));
        // the phone draws the frames while the content slides on (scrollers move on each frame)
        View root = v.getRootView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            settle(20);
            root.draw(new Canvas(frame));
        }
    }

    /** Picks a row of a drop-down (spinner) list, as a person does by opening it and tapping the row. */
    public void select(String name, int position) {
        ((AdapterView) find(name)).setSelection(position);
    }

    /**
     * The user was in another app that the top screen opened (a browser, a chooser) and comes
     * back: the screen is stopped while away, then restarted and resumed.
     */
    public Activity comeBack() throws Exception {
        top().pause().stop();
        settle(300);
        top().restart().resume();
        return settle(300);
    }

    /**
     * An audio file appears on the phone (a 30 s WAV is written if none is there) and the media
     * scanner adds it: tags as in addFolder.
     */
    public long addFile(File file) throws IOException {
        if (!file.exists()) {
            writeWav(file, 30, 110, 330);
        }
        String name = file.getName().replaceFirst("\\.[^.]*$", "");
        File albumDir = file.getAbsoluteFile().getParentFile();
        File artistDir = albumDir.getParentFile();
        return addAudio(file, name, artistDir == null ? "<unknown>" : artistDir.getName(), albumDir.getName(), null, 0, 1);
    }

    /** An audio file is deleted and the media scanner drops it. */
    public int removeFile(File file) {
        file.delete();
        return media.delete(android.net.Uri.parse("content://media/external/audio/media"), "_data = ?",
                new String[] { file.getAbsolutePath() });
    }

    /** The charger is plugged in or out: the sticky battery state and the power broadcast. */
    public void power(boolean plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, plugged ? android.os.BatteryManager.BATTERY_STATUS_CHARGING
                        : android.os.BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(android.os.BatteryManager.EXTRA_PLUGGED, plugged ? android.os.BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        app.sendBroadcast(new Intent(plugged ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
    }

    /** Wi-Fi connects or disconnects: the sticky network state broadcast. */
    public void wifi(boolean connected) {
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                connected ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        app.sendStickyBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, info));
    }

    // ------------------------------------------------------------------ home screen, status bar, phone events

    private int widgetId = -1;

    /**
     * The app's home-screen widget, placed as a launcher does on first use: the provider and its
     * initial layout come from the manifest and its appwidget-provider XML; the launcher binds it
     * and sends it APPWIDGET_UPDATE. Returns the widget's view as the home screen shows it.
     */
    @SuppressWarnings("unchecked")
    public View widget() throws Exception {
        android.appwidget.AppWidgetManager manager = android.appwidget.AppWidgetManager.getInstance(app);
        if (widgetId < 0) {
            android.content.pm.PackageManager pm = app.getPackageManager();
            android.content.pm.ActivityInfo info = pm.queryBroadcastReceivers(
                    new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()),
                    android.content.pm.PackageManager.GET_META_DATA).get(0).activityInfo;
            android.content.res.XmlResourceParser xml = info.loadXmlMetaData(pm, android.appwidget.AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            while (xml.next() != android.content.res.XmlResourceParser.START_TAG) {
            }
            int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
            widgetId = shadowOf(manager).createWidget(
                    (Class<? extends android.appwidget.AppWidgetProvider>) Class.forName(info.name), layout);
        }
        return shadowOf(manager).getViewFor(widgetId);
    }

    /** The app's latest notification as the status bar shows it (its content view), or null. */
    public View notification() {
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> all = shadowOf(nm).getAllNotifications();
        if (all.isEmpty()) {
            return null;
        }
        android.app.Notification n = all.get(all.size() - 1);
        return n.contentView == null ? null : n.contentView.apply(app, null);
    }

    /** A tap on a view of a home-screen or status-bar view. */
    public void tapIn(View root, String name) {
        View v = root == null ? null : root.findViewById(id(name));
        if (v == null) {
            throw new IllegalStateException("no view " + name);
        }
        v.performClick();
    }

    /** Prints the visible texts of a view that is not a screen (widget, notification) and writes a PNG of it. */
    public File shotView(View v, String label) throws IOException {
        String name = String.format("%02d-%s", ++shotCount, label);
        if (v == null) {
            System.out.println("== " + name + ": none");
            return null;
        }
        android.util.DisplayMetrics dm = app.getResources().getDisplayMetrics();
        v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels / 4, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        if (print) {
            System.out.println("== " + name);
            List<String> out = new ArrayList<String>();
            collect(v, out);
            for (String s : out) {
                System.out.println("   " + s);
            }
        }
        if (shots == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        v.draw(canvas);
        File file = new File(shots, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /** A press of a media key (headset, Bluetooth, lock screen): key down and up, as MEDIA_BUTTON broadcasts. */
    public void mediaKey(int keyCode) {
        for (int action : new int[] { android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP }) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new android.view.KeyEvent(action, keyCode)));
        }
    }

    /**
     * A system broadcast to the app's manifest receivers that the package manager resolves for it
     * (Robolectric's own matching drops the data part of their intent filters).
     */
    public void systemBroadcast(Intent intent) {
        for (android.content.pm.ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            app.sendBroadcast(new Intent(intent).setClassName(app, r.activityInfo.name));
        }
    }

    /** The phone changes the audio focus of the app that last asked for it (-1 loss, -2 transient loss, 1 gain). */
    public void audioFocus(int change) {
        android.media.AudioManager am = (android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(change);
    }

    /**
     * What the lock screen shows of the app's remote control client (metadata, play state). It is
     * read from the client that the legacy media-session helper keeps for it.
     */
    public List<String> lockScreen() throws Exception {
        List<String> out = new ArrayList<String>();
        Object helper = android.media.session.MediaSessionLegacyHelper.getHelper(app);
        java.lang.reflect.Field f = helper.getClass().getDeclaredField("mSessions");
        f.setAccessible(true);
        for (Object holder : ((java.util.Map) f.get(helper)).values()) {
            Object listener = holder.getClass().getField("mRccListener").get(holder);
            if (listener == null) {
                continue;
            }
            java.lang.reflect.Field outer = listener.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            android.media.RemoteControlClient client = (android.media.RemoteControlClient) outer.get(listener);
            f = android.media.RemoteControlClient.class.getDeclaredField("mMetadata");
            f.setAccessible(true);
            android.os.Bundle metadata = (android.os.Bundle) f.get(client);
            f = android.media.RemoteControlClient.class.getDeclaredField("mPlaybackState");
            f.setAccessible(true);
            out.add("state " + f.get(client));
            String[][] keys = { { "13", "album artist" }, { "2", "artist" }, { "1", "album" }, { "7", "title" } };
            for (String[] k : keys) {
                if (metadata != null && metadata.containsKey(k[0])) {
                    out.add(k[1] + ": " + metadata.get(k[0]));
                }
            }
            f = android.media.RemoteControlClient.class.getDeclaredField("mOriginalArtwork");
            f.setAccessible(true);
            out.add("artwork: " + (f.get(client) != null));
        }
        if (print) {
            System.out.println("== lock screen");
            for (String s : out) {
                System.out.println("   " + s);
            }
        }
        return out;
    }

    /** Taps a dialog's button: 1 positive, 2 negative, 3 neutral (the top window first). */
    public void dialogButton(int n) throws Exception {
        if (!dialogButton(n, 0)) {
            throw new IllegalStateException("no dialog button " + n + " on " + current());
        }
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

    /** Drags a bar's thumb from where it is to a point at that percent of its width. */
    public void drag(String name, int percent) throws Exception {
        View v = find(name);
        android.widget.ProgressBar bar = (android.widget.ProgressBar) v;
        float y = v.getHeight() / 2f;
        float from = v.getPaddingLeft() + (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight())
                * (float) bar.getProgress() / Math.max(1, bar.getMax());
        float to = v.getPaddingLeft() + (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) * percent / 100f;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Swipes a pager to a page (as a swipe ends: the page scrolls in and settles). */
    public void page(String name, int n) throws Exception {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) find(name);
        pager.setCurrentItem(n, true);
        // the phone draws frames while the page scrolls in; each frame moves the scroll on
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    /** A finger on the middle of a view, lifted after ms: a tap, or a long press when held. */
    public void press(String name, long ms) throws Exception {
        View v = find(name);
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        settle(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps row N of the list in the top window (a dialog's list of choices). */
    public void dialogRow(int position) {
        AdapterView list = (AdapterView) topOf(AdapterView.class);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** What a drawn frame does for scrolling: each view moves its scroll on (a pager settles). */
    private static void frame(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                frame(g.getChildAt(i));
            }
        }
    }

    /** Taps the shown view that shows that text, or the nearest clickable view around it (a tab). */
    public void tapText(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = firstOf(roots.get(i), TextView.class, text);
            if (v != null) {
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                v.performClick();
                return;
            }
        }
        throw new IllegalStateException("no text " + text + " on " + current());
    }

    /** Turns the number picker shown on top to a value, as a person scrolling it would. */
    public void picker(int value) {
        ((android.widget.NumberPicker) topOf(android.widget.NumberPicker.class)).setValue(value);
    }

    private View topOf(Class cls) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = firstOf(roots.get(i), cls, null);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalStateException("no " + cls.getSimpleName() + " on " + current());
    }

    /** The first shown view of that class (a TextView showing that text, when text is given). */
    private static View firstOf(View v, Class cls, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (cls.isInstance(v) && (text == null || ((TextView) v).getText().toString().trim().equals(text))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = firstOf(g.getChildAt(i), cls, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
