/*
 * Robolectric tests for the home feed, the city picker, the task list with its filter, and the QR
 * scan. Each test queues JSON replies on the Backend through Host, builds the screens, and waits
 * with Host.await until a path has been called and its reply handled. The test then inspects
 * adapters, started intents, toasts, dialogs and stored preferences. Replies are built from small
 * string helpers: task() gives one task, HOME gives a whole feed and tasks() gives a list page.
 * Banner threads started by HomeActivity outlive a test, so they are found by stack trace and
 * interrupted after each test.
 */
package misarex.touchwaves.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import camera.Camera;
import misarex.touchwaves.com.ui.PullToRefreshBase;

@RunWith(RobolectricTestRunner.class)
public class HomeTaskTest {

    static String q(String s) {
        // Lets the JSON be written with single quotes inside Java strings; no value here can hold
        // a real apostrophe.
        return s.replace('\'', '"');
    }

    static String task(int id, String type, int locked) {
        // The type picks which amount a row shows: type "1" shows reward_unit ("20元") and type "2"
        // shows percentage ("5%"). locked becomes private_protect.
        return q("{'user_id':'9','task_id':'" + id + "','task_title':'Task " + id + "','task_type':'" + type
                + "','task_status':'2','is_places_city':'0','task_status_name':'进行中','city_name':'杭州',"
                + "'company_verify_status':'0','task_user_company_verify_status':'0','task_total_amount':'500',"
                + "'private_protect':" + locked + ",'reward_unit':'20','percentage':'5',"
                + "'task_labels':[{'name':'急招','color':'255,0,0','bgColor':'250,250,250'}]}");
    }

    /**
     * Two tasks (31 unlocked with type 1, 32 locked with type 2), two slides, messages_num 2, two
     * hot cities and two other cities. Later tests edit this string with replace(), so its exact
     * text matters.
     */
    static final String HOME = q("{'status':1,'msg':'ok','data':{'tasks':[") + task(31, "1", 0) + "," + task(32, "2", 1)
            + q("],'slides':[{'pic':'http://api.service.example/s1.png','url':'','task_id':'31'},"
            + "{'pic':'http://api.service.example/s2.png','url':'http://m.appsite.example/promo','task_id':'0'}],"
            + "'messages_num':2,'hit_citys':[{'RegionName':'广州','RegionCode':'440100'},{'RegionName':'深圳','RegionCode':'440300'}],"
            + "'citys':[{'RegionName':'上海','RegionCode':'310100','AZ':'S'},{'RegionName':'北京','RegionCode':'110100','AZ':'B'}]}}");

    static String tasks(int from, int n, String extra) {
        // extra is spliced in before 'tasks', e.g. CATS or a category_id field, and must end with
        // a comma.
        StringBuilder b = new StringBuilder(q("{'status':1,'msg':'ok','data':{" + extra + "'tasks':["));
        for (int i = 0; i < n; i++) {
            // Ids run from `from` to from+n-1, and only the second task is locked. For example,
            // tasks(11, 2, ...) gives 11 unlocked and 12 locked. With n = 0 the page is empty.
            b.append(i > 0 ? "," : "").append(task(from + i, "1", i == 1 ? 1 : 0));
        }
        return b.append("]}}").toString();
    }

    /**
     * Two categories, 1 and 3, in this order; the gallery and filter clicks below depend on it.
     */
    static final String CATS = q("'categorys':[{'category_id':'1','name':'常规销售'},{'category_id':'3','name':'招商推广'}],");

    static String text(Object root, int id) {
        // Works with an Activity or a View as root; the found view must be a TextView.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static SharedPreferences prefs() {
        // The same preferences file Host.signIn writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myfile", 0);
    }

    static String started(Activity a) {
        // Reads, and so consumes, the next intent the activity started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void reset() {
        // Clears the picture the scan test feeds to the camera.
        Camera.setPicture(null);
        // The banners of the homes that a test left open would post into the next tests' main looper.
        for (Thread banner : bannerThreads()) {
            // Interrupting is how these threads are stopped; the destroy test below counts on a
            // banner thread ending.
            banner.interrupt();
        }
    }

    @Test
    public void homeShowsTheCachedFeedWhenTheServerCannotBeReached() throws Exception {
        Host.backend("main/index.html", HOME);
        Host.signIn();
        // The first home load runs with the server up and leaves the feed for the offline load
        // below.
        Host.tab(main(), "TAG1");
        Host.await("main/index.html");
        Backend.stop();
        try {
            HomeActivity home = Host.tab(main(), "TAG1");
            ListView list = (ListView) home.findViewById(R.id.my_listview);
            // Polls up to 250 × 20 ms, about five seconds, for the offline home to fill its list.
            for (int i = 0; i < 250 && list.getAdapter() == null; i++) {
                Host.idle(20);
            }
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Task 32", text(list.getAdapter().getView(1, null, list), R.id.tv_name));
        } finally {
            // Restarted in finally so later tests still get a running backend even if an assertion
            // fails.
            Backend.start();
        }
    }

