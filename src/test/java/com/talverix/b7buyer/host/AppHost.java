/*
 * Drives the app under Robolectric the way a device and its user would, so tests can walk through
 * screens and check what they show. startServer must run first in each test: it replaces the
 * shared static server, forgets earlier activities and rebinds ARouter. start and follow launch
 * activities and record their controllers in the shared list that resume searches. click, touch,
 * call and login each end with settle, which pumps the main looper and waits for the AsyncTask
 * pool, so callers can assert right after them; pull leaves settling to the caller. find, row,
 * texts, describe and snapshot only read the view tree.
 */
package com.talverix.b7buyer.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.server.StubServer;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.BuyerApi;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.json.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a device would do it: it runs the server stand-in, grants the permissions a
 * user would allow, starts activities the app asks for (by ARouter or Intent), and lets queued
 * tasks, background requests and timers run. No app logic lives here.
 */
public final class AppHost {
    /**
     * Static so it lasts between calls; startServer stops the one already here before starting
     * another, so only one listens at a time.
     */
    public static StubServer server;
    /**
     * Every activity launched through start, follow or followDue, in launch order. resume looks
     * activities up here, and startServer clears it.
     */
    public static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    private AppHost() {
    }

    /**
     * A fresh server stand-in at the app's server setting, which the build sets to a free port
     * before the Application starts.
     */
    public static StubServer startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        // The port is cut from the end of the configured URL: one ending in ":8080/" or ":8080"
        // gives 8080. A URL with no port at its end leaves the text unchanged, and parseInt then
        // throws.
        server = StubServer.start(Integer.parseInt(AppConfig.getServerUrl().replaceAll(".*:(\\d+)/?$", "$1")));
        controllers.clear();
        resetRouter();
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** ARouter keeps its context statically: bind it to this run's application, as a new process would. */
    public static void resetRouter() throws Exception {
        for (String name : new String[]{"com.alibaba.android.arouter.launcher.ARouter",
                "com.alibaba.android.arouter.launcher._ARouter"}) {
            // Both classes carry their own hasInit flag; clearing both lets ARouter.init below
            // initialise again with the current application instead of keeping the earlier one.
            Field f = Class.forName(name).getDeclaredField("hasInit");
            f.setAccessible(true);
            f.set(null, false);
        }
        ARouter.init(app());
    }

