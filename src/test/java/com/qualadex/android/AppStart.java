/*
 * Drives a full app start inside Robolectric as a JUnit rule and reads back the screen it ends on.
 * before brings up the devices server and points the messaging SDK at it. launch then builds the
 * manifest's launcher activity and polls the main looper until that activity asks for another. It
 * runs any requested content sync through HostSync, then builds the asked-for activity and
 * settles. settle and await are the shared ways to let main-thread posts and background loaders
 * complete, and texts and savePng inspect the decor view of whatever screen a test reaches.
 */
package com.qualadex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belmenia.sdk.SdkTestAccess;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DevicesServer;

/**
 * Starts the app as Android starts it, under Robolectric as the host: the launcher activity of the
 * manifest, run until it starts the next screen; the content sync it requested, run through the
 * sync adapter service ({@link HostSync}); the started activity delivered. With the stand-in
 * devices server for the messaging SDK (the app's server comes from {@link AppServerRule}).
 * Reads back what a screen shows: its texts, and a PNG of it.
 */
public class AppStart extends ExternalResource {

    /**
     * Set in before and stopped in after; public so tests can reach the server the SDK talks to
     * during the run.
     */
    public DevicesServer devices;

    @Override
    protected void before() throws Throwable {
        devices = new DevicesServer();
        devices.start();
        // The SDK is pointed at the stand-in before the start begins it.
        SdkTestAccess.pointAt(devices.url());
    }

    @Override
    protected void after() {
        devices.stop();
        // The next test is a new run of the app. LocalBroadcastManager is a process-wide singleton
        // that Robolectric does not reset, and the screens a test leaves resumed stay registered
        // with it: their reloads on later tests' broadcasts would fill the loaders' thread pool.
        try {
            // Nulling the static field leaves the next getInstance call to build a fresh manager
            // with no registered receivers.
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If the field cannot be found or set, the rule fails here instead of carrying old
            // receivers into the next test.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Launches the launcher activity, waits until it has started the next screen (the splash
     * loader's work), runs the content sync it requested and delivers the next screen.
     *
     * @return the screen the start settles on.
     */
    public Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Starts asked for before this launch are not this launch's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Each call pops one queued intent, so the loop drains the queue; the yield only keeps
            // it from spinning hard.
            Thread.yield();
        }
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity from the manifest; a null
        // result means none is declared, which the assertion reports.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("The manifest has a launcher activity", launcher);
        // setup() runs create, start, post-create, resume and visible, so the splash is fully up
        // before the wait begins.
        Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        // The splash asks for the next screen from its own work, so the start is polled for rather
        // than read right after setup.
        Intent next = waitForStartedActivity(splash, 60000);
        // This first pass runs what the splash requested before the next screen exists, so that
        // screen loads synced content.
        HostSync.runRequestedContentSync(context);
        Activity activity = deliver(next);
        // A second pass picks up a sync the delivered screen requested itself; with no request it
        // returns at once.
        HostSync.runRequestedContentSync(context);
        settle();
        return activity;
    }

    /**
     * Waits (running the main thread) until the activity starts another one.
     *
     * @return the intent it started.
     */
    public static Intent waitForStartedActivity(Activity activity, long timeoutMillis) throws InterruptedException {
        // Deadline in wall-clock milliseconds; with 60000 and a 20 ms sleep per round, the loop
        // makes at most about 3000 rounds.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // idle runs everything due now on the main looper, including results background work
            // posted since the last round.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, so the loop ends here on timeout.
                fail(activity.getClass().getSimpleName() + " started no activity in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The host part of starting an activity: creates, starts and resumes the one the intent names.
     */
    public static Activity deliver(Intent intent) throws Exception {
        // activityClass reads the class name from the intent's component, so the intent must name
        // one.
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Delivers the screen the activity started, as Android would.
     */
    public static Activity deliverNext(Activity activity) throws Exception {
        // Takes the next pending start; a start left unconsumed earlier would be returned before
        // this one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getClass().getSimpleName() + " started no screen", next);
        return deliver(next);
    }

    /**
     * Opens the navigation item from a screen as the app's navigation does (FragmentFactory): the
     * activity it starts, or the screen itself when it shows the item in place.
     */
    public static FragmentActivity open(Activity host, NavigationItemAsset item) throws Exception {
        // Starts asked for before this one are not this navigation's.
        while (shadowOf(host).getNextStartedActivity() != null) {
            Thread.yield();
        }
        // setFragment either starts an activity through host or shows the item inside host; which
        // one happened is read back from whether a start was recorded.
        FragmentFactory.setFragment(host, item);
        Intent started = shadowOf(host).getNextStartedActivity();
        // The cast requires both outcomes to be a FragmentActivity, so host must be one when the
        // item is shown in place.
        return (FragmentActivity) (started != null ? deliver(started) : host);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // forName loads the component's class by name; the cast is unchecked, so the name must be
        // an Activity subclass.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Runs the main thread and lets background loaders finish, until nothing is left for a while.
     */
    public static void settle() throws InterruptedException {
        // The main thread's clock moves on too, so that layout passes and delayed posts run.
        for (int i = 0; i < 60; i++) {
            // 60 rounds of 20 ms looper time plus 25 ms real sleep: about 1.2 s of looper clock
            // and at least 1.5 s of wall time per call.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(25);
        }
        // A final idle runs whatever the last sleep let background threads post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Settles the app until the condition holds, for up to 30 seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // A condition true at once returns without settling; otherwise each failed check costs a
        // full settle, about 1.5 s, until the 30000 ms deadline.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            settle();
        }
    }

    /**
     * @return the texts the screen shows (visible text views, in the order of the view tree).
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Starting at the decor view counts every text view of the window, not only those of the
        // content view.
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view skips its whole subtree, even children that are themselves
        // VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped and the rest trimmed, so "  Title " is listed as "Title".
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        // Children are visited depth-first in index order, which gives the view-tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the screen as a person would see it into target/&lt;name&gt;.png.
     */
    public static File savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // When the window has not been laid out (width or height 0), a 1080 x 1920 bitmap is used
        // instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White first, because a new ARGB_8888 bitmap is transparent and views without a
        // background would show through.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // The path is relative to the working directory, so the file lands in target under
        // wherever the tests run.
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