    @Test
    public void theBottomBarSwitchesTabsAndHomeShowsTheFeedAndPullingReloadsIt() throws Exception {
        Host.backend("main/index.html", HOME);
        // A stored city code must reach the home request as its city parameter.
        Host.signIn().edit().putString("city_code", "330100").commit();
        MainActivity main = main();
        int[] ids = {R.id.rb_home, R.id.rb_task, R.id.rb_market_manage, R.id.rb_work_table, R.id.rb_personal_center};
        // Tabs are tapped from the last to the first, so each click changes the current tab, e.g.
        // index 4 and then 3.
        for (int i = ids.length - 1; i >= 0; i--) {
            main.findViewById(ids[i]).performClick();
            assertEquals(i, main.getTabHost().getCurrentTab());
        }
        HomeActivity home = Host.tab(main, "TAG1");
        Backend.Call call = Host.await("main/index.html");
        // uid is the one Host.signIn stored.
        assertEquals("7", call.data.getString("uid"));
        assertEquals("330100", call.data.getString("city"));
        ListView list = (ListView) home.findViewById(R.id.my_listview);
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        View row = rows.getView(0, null, list);
        assertEquals("Task 31", text(row, R.id.tv_name));
        assertEquals("20元", text(row, R.id.tv_task_type));
        assertEquals("5%", text(rows.getView(1, null, list), R.id.tv_task_type));
        assertEquals(2, ((ViewPager) home.findViewById(R.id.adv_pager)).getAdapter().getCount());
        View message = home.findViewById(R.id.rl_message);
        // The sibling at index 1 of the message view's parent is shown because messages_num is 2.
        assertEquals(View.VISIBLE, ((ViewGroup) message.getParent()).getChildAt(1).getVisibility());

        // Position 1 is task 32, the second task of HOME.
        list.performItemClick(null, 1, 1);
        assertEquals("32", shadowOf(home).getNextStartedActivity().getStringExtra("task_id"));
        // Dropping task 32's exact text leaves a feed with one task, which the pull refresh below
        // must show.
        Host.backend("main/index.html", HOME.replace("," + task(32, "2", 1), ""));
        ((PullToRefreshBase<?>) home.findViewById(R.id.pull_show)).doPullRefreshing(false, 0);
        Host.await("main/index.html");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aBannerOpensItsTaskOrItsPageAndTheShortcutsOpenTheirCategory() throws Exception {
        Host.backend("main/index.html", HOME);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.await("main/index.html");
        ViewPager pager = (ViewPager) home.findViewById(R.id.adv_pager);
        // Banner views are found by ids 0 and 1 in slide order. The first slide has task_id 31 and
        // no URL, so it opens that task; the second has task_id 0 and a URL, so the URL travels as
        // content_attrs.
        pager.findViewById(0).performClick();
        assertEquals("31", shadowOf(home).getNextStartedActivity().getStringExtra("task_id"));
        pager.findViewById(1).performClick();
        assertEquals("http://m.appsite.example/promo", shadowOf(home).getNextStartedActivity().getStringExtra("content_attrs"));

        int[] ids = {R.id.rb_regular_sales, R.id.rb_business_promotion, R.id.rb_data_collection, R.id.rb_terminal_maintenance};
        // The expected cid for each shortcut, in the order of ids.
        String[] cids = {"1", "3", "6", "4"};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(TaskActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(cids[i], intent.getStringExtra("cid"));
        }
    }

    @Test
    public void aChosenCityIsStoredAndHomeAndTaskReloadWithIt() throws Exception {
        Host.backend("main/index.html", HOME, "task/index.html", tasks(1, 2, CATS));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<TaskActivity> task = Robolectric.buildActivity(TaskActivity.class).setup();
        // Only the task call is awaited here; the home screen's own feed call counts as call 1 of
        // main/index.html.
        Host.await("task/index.html");
        home.get().findViewById(R.id.rl_adress).performClick();
        Activity city = Host.next(home.get());
        ListView list = (ListView) city.findViewById(R.id.my_listview);
        // The city screen's load is the second main/index.html call.
        Host.await("main/index.html", 2);
        // The assertions fix row 1 as the hot-city grid and row 3 as the city with initial B and
        // code 110100.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("北京", text(row, R.id.tv_city_name));
        assertEquals("B", text(row, R.id.tv_alpha));
        GridView hot = (GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.gv_recent_visit_city);
        // Grid position 1 is the second hot city of HOME, whose name is stored at once.
        hot.performItemClick(null, 1, 1);
        assertEquals("深圳", prefs().getString("city_name", ""));
        // Choosing a row closes the picker and stores its code, 110100.
        row.findViewById(R.id.ll_main).performClick();
        assertTrue(city.isFinishing());
        assertEquals("110100", prefs().getString("city_code", ""));

        // Resuming home must reload with the new city, as call 3 of main/index.html, and show the
        // city's name in tv_adress.
        home.pause().resume();
        assertEquals("110100", Host.await("main/index.html", 3).data.getString("city"));
        assertEquals("北京", text(home.get(), R.id.tv_adress));
        task.pause().resume();
        assertEquals("110100", Host.await("task/index.html", 2).data.getString("city"));
    }

    @Test
    public void theTaskListFiltersLoadsMoreAndLocksPrivateTasks() throws Exception {
        Host.backend();
        // The five replies line up with the calls awaited below: page 1, the category click, the
        // filter confirm, page 2 of category 3 with tasks 11 and 12, and an empty page after that.
        Backend.reply("task/index.html", tasks(1, 10, CATS), tasks(1, 10, CATS), tasks(1, 10, CATS),
                tasks(11, 2, "'category_id':3,"), tasks(13, 0, "'category_id':3,"));
        TaskActivity task = Host.tab(main(), "TAG2");
        assertEquals(1, Host.await("task/index.html").data.getInt("page"));
        ListView list = (ListView) ((PullToRefreshBase<?>) task.findViewById(R.id.pull)).getRefreshableView();
        assertEquals(10, list.getAdapter().getCount());
        // tasks() locks the second task and no one is signed in, so tapping position 1 leads to
        // LoginActivity.
        list.performItemClick(null, 1, 1);
        assertEquals(LoginActivity.class.getName(), started(task));

        ((ViewGroup) ((ViewGroup) task.findViewById(R.id.hs_gallery)).getChildAt(0)).getChildAt(1).performClick();
        // Child 1 of the gallery's row is the second category of CATS, so the reload carries cid
        // 3.
        assertEquals("3", Host.await("task/index.html", 2).data.getString("cid"));

        ((CheckBox) task.findViewById(R.id.cb_screen)).setChecked(true);
        // Checking cb_screen opens the filter as a popup, found through the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View filter = popup.getContentView();
        filter.findViewById(R.id.rb_status_open_apply).performClick();
        filter.findViewById(R.id.rb_today).performClick();
        ((GridView) filter.findViewById(R.id.gv_category)).performItemClick(null, 0, 0);
        filter.findViewById(R.id.btn_confirm).performClick();
        Backend.Call filtered = Host.await("task/index.html", 3);
        // Each filter choice maps to one parameter: open-for-apply gives nofinsh 1, today gives
        // type 1, and grid item 0 gives cid "1", the first category of CATS.
        assertEquals(1, filtered.data.getInt("nofinsh"));
        assertEquals(1, filtered.data.getInt("type"));
        assertEquals("1", filtered.data.getString("cid"));

        // Selecting row 9 of 10 reaches the end of the list and loads page 2; its two tasks bring
        // the rows to 12.
        list.setSelection(9);
        assertEquals(2, Host.await("task/index.html", 4).data.getInt("page"));
        assertEquals(12, list.getAdapter().getCount());
    }

    static List<Thread> bannerThreads() {
        List<Thread> banners = new ArrayList<Thread>();
        // A thread counts when any frame is HomeActivity.run itself. Frames of nested classes such
        // as HomeActivity$1 have another class name and do not match.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(HomeActivity.class.getName()) && frame.getMethodName().equals("run")) {
                    banners.add(thread.getKey());
                }
            }
        }
        return banners;
    }

    @Test
    public void aBrokenFeedClosesTheLoadingDialogAndLeavingHomeStopsTheBanner() throws Exception {
        Host.backend();
        // The replies are a feed with empty data, a feed missing one task's percentage, and a full
        // feed. After each of the first two the loading dialog must not be left showing.
        Backend.reply("main/index.html", q("{'status':1,'msg':'ok','data':{}}"), HOME.replace(q("'percentage':'5',"), ""), HOME);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Host.await("main/index.html");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) home.get().findViewById(R.id.pull_show);
        pull.doPullRefreshing(false, 0);
        Host.await("main/index.html", 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pull.doPullRefreshing(false, 0);
        Host.await("main/index.html", 3);
        // Taken after the full feed has loaded, so destroying home must leave exactly one banner
        // thread fewer, e.g. 2 before and 1 after.
        int banners = bannerThreads().size();
        home.destroy();
        Host.idle(200);
        assertEquals(banners - 1, bannerThreads().size());
    }

    @Test
    public void theCityListClosesItsDialogWhenRefusedAndKeepsTheServersOrderOfEqualInitials() throws Exception {
        Host.backend();
        // The first reply refuses with status 0, and its msg becomes the toast. The second adds
        // two cities with the same initial '#' ahead of the others.
        Backend.reply("main/index.html", q("{'status':0,'msg':'服务器忙','data':{}}"), HOME.replace(q("'citys':["),
                q("'citys':[{'RegionName':'香港','RegionCode':'810000','AZ':'#'},{'RegionName':'澳门','RegionCode':'820000','AZ':'#'},")));
        Activity city = Robolectric.buildActivity(CityActivity.class).setup().get();
        Host.await("main/index.html");
        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A touch at x 1, y 0 on the index bar of the screen whose load was refused, so the bar is
        // used over an empty list; the test only needs this not to throw.
        city.findViewById(R.id.sidrbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 0, 0));
        city = Robolectric.buildActivity(CityActivity.class).setup().get();
        Host.await("main/index.html", 2);
        ListView list = (ListView) city.findViewById(R.id.my_listview);
        // The two '#' cities must come out at rows 5 and 6 in the order the reply lists them.
        assertEquals("香港", text(list.getAdapter().getView(5, null, list), R.id.tv_city_name));
        assertEquals("澳门", text(list.getAdapter().getView(6, null, list), R.id.tv_city_name));
    }

    @Test
    public void theFilterOpensOfflineWithNothingCached() throws Exception {
        Host.backend();
        // With the server stopped and nothing cached, the filter's category grid has to open
        // empty.
        Backend.stop();
        try {
            TaskActivity task = Robolectric.buildActivity(TaskActivity.class).setup().get();
            // Waits up to about five seconds for the failed load to close its loading dialog.
            for (int i = 0; i < 250 && ShadowDialog.getLatestDialog().isShowing(); i++) {
                Host.idle(20);
            }
            ((CheckBox) task.findViewById(R.id.cb_screen)).setChecked(true);
            View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals(0, ((GridView) filter.findViewById(R.id.gv_category)).getAdapter().getCount());
        } finally {
            Backend.start();
        }
    }

    @Test
    public void aFailedOrEmptyTaskListSaysSo() throws Exception {
        Host.backend();
        Backend.reply("task/index.html", q("{'status':0,'msg':'服务器忙','data':{}}"), tasks(1, 0, CATS));
        // The cid extra given to the screen is passed on as the request's cid.
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("cid", "4")).setup().get();
        assertEquals("4", Host.await("task/index.html").data.getString("cid"));
        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
        ((PullToRefreshBase<?>) task.findViewById(R.id.pull)).doPullRefreshing(false, 0);
        Host.await("task/index.html", 2);
        // The second reply is a page with no tasks, so the no-data view is shown.
        assertEquals(View.VISIBLE, task.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void aScannedTaskCodeOpensTheTaskAfterTheCameraIsAllowed() throws Exception {
        Host.backend("task/index.html", tasks(1, 2, CATS));
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class).setup().get();
        Host.await("task/index.html");
        task.findViewById(R.id.iv_zxing).performClick();
        // Request code 6 is the one the screen is fed with here to answer its camera permission
        // request with a refusal.
        task.onRequestPermissionsResult(6, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permisson Denied", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        task.findViewById(R.id.iv_zxing).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(task).getNextStartedActivityForResult();
        // With the permission granted, the scanner is started for a result with request code 11.
        assertEquals(11, scan.requestCode);
        // The camera hands this QR bitmap to ZxingActivity, which must decode it and finish on its
        // own within the 300 ms idle.
        Camera.setPicture(qr("misarex-id-45"));
        Activity zxing = Robolectric.buildActivity(ZxingActivity.class, scan.intent).setup().get();
        Host.idle(300);
        assertTrue(zxing.isFinishing());
        // Clears queued intents, so the next one read is the one started from the scan result.
        shadowOf(task).clearNextStartedActivities();
        shadowOf(task).receiveResult(scan.intent, shadowOf(zxing).getResultCode(), shadowOf(zxing).getResultIntent());
        Intent detail = shadowOf(task).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The expected id is the number at the end of the encoded text.
        assertEquals("45", detail.getStringExtra("task_id"));
    }

    static Bitmap qr(String text) throws Exception {
        // The matrix is 200 × 200; set bits become black pixels and all others white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }
}
