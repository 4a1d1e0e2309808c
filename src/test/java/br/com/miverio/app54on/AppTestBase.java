package br.com.miverio.app54on;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the job tests (and of the start harness): makes sure the portal stand-in runs, starts the
 * app from its launcher intent as a user would, and lets it run as a device would, following each
 * activity it starts; small helpers read the app's and the stand-in's stores.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Where the device is: the stand-in's geocoder knows this place. */
    public static final double LAT = -30.0346471, LNG = -51.2176584;

    static {
        // The host: Android's URLConnection.getContent() answers any type with the body's stream (it has no content
        // handlers), as the app's photo loaders (MaisMaterias, EcomAdapterEcomMeusPedidos) expect; the JDK answers an image with an AWT ImageProducer.
        try {
            java.net.URLConnection.setContentHandlerFactory(type -> new java.net.ContentHandler() {
                @Override
                public Object getContent(java.net.URLConnection c) throws java.io.IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set once for the JVM
        }
    }

    /** The activities shown so far, in order; the last one is on screen. */
    protected final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<Activity, ShadowActivity.PermissionsRequest> answered = new HashMap<>();

    @BeforeClass
    public static void portalRuns() throws Exception {
        ensurePortal();
    }

    /** Each test starts with the stand-in's store as seeded (the host's reset, like a fresh device). */
    @Before
    public void freshStore() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/portal/reset").openConnection();
        c.getResponseCode();
        c.disconnect();
    }

    /** The app's work still on its way when a test ends (a server answer) ends in that test, not in the next one. */
    @After
    public void pendingWorkEnds() {
        try {
            settle(1500);
        } catch (Throwable e) {
            System.out.println("after the test: " + e);
        }
    }

    /** Starts the portal stand-in as its own process when nothing listens on 127.0.0.1:443. */
    public static synchronized void ensurePortal() throws Exception {
        if (listening()) return;
        String dir = System.getProperty("portal.dir", "target/portal");
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "portal.Portal", dir, "stubs/portal/seed.sql").redirectErrorStream(true);
        Process p = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        Thread echo = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) System.out.println(line);
            } catch (Exception ignored) {
                // the stand-in ended
            }
        });
        echo.setDaemon(true);
        echo.start();
        long end = System.currentTimeMillis() + 30_000;
        while (!listening()) {
            if (!p.isAlive() || System.currentTimeMillis() > end) fail("the portal stand-in did not start");
            Thread.sleep(100);
        }
    }

    static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The device: location permission granted and this position known to the location manager.
     */
    protected void device(double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** Creates the content providers the manifest declares, as Android does when the app's process starts. */
    protected void providers() {
        try {
            ProviderInfo[] ps = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo p : ps == null ? new ProviderInfo[0] : ps) {
                if (app().getContentResolver().acquireContentProviderClient(p.authority) == null) {
                    Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
                }
            }
        } catch (Exception e) {
            throw new AssertionError("content providers", e);
        }
    }

    /**
     * Starts the app as the launcher does (ACTION_MAIN, CATEGORY_LAUNCHER) on the device at LAT/LNG,
     * and lets it run until an activity of the given class is on screen.
     */
    protected <T extends Activity> T startApp(Class<T> until) {
        device(LAT, LNG);
        providers();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo ri = app().getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("no launcher activity", ri);
        launcher.setClassName(ri.activityInfo.packageName, ri.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        show(launcher);
        runUntil(() -> until.isInstance(current()), "reaching " + until.getSimpleName());
        return until.cast(current());
    }

    /** Ends every activity, as when the app's process ends (before a later start). */
    protected void closeApp() {
        for (ActivityController<? extends Activity> c : screens) {
            try {
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (Exception e) {
                System.out.println("closing " + c.get().getClass().getSimpleName() + ": " + e);
            }
        }
        shadowOf(app()).clearNextStartedActivities();
        screens.clear();
    }

    /** The activity on screen. */
    protected Activity current() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    protected List<Class<?>> screenClasses() {
        List<Class<?>> l = new ArrayList<>();
        for (ActivityController<? extends Activity> c : screens) l.add(c.get().getClass());
        return l;
    }

    /** Called for the activity on screen just before another one replaces it. */
    protected void leaving(Activity a) {
    }

    /** Creates and shows the activity an intent names, as Android would, pausing the one on screen. */
    protected Activity show(Intent intent) {
        String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return null;   // the system's permission dialog: step() answers it
        }
        if (cls == null) {
            ResolveInfo ri = app().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri == null || !ri.activityInfo.packageName.equals(app().getPackageName())) {
                System.out.println("leaves the app (not followed): " + intent);
                return null;
            }
            cls = ri.activityInfo.name;
        }
        ActivityController<? extends Activity> prev = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (prev != null) {
            leaving(prev.get());
            prev.pause();
        }
        ActivityController<? extends Activity> c;
        try {
            c = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity class " + cls, e);
        }
        screens.add(c);
        c.setup();
        if (prev != null) {
            prev.stop();
            if (prev.get().isFinishing()) prev.destroy();
        }
        return c.get();
    }

    /**
     * One round of the device: runs what is due on the main looper, answers a permission request
     * (as the user allowing it, for permissions the device grants), and shows an activity the app
     * started. False when nothing happened.
     */
    protected boolean step(boolean follow) {
        shadowOf(Looper.getMainLooper()).idle();
        Activity a = current();
        if (a != null) {
            ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            if (r != null && answered.get(a) != r) {
                answered.put(a, r);
                int[] res = new int[r.requestedPermissions.length];
                for (int i = 0; i < res.length; i++) res[i] = app().checkSelfPermission(r.requestedPermissions[i]);
                a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, res);
                return true;
            }
        }
        if (follow && shadowOf(app()).peekNextStartedActivity() != null) {
            show(shadowOf(app()).getNextStartedActivity());
            return true;
        }
        return false;
    }

    /** As Android does, drops the screens on top that finished and shows the one below them again; false when the top one hasn't finished. */
    protected boolean dropFinished() {
        Activity a = current();
        if (a == null || !a.isFinishing() || screens.size() < 2) return false;
        while (screens.size() > 1 && (current().isFinishing() || current().isDestroyed())) {
            ActivityController<? extends Activity> c = screens.remove(screens.size() - 1);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        screens.get(screens.size() - 1).restart().resume();
        return true;
    }

    /** The app started again, up to Home: the location the first start left uncaptured is asked for again, and put off ("AGORA NÃO"). */
    protected Home homeAgain() {
        startApp(Abertura.class);
        runUntil(() -> {
            Button b = dialogButton("AGORA NÃO");
            if (b != null) b.performClick();
            return current() instanceof Home;
        }, "Home");
        return (Home) current();
    }

    /** The button with the label (any case) on a dialog that shows, the latest first; null when none shows it. */
    static Button dialogButton(String label) {
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        for (int i = ds.size() - 1; i >= 0; i--) {
            if (!ds.get(i).isShowing()) continue;
            Button b = find(ds.get(i).getWindow().getDecorView(), label);
            if (b != null) return b;
        }
        return null;
    }

    private static Button find(View v, String label) {
        if (v instanceof Button && v.getVisibility() == View.VISIBLE && ((Button) v).getText().toString().equalsIgnoreCase(label)) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Taps an item of Home's drawer, as the user does (the item must be shown). */
    protected void drawer(Home home, int item) {
        android.view.MenuItem m = ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item);
        org.junit.Assert.assertTrue(m.getTitle() + " shown", m.isVisible());
        home.onNavigationItemSelected(m);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the activity the app started last (Robolectric's getNextStartedActivity). */
    protected Activity startNext() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the app started no activity", next);
        return show(next);
    }

    /** Lets the app run (main looper, its threads, the clock), following the activities it starts, until the condition holds. */
    protected void runUntil(BooleanSupplier done, String what) {
        run(done, what, true);
    }

    /** Like runUntil, but leaves a started activity to the test (startNext). */
    protected void waitFor(BooleanSupplier done, String what) {
        run(done, what, false);
    }

    private void run(BooleanSupplier done, String what, boolean follow) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out " + what + "; screens: " + screenClasses() + " texts: " + texts(current()));
            if (!step(follow)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * A tap that starts the app's background work (its AsyncTasks, which run one after the other):
     * that work ends before the main thread handles any of its answers, as on a busy device.
     */
    protected void carrega(Runnable acao) throws Exception {
        acao.run();
        CountDownLatch fim = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(fim::countDown);
        assertTrue("the app's background work did not end", fim.await(60, TimeUnit.SECONDS));
    }

    /**
     * Holds the app's background work (its AsyncTasks run one after the other) until the latch
     * returned is counted down, as a busy device or a slow network would.
     */
    protected static CountDownLatch ocupado() {
        CountDownLatch ocupado = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                ocupado.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return ocupado;
    }

    /** Lets the app run for a while of its clock (following the activities it starts), at half real speed. */
    protected void settle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            for (int i = 0; i < 20 && step(true); i++) {
                // all that is due
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts a user sees: the visible TextViews of the activity, then of a dialog showing over it. */
    protected static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        if (a == null) return out;
        walk(a.getWindow().getDecorView(), out);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) walk(d.getWindow().getDecorView(), out);
        return out;
    }

    static void walk(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** One row of one of the app's databases (MiveRio, Usuario), as text; null when there is none. */
    protected static Map<String, String> appRow(String db, String sql, String... args) {
        SQLiteDatabase d = app().openOrCreateDatabase(db, Context.MODE_PRIVATE, null);
        try (Cursor c = d.rawQuery(sql, args)) {
            if (!c.moveToFirst()) return null;
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
            return row;
        } finally {
            d.close();
        }
    }

    static Connection store() throws Exception {
        Class.forName("org.sqlite.JDBC");
        return DriverManager.getConnection("jdbc:sqlite:" + new File(System.getProperty("portal.dir", "target/portal"), "portal.db"));
    }

    /** One row of the portal stand-in's store, as text; null when there is none. */
    protected static Map<String, String> portalRow(String sql, Object... args) throws Exception {
        try (Connection c = store(); PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            try (ResultSet rs = st.executeQuery()) {
                if (!rs.next()) return null;
                Map<String, String> row = new HashMap<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
                return row;
            }
        }
    }

    /** Changes the portal stand-in's store, as its operators would. */
    protected static int portalExec(String sql, Object... args) throws Exception {
        try (Connection c = store(); PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            return st.executeUpdate();
        }
    }
}
