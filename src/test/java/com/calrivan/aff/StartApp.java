/*
 * Runs as a JUnit test only to launch the app under Robolectric. It starts a Backend and points
 * the aff.server system property at its URL, builds Welcome2Activity, then keeps building
 * whichever activity each screen starts until MainActivity is reached or 40 rounds pass. The last
 * activity reached has its visible texts printed and its decor view drawn into a PNG, and then the
 * backend is stopped.
 */
package com.calrivan.aff;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrivan.aff.backend.Backend;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=StartApp), not a test of a job: starts the backend
 * stand-in, opens the launcher activity, follows the splash screens into MainActivity, then prints
 * the texts on the screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        // Set before any activity is built, so the first screen already sees the backend URL.
        System.setProperty("aff.server", backend.url());
        Application app = RuntimeEnvironment.getApplication();
        // The person starting the app allows storage, as Welcome2Activity asks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Welcome2Activity.class).setup().get();
        // Each round settles the looper and builds the activity of the next started intent. The
        // 40-round cap ends the loop if the chain never reaches MainActivity, and the last screen
        // reached is the one printed.
        for (int i = 0; i < 40 && !(activity instanceof MainActivity); i++) {
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // asSubclass throws ClassCastException if the intent names a component that is not
                // an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
        }
        // Ten more settles after the chain: 10 × 500 ms is five seconds of looper time, plus 10 ×
        // 100 ms of real sleep, for MainActivity's loads to answer.
        for (int i = 0; i < 10; i++) {
            settle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // The size comes from the laid-out decor view. createBitmap throws if either side is zero,
        // so layout must have happened by now.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Pictures fade in from their first draw, so the screen is drawn once and shown after.
        root.draw(new Canvas(bitmap));
        settle();
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // The quality value of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
        backend.stop();
    }

    /** Lets the worker threads answer, then runs the main looper half a second on. */
    private static void settle() throws InterruptedException {
        // The sleep gives background threads real time. idleFor then moves the paused main
        // looper's clock on by 500 ms and runs every task posted within that span.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, which prunes whole hidden
        // subtrees.
        if (!view.isShown()) {
            return;
        }
        // getGlobalVisibleRect returns false for a view clipped entirely off screen, so
        // scrolled-away texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
