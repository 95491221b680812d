/*
 * Robolectric tests drive the work-table screens against scripted Backend replies. Each test
 * queues replies per request path with Backend.reply, builds or opens an activity, and then checks
 * four things: what was sent (the n-th call of a path via Host.await), what the views show, which
 * screen was started and which toast appeared. The static helpers flatten views, request fields
 * and intents into "|"-joined strings, so one assertEquals or regex checks several values at once.
 * Every test begins with session(), which sets the uid and token the requests carry. Every test
 * ends by clearing Billing's paid flag, so a paying test cannot affect the next.
 */
package misarex.touchwaves.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import billing.Billing;
import misarex.touchwaves.com.ui.PullToRefreshListView;

/** The work table (jobs 4.1-4.3) and a sales order (4.16, 4.17); its helpers serve WorkStandTest too. */
@RunWith(RobolectricTestRunner.class)
public class WorkTableTest {

    /**
     * Builds a success envelope and turns every single quote into a double quote, so tests can
     * write JSON inside Java strings; ok("{'a':1}") gives {"status":1,"msg":"ok","data":{"a":1}}.
     */
    static String ok(String data) {
        return "{\"status\":1,\"msg\":\"ok\",\"data\":" + data.replace('\'', '"') + "}";
    }

    /**
     * The message is inserted as it stands, so it must not contain a double quote.
     */
    static String refused(String msg) {
        return "{\"status\":0,\"msg\":\"" + msg + "\"}";
    }

