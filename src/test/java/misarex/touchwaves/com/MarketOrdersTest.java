/*
 * Robolectric tests for the market tab: the sales-task page, my orders by state, cancelling and
 * deleting orders, order detail with payment, and the refund detail. market() signs in, switches
 * Main to the market tab and builds that tab's activity under a controller kept in a field, so
 * tests can pause and resume it to force reloads. String helpers build JSON replies: ok and fail
 * for the envelope, tasks and orders for list pages, and detail for one order. call() waits for
 * the n-th request of a path and checks that no extra request was made. Billing's paid flag is
 * reset after every test.
 */
package misarex.touchwaves.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import billing.Billing;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;

/** Jobs 5.1-5.7: the market tab (sales tasks, my orders), cancelling and deleting orders, order detail, paying, refund detail. */
@RunWith(RobolectricTestRunner.class)
public class MarketOrdersTest {

    /** JSON written with ' for ". */
    private static String q(String json) {
        // Values therefore cannot contain an apostrophe.
        return json.replace('\'', '"');
    }

    private static String ok(String data) {
        // data is inserted as raw JSON, so it must already be an object or array.
        return q("{'status':1,'msg':'ok','data':" + data + "}");
    }

    private static String fail(int status, String msg) {
        // The envelope has no data field at all.
        return q("{'status':" + status + ",'msg':'" + msg + "'}");
    }