    /**
     * Logs a buyer in the way the login screen does it (send_random_code, the code the server
     * stand-in printed, login, get_buyer_info saved in the session), for tests whose job starts
     * with a logged-in buyer.
     */
    public static void login(Activity activity, String mobile) {
        final BuyerApi api = new BuyerApi();
        // Each request is settled before the next: lastCode can only be read once send_random_code
        // has reached the server, and get_buyer_info goes out only after login has completed.
        api.sendRandomCode(activity, mobile, 0, ignore());
        settle();
        api.login(activity, mobile, StubServer.lastCode(mobile), ignore());
        settle();
        api.getBuyerInfo(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                // Only a successful reply is stored; a failed one leaves the session as it was.
                AppSession.saveBuyerInfo(result.getJsonObject("data"));
            }

            @Override
            public void onFailure(JsonObject result) {
            }
        });
        settle();
    }

    private static ResponseCallback ignore() {
        return new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject result) {
            }

            @Override
            public void onFailure(JsonObject result) {
            }
        };
    }

    /** One request as the app sends it; the reply (ok or error). */
    public static JsonObject call(Consumer<ResponseCallback> request) {
        // A one-slot array, because the anonymous callback can only write through an effectively
        // final local. It holds whichever reply arrived, and stays null, so null is returned, if
        // none came before settle returned.
        final JsonObject[] out = new JsonObject[1];
        request.accept(new ResponseCallback() {
            public void onSuccess(JsonObject r) { out[0] = r; }
            public void onFailure(JsonObject r) { out[0] = r; }
        });
        settle();
        return out[0];
    }

    /** A tap on the view, and what it sets off. */
    public static void click(View v) {
        // performClick runs the view's click handling directly, without hit-testing, so it reaches
        // the view even where another view covers it on screen.
        v.performClick();
        settle();
    }

    /** A finger taps the middle of the view where it is drawn: the window decides which control gets it. */
    public static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Coordinates are window-relative: an 80×40 view placed at (100, 200) in its window is
            // tapped at (140, 220). Dispatching from the root lets the window route the event, so
            // a covering view or an intercepting parent gets it first.
            MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** A finger pulls the layout's content down from its top and lets go (pull-to-refresh). */
    public static void pull(View layout) {
        // The events go straight to the layout, so y is relative to it: down at 10, move to 40 and
        // then 410, up at 410, each 50 ms after the last, a pull of 400 px. No settle follows;
        // callers settle themselves.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {10, 40, 410, 410};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 50 * i, actions[i], layout.getWidth() / 2f, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The user comes back to this page (it pauses and resumes). */
    public static void resume(Activity a) {
        for (ActivityController<? extends Activity> c : controllers) {
            // Matched by identity, so an activity not launched through start, follow or followDue
            // is never paused or resumed here.
            if (c.get() == a) c.pause().resume();
        }
        settle();
    }

    /** Waits for Picasso (on its own threads) to show the picture it fetched in the view; whether it does. */
    public static boolean showsFetchedPicture(ImageView v) throws InterruptedException {
        // Polls at most 50 times, sleeping 100 ms and settling each time, so it gives up after at
        // least five seconds. The drawable is recognised only by its simple class name.
        for (int i = 0; i < 50 && !v.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"); i++) {
            Thread.sleep(100);
            settle();
        }
        return v.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** The activity the app started last, or null. */
    public static Intent next() {
        // Robolectric removes the intent it returns, so each started activity is reported once;
        // follow and followDue take from the same queue.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** The view with this text (first found), or null. */
    public static View find(View v, String text) {
        // Depth-first, a parent before its children, matching the whole text exactly; the first
        // hit in that order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    /** The list row (a child of the RecyclerView or ListView) holding the view with this text. */
    public static View row(View page, String text) {
        View v = find(page, text);
        // Climbs from the matched view until its parent is the list itself, so the result is the
        // row view the list holds. The text must lie inside a list row.
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Grants every permission the manifest asks for, as a user allowing them would. */
    public static void grantPermissions() throws Exception {
        PackageInfo info = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        // Read from the app's own package info, so exactly the manifest's requested permissions
        // are granted.
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    /** Whether a request is still out: the app sends each one as an AsyncTask on its thread pool. */
    private static boolean requestsRunning() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Counts both running and queued tasks: a request still waiting for a free thread is
        // outstanding too.
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** Lets the main looper, background requests and timers run until the app is quiet. */
    public static void settle() {
        settle(Duration.ofSeconds(1));
    }

    public static void settle(Duration timers) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The app counts as quiet once the main looper has nothing left to run and no pool task is
        // active or queued for more than 300 ms of wall time; after 15 seconds the loop stops
        // regardless, so work that never ends costs 15 seconds instead of hanging.
        long quietSince = System.currentTimeMillis();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            main.idle();
            if (!main.isIdle() || requestsRunning()) {
                quietSince = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - quietSince > 300) {
                break;
            }
            sleep(20);
        }
        // Then the looper's clock moves on by timers, so messages posted with a delay up to that
        // span run (one second by default), and one more idle runs what they posted. Timers set
        // further ahead stay pending.
        main.idleFor(timers);
        main.idle();
    }

    /**
     * settle(timers) for screens that keep a repeating timer (banner auto-scroll, marquee): waits
     * only for work that is due, not for the timer's next run.
     */
    public static void settleDue(Duration timers) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        // The same quiet rule as settle, kept in the loop condition: idle, note any work, sleep 20
        // ms, and stop once 300 ms pass with none or 15 seconds in all.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince <= 300) {
            main.idle();
            if (!main.isIdle() || requestsRunning()) {
                quietSince = System.currentTimeMillis();
            }
            sleep(20);
        }
        // Only messages due within the given span run; a repeating timer that reposts itself
        // further out waits for a later settle.
        main.idleFor(timers);
        main.idle();
    }

    /** Starts an activity as the system would, and lets it settle. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() creates, starts and resumes the activity and makes it visible, like a system
        // launch; the controller is kept so resume can reach it later.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        settle();
        return c.get();
    }

    /** The next activity the app asked for, started; null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity follow() throws ClassNotFoundException {
        Intent next = shadowOf(app()).getNextStartedActivity();
        // An intent with no component, an implicit one, is consumed from the queue but nothing is
        // started.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return start(cls, next);
    }

    /** follow() for screens with a blinking cursor or a countdown: settles with settleDue. */
    @SuppressWarnings("unchecked")
    public static Activity followDue() throws ClassNotFoundException {
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        controllers.add(c);
        settleDue(Duration.ofSeconds(1));
        return c.get();
    }

    /** The activity's class and the texts it shows. */
    public static String describe(Activity a) {
        // Gives "ClassName | text | text", with the visible texts in tree order.
        StringBuilder sb = new StringBuilder(a.getClass().getSimpleName());
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void texts(View v, StringBuilder sb) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        for (String s : out) {
            sb.append(" | ").append(s);
        }
    }

    private static void collect(View v, List<String> out) {
        // A hidden or gone view is skipped with its whole subtree, so texts inside a hidden
        // container never appear.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; every other TextView, subclasses such as buttons and edit
        // fields included, adds its text.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void snapshot(Activity a, File png) throws Exception {
        View root = a.getWindow().getDecorView();
        // A fixed pixel size: 720×1280 is 360×640 dp at the 2× xhdpi density. The exact measure
        // specs override whatever size the window had.
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Missing parent folders are created before the file is opened.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, so the calling thread can
            // still see it.
            Thread.currentThread().interrupt();
        }
    }
}
