/*
 * Drives the app from its launcher screen to the main tabs and prints what each screen shows,
 * without asserting anything. The backend is started first, and the JSON file named by the replies
 * property is loaded if one is given. WelcomeActivity is then built from a launcher intent, the
 * main looper's clock is advanced, and whatever the welcome screen started is launched through
 * Host. If a guide screen comes up, it is paged to its end and its final banner is tapped. The
 * main screen and its five tabs are printed last.
 */
package misarex.touchwaves.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/**
 * The start: does the host's part and no more. Starts the backend stand-in (with the replies of the JSON file
 * given as -Dreplies=FILE, else none), launches WelcomeActivity as the launcher intent does, and follows the
 * screens it opens, printing each screen's class and the texts it shows.
 * Run: mvn -B -q test -Dtest=AppStart [-Dreplies=replies.json]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        if (System.getProperty("replies") != null) {
            Backend.load(new File(System.getProperty("replies")));
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        print(welcome);
        // idleFor moves the main looper's clock on three seconds, so work the welcome screen
        // posted with a delay runs before Host.next reads the intent it started.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Activity screen = Host.next(welcome);
        if (screen instanceof GuideActivity) {
            print(screen);
            ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
            // getCount() - 1 selects the last page, so with four pages the current item becomes 3.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            Host.idle(100);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // Every child is cast to ImageView, and only the page whose drawable was created
                // from banner03_3x is clicked.
                if (shadowOf(((ImageView) page).getDrawable()).getCreatedFromResId() == R.drawable.banner03_3x) {
                    page.performClick();
                }
            }
            screen = Host.next(screen);
        }
        print(screen);
        Host.idle(500);
        for (int i = 1; i <= 5; i++) {
            print(Host.tab((MainActivity) screen, "TAG" + i));
            Host.idle(500);
        }
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses match too, and empty texts are dropped. Each kept
        // text is appended as " [text]", e.g. "== MainActivity: [a] [b]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
