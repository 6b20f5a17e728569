/*
 * Serves as the base of the Robolectric UI tests: each test class shares one backend, started
 * before its tests and stopped after them, whose URL reaches the app through the aff.server system
 * property. Tests seed the sign-in and guide preferences, then drive screens by touch, while
 * settle alternates real sleeps for worker threads with advancing the paused main looper. offline,
 * answering and without swap that property or the backend data for one Runnable and restore it in
 * a finally block, so a failing step cannot leak into later tests.
 */
package com.calrivan.aff;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.backend.Backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Test helper: one backend stand-in per test class, and the steps a person takes through the app. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    /**
     * Shared by every test of a class, so a test that changes its data must put it back.
     */
    protected static Backend backend;
    protected Application app;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
        // Set before any activity is built. The property is global to the JVM, which is why the
        // helpers below save and restore it.
        System.setProperty("aff.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void allowStorage() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric reports ungranted permissions as denied, so both are granted before each
        // test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Stores a seed user under "userInfo" as the sign-in screen does. */
    protected void signIn(String userId) {
        JSONObject user = backend.userById(userId);
        // levelName comes from the backend's DTO of the user, not from the raw record. commit,
        // unlike apply, writes the values before the next step runs.
        app.getSharedPreferences("userInfo", 0).edit()
                .putString("mobile", user.getString("mobile"))
                .putString("ownInviteCode", user.getString("ownInviteCode"))
                .putString("userId", userId)
                .putString("level", user.getString("level"))
                .putString("levelName", backend.userDto(user).getString("levelName"))
                .putString("openStep", user.getString("openStep"))
                .commit();
    }

    /** Marks the first-run guides of these labels as seen, as after a first run. */
    protected void guidesSeen(String... labels) {
        for (String label : labels) {
            // 1 is the seen value; CircleTest checks that opening the circle tab writes the same 1
            // under guide_faquan.
            app.getSharedPreferences("NewbieGuide", 0).edit().putInt(label, 1).commit();
        }
    }

    /** Runs the steps with the backend unreachable, as when the network fails: each request answers null. */
    protected static void offline(Runnable steps) {
        String server = System.getProperty("aff.server");
        // Port 0 yields a free port. The socket closes at the end of this try, so nothing listens
        // there and requests are refused. The old URL is restored even when a step throws.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("aff.server", "http://127.0.0.1:" + closed.getLocalPort());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        try {
            steps.run();
        } finally {
            System.setProperty("aff.server", server);
        }
    }

    /** Removes the entries a test added to a list of the backend's data, back to the size it had before. */
    protected static void trim(JSONArray list, int size) {
        // Removing at index size drops the appended entries and keeps the earlier ones: trimming
        // 25 entries to 5 takes 20 removals. A list already at or below size is left as it is.
        while (list.size() > size) {
            list.remove(size);
        }
    }

    /** Runs the steps with this part of the backend's data gone, so that the requests reading it fail. */
    protected static void without(String key, Runnable steps) {
        Object value = backend.data.remove(key);
        try {
            steps.run();
        } finally {
            // The removed value goes back even when the steps throw.
            backend.data.put(key, value);
        }
    }

    /** Runs the steps with every request answered by this body; returns the bodies of the requests. */
    protected static List<String> answering(String body, Runnable steps) {
        // Copy-on-write, because the handler adds to it from the server's thread.
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Every path and method gets a 200 reply with the same body, after the request body is
        // recorded.
        server.createContext("/", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // Length is the UTF-8 byte count, not the character count, so non-ASCII bodies go out
            // whole.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String real = System.getProperty("aff.server");
        System.setProperty("aff.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            steps.run();
        } finally {
            System.setProperty("aff.server", real);
            server.stop(0);
        }
        return requests;
    }

    /** Lets the worker threads answer, then runs the main looper half a second on, a few rounds. */
    protected static void settle() {
        // Each round sleeps 60 ms of wall time so background requests can finish and post back. It
        // then runs 500 ms of looper time so that posted and delayed tasks execute. In all this is
        // about 300 ms real time and 2.5 s looper time.
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Settles until the condition holds (at most about ten seconds). */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 40 rounds, which is 40 × 300 ms = 12 s of sleep. It returns quietly when the
        // condition never holds, so callers assert after it.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            settle();
        }
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the lifecycle through resume; settle then lets the screen's first requests
        // answer.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    /** The app's start as a person sees it: the launcher, its splash, then MainActivity. */
    protected MainActivity startApp() {
        Activity activity = open(Welcome2Activity.class);
        // openNext throws when no further start comes, so a chain that never reaches MainActivity
        // fails instead of looping.
        while (!(activity instanceof MainActivity)) {
            activity = openNext();
        }
        settle();
        return (MainActivity) activity;
    }

    /** Taps tab index (0 to 4) of MainActivity's bottom bar, as a person does. */
    protected static void tapBar(int index) {
        View bar = MainActivity.bottomBar;
        // The bar is taken as five equal slots and the touch lands in the middle of the chosen
        // one. A width of 1000 px and index 3 give x = 200 × 3.5 = 700, at y 10. The bar must
        // already be laid out, because at width 0 every tap lands at x 0.
        float x = bar.getWidth() / 5f * (index + 0.5f);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        settle();
    }

    /** The tab fragment of this type in MainActivity, or null. */
    protected static <T extends Fragment> T fragment(Class<T> type) {
        // Needs MainActivity.instance, which a started app sets. The first fragment of the type
        // wins, whether it is shown or not.
        for (Fragment fragment : MainActivity.instance.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The activity that the app started last, opened; fails when none was started. */
    protected Activity openNext() {
        Intent next = null;
        // getNextStartedActivity consumes the intent, so each start is opened only once. Up to 20
        // settle rounds are given for it to appear.
        for (int i = 0; i < 20 && next == null; i++) {
            settle();
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        try {
            // The same intent is passed on, so its extras reach the opened activity.
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The started activity's class name, or null when none was started. */
    protected String nextStarted() {
        // There is no settle first, so only starts already recorded are seen; the intent is
        // consumed.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The first shown view holding exactly this text. */
    protected static TextView findText(View root, String text) {
        // A hidden view hides its whole subtree too. The search is depth-first in child order, and
        // the whole text must match.
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
