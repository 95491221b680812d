/*
 * Drives app start-up under Robolectric: the splash screen, the first-launch guide, the main
 * screen and the list of live activities. welcome() builds the splash and advances the main looper
 * three seconds so the splash's delayed start runs. It then returns the screen the splash opened,
 * taken from Host.next. The first test needs the guide to write a flag to shared preferences,
 * because its second welcome() call must land on MainActivity. Each test calls Host.backend()
 * before any screen is built.
 */
package misarex.touchwaves.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Activity welcome() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Only the main looper's clock moves. The splash's delayed start must fall within these
        // three seconds, or Host.next has no started screen to return.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        return Host.next(welcome);
    }

    @Test
    public void firstLaunchShowsTheGuideThenMainAndTheNextGoesStraightToMain() throws Exception {
        Host.backend();
        Activity guide = welcome();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Pages are matched by the resource their drawable was created from, not by child index,
        // because the pager's children need not follow item order. The tap goes to the page
        // showing banner03_3x.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (shadowOf(((ImageView) page).getDrawable()).getCreatedFromResId() == R.drawable.banner03_3x) {
                page.performClick();
            }
        }
        MainActivity main = Host.next(guide);
        assertEquals(0, main.getTabHost().getCurrentTab());
        // The guide leaves "1" under "wel" in the "myfile" preferences. The final welcome() call
        // depends on that value to go straight to MainActivity.
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("myfile", Context.MODE_PRIVATE).getString("wel", ""));

        assertTrue(welcome() instanceof MainActivity);
    }

    @Test
    public void leavingTheSplashEarlyOpensNothingAndMainOutlivesADismissedPermissionRequest() throws Exception {
        Host.backend();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Back is pressed and the splash is destroyed before any looper time passes. The delayed
        // start, if still queued, runs only after destroy and must start nothing.
        welcome.get().onBackPressed();
        welcome.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The user dismisses the system's permission request: it answers with no results.
        main.get().onRequestPermissionsResult(127, new String[0], new int[0]);
        main.pause().stop().destroy();
        // Destroying an activity must remove it from the static BaseActivity.listActivity. This is
        // checked for MainActivity after an empty permission answer, and for MarketManageActivity.
        assertFalse(BaseActivity.listActivity.contains(main.get()));
        ActivityController<MarketManageActivity> market = Robolectric.buildActivity(MarketManageActivity.class).setup();
        market.pause().stop().destroy();
        assertFalse(BaseActivity.listActivity.contains(market.get()));
    }
}
