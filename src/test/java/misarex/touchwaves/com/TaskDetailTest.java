/*
 * Tests the task detail screen and the screens it opens: its tabs, the bottom sign-up button, the
 * ⋮ menu, sharing and applying. open() queues detail replies. The initial load uses the first
 * reply, each pause().resume() fetches the next, and Host.await is given the call number to wait
 * for. detail() rewrites fields of the single DATA reply, so each case differs from the baseline
 * only in the pairs it passes. The share outcome on Platform is static, so reset() sets it back to
 * OUTCOME_ERROR after every test.
 */
package misarex.touchwaves.com;

import static misarex.touchwaves.com.HomeTaskTest.prefs;
import static misarex.touchwaves.com.HomeTaskTest.q;
import static misarex.touchwaves.com.HomeTaskTest.started;
import static misarex.touchwaves.com.HomeTaskTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.sharesdk.framework.Platform;
import misarex.touchwaves.com.ui.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

    /**
     * The assertions are worked out from this baseline. For example, salesman_num 10 and
     * now_salesman_num 3 give three sign-ups and seven free places, and goodss holds the two rows
     * of the TAG3 list.
     */
    static final String DATA = q("{'task_status':'1','task_type':'1','task_title':'Green tea','create_ymd':'2024-05-01',"
            + "'city_name':'Hangzhou West','reward_unit':'20','collect_num':10,'pass_goods_num':4,'is_limit_join':'1',"
            + "'join_num':'2','need_realname':'1','need_scene':'1','self_real_name_verify_status':'0',"
            + "'self_scene_verify_status':'1','task_explain':'x','task_need':'Visit 10 shops','bail':'100',"
            + "'bail_type':'2','bail_explain':'x','task_user_avatar':'','task_user_display_name':'Tea Co',"
            + "'task_user_company_verify_status':'1','str_infocont':'<p>pics</p>','is_bid':0,'bid_status':0,"
            + "'company_profile':'Tea since 1990','is_limit_salesman':'1','salesman_num':10,'now_salesman_num':3,"
            + "'task_bid_id':5,'is_pay_bail':0,'is_collect':0,'cp_saleman_percentage':'10%','task_user_id':'9',"
            + "'min_deliver_amount':'50','freight_type':1,'freight':'0','freight_benefit':'0','saleman_ensure':'Paid weekly',"
            + "'task_is_end':0,'is_real_name_verify':0,'is_scene_verify':1,'attrurl':'http://m.appsite.example/a',"
            + "'share_url':'http://m.appsite.example/t/31','share_title':'Tea','share_pic':'',"
            + "'str_policy':'10% off','sincerity_amount':'0','back_bail':{},"
            + "'taskattr':[{'task_attr_id':'1','task_id':'31','content':'c','file_name':'a','file_data':'d'}],"
            + "'supply':[{'content':'Bring ID','create_ymd':'05-02','create_time':'1'},{'content':'Wear red','create_ymd':'05-03','create_time':'2'}],"
            + "'goodss':[{'name':'Longjing','wholesale_price':'80','retail_price':'120','limit_num':'5','percentage':'8%',"
            + "'goods_id':'501','banners':[{'url':'http://m.appsite.example/g.png'}]},{'name':'Oolong','wholesale_price':'60',"
            + "'retail_price':'90','limit_num':'5','percentage':'6%','goods_id':'502','banners':[]}]}");

    /** The detail reply with some fields changed: name, value, name, value... */
    static String detail(Object... changes) throws Exception {
        // A fresh JSONObject is parsed on every call, so DATA itself never changes. Changes must
        // come in name/value pairs with String names; otherwise changes[i + 1] or the cast throws.
        JSONObject data = new JSONObject(DATA);
        for (int i = 0; i < changes.length; i += 2) {
            data.put((String) changes[i], changes[i + 1]);
        }
        // Wraps the data in the status 1, msg "ok" envelope that every detail reply here uses.
        return new JSONObject().put("status", 1).put("msg", "ok").put("data", data).toString();
    }

    static final String OK = q("{'status':1,'msg':'提交成功'}");

    static ActivityController<TaskDetailActivity> open(String uid, String... replies) throws Exception {
        Host.backend();
        Backend.reply("task/detail.html", replies);
        // uid and token are static fields on MainActivity. With an empty uid, the bottom button
        // opens LoginActivity, as the last case of the bottom-button test checks.
        MainActivity.uid = uid;
        MainActivity.token = "tk7";
        ActivityController<TaskDetailActivity> c = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent().putExtra("task_id", "31")).setup();
        // The controller is returned only after the first detail call has arrived, so the views
        // already show the first queued reply.
        Host.await("task/detail.html");
        return c;
    }

    @After
    public void reset() {
        Platform.setShareOutcome(Platform.OUTCOME_ERROR);
    }

    @Test
    public void theDetailShowsTheTaskAndItsTabsShowWhatItPublished() throws Exception {
        ActivityController<TaskDetailActivity> c = open("7", detail(), detail("task_type", "3"));
        TaskDetailActivity d = c.get();
        assertEquals("31", Backend.last("task/detail.html").data.getString("id"));
        assertEquals("Tea Co", text(d, R.id.tv_user_name));
        assertEquals("Green tea", text(d, R.id.tv_enterprise_name));
        // city_name "Hangzhou West" is shown as its first seven characters followed by "...".
        assertEquals("Hangzho...", text(d, R.id.tv_adress));
        // The sign-up count comes from now_salesman_num 3, not join_num 2. The free places are
        // salesman_num 10 minus 3, which is 7.
        assertEquals("3人已报名", text(d, R.id.tv_total));
        assertEquals("剩余7个名额", text(d, R.id.tv_much_margin));
        assertEquals("立即报名", text(d, R.id.tv_start_work));

        WebView web = (WebView) Host.tab(d, "TAG2").findViewById(R.id.web_pic_detail);
        assertEquals("<p>pics</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        Activity goods = Host.tab(d, "TAG3");
        ListView goodsList = (ListView) goods.findViewById(R.id.sale_my_listview);
        assertEquals(2, goodsList.getAdapter().getCount());
        View row = goodsList.getAdapter().getView(0, null, goodsList);
        assertEquals("Longjing", text(row, R.id.tv_huopin));
        row.performClick();
        // The goods link ends with goods_id 501 of the first row. The activity is started from the
        // TAG3 tab's activity, not from the detail screen.
        assertEquals("http://m.appsite.example/goods/detail?id=501",
                shadowOf(goods).getNextStartedActivity().getStringExtra("content_attrs"));
        assertEquals("10% off", text(Host.tab(d, "TAG4"), R.id.tv_policy));
        assertEquals("Paid weekly", text(Host.tab(d, "TAG5"), R.id.tv_salesman_ensure));

        Activity need = Host.tab(d, "TAG1");
        assertEquals("Visit 10 shops", text(need, R.id.tv_xuqiu));
        assertEquals("100", text(need, R.id.tv_baozhengjin));
        need.findViewById(R.id.rl_shiming).performClick();
        assertEquals(AutonymAuthenticationActivity.class.getName(), started(need));
        need.findViewById(R.id.rl_changjing).performClick();
        assertEquals(SceneAuthStatusActivity.class.getName(), started(need));
        need.findViewById(R.id.tv_attrurl).performClick();
        assertEquals("http://m.appsite.example/a", shadowOf(need).getNextStartedActivity().getDataString());

        // Pausing and resuming reloads the detail. After the second reply (task_type "3"), the
        // need tab lists both supply entries and shows ll_zhaoshang.
        c.pause().resume();
        Host.await("task/detail.html", 2);
        ListView extra = (ListView) Host.tab(d, "TAG1").findViewById(R.id.myListview);
        assertEquals(2, extra.getAdapter().getCount());
        assertEquals("Wear red", text(extra.getAdapter().getView(1, null, extra), R.id.tv_content));
        assertEquals(View.VISIBLE, Host.tab(d, "TAG1").findViewById(R.id.ll_zhaoshang).getVisibility());
    }

    @Test
    public void theBottomButtonFollowsTheRoleAndTheBid() throws Exception {
        // Each of the seven replies drives one case, in this order: bid accepted, own task
        // (task_user_id equals uid 7), bid pending, bid refused, expired, ended, and a status 0
        // reply whose msg becomes a toast.
        ActivityController<TaskDetailActivity> c = open("7", detail("is_bid", 1, "bid_status", 1),
                detail("task_user_id", "7"), detail("is_bid", 1, "bid_status", 0), detail("is_bid", 1, "bid_status", -1),
                detail("task_status", "2", "task_is_end", 1), detail("task_status", "3"), q("{'status':0,'msg':'任务已删除'}"));
        TaskDetailActivity d = c.get();
        assertEquals("报名成功，进入工作台", text(d, R.id.tv_start_work));
        d.findViewById(R.id.ll_start_work).performClick();
        // With an accepted bid, the button opens WorkStandActivity and passes task_id 31.
        Intent stand = shadowOf(d).getNextStartedActivity();
        assertEquals(WorkStandActivity.class.getName(), stand.getComponent().getClassName());
        assertEquals("31", stand.getStringExtra("task_id"));

        String[] texts = {"任务进行中，进入雇主工作台", "正在审核", "报名被拒绝", "该任务已到期", "该任务已结束"};
        // The test awaits call i + 2 because call 1 was the load in open(), so texts[i] belongs to
        // reply i + 2. Only the owner's case (i = 0) can be tapped, and it starts a screen with
        // type 1. The other four leave the button disabled.
        for (int i = 0; i < texts.length; i++) {
            c.pause().resume();
            Host.await("task/detail.html", i + 2);
            assertEquals(texts[i], text(d, R.id.tv_start_work));
            if (i == 0) {
                d.findViewById(R.id.ll_start_work).performClick();
                assertEquals(1, shadowOf(d).getNextStartedActivity().getIntExtra("type", -1));
            } else {
                assertFalse(d.findViewById(R.id.ll_start_work).isEnabled());
            }
        }
        c.pause().resume();
        Host.await("task/detail.html", 7);
        assertEquals("任务已删除", ShadowToast.getTextOfLatestToast());

        // A pending bid on an expired task changes the label, but tapping the button starts
        // nothing.
        TaskDetailActivity pending = open("7", detail("is_bid", 1, "bid_status", 0, "task_status", "2", "task_is_end", 1)).get();
        assertEquals("该任务已到期，进入工作台", text(pending, R.id.tv_start_work));
        pending.findViewById(R.id.ll_start_work).performClick();
        assertEquals(null, shadowOf(pending).getNextStartedActivity());

        TaskDetailActivity out = open("", detail()).get();
        out.findViewById(R.id.ll_start_work).performClick();
        assertEquals(LoginActivity.class.getName(), started(out));
    }

    @Test
    public void theSignUpsAndTheCompanyProfileOpenFromTheDetail() throws Exception {
        TaskDetailActivity d = open("7", detail()).get();
        // Each bid uses %s for the display name and %<s to reuse the same argument for user_id.
        // Formatting the pair with "7" and "8" therefore gives U7 with user 7 and U8 with user 8.
        String bid = "{'content':'c','file':'','create_time':'05-01','bail':'100','is_pay':1,'bid_user_avatar':'',"
                + "'bid_user_display_name':'U%s','bid_user_work_address':'杭州','bid_user_company_verify_status':0,'user_id':'%<s','status':'1'}";
        Backend.reply("task/bidlist.html", q("{'status':1,'msg':'ok','data':{'bids':[" + String.format(bid + "," + bid, "7", "8") + "]}}"));
        d.findViewById(R.id.rl_total).performClick();
        Activity sales = Host.next(d);
        Backend.Call call = Host.await("task/bidlist.html");
        assertEquals("31", call.data.getString("task_id"));
        ListView list = ((PullToRefreshListView) sales.findViewById(R.id.pull_list)).getRefreshableView();
        assertEquals(2, list.getAdapter().getCount());
        View mine = list.getAdapter().getView(0, null, list);
        assertEquals("U7", text(mine, R.id.tv_user_name));
        // Row 0 belongs to user 7, the signed-in uid, and shows its paid bail of 100. Row 1
        // belongs to another user and hides rl_status.
        assertEquals("已托管100元保证金", text(mine, R.id.tv_status));
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.rl_status).getVisibility());

        d.findViewById(R.id.iv_company_profile).performClick();
        Activity company = Host.next(d);
        // The company screen receives task_user_id "9" from the detail and shows company_profile.
        assertEquals("9", company.getIntent().getStringExtra("task_user_id"));
        assertEquals("Tea since 1990", text(company, R.id.tv_company_profile));
    }

    /** Taps an item of the ⋮ menu, opening the menu first when it is not showing. */
    static void menu(TaskDetailActivity d, int id) {
        // getLatestDialog is null until the test has built a dialog. Items are looked up in the
        // latest dialog, so the menu must be the newest dialog whenever an item is tapped.
        if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
            d.findViewById(R.id.iv_menu).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void theMenuFavouritesCopiesTheLinkAndReports() throws Exception {
        TaskDetailActivity d = open("7", detail(), detail("is_collect", 1)).get();
        // The first collect reply fails, and its msg becomes the toast. After the second reply,
        // the screen reloads the detail (call 2) and shows its own success text rather than the
        // msg of OK.
        Backend.reply("task/collect.html", q("{'status':0,'msg':'请稍后再试'}"), OK);
        menu(d, R.id.rb_collect);
        assertEquals("31", Host.await("task/collect.html").data.getString("task_id"));
        assertEquals("请稍后再试", ShadowToast.getTextOfLatestToast());
        menu(d, R.id.rb_collect);
        Host.await("task/collect.html", 2);
        Host.await("task/detail.html", 2);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        menu(d, R.id.rb_copy);
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is share_url from the detail reply.
        assertEquals("http://m.appsite.example/t/31", clip.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        menu(d, R.id.rb_complaint_report);
        Activity report = Host.next(d);
        // The reply is queued after the report screen has opened but before submit, because submit
        // is the only step that calls task/report.html.
        Backend.reply("task/report.html", OK);
        ((EditText) report.findViewById(R.id.et_content)).setText("Fake task");
        report.findViewById(R.id.btn_submit).performClick();
        Backend.Call call = Host.await("task/report.html");
        assertEquals("31", call.data.getString("task_id"));
        assertEquals("Fake task", call.data.getString("content"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // On success the report screen toasts the server's msg and finishes.
        assertTrue(report.isFinishing());
    }

    @Test
    public void sharingReportsWhatThePlatformAnswers() throws Exception {
        TaskDetailActivity d = open("7", detail()).get();
        // Every platform item must report success. The toast is reset before each tap, so a
        // leftover toast from the previous item cannot pass the check.
        Platform.setShareOutcome(Platform.OUTCOME_COMPLETE);
        for (int id : new int[] {R.id.rb_weixin, R.id.rb_pyq, R.id.rb_weibo, R.id.rb_qq, R.id.rb_qzone}) {
            ShadowToast.reset();
            menu(d, id);
            Host.idle(0);
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
        // Cancel and error are each checked once only, on the rb_qq and rb_weixin items, after
        // setting the static outcome.
        Platform.setShareOutcome(Platform.OUTCOME_CANCEL);
        menu(d, R.id.rb_qq);
        Host.idle(0);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        Platform.setShareOutcome(Platform.OUTCOME_ERROR);
        menu(d, R.id.rb_weixin);
        Host.idle(0);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyingSendsTheIntroductionOrAsksForTheMissingVerification() throws Exception {
        // The first reply has the real-name check passed and no scene check needed, so the button
        // opens the apply screen. The second reply keeps self_real_name_verify_status "0" from
        // DATA while need_realname is "1".
        ActivityController<TaskDetailActivity> c = open("7", detail("need_scene", "0", "self_real_name_verify_status", "1"),
                detail("need_scene", "0"));
        // The apply screen fills the introduction from the "content" preference. After a
        // successful bid it writes the sent text back there, as the end of this part checks.
        prefs().edit().putString("content", "I sell tea").commit();
        c.get().findViewById(R.id.ll_start_work).performClick();
        Activity apply = Host.next(c.get());
        EditText intro = (EditText) apply.findViewById(R.id.et_introduce);
        assertEquals("I sell tea", intro.getText().toString());
        // "100元" comes from bail 100 in DATA.
        assertEquals("100元", text(apply, R.id.tv_money));
        Backend.reply("task/bid.html", q("{'status':0,'msg':'您未登录'}"), q("{'status':1,'msg':'报名成功'}"));
        intro.setText("Ten years in tea");
        apply.findViewById(R.id.btn_confirmation).performClick();
        // The first bid reply has status 0 with a not-signed-in msg. The apply screen answers by
        // starting LoginActivity and stays open for the retry.
        Host.await("task/bid.html");
        assertEquals(LoginActivity.class.getName(), started(apply));
        apply.findViewById(R.id.btn_confirmation).performClick();
        Backend.Call call = Host.await("task/bid.html", 2);
        assertEquals("Ten years in tea", call.data.getString("content"));
        assertEquals("31", call.data.getString("task_id"));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(apply.isFinishing());
        assertEquals("Ten years in tea", prefs().getString("content", ""));

        // After the reload, the missing real-name check sends the tap to a screen that hides its
        // confirm button. That screen's btn_shiming opens the real-name screen with n = 1.
        c.pause().resume();
        Host.await("task/detail.html", 2);
        c.get().findViewById(R.id.ll_start_work).performClick();
        Activity verify = Host.next(c.get());
        assertEquals(View.GONE, verify.findViewById(R.id.btn_confirmation).getVisibility());
        verify.findViewById(R.id.btn_shiming).performClick();
        Intent auth = shadowOf(verify).getNextStartedActivity();
        assertEquals(AutonymAuthenticationActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(1, auth.getIntExtra("n", 0));
    }
}
