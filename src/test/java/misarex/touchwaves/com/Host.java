/*
 * Gives the tests what a device and the launcher would give: a Backend that starts with canned
 * replies, a stored session, a way to run the main looper in small real-time steps, and launching
 * of the activity a tab or an intent names. await couples the other parts. It polls Backend's call
 * log for a path while running the looper, then waits until the HTTP client's threads and the
 * looper have been quiet for three checks in a row, so the reply has reached the UI before a test
 * asserts on it.
 */
package misarex.touchwaves.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import backend.Backend;

/** What the tests need of the host: the backend stand-in, a signed-in user, the main looper, a tab's Intent. */
public class Host {

    public static void backend(String... pathsAndReplies) throws Exception {
        Backend.start();
        // Arguments are path and reply pairs; an odd count fails with
        // ArrayIndexOutOfBoundsException on the last path. With none, only the backend is started.
        for (int i = 0; i < pathsAndReplies.length; i += 2) {
            Backend.reply(pathsAndReplies[i], pathsAndReplies[i + 1]);
        }
    }

    /** Stores the session as LoginActivity does. */
    public static SharedPreferences signIn() {
        SharedPreferences ud = RuntimeEnvironment.getApplication().getSharedPreferences("myfile", Context.MODE_PRIVATE);
        // The tests assert these values, e.g. uid "7" and token "tk7", in the requests the app
        // sends.
        ud.edit().putString("uid", "7").putString("token", "tk7").putString("phone", "13800000007")
                .putString("display_name", "Lin").putString("avatar", "").putString("user_type", "1").commit();
        return ud;
    }

    /** Runs what is due on the main looper, for the given milliseconds of waiting. */
    public static void idle(long millis) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each pass runs due tasks and then sleeps 20 ms of real time, so background replies can
        // post meanwhile. idle(100) makes 5 passes and one final idle; idle(0) only idles once.
        for (long t = 0; t < millis; t += 20) {
            looper.idle();
            Thread.sleep(20);
        }
        looper.idle();
    }

    /** Waits until the app has called the path and its reply has been handled; returns the last call. */
    public static Backend.Call await(String path) throws InterruptedException {
        await(path, 1);
        // If the path was called more than once, this is the latest call and not necessarily the
        // first.
        return Backend.last(path);
    }

    /** Waits until the app has called the path n times and the replies have been handled; returns the n-th call. */
    public static Backend.Call await(String path, int n) throws InterruptedException {
        // Polls up to 500 × 20 ms, about ten seconds, for the n-th call.
        for (int i = 0; i < 500 && calls(path).size() < n; i++) {
            idle(20);
        }
        if (calls(path).size() < n) {
            throw new AssertionError("no call " + n + " of " + path);
        }
        // Idle until, three times running, no thread of the HTTP client is at work and the main looper has run all it was given.
        for (int i = 0, quiet = 0; i < 200 && quiet < 3; i++) {
            idle(50);
            // Any busy check resets the count, so the wait ends after at least 3 × 50 ms of quiet,
            // or after 200 passes (about ten seconds) with no error.
            quiet = clientBusy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
        return calls(path).get(n - 1);
    }

    /** A thread runs the HTTP client's code, or is its reply parser just started (no frame yet). */
    private static boolean clientBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A thread with no frames yet and the default name of an unnamed thread counts as
            // busy. Unrelated threads of that kind can only make await wait longer, up to its cap.
            if (thread.getValue().length == 0 && thread.getKey().getName().startsWith("Thread-")) {
                return true;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.loopj")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Cancels the Timer of a screen's SMS countdown, which would go on posting into the next tests' main looper. */
    public static void cancelCountdown(Object screen) throws Exception {
        // getDeclaredField finds the field only on the screen's own class, not on a superclass; a
        // missing field throws NoSuchFieldException and a null timer throws NullPointerException.
        Field timer = screen.getClass().getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(screen)).cancel();
    }

    /** The calls of a path, in order. */
    public static List<Backend.Call> calls(String path) {
        List<Backend.Call> calls = new ArrayList<Backend.Call>();
        for (Backend.Call call : Backend.calls()) {
            if (call.path.equals(path)) {
                calls.add(call);
            }
        }
        return calls;
    }

    /** Launches the activity that a tab of a TabActivity records, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(TabActivity activity, String tag) {
        // The tab's recorded intent is used as the launch intent, so its extras reach the
        // activity.
        TabHost.TabSpec spec = shadowOf(activity.getTabHost()).getSpecByTag(tag);
        Intent intent = shadowOf(spec).getContentAsIntent();
        try {
            // The class comes from the intent's component at run time. The unchecked cast means a
            // wrong T fails only where the caller uses the result.
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that the given one started last, launched as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // Consumes the intent, so a second call reads the activity started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
        }
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
