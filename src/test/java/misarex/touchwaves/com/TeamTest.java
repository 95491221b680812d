/*
 * Tests the team screens: choosing a screen from the account state, creating, joining or refusing
 * a team, and the owner's and member's views with paging, income, removal, invitations, dissolving
 * by SMS code and quitting. Before every test, signIn() makes user 7 with token tk7 the signed-in
 * user, which is why sent() starts each expected request with those values. Replies are queued per
 * endpoint with Host.backend and Backend.reply and used in order. Host.await is given the number
 * of the request to an endpoint to wait for. The static helpers at the top are shared with
 * ProfitSharingTest, so changing their output affects both.
 */
package misarex.touchwaves.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;
import misarex.touchwaves.com.ui.PullToRefreshBase;

@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    // helpers, also of ProfitSharingTest

    /** JSON written with ' for ". */
    static String j(String s) {
        // Every ' becomes ", so JSON written this way cannot contain an apostrophe inside its
        // strings.
        return s.replace('\'', '"');
    }

    static String ok(String data) {
        // Wraps data in a status 1 reply. data must already be JSON text, since it is pasted in
        // unquoted.
        return j("{'status':1,'msg':'好了','data':" + data + "}");
    }

    /** The request JSON of the signed-in user with more fields. */
    static String sent(String more) {
        // Tests compare this string with data.toString() of a request, so field order matters: uid
        // and token come first, then the fields in the order the screen adds them.
        return j("{'uid':'7','token':'tk7'," + more + "}");
    }

    static final String OK = j("{'status':1,'msg':'好了'}");
    static final String NO = j("{'status':0,'msg':'不行'}");

    static String incomes(String extra) {
        // Two income rows, T1 with 30.00 and T2 with 20.00, each with a different flag. extra is
        // pasted into both objects, so it must begin with a comma, as in ",'ex_amount':'0'".
        return j("[{'title':'T1','consume_type':'1','flow_type':'1','in_amount':'30.00','create_time':'2016-05-03','category_name':'c','flag':'已到账'" + extra
                + "},{'title':'T2','consume_type':'1','flow_type':'1','in_amount':'20.00','create_time':'2016-05-04','category_name':'c','flag':'冻结'" + extra + "}]");
    }

    static String teaminfo(int from, int n, boolean amount) {
        // Builds members from to from + n - 1. Member i gets member_id "3"+i, nick_name M+i and,
        // when amount is true, amount "1"+i+".00", so member 1 shows +11.00 and member 12 shows
        // +112.00. team_num is 12 on every page, matching 10 members on page 1 plus 2 on page 2.
        StringBuilder m = new StringBuilder();
        for (int i = from; i < from + n; i++) {
            m.append(i > from ? "," : "").append("{'member_id':'3" + i + "','team_id':'15','user_id':'u','nick_name':'M" + i
                    + "','status':'1','create_time':'t','create_ymd':'d','phone':'1390000000" + i + "'" + (amount ? ",'amount':'1" + i + ".00'" : "") + "}");
        }
        return ok("{'team_name':'Alpha','team_num':12,'team_id':'15','creatman':'Li','team_over_amount':'500.00','team_members':[" + m + "]}");
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class is read from the intent's component, so the intent must name a class,
        // as intent() does. The unchecked cast lets the caller choose T, and setup() runs create,
        // start and resume.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    static String text(Object in, int id) {
        // Works on an activity or on any view. The found view must be a TextView, or the cast
        // throws.
        return ((TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id))).getText().toString();
    }

    /** The text of a view of the list's row as the adapter shows it. */
    static String row(ListView list, int i, int id) {
        // Passing null as convertView makes the adapter inflate a new row instead of reusing one
        // already shown.
        return text(list.getAdapter().getView(i, null, list), id);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static Intent started(Activity a, Class<?> c) {
        // getNextStartedActivity removes the intent it returns, so repeated calls check successive
        // starts in order.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The user's pull up at the end of the list. */
    static void pullUp(PullToRefreshBase<?> p) {
        // Scrolls to the end first so the drag starts at the bottom of the list. It then sends one
        // gesture at x 10: down at y 900, moves to 850 and 0, up at 0. That is an upward drag of
        // 900 pixels, with every event stamped at the same time.
        p.getRefreshableView().scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        float[][] moves = {{MotionEvent.ACTION_DOWN, 900}, {MotionEvent.ACTION_MOVE, 850}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}};
        for (float[] m : moves) {
            p.onTouchEvent(MotionEvent.obtain(t, t, (int) m[0], 10, m[1], 0));
        }
    }

    @Before
    public void signIn() {
        // uid and token are set on MainActivity after Host.signIn, and they match the values
        // sent() expects.
        Host.signIn();
        MainActivity.uid = "7";
        MainActivity.token = "tk7";
    }

    // 7.1

    static String index(int team, int added, int invited) {
        // team is a JSON number, while added and invited are 0/1 flags. These three fields are the
        // only ones that vary between the four screens of the next test.
        return ok("{'avatar':'','display_name':'Lin','scene_verify_status':1,'real_name_verify_status':1,'help_url':'h','share_url':'s',"
                + "'share_logo':'l','share_title':'t','is_real_name_verify':1,'is_scene_verify':1,'contact_way':'400','display_name_update_status':0,"
                + "'team_id':" + team + ",'is_add_team':" + added + ",'is_invite_team':" + invited + ",'invite_id':'9'}");
    }

    @Test
    public void myTeamOpensTheScreenOfTheTeamState() throws Exception {
        Host.backend();
        Backend.reply("account/index.html", index(15, 0, 0), index(15, 1, 0), index(0, 0, 0), index(0, 0, 1));
        ActivityController<PersonalActivity> c = Robolectric.buildActivity(PersonalActivity.class).setup();
        Class<?>[] screens = {MyTeamAlreadyActivity.class, MyTeamInvitedActivity.class, MyTeamActivity.class, AddTeamInvitedActivity.class};
        // Each pass after the first resumes the screen to fetch the next account reply. Team 15
        // not added opens MyTeamAlreadyActivity, and team 15 added opens MyTeamInvitedActivity
        // with int team_id 15. No team opens MyTeamActivity, and an invitation opens
        // AddTeamInvitedActivity with invite_id "9".
        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                c.pause().resume();
            }
            Host.await("account/index.html", i + 1);
            tap(c.get(), R.id.rl_my_team);
            Intent next = started(c.get(), screens[i]);
            if (i == 1) {
                assertEquals(15, next.getIntExtra("team_id", 0));
            } else if (i == 3) {
                assertEquals("9", next.getStringExtra("invite_id"));
            }
        }
    }

    // 7.2

    @Test
    public void createTeam() throws Exception {
        Host.backend("team/create.html", j("{'status':1,'msg':'创建成功'}"));
        // Both verify extras are 1, so the create screen shows its name form instead of the
        // verification prompt.
        MyTeamActivity my = open(intent(MyTeamActivity.class).putExtra("real_name_verify_status", 1).putExtra("is_real_name_verify", 1));
        tap(my, R.id.btn_creat);
        CreateTeamActivity create = Host.next(my);
        ((EditText) create.findViewById(R.id.et_creat)).setText("Alpha");
        tap(create, R.id.btn_creat);
        assertEquals("Alpha", Host.await("team/create.html").data.getString("name"));
        started(create, MyTeamAlreadyActivity.class);
        // A created team finishes both the create screen and the screen that opened it, and the
        // toast is the server's msg.
        assertTrue(create.isFinishing() && my.isFinishing());
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedTeamLoadOrCreationTakesTheSpinnerDown() throws Exception {
        // Only the income endpoint gets a reply here. The test expects both the team load and the
        // creation to fail this way. Each must close the progress dialog, and the create screen
        // must stay open.
        Host.backend("team/incomedetail.html", ok("{'sum_inamount':0,'list':[]}"));
        open(intent(MyTeamAlreadyActivity.class));
        Host.await("team/teaminfo.html");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        CreateTeamActivity create = open(intent(CreateTeamActivity.class).putExtra("real_name_verify_status", 1));
        ((EditText) create.findViewById(R.id.et_creat)).setText("Alpha");
        tap(create, R.id.btn_creat);
        Host.await("team/create.html");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(create.isFinishing());
    }

    @Test
    public void anUnverifiedUserIsSentToVerifyInsteadOfCreating() throws Exception {
        // With both verify extras 0, the create screen hides ll_creat and shows ll_auth, whose
        // button opens the real-name screen.
        MyTeamActivity my = open(intent(MyTeamActivity.class).putExtra("real_name_verify_status", 0).putExtra("is_real_name_verify", 0));
        tap(my, R.id.btn_creat);
        CreateTeamActivity create = Host.next(my);
        assertEquals(View.GONE, create.findViewById(R.id.ll_creat).getVisibility());
        assertEquals(View.VISIBLE, create.findViewById(R.id.ll_auth).getVisibility());
        tap(create, R.id.btn_auth);
        started(create, AutonymAuthenticationActivity.class);
    }

    // 7.3

    @Test
    public void acceptOrRefuseAnInvitation() throws Exception {
        Host.backend("team/IsInvite.html", ok("{'phone':'13900000001','team_name':'Alpha','team_id':'15','invite_id':9}"));
        // The first accept gets NO: its msg becomes the toast and the screen stays open. The
        // second accept succeeds.
        Backend.reply("team/AcceptInvite.html", NO, OK);
        Intent intent = intent(AddTeamInvitedActivity.class).putExtra("team_id", 0).putExtra("invite_id", "9");
        AddTeamInvitedActivity a = open(intent);
        assertEquals("9", Host.await("team/IsInvite.html").data.getString("invite_id"));
        assertEquals("用户13900000001邀请你加入团队(Alpha)", text(a, R.id.tv_invited));
        tap(a, R.id.btn_accept);
        Host.await("team/AcceptInvite.html", 1);
        assertEquals("不行", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        tap(a, R.id.btn_accept);
        // Accepting sends status 2 with invite_id as the string "9" from the intent, not the
        // number 9 from the IsInvite reply.
        assertEquals(sent("'status':2,'invite_id':'9'"), Host.await("team/AcceptInvite.html", 2).data.toString());
        started(a, MyTeamInvitedActivity.class);
        assertTrue(a.isFinishing());

        AddTeamInvitedActivity b = open(intent);
        tap(b, R.id.btn_refuse);
        // Refusing sends status -3, as the third AcceptInvite request overall, and opens
        // MyTeamActivity.
        assertEquals(-3, Host.await("team/AcceptInvite.html", 3).data.getInt("status"));
        started(b, MyTeamActivity.class);
    }

    // 7.4, 7.7, 7.8 (owner)

    private MyTeamAlreadyActivity ownTeam(String... more) throws Exception {
        Host.backend();
        // Team info arrives as two pages: members 1 to 10, then 11 and 12. more holds
        // endpoint/reply pairs for any extra calls a test needs.
        Backend.reply("team/teaminfo.html", teaminfo(1, 10, true), teaminfo(11, 2, true));
        Backend.reply("team/incomedetail.html", ok("{'sum_inamount':250,'list':" + incomes("") + "}"));
        for (int i = 0; i < more.length; i += 2) {
            Backend.reply(more[i], more[i + 1]);
        }
        MyTeamAlreadyActivity a = open(intent(MyTeamAlreadyActivity.class));
        // The first page and the income list must both have arrived before the assertions read the
        // views.
        Host.await("team/teaminfo.html", 1);
        Host.await("team/incomedetail.html", 1);
        return a;
    }

    @Test
    public void ownerSeesTheTeamAndItsMembersPageByPage() throws Exception {
        MyTeamAlreadyActivity a = ownTeam();
        assertEquals("团队名称: Alpha", text(a, R.id.tv_team_name));
        assertEquals("成员数量: 12", text(a, R.id.tv_colonel));
        // The balance shown is team_over_amount, and the member count is team_num.
        assertEquals(" 账户余额：￥500.00", text(a, R.id.tv_team_count));
        ListView list = (ListView) a.findViewById(R.id.team_message_list);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("M1:", row(list, 0, R.id.tv_member));
        assertEquals("+11.00", row(list, 0, R.id.tv_money));

        pullUp((PullToRefreshBase<?>) a.findViewById(R.id.pull_show));
        // The pull-up must request page 2 and append its two members after the first ten.
        assertEquals(2, Host.await("team/teaminfo.html", 2).data.getInt("page"));
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("M12:", row(list, 11, R.id.tv_member));
        assertEquals("+112.00", row(list, 11, R.id.tv_money));

        // Position 2 is the third member, i = 3, so member_id is "3" + "3" = "33".
        list.performItemClick(null, 2, 2);
        Intent member = started(a, MemberInformationActivity.class);
        assertEquals("15", member.getStringExtra("team_id"));
        assertEquals("33", member.getStringExtra("member_id"));
        tap(a, R.id.rl_income);
        assertEquals("15", started(a, DistributionOfProfitsActivity.class).getStringExtra("team_id"));
    }

    @Test
    public void ownerSeesTheTeamIncome() throws Exception {
        MyTeamAlreadyActivity a = ownTeam();
        assertEquals("总收入: 250", text(a, R.id.tv_total_money));
        ListView list = (ListView) a.findViewById(R.id.income_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("+20.00", row(list, 1, R.id.tv_money));
        assertEquals("冻结", row(list, 1, R.id.iv_income_status));
    }

    @Test
    public void ownerDissolvesTheTeamWithTheSmsCode() throws Exception {
        MyTeamAlreadyActivity a = ownTeam("comm/phonecode.html", OK);
        Backend.reply("team/disbandteam.html", NO, OK);
        tap(a, R.id.btn_dissolve);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.findViewById(R.id.btn_get_verification_code).performClick();
        // The code request carries the phone and type disbandteam. The six keypad taps spell
        // 583197, which the first disband call sends.
        assertEquals(sent("'phone':'13800000007','type':'disbandteam'"), Host.await("comm/phonecode.html").data.toString());
        for (int id : new int[] {R.id.btn_5, R.id.btn_8, R.id.btn_3, R.id.btn_1, R.id.btn_9, R.id.btn_7}) {
            d.findViewById(id).performClick();
        }
        d.findViewById(R.id.ensure).performClick();
        assertEquals("583197", Host.await("team/disbandteam.html", 1).data.getString("code"));
        assertEquals("不行", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // After the failed attempt the screen stays open. A new dialog takes 4207 without another
        // SMS request, and the successful request carries only team_id and code after uid and
        // token.
        tap(a, R.id.btn_dissolve);
        d = ShadowAlertDialog.getLatestAlertDialog();
        for (int id : new int[] {R.id.btn_4, R.id.btn_2, R.id.btn_0, R.id.btn_7}) {
            d.findViewById(id).performClick();
        }
        d.findViewById(R.id.ensure).performClick();
        assertEquals(sent("'team_id':'15','code':'4207'"), Host.await("team/disbandteam.html", 2).data.toString());
        assertTrue(a.isFinishing());
        Host.cancelCountdown(a.getSupportFragmentManager().getFragments().get(0));
    }

    @Test
    public void leavingDuringTheSmsCountdownDoesNotCrashTheApp() throws Exception {
        Host.backend("team/teaminfo.html", teaminfo(1, 2, true), "team/incomedetail.html", ok("{'sum_inamount':0,'list':[]}"), "comm/phonecode.html", OK);
        ActivityController<MyTeamAlreadyActivity> c = Robolectric.buildActivity(MyTeamAlreadyActivity.class).setup();
        Host.await("team/teaminfo.html");
        tap(c.get(), R.id.btn_dissolve);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_get_verification_code).performClick();
        Host.await("comm/phonecode.html");
        // Uncaught exceptions from any thread are collected instead of ending the run. The
        // previous handler is restored in finally, even if destroy throws.
        List<Throwable> crashes = new java.util.ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            c.pause().stop().destroy();
            // Sleeps 2.5 seconds of real time after destroy, so any countdown work due in that
            // span runs against the destroyed screen. None of it may throw.
            Thread.sleep(2500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("[]", crashes.toString());
    }

    // 7.5

    @Test
    public void ownerSeesAMemberAndRemovesThem() throws Exception {
        Host.backend("team/memberinfo.html", ok("{'display_name':'Wang','phone':'13900000031','sum_inamount':'66.00','list':" + incomes("") + "}"),
                "team/removemember.html", j("{'status':1,'msg':'已移除'}"));
        MemberInformationActivity a = open(intent(MemberInformationActivity.class).putExtra("team_id", "15").putExtra("member_id", "31"));
        // Field order differs between requests: memberinfo sends team_id first and removemember
        // sends member_id first. The string comparison checks both orders.
        assertEquals(sent("'team_id':'15','member_id':'31'"), Host.await("team/memberinfo.html").data.toString());
        assertEquals("呢  称: Wang", text(a, R.id.tv_nick_name));
        assertEquals("手机号: 13900000031", text(a, R.id.tv_phone));
        assertEquals("66.00", text(a, R.id.tv_total_money));
        assertEquals(2, ((ListView) a.findViewById(R.id.team_message_list)).getAdapter().getCount());

        tap(a, R.id.btn_remove_member);
        // The confirm dialog's negative button is the one that removes the member.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.negative).performClick();
        assertEquals(sent("'member_id':'31','team_id':'15'"), Host.await("team/removemember.html").data.toString());
        assertEquals("已移除", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    // 7.6

    @Test
    public void ownerInvitesMembersButNotTwiceNorThemselves() throws Exception {
        Host.backend("team/Invite.html", ok("{'lists':[{'phone':'13900000001','status':0},{'phone':'13900000002','status':-1}]}"));
        InviteMemberActivity a = open(intent(InviteMemberActivity.class));
        EditText main = (EditText) a.findViewById(R.id.et_phone);
        // Typing the signed-in user's own phone shows the toast immediately, with no tap. The text
        // is then replaced with a valid number.
        main.setText("13800000007");
        assertEquals("您不能邀请本人", ShadowToast.getTextOfLatestToast());
        main.setText("13900000001");
        tap(a, R.id.rl_add);
        Host.idle(100);
        // After rl_add and a short idle, the list's first child is the added row. Typing the main
        // field's number there is refused as a duplicate.
        EditText row = (EditText) ((ListView) a.findViewById(R.id.myList)).getChildAt(0).findViewById(R.id.et_phone_item);
        row.setText("13900000001");
        assertEquals("已存在该联系人联系方式", ShadowToast.getTextOfLatestToast());
        row.setText("13900000002");
        tap(a, R.id.btn_invite);
        // Phones are sent in order: the main field first, then the rows.
        assertEquals(j("['13900000001','13900000002']"), Host.await("team/Invite.html").data.getJSONArray("phone").toString());
        InviteMemberStatusActivity status = Host.next(a);
        ListView list = (ListView) status.findViewById(R.id.myList);
        // Reply status 0 and status -1 select the two different notes shown after each phone.
        assertEquals("邀请13900000001发送成功  (尚未注册,已发送邀请短信)", row(list, 0, R.id.tv_invite_status));
        assertEquals("邀请13900000002发送成功  (该用户已加入其他团队)", row(list, 1, R.id.tv_invite_status));
    }

    // 7.11, 7.12 (member)

    private static MyTeamInvitedActivity member() throws Exception {
        // team_id is put as the int 15, the same type MyTeamInvitedActivity receives in the state
        // test.
        return open(intent(MyTeamInvitedActivity.class).putExtra("team_id", 15));
    }

    @Test
    public void memberSeesTheTeamPageByPageAndQuits() throws Exception {
        Host.backend("team/quitteam.html", j("{'status':1,'msg':'已退出'}"));
        Backend.reply("team/teaminfo.html", teaminfo(1, 10, true), teaminfo(11, 2, true));
        MyTeamInvitedActivity invited = member();
        tap(invited, R.id.rl_team_message);
        TeamMessageActivity a = Host.next(invited);
        Host.await("team/teaminfo.html", 1);
        assertEquals("团队名称: Alpha", text(a, R.id.tv_team_name));
        assertEquals("成员数量: 12", text(a, R.id.tv_team_count));
        assertEquals("团长: Li", text(a, R.id.tv_colonel));
        ListView list = (ListView) a.findViewById(R.id.team_message_list);
        assertEquals(10, list.getAdapter().getCount());

        ((PullToRefreshBase<?>) a.findViewById(R.id.pull_show)).getRefreshableView().scrollTo(0, 100000);
        // Unlike the owner's screen, scrolling to the bottom alone requests page 2 here; no drag
        // gesture is needed.
        assertEquals(2, Host.await("team/teaminfo.html", 2).data.getInt("page"));
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("M12:", row(list, 11, R.id.tv_member));
        assertEquals("+112.00", row(list, 11, R.id.tv_money));

        tap(a, R.id.btn_dissolve);
        // The negative button confirms quitting. Both the team screen and MyTeamInvitedActivity
        // must finish.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.negative).performClick();
        assertEquals("15", Host.await("team/quitteam.html").data.getString("team_id"));
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing() && invited.isFinishing());
    }

    @Test
    public void memberSeesTheirPerformance() throws Exception {
        // Rows here carry an extra ex_amount field. The total shown is sum_inamount "88.00", kept
        // as text.
        Host.backend("team/myachive.html", ok("{'sum_inamount':'88.00','list':" + incomes(",'ex_amount':'0'") + "}"));
        MyTeamInvitedActivity invited = member();
        tap(invited, R.id.rl_my_performance);
        MyPerformanceActivity a = Host.next(invited);
        assertEquals("tk7", Host.await("team/myachive.html").data.getString("token"));
        assertEquals("总业绩: 88.00", text(a, R.id.tv_total_money));
        ListView list = (ListView) a.findViewById(R.id.income_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("+30.00", row(list, 0, R.id.tv_money));
    }
}