    private static String tasks(String... statuses) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < statuses.length; i++) {
            // Row i gets title "Tea i", task_id 10+i and type 2, with its status from the
            // argument. tasks("1", "3") gives ids 10 and 11, and tasks() gives an empty list.
            s.append(i > 0 ? "," : "").append("{'task_title':'Tea " + i + "','task_id':'" + (10 + i)
                    + "','task_type':'2','task_status':'" + statuses[i] + "'}");
        }
        return ok(q("{'tasks':[" + s + "]}"));
    }

    /** Orders given as "order_id/pay_type/status/status_name". */
    private static String orders(String... rows) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.length; i++) {
            // "3/2/-1/已关闭" splits to order 3, pay_type 2, status -1 and the status name. Amounts
            // come from the row index: row 0 gets "10.00" and "1.50", row 1 "20.00" and "2.50",
            // and row 9 "100.00" and "10.50".
            String[] f = rows[i].split("/");
            s.append(i > 0 ? "," : "").append("{'order_id':'" + f[0] + "','pay_type':'" + f[1] + "','status':'" + f[2]
                    + "','create_ymd':'2024-05-01','title':'Order " + f[0] + "','total_amount_rmb':'" + (i + 1)
                    + "0.00','percentage_amount':'" + (i + 1) + ".50','status_name':'" + f[3] + "'}");
        }
        return ok(q("{'orders':[" + s + "]}"));
    }

    private static String detail(String status, String payType, String isRefund, String freight, String deliveryTime) {
        // Only status, pay type, refund flag, freight and delivery time vary. Amounts, consignee,
        // refund id R9, the auto-receive notice and the two goods rows are fixed, and receive_time
        // is always empty.
        return ok(q("{'order_status':'" + status + "','cancel_reason':'','pay_type':'" + payType + "','pay_amount':'58.00',"
                + "'goods_amount':'50.00','freight':'" + freight + "','linkman':'Wang','phone':'13900000001','address':'1 Long Rd',"
                + "'merchant_name':'Corner Shop','order_refund_id':'R9','percentage_msg':'提成5.00元','is_refund':'" + isRefund
                + "','ordernum':'NO2024','create_time':'05-01 10:00','delivery_time':'" + deliveryTime + "','receive_time':'',"
                + "'receive_down_time':'还剩6天自动收货','order_items':[{'title':'Green tea','num':'2','unit_price_rmb':'20.00',"
                + "'percentage':'2.00'},{'title':'Black tea','num':'1','unit_price_rmb':'10.00','percentage':'1.00'}]}"));
    }

    /**
     * Set by market() so tests can pause and resume the same screen and make it reload.
     */
    private ActivityController<MarketManageActivity> marketController;

    @After
    public void unpaid() {
        // 5.6 sets the paid flag; clearing it keeps later payments unpaid.
        Billing.setPaid(false);
    }

    /** Signs in, opens Main and taps its market tab, launched as the host would. */
    private MarketManageActivity market(String... replies) throws Exception {
        Host.backend(replies);
        Host.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_market_manage).performClick();
        // Tab index 2 is the market tab.
        assertEquals(2, main.getTabHost().getCurrentTab());
        // The activity is built from the tab's intent, as Host.tab does, but under a controller
        // that is kept.
        Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("TAG3")).getContentAsIntent();
        marketController = Robolectric.buildActivity(MarketManageActivity.class, intent).setup();
        Host.idle(200);
        return marketController.get();
    }

    private static View page(MarketManageActivity market, int i) {
        ViewPager pager = (ViewPager) market.findViewById(R.id.view_pager);
        // Page 0 is the sales tasks and page 1 my orders; the view is that of the fragment the
        // adapter returns for the index.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** My orders page, after its first load. */
    private static View myOrders(MarketManageActivity market) throws Exception {
        market.findViewById(R.id.rb_my_order).performClick();
        // Switching to my orders triggers the first order request, and this waits for it to be
        // handled.
        call("account/order.html", 1);
        return page(market, 1);
    }

    private static ListView taskList(MarketManageActivity market) {
        // The list inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) page(market, 0).findViewById(R.id.my_macket_task_listview)).getRefreshableView();
    }

    private static ListView orderList(MarketManageActivity market) {
        return (ListView) page(market, 1).findViewById(R.id.my_order_listview);
    }

    private static View row(AdapterView<?> list, int i) {
        // Builds a fresh row view each time, so clicks on it reach the adapter's listeners and not
        // a view on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Asserts pairs of view id and the text it shows. */
    private static void shows(View parent, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            // Keys must be Integer ids, and an odd count fails on the last id.
            assertEquals(idsAndTexts[i + 1], text(parent, (Integer) idsAndTexts[i]));
        }
    }

    private static int visibility(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    private static int count(String path) {
        return Host.calls(path).size();
    }

    /** Waits for the n-th call of the path and for its reply to be handled; returns it. */
    private static Backend.Call call(String path, int n) throws InterruptedException {
        Host.await(path, n);
        // Fails if the path was called more often than n, so an unexpected reload is caught;
        // Backend.last is then the n-th call.
        assertEquals(n, count(path));
        return Backend.last(path);
    }

    private static void startedWith(Activity from, Class<?> next, String key, String value) {
        // Consumes the intent; comparing by class name avoids resolving the component.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
    }

    /** A finger drags the view up by more than its footer, then lets go. */
    private static void pullUp(View view) {
        long t = SystemClock.uptimeMillis();
        // At density 1 the finger goes down at 400, moves to 370 and then to 230, 170 px in all;
        // the last value is unused.
        float[] ys = {400, 370, 370 - 140 * view.getResources().getDisplayMetrics().density, 0};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Events are 20 ms apart, and the release reuses ys[2] so the finger lifts where it
            // stopped.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i == 3 ? 2 : i], 0));
        }
    }

    // 5.1
    @Test
    public void salesTasksShowTheirStateOpenOrderingAndDetailAndThePagesSwitch() throws Exception {
        MarketManageActivity market = market("account/saletask.html", tasks("1", "3", "4", "5"));
        Backend.Call call = Host.await("account/saletask.html");
        assertEquals("7", call.data.getString("uid"));
        assertEquals("tk7", call.data.getString("token"));
        assertEquals(1, call.data.getInt("page"));
        ListView list = taskList(market);
        // Status 1 rows are open and show the billing button; statuses 3, 4 and 5 each show a
        // state text and hide it.
        assertEquals(4, list.getAdapter().getCount());
        View open = row(list, 0);
        assertTrue(text(open, R.id.tv_task_title).startsWith("Tea 0"));
        assertEquals(View.VISIBLE, visibility(open, R.id.btn_billing));
        String[] states = {"已结束", "已到期", "已冻结"};
        for (int i = 1; i <= 3; i++) {
            assertEquals(states[i - 1], text(row(list, i), R.id.tv_task_status));
            assertEquals(View.GONE, visibility(row(list, i), R.id.btn_billing));
        }
        open.findViewById(R.id.btn_billing).performClick();
        // The billing button opens the catalogue for the first task, id 10.
        startedWith(market, CatalogueActivity.class, "task_id", "10");
        row(list, 2).performClick();
        // Row 2 is task 12, and tapping the row itself opens its detail.
        startedWith(market, TaskDetailActivity.class, "task_id", "12");

        ViewPager pager = (ViewPager) market.findViewById(R.id.view_pager);
        market.findViewById(R.id.rb_my_order).performClick();
        // The radio buttons and the pager stay in step both ways.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) market.findViewById(R.id.rb_market_task)).isChecked());
    }

    // 5.2
    @Test
    public void myOrdersByStateShowTheirCardsOpenTheDetailAndLoadMore() throws Exception {
        // Ten rows make a full page, which the pull-up below must follow with page 2.
        String[] ten = {"1/2/0/待付款", "2/1/2/待收货", "3/2/-1/已关闭", "4/2/3/交易成功", "5/2/1/待发货", "6/2/1/待发货",
                "7/2/1/待发货", "8/2/1/待发货", "9/2/1/待发货", "10/2/1/待发货"};
        MarketManageActivity market = market("account/order.html", orders(ten));
        View orders = myOrders(market);
        orders.findViewById(R.id.rb_2).performClick();
        Backend.Call call = call("account/order.html", 2);
        // The third filter button, rb_2, asks for status 3 and starts again at page 1.
        assertEquals(3, call.data.getInt("status"));
        assertEquals(1, call.data.getInt("page"));
        assertEquals("7", call.data.getString("uid"));
        ListView list = orderList(market);
        assertEquals(10, list.getAdapter().getCount());
        View unpaid = row(list, 0), cod = row(list, 1), closed = row(list, 2), done = row(list, 3);
        shows(unpaid, R.id.tv_title, "Order 1", R.id.tv_total_amount_rmb, "￥10.00", R.id.tv_percentage_amount, "1.50",
                R.id.tv_time, "2024-05-01", R.id.tv_status, "待付款", R.id.btn_cancle_order, "取消订单");
        // pay_type 2 picks icon_28_29 and pay_type 1 picks icon_28_17.
        assertEquals(R.drawable.icon_28_29, shadowOf(unpaid.findViewById(R.id.iv_pay_type).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_28_17, shadowOf(cod.findViewById(R.id.iv_pay_type).getBackground()).getCreatedFromResId());
        // The cancel button shows for status 0 and 2 and is hidden for -1 and 3.
        assertEquals(View.VISIBLE, visibility(unpaid, R.id.btn_cancle_order));
        assertEquals(View.VISIBLE, visibility(cod, R.id.btn_cancle_order));
        assertEquals(View.GONE, visibility(closed, R.id.btn_cancle_order));
        assertEquals(View.GONE, visibility(done, R.id.btn_cancle_order));
        // Closed orders are coloured red and successful ones green2.
        assertEquals(market.getResources().getColor(R.color.red), ((TextView) closed.findViewById(R.id.tv_status)).getCurrentTextColor());
        assertEquals(market.getResources().getColor(R.color.green2), ((TextView) done.findViewById(R.id.tv_status)).getCurrentTextColor());
        row(list, 1).performClick();
        startedWith(market, OrderDetailActivity.class, "order_id", "2");

        Backend.reply("account/order.html", orders("11/2/1/待发货", "12/1/1/待发货"));
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) orders.findViewById(R.id.my_order_scrollview);
        ViewGroup scroll = (ViewGroup) pull.getRefreshableView();
        // Scrolls to the bottom of the content first, so the pull-up that follows counts as a pull
        // from the end.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        pullUp(pull);
        call = call("account/order.html", 3);
        // The page is 2 and the status filter is kept; the two new orders are appended to make 12
        // rows.
        assertEquals(2, call.data.getInt("page"));
        assertEquals(3, call.data.getInt("status"));
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Order 12", text(row(list, 11), R.id.tv_title));

        orders.findViewById(R.id.rb_4).performClick();
        // rb_4 asks for status 5 and leaves only itself checked.
        assertEquals(5, call("account/order.html", 4).data.getInt("status"));
        int[] rbs = {R.id.rb_0, R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4};
        for (int i = 0; i < 5; i++) {
            assertEquals("rb_" + i, i == 4, ((RadioButton) orders.findViewById(rbs[i])).isChecked());
        }
    }

    // 5.3
    @Test
    public void cancellingAnOrderSendsTheReasonAndTheListReloads() throws Exception {
        MarketManageActivity market = market("account/order.html", orders("1/2/0/待付款", "2/1/2/待收货"),
                "order/cancel.html", q("{'status':1,'msg':'订单已取消'}"));
        myOrders(market);
        // Row 1 is order 2, whose status 2 shows the cancel button.
        row(orderList(market), 1).findViewById(R.id.btn_cancle_order).performClick();
        Activity cancel = Host.next(market);
        assertTrue(cancel instanceof CancleOrderActivity);
        ((TextView) cancel.findViewById(R.id.et_reason)).setText("买错了");
        cancel.findViewById(R.id.btn_submit).performClick();
        Backend.Call call = Host.await("order/cancel.html");
        assertEquals("2", call.data.getString("id"));
        assertEquals("买错了", call.data.getString("reason"));
        assertEquals("tk7", call.data.getString("token"));
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(cancel.isFinishing());
        // Resuming the market screen has to reload the orders, as call 2.
        marketController.pause().resume();
        call("account/order.html", 2);
    }

    // 5.4
    @Test
    public void deletingAnOrderAsksFirstThenReloadsOrToastsTheRefusal() throws Exception {
        MarketManageActivity market = market("account/order.html", orders("1/2/3/交易成功", "2/2/-1/已关闭"));
        // The first delete is refused and the second succeeds.
        Backend.reply("order/del.html", fail(0, "不能删除"), q("{'status':1,'msg':'删除成功'}"));
        View orders = myOrders(market);
        orders.findViewById(R.id.rb_4).performClick();
        // Under rb_4 the list is fetched with status 5, and the closed order's button now reads as
        // delete.
        assertEquals(5, call("account/order.html", 2).data.getInt("status"));
        View button = row(orderList(market), 1).findViewById(R.id.btn_cancle_order);
        assertEquals("删除订单", ((TextView) button).getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // tv_n declines: the dialog closes and no delete request follows within 200 ms.
        dialog.getWindow().findViewById(R.id.tv_n).performClick();
        assertFalse(dialog.isShowing());
        Host.idle(200);
        assertNull(Backend.last("order/del.html"));

        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_y).performClick();
        assertEquals("2", call("order/del.html", 1).data.getString("id"));
        assertEquals("不能删除", ShadowToast.getTextOfLatestToast());
        // A refused delete toasts the server's message and does not reload, so the order count
        // stays at 2.
        assertEquals(2, count("account/order.html"));

        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_y).performClick();
        call("order/del.html", 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // A successful delete reloads with the same status filter, as call 3.
        assertEquals(5, call("account/order.html", 3).data.getInt("status"));
    }

    /** OrderDetailActivity opened with the order_id its callers pass, after its detail call. */
    private OrderDetailActivity orderDetail(String reply) throws Exception {
        Host.backend("account/orderdetail.html", reply);
        Host.signIn();
        // Fills MainActivity's static uid and token fields as well as the stored session.
        MainActivity.uid = "7";
        MainActivity.token = "tk7";
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("order_id", "5")).setup().get();
        // The order_id extra is sent as the detail request's id.
        assertEquals("5", Host.await("account/orderdetail.html").data.getString("id"));
        return detail;
    }

    // 5.5
    @Test
    public void orderDetailShowsStateConsigneeGoodsAmountsAndTimes() throws Exception {
        // Status 2, online payment, no refund, a freight of 8.00 and a shipment time.
        View d = orderDetail(detail("2", "2", "0", "8.00", "05-02 09:00")).getWindow().getDecorView();
        shows(d, R.id.tv_order_status, "待收货", R.id.tv_pay_way, "在线支付", R.id.tv_remind, "还剩6天自动收货",
                R.id.tv_store_name, "Corner Shop", R.id.tv_consignee_name, "Wang", R.id.tv_contact_num, "13900000001",
                R.id.tv_delivery_adress, "1 Long Rd", R.id.tv_ticheng, "提成5.00元", R.id.tv_goods_total_money, "￥50.00",
                R.id.tv_freight, "￥8.00", R.id.tv_real_money, "￥58.00", R.id.tv_id, "NO2024", R.id.tv_in_time, "05-01 10:00",
                R.id.tv_shipments_time, "05-02 09:00");
        // Without a refund the auto-receive notice shows and the refund link is hidden. An empty
        // receive_time hides its row.
        assertEquals(View.VISIBLE, visibility(d, R.id.rl_remind));
        assertEquals(View.GONE, visibility(d, R.id.tv_refund_detail));
        assertEquals(View.GONE, visibility(d, R.id.btn_pay));
        assertEquals(View.GONE, visibility(d, R.id.rl_take_delivery_of_goods_time));
        ListView goods = (ListView) d.findViewById(R.id.my_goods_list);
        assertEquals(2, goods.getAdapter().getCount());
        // Quantities show as "x" plus the count, and prices carry the ¥ sign.
        shows(row(goods, 0), R.id.tv_title, "Green tea", R.id.tv_num, "x2", R.id.tv_unit_price_rmb, "￥20.00");
    }

    // 5.6
    @Test
    public void anUnpaidOnlineOrderIsPaidOnlyWhenBillingPaysAndCashOnDeliveryHasNoPayButton() throws Exception {
        // Status 0, online payment, a freight of 0.00 and no delivery time.
        OrderDetailActivity detail = orderDetail(detail("0", "2", "0", "0.00", ""));
        View d = detail.getWindow().getDecorView();
        assertEquals("未支付", text(d, R.id.tv_order_status));
        // The freight and shipment-time rows are hidden and the pay button is shown.
        assertEquals(View.GONE, visibility(d, R.id.rl_freight));
        assertEquals(View.GONE, visibility(d, R.id.rl_shipments_time));
        assertEquals(View.VISIBLE, visibility(d, R.id.btn_pay));
        detail.findViewById(R.id.btn_pay).performClick();
        Activity checkstand = Host.next(detail);
        assertTrue(checkstand instanceof CheckstandActivity);
        // The checkstand gets no title extra and shows order 5 as its number.
        assertNull(checkstand.getIntent().getStringExtra("title"));
        assertEquals("5", text(checkstand.getWindow().getDecorView(), R.id.tv_order_num));
        checkstand.findViewById(R.id.btn_confirm_payment).performClick();
        assertEquals("5", Billing.order_id);
        // While Billing is unpaid, confirming records the order id, toasts and starts nothing.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(checkstand).getNextStartedActivity());

        Billing.setPaid(true);
        checkstand.findViewById(R.id.btn_confirm_payment).performClick();
        assertEquals(BillingSuccessActivity.class.getName(), shadowOf(checkstand).getNextStartedActivity().getComponent().getClassName());
        // After a paid confirmation the first broadcast of the test carries the checkstand's
        // action and success 1.
        Intent sent = shadowOf(checkstand.getApplication()).getBroadcastIntents().get(0);
        assertEquals("misarex.touchwaves.com.CheckstandActivity", sent.getAction());
        assertEquals(1, sent.getIntExtra("success", 0));

        View cod = orderDetail(detail("1", "1", "0", "0.00", "")).getWindow().getDecorView();
        // Status 1 with pay_type 1 shows the cash-on-delivery label in both fields and no pay
        // button.
        shows(cod, R.id.tv_pay_way, "货到付款", R.id.tv_order_status, "货到付款");
        assertEquals(View.GONE, visibility(cod, R.id.btn_pay));
    }

    // 5.7
    @Test
    public void refundDetailShowsItsStatusTextsGoodsLogAndProofs() throws Exception {
        // is_refund 1 hides the auto-receive notice and shows the refund link.
        OrderDetailActivity detail = orderDetail(detail("2", "2", "1", "0.00", ""));
        // Registered before the link is tapped, so the refund screen's first request gets it.
        Backend.reply("order/refund.html", ok(q("{'ordernum':'NO2024','create_time':'05-01 10:00','delivery_time':'05-02 09:00',"
                + "'receive_time':'05-03 18:00','refund_reason':'破损','refund_status':'5','refund_type':'1','amount':'20.00',"
                + "'refund_create_time':'05-04 08:00','goods':[{'goods_name':'Green tea','unit_price':'20.00','num':'1'},"
                + "{'goods_name':'Cup','unit_price':'5.00','num':'2'}],'logs':[{'create_time':'05-04 08:00','status':'0',"
                + "'cont':'申请'},{'create_time':'05-05 09:00','status':'8','cont':'介入'}],'attrs':[{'order_refund_attr_id':'1',"
                + "'order_refund_id':'R9','content':'http://m.shop.example/p1.jpg','create_time':'05-04','create_ymd':'05-04'}]}")));
        assertEquals(View.GONE, visibility(detail.getWindow().getDecorView(), R.id.rl_remind));
        assertEquals(View.VISIBLE, visibility(detail.getWindow().getDecorView(), R.id.tv_refund_detail));
        detail.findViewById(R.id.tv_refund_detail).performClick();
        View r = Host.next(detail).getWindow().getDecorView();
        // The request carries the order's order_refund_id, R9.
        assertEquals("R9", Host.await("order/refund.html").data.getString("id"));
        // refund_status 5 is shown as text, and the amount gets a 元 suffix.
        shows(r, R.id.tv_refund_status, "卖家同意退货", R.id.tv_refund_reason, "破损", R.id.tv_refund_amount, "20.00元",
                R.id.tv_num, "NO2024", R.id.tv_receive_time, "05-03 18:00", R.id.tv_refund_time, "05-04 08:00");
        ListView goods = (ListView) r.findViewById(R.id.my_goods_list);
        assertEquals(2, goods.getAdapter().getCount());
        shows(row(goods, 1), R.id.tv_num, "x2", R.id.tv_price, "￥5.00");
        ListView logs = (ListView) r.findViewById(R.id.my_log_list);
        // Log statuses 0 and 8 each map to their own text, and cont is shown for each entry.
        shows(row(logs, 0), R.id.tv_status, "买家申请退货并退款");
        shows(row(logs, 1), R.id.tv_status, "客服已介入", R.id.tv_content, "介入");
        // One proof gives one row, and the proofs block is visible.
        assertEquals(View.VISIBLE, visibility(r, R.id.rl_attrs));
        assertEquals(1, ((AdapterView<?>) r.findViewById(R.id.my_attrs_list)).getAdapter().getCount());
    }

    @Test
    public void salesTasksLoadTheNextPageWhenScrolledToTheEndUntilAPageIsEmpty() throws Exception {
        MarketManageActivity market = market("account/saletask.html", tasks("1", "1", "1", "1", "1", "1", "1", "1", "1", "1"));
        call("account/saletask.html", 1);
        // Page 2 holds one task and page 3 none.
        Backend.reply("account/saletask.html", tasks("3"), tasks());
        ListView list = taskList(market);
        // Reaching row 9 of 10 loads page 2.
        list.setSelection(9);
        Host.idle(100);
        assertEquals(2, call("account/saletask.html", 2).data.getInt("page"));
        assertEquals(11, list.getAdapter().getCount());
        // The new end, row 10 of 11, loads page 3, which is empty.
        list.setSelection(10);
        Host.idle(100);
        assertEquals(3, call("account/saletask.html", 3).data.getInt("page"));
        list.setSelection(0);
        Host.idle(100);
        list.setSelection(10);
        Host.idle(300);
        // After an empty page, scrolling back to the end makes no fourth request.
        assertEquals(3, count("account/saletask.html"));
    }

    @Test
    public void failedRepliesShowNoDataOrTheServersMessage() throws Exception {
        // Status -1 on sales tasks and status 0 on orders; both hide their list and show no-data.
        MarketManageActivity market = market("account/saletask.html", fail(-1, "无数据"), "account/order.html", fail(0, "登录已过期"));
        call("account/saletask.html", 1);
        assertEquals(View.VISIBLE, visibility(page(market, 0), R.id.tv_no_data));
        assertEquals(View.GONE, visibility(page(market, 0), R.id.my_macket_task_listview));
        View orders = myOrders(market);
        assertEquals(View.VISIBLE, visibility(orders, R.id.tv_no_data));
        assertEquals(View.GONE, visibility(orders, R.id.my_order_listview));
        // Only the orders failure puts its msg in a toast.
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
        Backend.reply("account/saletask.html", tasks("1"));
        // Resuming reloads both pages, and the sales page's list returns with one row.
        marketController.pause().resume();
        call("account/saletask.html", 2);
        call("account/order.html", 2);
        assertEquals(View.VISIBLE, visibility(page(market, 0), R.id.my_macket_task_listview));
        assertEquals(View.GONE, visibility(page(market, 0), R.id.tv_no_data));
        assertEquals(1, taskList(market).getAdapter().getCount());

        // A refused detail toasts the server's message.
        orderDetail(fail(0, "订单不存在"));
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        Backend.reply("order/refund.html", fail(0, "无售后记录"));
        // Built directly with the refund id extra, since the refused detail above offers no link.
        Robolectric.buildActivity(RefundDetailActivity.class, new Intent().putExtra("order_refund_id", "R9")).setup();
        assertEquals("R9", Host.await("order/refund.html").data.getString("id"));
        assertEquals("无售后记录", ShadowToast.getTextOfLatestToast());
    }
}