    /** The texts a view shows: its visible TextViews joined by "|". */
    static String texts(View v) {
        // A hidden view adds nothing and its children are not visited; a visible TextView (buttons
        // and EditTexts included) adds its text plus "|", so a row with "T1" and "￥100.00" yields
        // "T1|￥100.00|".
        String s = v.getVisibility() != View.VISIBLE ? "" : v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /**
     * The decor view lets click and texts search the whole window instead of one row.
     */
    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the view so calls can chain; an id absent from the view fails with a
     * NullPointerException.
     */
    static View click(View v, int id) {
        v.findViewById(id).performClick();
        return v;
    }

    /**
     * The screens react to setText alone, as the catalogue test shows, so no key events are
     * needed.
     */
    static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    /**
     * Unwraps the pull-to-refresh wrapper to its inner ListView, whose getChildAt gives the row
     * views.
     */
    static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The given fields of the n-th call of a path, joined by "|". */
    static String sent(String path, int n, String... keys) throws Exception {
        // n counts calls to that path from 1 within a test, so a second screen hitting the same
        // path reads call 2.
        Backend.Call c = Host.await(path, n);
        String s = "";
        // A missing field comes out as "null"; the keys uid, token, page and type give
        // "7|tk7|1|1".
        for (String k : keys) s += (s.isEmpty() ? "" : "|") + c.data.opt(k);
        return s;
    }

    /** The screen that the activity started last, with the given extras, joined by "|". */
    static String started(Activity a, String... keys) {
        // getNextStartedActivity removes the intent it returns, so each call checks exactly one
        // new start; with no new start the next line fails on null.
        Intent it = shadowOf(a).getNextStartedActivity();
        // The short class name begins with "." for classes in the app package; substring(1) leaves
        // "TaskDetailActivity".
        String s = it.getComponent().getShortClassName().substring(1);
        // An absent extra prints as null, as in "SubmitWorkAchievementActivity|1|null".
        for (String k : keys) s += "|" + (it.getExtras() == null ? null : it.getExtras().get(k));
        return s;
    }

    /**
     * Only the newest toast is seen, so each check must follow the action that shows it.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Before
    public void signIn() throws Exception {
        session();
    }

    /** The stand-in started, and a user signed in as LoginActivity and MainActivity.onResume leave it. */
    static void session() throws Exception {
        // uid "7" and token "tk7" are the values the first salesman test expects in the desk
        // request.
        Host.backend();
        Host.signIn();
        MainActivity.uid = "7";
        MainActivity.token = "tk7";
    }

    @After
    public void unpaid() {
        // The settlement test sets the paid flag to true; clearing it keeps later tests on the
        // unpaid path.
        Billing.setPaid(false);
    }

    /**
     * Every task has reward_unit 2.5 and collect_num 40. Type-1 rows expect ￥100.00, which is 2.5
     * × 40, while a type-3 employer row expects ￥2.5.
     */
    static String task(String id, String type, String status, int tpl) {
        return "{'task_title':'T" + id + "','task_id':'" + id + "','task_type':'" + type
                + "','reward_unit':2.5,'collect_num':40,'task_status':'" + status + "','work_tpl':" + tpl + "}";
    }

    /** Opens the work table, taps a row of its page (0 salesman, 1 employer) and opens the list it starts. */
    private <T extends Activity> T table(int page, int row) throws Exception {
        // setup() runs create, start and resume before the fragments are searched.
        WorkTableActivity table = Robolectric.buildActivity(WorkTableActivity.class).setup().get();
        Host.idle(100);
        // Page indexes follow the fragment order: 0 is the salesman page, 1 the employer page.
        table.getSupportFragmentManager().getFragments().get(page).getView().findViewById(row).performClick();
        // The generic return lets callers assign WorkStatusActivity or DeakGZActivity without a
        // cast.
        return Host.next(table);
    }

    @Test
    public void salesmanSeesHisTasksInProgressAndOpensOne() throws Exception {
        // The reply is queued before the screen opens, so the first desk request receives it.
        Backend.reply("account/desk.html", ok("{'tasks':[" + task("1", "1", "1", 0) + "," + task("2", "2", "4", 0) + "]}"));
        WorkStatusActivity status = table(0, R.id.rl_under_way);
        assertEquals("7|tk7|1|1", sent("account/desk.html", 1, "uid", "token", "page", "type"));
        ListView list = list(status, R.id.pull_list);
        assertTrue(texts(list.getChildAt(0)).matches("T1 *\\|￥100.00\\|提交工作\\|"));
        assertTrue(texts(list.getChildAt(1)).matches("T2 *\\|提成\\|已到期\\|"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("TaskDetailActivity|2", started(status, "task_id"));
    }

    @Test
    public void deskRepliesNotLoggedInOrRefused() throws Exception {
        // The two replies are served in order: status -1 to the ended-tasks request (type 2), then
        // the refusal to the collected-tasks request (type 3).
        Backend.reply("account/desk.html", "{\"status\":-1,\"msg\":\"您未登录\"}", refused("暂无权限"));
        WorkStatusActivity ended = table(0, R.id.rl_end_way);
        assertEquals("2", sent("account/desk.html", 1, "type"));
        // A status of -1 sends the user to LoginActivity and finishes the list screen.
        assertEquals("LoginActivity|true", started(ended) + "|" + ended.isFinishing());
        WorkStatusActivity collected = table(0, R.id.rl_collect_way);
        assertEquals("3", sent("account/desk.html", 2, "type"));
        assertEquals("暂无权限|" + View.VISIBLE, toast() + "|" + collected.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void employerSeesHisTasksInProgress() throws Exception {
        Backend.reply("account/deskgz.html", ok("{'tasks':[" + task("5", "1", "1", 0) + "," + task("6", "3", "3", 0) + "]}"));
        DeakGZActivity gz = table(1, R.id.rl_under_way);
        assertEquals("1|1", sent("account/deskgz.html", 1, "page", "type"));
        ListView list = list(gz, R.id.pull_list);
        assertTrue(texts(list.getChildAt(0)).matches("T5 *\\|￥100.00\\|进行中\\|"));
        assertTrue(texts(list.getChildAt(1)).matches("T6 *\\|￥2.5\\|已结束\\|"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("TaskDetailActivity|5", started(gz, "task_id"));
    }

    @Test
    public void rowButtonOpensTheJobOfTheTaskType() throws Exception {
        Backend.reply("account/desk.html", ok("{'tasks':[" + task("1", "1", "1", 0) + "," + task("2", "1", "1", 1) + ","
                + task("3", "2", "1", 0) + "," + task("4", "3", "1", 0) + "]}"));
        WorkStatusActivity status = table(0, R.id.rl_under_way);
        Host.await("account/desk.html", 1);
        ListView list = list(status, R.id.pull_list);
        // work_tpl splits type 1 between two screens. tpl 0 opens SubmitWorkAchievementActivity
        // and tpl 1 opens RecommendClientActivity with task_type 1. Type 2 opens
        // CatalogueActivity, and type 3 opens RecommendClientActivity with task_type 3.
        String[] screens = {"SubmitWorkAchievementActivity|1|null", "RecommendClientActivity|2|1", "CatalogueActivity|3|null",
                "RecommendClientActivity|4|3"};
        for (int i = 0; i < 4; i++) {
            click(list.getChildAt(i), R.id.btn_submit);
            assertEquals(screens[i], started(status, "task_id", "task_type"));
        }
        // This reopens the type-3 row's screen and confirms its title, not just its intent.
        click(list.getChildAt(3), R.id.btn_submit);
        assertEquals("推荐客户", text(Host.next(status), R.id.tv_title));
    }

    @Test
    public void catalogueKeepsLimitsAndMinimumThenPlacesTheOrder() throws Exception {
        // %1$s reuses the id for task_goods_id and %% yields a literal %; Tea gets limit 3 at
        // price 10, Cup limit 0 at price 20.
        String goods = "{'goods_id':'g%s','task_goods_id':'t%1$s','name':'%s','stock_num':5,'limit_num':%s,'wholesale_price':%s,"
                + "'retail_price':30,'percentage':'5%%','banners':[]}";
        // min_deliver_amount 50 with an empty cart gives the button text 差50.0元起送.
        Backend.reply("task/goodslist.html", ok("{'freight_type':'1','freight':'5.00','freight_benefit':'0.00','min_deliver_amount':50,"
                + "'task_goodss':[" + String.format(goods, 1, "Tea", 3, 10) + "," + String.format(goods, 2, "Cup", 0, 20) + "]}"));
        Backend.reply("task/createorder.html", ok("{'order_id':'o1'}"));
        CatalogueActivity cat = Robolectric.buildActivity(CatalogueActivity.class, new Intent().putExtra("task_id", "3")).setup().get();
        assertEquals("3", sent("task/goodslist.html", 1, "task_id"));
        assertEquals("差50.0元起送", text(cat, R.id.btn_settle_accounts));
        ListView list = list(cat, R.id.goods_list);
        click(list.getChildAt(0), R.id.iv_add);
        // One Tea makes 10, leaving 50 − 10 = 40 short, so the button reads 差40.00元起送 and stays
        // disabled.
        assertEquals("￥10.0|差40.00元起送|false", text(cat, R.id.tv_total_money) + "|" + text(cat, R.id.btn_settle_accounts)
                + "|" + cat.findViewById(R.id.btn_settle_accounts).isEnabled());
        // 5 exceeds Tea's limit of 3; the later total shows Tea remains at 1.
        type(list.getChildAt(0), R.id.tv_num, "5");
        assertEquals("该产品限购3份，请重新输入数量", toast());
        type(list.getChildAt(1), R.id.tv_num, "2");
        // 1 × 10 + 2 × 20 = 50 reaches the minimum; Cup's limit of 0 did not block 2.
        assertEquals("￥50.0|结算", text(cat, R.id.tv_total_money) + "|" + text(cat, R.id.btn_settle_accounts));
        click(root(cat), R.id.btn_settle_accounts);
        // Goods are sent by goods_id, not task_goods_id, as a JSON array string.
        assertEquals("3|[{\"goods_id\":\"g1\",\"num\":1},{\"goods_id\":\"g2\",\"num\":2}]", sent("task/createorder.html", 1, "task_id", "goodss"));
        assertEquals("SettleAccountsActivity|o1|3", started(cat, "order_id", "task_id"));
    }

    @Test
    public void myCustomersCloseTheProgressWhenALoadFails() throws Exception {
        MyClientActivity client = Robolectric.buildActivity(MyClientActivity.class, new Intent().putExtra("task_id", "3")).setup().get();
        Host.await("account/mylinkman.html", 1); // the stand-in has no reply: the load fails
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Ten customers make a full page, so reaching the last row asks for page 2.
        String one = "{'phone':'139','linkman':'Wang','merchant_name':'Shop','address':'Road','is_assigned':'0'}", ten = one;
        for (int i = 1; i < 10; i++) ten += "," + one;
        // The ten customers answer the search (call 2); "{}" answers the page-2 request (call 3).
        Backend.reply("account/mylinkman.html", ok("{'linkmans':[" + ten + "]}"), "{}");
        click(root(client), R.id.btn_search);
        Host.await("account/mylinkman.html", 2);
        // Selecting row 9 reaches the end of the list, which triggers the page-2 request.
        list(client, R.id.pull_list).setSelection(9);
        assertEquals("2", sent("account/mylinkman.html", 3, "page"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settleWithABuyerPickedFromMyCustomersAndPay() throws Exception {
        Backend.reply("account/orderdetail.html", ok("{'order_items':[{'title':'Tea','num':'1','unit_price_rmb':'10.00'}],'pay_amount':'55.00'}"));
        Backend.reply("account/mylinkman.html", ok("{'linkmans':[{'phone':'13900000001','linkman':'Wang','merchant_name':'Shop A',"
                + "'address':'Road 1','is_assigned':'1'},{'phone':'','linkman':'Zhao','merchant_name':'Shop B','address':'Road 2','is_assigned':'0'}]}"));
        Backend.reply("task/settleorder.html", ok("{}"));
        SettleAccountsActivity settle = Robolectric.buildActivity(SettleAccountsActivity.class,
                new Intent().putExtra("order_id", "o1").putExtra("task_id", "3")).setup().get();
        assertEquals("o1", sent("account/orderdetail.html", 1, "id"));
        // The item row and, later, the pay amount 55.00 must both appear.
        assertTrue(texts(root(settle)).matches(".*Tea\\|￥10.00\\|x1\\|.*￥55.00.*"));
        click(root(settle), R.id.btn_confirm);
        assertEquals("请选择买家", toast());
        click(root(settle), R.id.tv_my_client);
        MyClientActivity client = Host.next(settle);
        // The opening load sends page 1, an empty search key and the task id.
        assertEquals("1||3", sent("account/mylinkman.html", 1, "page", "key", "task_id"));
        ListView list = list(client, R.id.pull_list);
        assertTrue(texts(list.getChildAt(0)).startsWith("Wang|13900000001,|(Shop A)|Road 1|"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(client.isFinishing());
        // Separately built activities do not pass results to each other, so the pick result is
        // handed to the settlement screen by hand.
        shadowOf(settle).receiveResult(client.getIntent(), shadowOf(client).getResultCode(), shadowOf(client).getResultIntent());
        click(root(settle), R.id.btn_confirm);
        // Zhao's empty phone is sent as empty; pay_type is 0.
        assertEquals("o1|Zhao||Road 2|Shop B|0", sent("task/settleorder.html", 1, "order_id", "linkman", "phone", "address", "merchant_name", "pay_type"));
        CheckstandActivity cash = Host.next(settle);
        click(root(cash), R.id.btn_confirm_payment);
        // While Billing is unpaid, payment only shows this toast; once paid, the order id is
        // recorded and the success screen opens.
        assertEquals("支付未完成", toast());
        Billing.setPaid(true);
        click(root(cash), R.id.btn_confirm_payment);
        assertEquals("o1|BillingSuccessActivity", Billing.order_id + "|" + started(cash));
    }
}
