/*
 * Robolectric tests that drive the wallet screens against a scripted backend. Each test registers
 * JSON replies per request path, builds or opens a screen, waits with Host.await until the request
 * has been answered, and then checks views, toasts, started intents, broadcasts and the JSON the
 * screen sent. The @Before step signs in as user 7 with token tk7, which requests carry. The
 * @After step clears the Billing paid flag so a paid test cannot leak into the next one. Helpers
 * build reply envelopes, open screens by tapping their rows and read list rows straight from
 * adapters.
 */
package misarex.touchwaves.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import billing.Billing;
import misarex.touchwaves.com.fragment.IncomeFragment;
import misarex.touchwaves.com.ui.PullToRefreshBase;
import misarex.touchwaves.com.ui.PullToRefreshListView;

/** Jobs 6.1-6.13: wallet, top up, withdraw, details and records, margins, bank cards, cashier. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Wraps a data fragment in a status 1 envelope and then turns every single quote into a double
     * quote, so fixtures are written with single quotes and no fixture value may itself contain an
     * apostrophe.
     */
    private static String ok(String data) {
        return ("{'status':1,'msg':'ok','data':" + data + "}").replace('\'', '"');
    }

    /**
     * Two consume rows without the surrounding brackets: an income of 50.00 (type 1) and an
     * expense of 10.00 (type 2), each with the usable balance after it. It is spliced into arrays
     * by CONSUMES and repeated by times.
     */
    private static final String TWO_CONSUMES = "{'title':'Tea','consume_type':'1','flow_type':'Pay',"
            + "'in_amount':'50.00','ex_amount':'0.00','create_time':'05-01','usable_rmb':'150.00'},{'title':'Bail',"
            + "'consume_type':'2','flow_type':'Bail','in_amount':'0.00','ex_amount':'10.00','create_time':'05-02','usable_rmb':'140.00'}";
    /**
     * One page holding only the two rows, so it is short of a full page and no further page is
     * asked for.
     */
    private static final String CONSUMES = ok("{'consumes':[" + TWO_CONSUMES + "]}");
    /**
     * Two bound cards with ids b1 and b2; the card-deleting test derives its second reply from
     * this one by text replacement.
     */
    private static final String CARDS = ok("{'cards':[{'bank':'ICBC','user_bank_id':'b1'},{'bank':'CCB','user_bank_id':'b2'}]}");

    /**
     * One row of the account/taskbail.html reply. The id is emitted as a JSON number, task and
     * status as strings, and the title is "Task " plus the task id, so a row can be matched to the
     * task it opens.
     */
    private static String bid(int id, String task, String status, int bailType) {
        return "{'task_bid_id':" + id + ",'task_id':'" + task + "','status':'" + status + "','is_pay':'1','bail':'50.00',"
                + "'create_ymd':'2024-05-01','task_title':'Task " + task + "','bail_type':" + bailType + "}";
    }

    /** The work stand's reply (shape W of task/desk.html) for a salesman whose margin is still due. */
    private static final String DESK = ok("{'task_id':'31','task_title':'Sell tea','task_type':'1','reward_unit':'5',"
            + "'collect_num':10,'pass_goods_num':2,'join_num':'3','task_user_avatar':'','task_user_display_name':'Boss',"
            + "'task_user_company_verify_status':'1','bail':'50.00','is_can_back_bail':0,'is_can_pay_bail':0,'share_url2':'',"
            + "'share_title':'Tea','share_content':'','task_bid_id':77,'is_pay_bail':0,'bid_status':1,"
            + "'back_bail':{'status':'','reject_reason':'','content':'','bail':'50.00'},'sincerity_amount':'0','merchant_num':0,"
            + "'bail_type':2,'messages':[{'content':'hi','create_ymd':'05-01','user_id':'9','user_avatar':'','user_display_name':'Boss'},"
            + "{'content':'ok','create_ymd':'05-02','user_id':'7','user_avatar':'','user_display_name':'Lin'}],"
            + "'merchants':[],'works':[],'business_item':[],'works_num':0,'bids_num':0}");

    /**
     * Runs before every test; the uid and token statics set here are what requests carry, as the
     * first test checks with tk7.
     */
    @Before
    public void signIn() {
        Host.signIn();
        MainActivity.uid = "7";
        MainActivity.token = "tk7";
    }

    /**
     * Billing.setPaid(true) in the payment tests would otherwise carry over, and
     * unpaidOrEmptyPaymentsStay relies on the unpaid default.
     */
    @After
    public void unpaid() {
        Billing.setPaid(false);
    }

    /** The wallet as Personal opens it, its finance reply handled; the other replies registered. */
    private MyAccountActivity wallet(int realName, String... replies) throws Exception {
        // The extra path and reply pairs are registered first; the finance reply is added
        // separately so every wallet shows 180.50 usable and 20.00 unusable.
        Host.backend(replies);
        Backend.reply("account/finance.html", ok("{'disable_rmb':'20.00','usable_rmb':'180.50'}"));
        // A real_name_verify_status of 0 makes the withdraw row only toast, while 1 lets it open
        // ApplyWithdrawActivity.
        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class,
                intent(MyAccountActivity.class).putExtra("real_name_verify_status", realName)).setup().get();
        // Returns only after the finance request has been answered, so the balances are already on
        // screen.
        Host.await("account/finance.html");
        return a;
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Pops the next started intent and checks its target class; if nothing was started, next is
     * null and the test fails on getComponent.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Looks only at the first broadcast of the run. Its action must be the full class name of
     * CheckstandActivity and its success extra must be 1, with 0 as the default if the extra is
     * missing.
     */
    private static void assertPaidBroadcast() {
        Intent paid = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("misarex.touchwaves.com.CheckstandActivity", paid.getAction());
        assertEquals(1, paid.getIntExtra("success", 0));
    }

    /**
     * The return type is inferred from the caller's variable, so if the tap opened another screen
     * the test fails with a ClassCastException there.
     */
    private static <T extends Activity> T open(Activity from, int id) {
        from.findViewById(id).performClick();
        return Host.next(from);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Asks the adapter for a fresh view of the position instead of a laid-out child, so rows off
     * screen can be read too. Each call builds a new view, and a tap on it goes through the
     * listeners bound to that view.
     */
    private static View row(View root, int list, int position) {
        ListView lv = ((PullToRefreshListView) root.findViewById(list)).getRefreshableView();
        return lv.getAdapter().getView(position, null, lv);
    }

    private static View row(Activity a, int position) {
        return row(a.getWindow().getDecorView(), R.id.pull_list, position);
    }

    /**
     * Collects the request bodies of every recorded call to the path, in call order.
     */
    private static List<JSONObject> calls(String path) {
        List<JSONObject> sent = new ArrayList<JSONObject>();
        for (Backend.Call c : Host.calls(path)) {
            sent.add(c.data);
        }
        return sent;
    }

    /** Waits for the n-th call of the path and its reply; returns the requests of the path. */
    private static List<JSONObject> await(String path, int n) throws Exception {
        // After the n-th call has been answered, returns all requests of the path so the caller
        // can index any of them.
        Host.await(path, n);
        return calls(path);
    }

    /**
     * Joins n copies with commas; for example, times(5, TWO_CONSUMES) yields ten rows, the full
     * page that loadsPage3 needs.
     */
    private static String times(int n, String rows) {
        return String.join(",", Collections.nCopies(n, rows));
    }

    /** Scrolling a record list of full pages (the reply stays) to its end twice asks pages 2 and 3. */
    private static void loadsPage3(Activity a, String path) throws Exception {
        // The reply never changes, so each page holds ten rows. Selecting row 9, the last row of
        // page 1, asks for page 2; the adapter then holds 20 rows, and selecting row 19 asks for
        // page 3.
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_list)).getRefreshableView();
        list.setSelection(9);
        assertEquals(2, Host.await(path, 2).data.getInt("page"));
        assertEquals(20, list.getAdapter().getCount());
        list.setSelection(19);
        assertEquals(3, Host.await(path, 3).data.getInt("page"));
    }

    /**
     * Taps keys 1 to 6 on the latest dialog's keypad, entering the PIN 123456 that the withdraw
     * test expects in pay_password. The dialog is returned so its fields can be checked
     * afterwards.
     */
    private static AlertDialog pin() {
        AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
        for (int id : new int[] {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6}) {
            pay.findViewById(id).performClick();
        }
        return pay;
    }

    @Test
    public void walletShowsTheBalancesAndWithdrawalNeedsRealName() throws Exception {
        // A real-name status of 0: the finance request still carries the token, but the withdraw
        // row only toasts and starts nothing.
        MyAccountActivity a = wallet(0);
        assertEquals("tk7", Backend.last("account/finance.html").data.getString("token"));
        assertEquals("180.50", text(a, R.id.tv_can_use_money));
        assertEquals("不可用余额: 20.00元", text(a, R.id.tv_can_not_use_money));
        a.findViewById(R.id.rl_withdraw_deposit).performClick();
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void topUpPaysTheTypedAmount() throws Exception {
        // The typed text reaches Billing as the string "50". With the paid flag set, the screen
        // toasts success and finishes.
        RechargeActivity r = open(wallet(1), R.id.rl_recharge);
        ((EditText) r.findViewById(R.id.et_amount)).setText("50");
        Billing.setPaid(true);
        r.findViewById(R.id.btn_confirm_payment).performClick();
        assertEquals("50", Billing.amount);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertTrue(r.isFinishing());
    }

    @Test
    public void withdrawSendsTheAmountThePickedCardAndThePin() throws Exception {
        // The withdrawdata reply sets a 100 minimum and lists two cards; the label shows the first
        // card until another one is picked.
        ApplyWithdrawActivity w = open(wallet(1, "account/withdrawdata.html", ok("{'hidephone':'138','real_name':'Lin',"
                + "'usable_rmb':'180.50','cards':[{'user_bank_id':'b1','bank_id':'1','bank':'ICBC'},"
                + "{'user_bank_id':'b2','bank_id':'2','bank':'CCB'}],'withdraw_limit':'100'}"),
                "account/withdraw.html", ok("{}")), R.id.rl_withdraw_deposit);
        Host.await("account/withdrawdata.html");
        assertEquals("100元起提,可用余额:180.50", text(w, R.id.tv_balance));
        assertEquals("ICBC", text(w, R.id.tv_money_type));
        w.findViewById(R.id.tv_money_type).performClick();
        // Tapping the card label opens a dialog with the cards list; performItemClick with
        // position 1 and id 1 picks the second card, b2.
        ListView cards = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cards_list);
        cards.performItemClick(null, 1, 1);
        assertEquals("CCB", text(w, R.id.tv_money_type));
        ((EditText) w.findViewById(R.id.et_money)).setText("120");
        w.findViewById(R.id.btn_apply_withdraw).performClick();
        // The PIN dialog echoes the typed amount; typing the six digits is what sends the withdraw
        // request.
        assertEquals("120", text(pin().getWindow().getDecorView(), R.id.tv_money1));
        JSONObject sent = Host.await("account/withdraw.html").data;
        // The amount, the picked card id and the PIN are joined with | so a single assert covers
        // all three fields.
        assertEquals("120|b2|123456", sent.getString("amount") + "|" + sent.getString("user_bank_id") + "|" + sent.getString("pay_password"));
        assertTrue(w.isFinishing());
    }

    @Test
    public void withdrawWithoutCardOrAmountOrWithAWrongPin() throws Exception {
        // With no cards, the label asks the user to bind one and tapping it opens
        // BindBankActivity. The withdraw reply has status 0, so its msg is toasted.
        Host.backend("account/withdrawdata.html", ok("{'hidephone':'','real_name':'Lin','usable_rmb':'0.00','cards':[],"
                + "'withdraw_limit':'100'}"), "account/withdraw.html", "{\"status\":0,\"msg\":\"wrong pin\"}");
        ApplyWithdrawActivity w = Robolectric.buildActivity(ApplyWithdrawActivity.class).setup().get();
        Host.await("account/withdrawdata.html");
        assertEquals("请绑定银行卡", text(w, R.id.tv_money_type));
        w.findViewById(R.id.tv_money_type).performClick();
        started(w, BindBankActivity.class);
        w.findViewById(R.id.btn_apply_withdraw).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // An empty amount stops at the toast, before any PIN dialog is created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) w.findViewById(R.id.et_money)).setText("120");
        w.findViewById(R.id.btn_apply_withdraw).performClick();
        AlertDialog pay = pin();
        Host.await("account/withdraw.html");
        assertEquals("wrong pin", ShadowToast.getTextOfLatestToast());
        // A refused withdrawal clears the PIN field and leaves the screen open for another try.
        assertEquals("", text(pay.getWindow().getDecorView(), R.id.passwordInputView));
        assertFalse(w.isFinishing());
    }

    @Test
    public void theBankRowDoesNothingWhenTheCardsFailedToLoad() throws Exception {
        // A status 0 reply for the card data: its msg is toasted, and the bank row then opens
        // neither the bind screen nor the card dialog.
        Host.backend("account/withdrawdata.html", "{\"status\":0,\"msg\":\"busy\"}");
        ApplyWithdrawActivity w = Robolectric.buildActivity(ApplyWithdrawActivity.class).setup().get();
        Host.await("account/withdrawdata.html");
        assertEquals("busy", ShadowToast.getTextOfLatestToast());
        w.findViewById(R.id.tv_money_type).performClick();
        assertNull(shadowOf(w).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void detailsListIncomeAndExpenses() throws Exception {
        // Both fragments request account/consume.html and receive the same CONSUMES reply.
        PaymentDetailActivity p = open(wallet(1, "account/consume.html", CONSUMES), R.id.rl_payment_detail);
        List<JSONObject> sent = await("account/consume.html", 2);
        // The two requests carry types 1 and 2 in either order, so their sum is checked instead of
        // fixing which fragment asks first.
        assertEquals(3, sent.get(0).getInt("type") + sent.get(1).getInt("type"));
        List<Fragment> pages = p.getSupportFragmentManager().getFragments();
        assertEquals(2, pages.size());
        for (Fragment f : pages) {
            View r = row(f.getView(), R.id.incom_listview, 1);
            assertEquals("Bail Bail 05-02 140.00", text(r, R.id.tv_type) + " " + text(r, R.id.tv_title) + " "
                    + text(r, R.id.tv_time) + " " + text(r, R.id.tv_all_money));
            // Row 1 is the expense: the income page shows its in_amount of 0.00, and the other
            // page shows its ex_amount of 10.00.
            assertEquals(f instanceof IncomeFragment ? "0.00" : "10.00", text(r, R.id.tv_amount));
        }
    }

    @Test
    public void emptyDetailsSayThereAreNoRecords() throws Exception {
        Host.backend("account/consume.html", ok("{'consumes':[]}"));
        PaymentDetailActivity p = Robolectric.buildActivity(PaymentDetailActivity.class).setup().get();
        await("account/consume.html", 2);
        String shown = "";
        for (Fragment f : p.getSupportFragmentManager().getFragments()) {
            // Removes each fragment's own income or expense word so both empty texts reduce to the
            // same phrase.
            shown += text(f.getView(), R.id.tv_no_data).replace(f instanceof IncomeFragment ? "收入" : "支出", "");
        }
        assertEquals("暂无记录暂无记录", shown);
    }

    @Test
    public void rechargeRecordsShowTheAmountPaidIn() throws Exception {
        RechargeRecordActivity r = open(wallet(1, "account/consume.html", CONSUMES), R.id.rl_prepaid_phone_records);
        // Recharge records ask for type 3. Row 0 shows 50.00 for the income, and row 1 shows 10.00
        // for the expense.
        assertEquals(3, Host.await("account/consume.html").data.getInt("type"));
        assertEquals("50.00", text(row(r, 0), R.id.tv_amount));
        assertEquals("10.00", text(row(r, 1), R.id.tv_amount));
    }

    @Test
    public void withdrawalRecordsShowBankStateAndReason() throws Exception {
        // A withdrawal rejected with status -1. The page alternates it with a copy at status 2
        // labelled Paid, five pairs making a full page of ten rows.
        String rec = "{'financial_withdraw_id':'1','real_name':'Lin','fee':'0','amount':'120.00','bank':'CCB','status':'-1',"
                + "'status_str':'Rejected','reject_reason':'bad card','create_time':'05-03'}";
        String page = ok("{'withdraws':[" + times(5, rec + "," + rec.replace("'-1'", "'2'").replace("Rejected", "Paid")) + "]}");
        WithedrawRecordActivity r = open(wallet(1, "account/withdrawList.html", page), R.id.rl_withdrawal_record);
        assertEquals(1, Host.await("account/withdrawList.html").data.getInt("page"));
        View refused = row(r, 0);
        // The view ids do not match what they hold: tv_type shows the amount, tv_title the bank,
        // and tv_amount the status text.
        assertEquals("120.00 CCB Rejected bad card", text(refused, R.id.tv_type) + " " + text(refused, R.id.tv_title) + " "
                + text(refused, R.id.tv_amount) + " " + text(refused, R.id.tv_reject_reason));
        // A rejected withdrawal has its status text coloured with the red colour resource.
        assertEquals(r.getResources().getColor(R.color.red), ((TextView) refused.findViewById(R.id.tv_amount)).getCurrentTextColor());
        assertEquals("Paid", text(row(r, 1), R.id.tv_amount));
        // loadsPage3 makes calls 1 to 3. The pull-to-refresh below is the fourth call, and it
        // starts again at page 1.
        loadsPage3(r, "account/withdrawList.html");
        ((PullToRefreshBase<?>) r.findViewById(R.id.pull_list)).doPullRefreshing(false, 0);
        assertEquals(1, Host.await("account/withdrawList.html", 4).data.getInt("page"));
    }

    @Test
    public void unusableBalanceShowsSignedAmounts() throws Exception {
        // Ten rows fill the first page, so scrolling can ask for further pages.
        DoNotUseTheBalanceActivity d = open(wallet(1, "account/consume.html", ok("{'consumes':[" + times(5, TWO_CONSUMES) + "]}")),
                R.id.btn_mingxi);
        // The unusable-balance list asks for type 5.
        assertEquals(5, Host.await("account/consume.html").data.getInt("type"));
        // Incomes get a + prefix and expenses a dash prefix in tv_detail_type, in front of the
        // plain amount.
        assertEquals("+50.00", text(row(d, 0), R.id.tv_detail_type) + text(row(d, 0), R.id.tv_amount));
        assertEquals("—10.00", text(row(d, 1), R.id.tv_detail_type) + text(row(d, 1), R.id.tv_amount));
        loadsPage3(d, "account/consume.html");
    }

    @Test
    public void deletingABankCardReloadsTheCards() throws Exception {
        MyAccountActivity a = wallet(1, "account/deletebankcard.html", ok("{}"));
        // The two replies are served in turn: the first load lists b1 and b2, and the reload after
        // the delete lists the second card renamed to ABC with id b3.
        Backend.reply("account/bankcard.html", CARDS, CARDS.replace("CCB", "ABC").replace("b2", "b3"));
        MyBankCardActivity m = open(a, R.id.rl_bind_gathering_account);
        Host.await("account/bankcard.html");
        assertEquals("CCB", text(row(m, 1), R.id.tv_name));
        // The delete button is bound to the card at position 1, so the delete request must name
        // b2.
        row(m, 1).findViewById(R.id.tv_delete).performClick();
        assertEquals("b2", Host.await("account/deletebankcard.html").data.getString("user_bank_id"));
        // A successful delete triggers the second card-list request, and the list shows the new
        // data.
        await("account/bankcard.html", 2);
        assertEquals("ABC", text(row(m, 1), R.id.tv_name));
    }

    @Test
    public void bindingACardSendsTheBankRegionAndNumbers() throws Exception {
        // Provinces are level 1 with codes 44 and 45; cities are level 2 with codes 4401 and 4403.
        String provinces = regions("1", "44", "45"), cities = regions("2", "4401", "4403");
        Host.backend("account/bindbankcarddata.html", ok("{'banks':[{'bank_id':'1','bank_name':'ICBC','code':'I'},"
                + "{'bank_id':'2','bank_name':'CCB','code':'C'}]}"), "account/bindbankcard.html", ok("{}"), "account/bankcard.html", CARDS);
        // The five getcity replies match, in order, the five pickers opened below: provinces,
        // cities, provinces again, cities, and then areas.
        Backend.reply("until/getcity.html", provinces, cities, provinces, cities, regions("3", "440305", "440304"));
        BindBankActivity b = open(Robolectric.buildActivity(MyBankCardActivity.class).setup().get(), R.id.btn_add_bank_card);
        // Tapping the city or area field before a province is chosen only toasts and opens no
        // picker.
        b.findViewById(R.id.tv_city).performClick();
        assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
        b.findViewById(R.id.tv_area).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        // Position 1 of the bank picker is the second bank, whose bank_id is 2.
        pick(b, R.id.tv_bank, "account/bindbankcarddata.html", 1);
        // The province list request carries no RegionCode. Picking position 1 chooses 45, so the
        // next city request carries 45.
        assertFalse(pick(b, R.id.tv_province, "until/getcity.html", 1).has("RegionCode"));
        assertEquals("45", pick(b, R.id.tv_city, "until/getcity.html", 0).getString("RegionCode"));
        assertFalse(pick(b, R.id.tv_province, "until/getcity.html", 0).has("RegionCode"));   // again: the provinces
        // Choosing province 44 again makes the following city request carry 44, and position 1
        // then picks city 4403, whose code the area request carries.
        assertEquals("44", pick(b, R.id.tv_city, "until/getcity.html", 1).getString("RegionCode"));
        assertEquals("4403", pick(b, R.id.tv_area, "until/getcity.html", 0).getString("RegionCode"));
        // The fields show region names, which are R followed by the code.
        assertEquals("CCB R44 R4403 R440305", text(b, R.id.tv_bank) + " " + text(b, R.id.tv_province) + " "
                + text(b, R.id.tv_city) + " " + text(b, R.id.tv_area));
        ((EditText) b.findViewById(R.id.et_bank_num)).setText("6217000011112222");
        ((EditText) b.findViewById(R.id.et_open_bank)).setText("Keyuan");
        b.findViewById(R.id.btn_bind).performClick();
        JSONObject s = Host.await("account/bindbankcard.html").data;
        // The request sends the ids and codes, not the shown names: bank 2, province 44, city 4403
        // and area 440305.
        assertEquals("2|6217000011112222|44|4403|440305|Keyuan", s.getString("bank_id") + "|" + s.getString("card_no") + "|"
                + s.getString("province_id") + "|" + s.getString("city_id") + "|" + s.getString("area_id") + "|" + s.getString("opening_bank"));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(b.isFinishing());
    }

    /**
     * Builds a two-row getcity reply at the given level; each region is named R plus its code.
     */
    private static String regions(String level, String code1, String code2) {
        String r = "{'RegionCode':'%s','RegionName':'R%s','RegionLevel':'" + level + "'}";
        return ok("{'citys':[" + String.format(r, code1, code1) + "," + String.format(r, code2, code2) + "]}");
    }

    /** Opens the picker of a field, taps a row and hands its result back; returns the picker's request. */
    private static JSONObject pick(BindBankActivity b, int field, String path, int position) throws Exception {
        // The number of calls before the tap is recorded so that the request made by this picker
        // can be picked out by index.
        int before = calls(path).size();
        b.findViewById(field).performClick();
        Intent asked = shadowOf(b).getNextStartedActivity();
        // The picker is built from the intent BindBankActivity started; Robolectric does not
        // launch it on its own.
        GetCityActivity picker = Robolectric.buildActivity(GetCityActivity.class, asked).setup().get();
        JSONObject sent = await(path, before + 1).get(before);
        ((ListView) picker.findViewById(R.id.myList)).performItemClick(null, position, position);
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to BindBankActivity as the result of the
        // intent it sent.
        shadowOf(b).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return sent;
    }

    @Test
    public void paidOrderTellsTheAppAndShowsTheSuccessScreen() throws Exception {
        // The order_id extra is shown as the order number.
        CheckstandActivity c = Robolectric.buildActivity(CheckstandActivity.class,
                intent(CheckstandActivity.class).putExtra("order_id", "5001")).setup().get();
        assertEquals("5001", text(c, R.id.tv_order_num));
        Billing.setPaid(true);
        c.findViewById(R.id.btn_confirm_payment).performClick();
        // A paid order passes its id to Billing, broadcasts success, and opens
        // BillingSuccessActivity; confirming there finishes the cashier as well.
        assertEquals("5001", Billing.order_id);
        assertPaidBroadcast();
        BillingSuccessActivity done = Host.next(c);
        done.findViewById(R.id.btn_confirm).performClick();
        assertTrue(c.isFinishing());
    }

    @Test
    public void unpaidOrEmptyPaymentsStay() throws Exception {
        // With nothing typed, the button only toasts.
        RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        r.findViewById(R.id.btn_confirm_payment).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) r.findViewById(R.id.et_amount)).setText("50");
        // Billing stays unpaid because @After reset it, so the payment-incomplete toast shows and
        // the screen stays open.
        r.findViewById(R.id.btn_confirm_payment).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
        CheckstandActivity c = Robolectric.buildActivity(CheckstandActivity.class,
                intent(CheckstandActivity.class).putExtra("order_id", "5001")).setup().get();
        c.findViewById(R.id.btn_confirm_payment).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // An unpaid order at the cashier sends no broadcast, starts nothing and does not finish.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(c).getNextStartedActivity());
        assertFalse(c.isFinishing());
    }

    private TaskMarginActivity margins(String... replies) throws Exception {
        MyAccountActivity a = wallet(1, replies);
        // Three bids: 77 for task 31 at status 2 with bail type 2, 78 for task 32 at status 3, and
        // 79 for task 33 at status -2.
        Backend.reply("account/taskbail.html", ok("{'bids':[" + bid(77, "31", "2", 2) + "," + bid(78, "32", "3", 1)
                + "," + bid(79, "33", "-2", 1) + "]}"));
        TaskMarginActivity m = open(a, R.id.rl_task_margin);
        // The margin list's first request asks for page 1.
        assertEquals(1, Host.await("account/taskbail.html").data.getInt("page"));
        return m;
    }

    @Test
    public void marginsShowTheirStatesAndOpenTheTaskOrItsWorkStand() throws Exception {
        TaskMarginActivity m = margins();
        View due = row(m, 0);
        assertEquals("Task 31|2024-05-01|￥50.00", text(due, R.id.tv_title) + "|" + text(due, R.id.tv_time) + "|" + text(due, R.id.tv_bail));
        // The due margin at status 2 hides its return status, while status 3 and status -2 each
        // show their own label.
        assertEquals(View.GONE, due.findViewById(R.id.tv_return_status).getVisibility());
        assertEquals("退还中", text(row(m, 1), R.id.tv_return_status));
        assertEquals("退还失败", text(row(m, 2), R.id.tv_return_status));
        // Tapping the row opens the task detail, but tapping the status of row 1 opens that task's
        // work stand instead.
        due.performClick();
        assertEquals("31", started(m, TaskDetailActivity.class).getStringExtra("task_id"));
        row(m, 1).findViewById(R.id.tv_return_status).performClick();
        assertEquals("32", started(m, WorkStandActivity.class).getStringExtra("task_id"));
    }

    @Test
    public void depositingAMarginPaysItsOrderAtTheCashier() throws Exception {
        // DESK has bid_status 1 and is_pay_bail 0, so the stand asks for the margin before any
        // work can start.
        Host.backend("task/desk.html", DESK, "task/paybail.html", ok("{'order_id':'9001'}"));
        WorkStandActivity w = Robolectric.buildActivity(WorkStandActivity.class, intent(WorkStandActivity.class).putExtra("task_id", "31")
                .putExtra("task_status", "1").putExtra("task_is_end", 0).putExtra("share_pic", "").putExtra("share_title", "Tea")).setup().get();
        assertEquals("31", Host.await("task/desk.html").data.getString("id"));
        assertEquals("立即托管", text(w, R.id.tv_start_work));
        assertEquals("您必须托管保证金(50.00元),才能开始工作", text(w, R.id.tv_much_margin));
        w.findViewById(R.id.rl_start_work).performClick();
        // The paybail request names bid 77, and its reply order 9001 opens the cashier with the
        // margin title.
        assertEquals(77, Host.await("task/paybail.html").data.getInt("task_bid_id"));
        CheckstandActivity c = Host.next(w);
        assertEquals("任务保证金", text(c, R.id.tv_title));
        assertEquals("9001", text(c, R.id.tv_order_num));
        Billing.setPaid(true);
        c.findViewById(R.id.btn_confirm_payment).performClick();
        assertEquals("9001", Billing.order_id);
        assertPaidBroadcast();
        // Unlike an ordinary order, a paid margin opens no success screen; the cashier just
        // finishes after the broadcast.
        assertNull(shadowOf(c).getNextStartedActivity());
        assertTrue(c.isFinishing());
    }

    @Test
    public void askingForARefundSendsTheAmountAndMessage() throws Exception {
        TaskMarginActivity m = margins("task/applybackbail.html", "{\"status\":1,\"msg\":\"sent\"}");
        row(m, 0).findViewById(R.id.btn_apply).performClick();
        ReturnMarginActivity r = Host.next(m);
        // A fresh refund shows the application form and the amount row, prefilled with the bid's
        // 50.00 bail.
        assertEquals(View.VISIBLE, r.findViewById(R.id.rl_shenqing).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.rl_bail).getVisibility());
        EditText amount = (EditText) r.findViewById(R.id.et_mach_money);
        assertEquals("50.00", amount.getText().toString());
        amount.setText("30.00");
        ((EditText) r.findViewById(R.id.et_leave_message)).setText("task done");
        r.findViewById(R.id.btn_apply).performClick();
        JSONObject sent = Host.await("task/applybackbail.html").data;
        // The edited amount and the message are sent with bid 77, and the reply's msg is toasted
        // before the screen closes.
        assertEquals("77|30.00|task done", sent.getInt("task_bid_id") + "|" + sent.getString("bail") + "|" + sent.getString("content"));
        assertEquals("sent", ShadowToast.getTextOfLatestToast());
        assertTrue(r.isFinishing());
    }

    @Test
    public void aRefusedRefundShowsItsReasonAndAFailedRetryStays() throws Exception {
        Host.backend("task/applybackbail.html", "{\"status\":0,\"msg\":\"already asked\"}");
        // Status -1 with a reject_reason shows the refusal block and hides the form.
        ReturnMarginActivity r = Robolectric.buildActivity(ReturnMarginActivity.class, intent(ReturnMarginActivity.class)
                .putExtra("task_bid_id", 79).putExtra("status", "-1").putExtra("reject_reason", "not done").putExtra("content", "done")
                .putExtra("bail", "50.00").putExtra("bail_type", 1)).setup().get();
        assertEquals(View.VISIBLE, r.findViewById(R.id.ll_refuse).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.rl_shenqing).getVisibility());
        assertEquals("拒绝原因:not done", text(r, R.id.tv_refuse_reason));
        // Applying again reveals the form. Its bail comes from the 50.00 extra, and a status 0
        // reply is toasted while the screen stays open.
        r.findViewById(R.id.btn_again_apply).performClick();
        assertEquals(View.VISIBLE, r.findViewById(R.id.rl_shenqing).getVisibility());
        r.findViewById(R.id.btn_apply).performClick();
        assertEquals("50.00", Host.await("task/applybackbail.html").data.getString("bail"));
        assertEquals("already asked", ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
    }
}
