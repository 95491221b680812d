/*
 * Exercises the team profit-sharing screens under Robolectric: the owner's distribution form with
 * its date wheels, then the member list and pay-password keypad of the second screen, then the
 * records screen as seen by the owner and by a member. Request and view helpers come from
 * TeamTest, and signIn sets the static uid and token before every test. Replies queued with
 * Backend.reply are used in order per path. Host.await counts requests per path, so each wait
 * number depends on the requests made earlier in the same test.
 */
package misarex.touchwaves.com;

import static misarex.touchwaves.com.TeamTest.NO;
import static misarex.touchwaves.com.TeamTest.intent;
import static misarex.touchwaves.com.TeamTest.j;
import static misarex.touchwaves.com.TeamTest.ok;
import static misarex.touchwaves.com.TeamTest.open;
import static misarex.touchwaves.com.TeamTest.row;
import static misarex.touchwaves.com.TeamTest.sent;
import static misarex.touchwaves.com.TeamTest.tap;
import static misarex.touchwaves.com.TeamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfitSharingTest {

    /**
     * Two records of 20.00 and 10.00 with amount_sum 30, which the member view shows as "总收入: 30".
     */
    static final String RECORDS = ok("{'amount_sum':30,'list':[{'allot_id':'1','team_id':'15','member_id':'31','amount':'20.00','phone':'13900000001','time':'2016-05-03'},"
            + "{'allot_id':'2','team_id':'15','member_id':'32','amount':'10.00','phone':'13900000002','time':'2016-05-04'}]}");

    @Before
    public void signIn() {
        Host.signIn();
        MainActivity.uid = "7";
        MainActivity.token = "tk7";
    }

    /** Opens the date wheels of the view, turns them to the date (none: as they open) and confirms. */
    private static void pickDate(DistributionOfProfitsActivity a, int id, int... ymd) {
        // Must run after the click that opens the popup, since the wheels are taken from the
        // latest popup window. ymd fills year, month and day in that order, and any wheel left out
        // keeps its opening value.
        a.findViewById(id).performClick();
        View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int[] pickers = {R.id.year, R.id.month, R.id.day};
        for (int i = 0; i < ymd.length; i++) {
            ((NumberPicker) wheels.findViewById(pickers[i])).setValue(ymd[i]);
        }
        // Confirming hands the date to the activity, which compares it with the other field and
        // may reject it with a toast, leaving the field unchanged.
        wheels.findViewById(R.id.tv_ensure).performClick();
    }

    @Test
    public void ownerDistributesProfitToTheTickedMembers() throws Exception {
        String member = "'team_id':'15','user_id':'u','nick_name':'n','income':'0','status':'1','create_time':'t','create_ymd':'d','is_delete':'0'";
        Host.backend();
        // The first press of next gets the NO refusal, and the second gets the two-member list.
        Backend.reply("team/amountallot.html", NO, ok("{'list':[{'member_id':'31','amount':'100.00','phone':'13900000001','display_name':'Wang'," + member
                + "},{'member_id':'32','amount':'50.00','phone':'13900000002','display_name':'Zhao'," + member + "}]}"));
        DistributionOfProfitsActivity a = open(intent(DistributionOfProfitsActivity.class).putExtra("team_id", "15"));
        tap(a, R.id.cb_manual_allocation);
        ((EditText) a.findViewById(R.id.et_manual_allocation)).setText("300");
        tap(a, R.id.cb_time_quantum);
        pickDate(a, R.id.et_first_time, 2016, 5, 3);
        assertEquals("2016-05-03", text(a, R.id.et_first_time));
        String before = text(a, R.id.et_last_time);
        // 2016-01-01 falls before the first date 2016-05-03, so it is rejected and the last-date
        // field keeps its old text.
        pickDate(a, R.id.et_last_time, 2016, 1, 1);
        assertEquals("时间段不匹配", ShadowToast.getTextOfLatestToast());
        assertEquals(before, text(a, R.id.et_last_time));
        // Left untouched, the wheels open on today, as the assertion below shows.
        pickDate(a, R.id.et_last_time);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, text(a, R.id.et_last_time));

        tap(a, R.id.btn_next);
        // The manual amount and the time range appear in the request as allot_type 2, cycle_type
        // 3, amount 300 and an empty allot_num.
        assertEquals(sent("'team_id':'15','allot_type':'2','cycle_type':'3','s_ymd':'2016-05-03','e_ymd':'" + today
                + "','allot_num':'','amount':'300'"), Host.await("team/amountallot.html").data.toString());
        assertEquals("不行", ShadowToast.getTextOfLatestToast());
        // After the refusal the form stays open and no screen is started.
        assertNull(shadowOf(a).getNextStartedActivity());
        tap(a, R.id.btn_next);
        Host.await("team/amountallot.html", 2);
        DistributionOfProfitsTwoActivity two = Host.next(a);
        ListView rows = (ListView) two.findViewById(R.id.listView);
        // Both members start ticked. Unticking Zhao in row 1 drops the count to 1.
        assertEquals("已选择2位成员，确认分配", text(two, R.id.btn_affirm));
        assertEquals("Zhao：", text(rows.getChildAt(1), R.id.tv_name));
        rows.getChildAt(1).findViewById(R.id.cb_select).performClick();
        assertEquals("已选择1位成员，确认分配", text(two, R.id.btn_affirm));
        // the unticked row scrolled off and back stays unticked
        assertFalse(((CheckBox) rows.getAdapter().getView(1, null, rows).findViewById(R.id.cb_select)).isChecked());
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_money)).setText("120");

        // the backend unreachable, then refusing, a malformed reply, done
        String[] toasts = {"操作失败", "不行", "操作失败", "分配成功"};
        // With the backend stopped, round 0 cannot reach it and ends on the failure toast.
        Backend.stop();
        for (int round = 0; round < 4; round++) {
            tap(two, R.id.btn_affirm);
            AlertDialog keypad = ShadowAlertDialog.getLatestAlertDialog();
            // Six presses of btn_1 fill the keypad, and the request then carries pay_password
            // 111111.
            for (int i = 0; i < 6; i++) {
                keypad.findViewById(R.id.btn_1).performClick();
            }
            if (round == 0) {
                // Polls for up to 750 × 20 ms until the toast is no longer the "不行" left over from
                // the form, that is, until round 0's failure appears.
                for (int i = 0; i < 750 && "不行".equals(ShadowToast.getTextOfLatestToast()); i++) {
                    Host.idle(20);
                }
                Backend.start();
                // These replies serve rounds 1 to 3: a refusal, then the malformed "{" that also
                // yields "操作失败", then success.
                Backend.reply("team/amountsure.html", NO, "{", j("{'status':1,'msg':'分配成功'}"));
            } else {
                // Round 0 never reached the backend, so round r waits for request r. Only ticked
                // row 0 with its amount of 120 is sent.
                assertEquals(sent("'team_id':'15','pay_password':'111111','members':[{'amount':'120','member_id':'31'}]"),
                        Host.await("team/amountsure.html", round).data.toString());
            }
            assertEquals(toasts[round], ShadowToast.getTextOfLatestToast());
            // Both screens finish only after the success in round 3.
            assertEquals(round == 3, two.isFinishing() && a.isFinishing());
        }
    }

    @Test
    public void eachDateIsCheckedAgainstTheOtherChosenDate() throws Exception {
        DistributionOfProfitsActivity a = open(intent(DistributionOfProfitsActivity.class).putExtra("team_id", "15"));
        String none = text(a, R.id.et_last_time);
        pickDate(a, R.id.et_first_time, 2090, 5, 20);
        // 2090-05-10 is before the first date 2090-05-20, so it is rejected and the field keeps
        // its starting text.
        pickDate(a, R.id.et_last_time, 2090, 5, 10);
        assertEquals("时间段不匹配", ShadowToast.getTextOfLatestToast());
        assertEquals(none, text(a, R.id.et_last_time));
        pickDate(a, R.id.et_last_time, 2090, 6, 1);
        assertEquals("2090-06-01", text(a, R.id.et_last_time));
        pickDate(a, R.id.et_first_time, 2090, 5, 25);
        assertEquals("2090-05-25", text(a, R.id.et_first_time));
        // 2090-06-10 is after the chosen last date 2090-06-01, so the first date stays at
        // 2090-05-25.
        pickDate(a, R.id.et_first_time, 2090, 6, 10);
        assertEquals("2090-05-25", text(a, R.id.et_first_time));
    }

    @Test
    public void ownerSearchesTheRecordsByPhone() throws Exception {
        Host.backend("team/amountrecode.html", RECORDS);
        DistributionOfProfitsActivity a = open(intent(DistributionOfProfitsActivity.class).putExtra("team_id", "15"));
        tap(a, R.id.tv_income_recode);
        FenRunRecodeActivity records = Host.next(a);
        // The owner's records request uses type 1 with an empty phone, and the total stays hidden.
        assertEquals(sent("'team_id':'15','type':1,'phone':''"), Host.await("team/amountrecode.html").data.toString());
        assertEquals(View.GONE, records.findViewById(R.id.tv_total_money).getVisibility());
        ListView list = (ListView) records.findViewById(R.id.pull_list);
        assertEquals("13900000002", row(list, 1, R.id.tv_phone));
        assertEquals("10.00", row(list, 1, R.id.tv_money));

        ((EditText) records.findViewById(R.id.filter_edit)).setText("13900000002");
        tap(records, R.id.btn_search);
        // A search repeats the request as number 2, carrying the typed phone.
        assertEquals("13900000002", Host.await("team/amountrecode.html", 2).data.getString("phone"));
    }

    @Test
    public void memberSeesTheRecordsOfTheirTeamWithTheTotal() throws Exception {
        // The account reply lets the personal page lead into the team screens for team 15, which
        // is the id the records request then carries.
        Host.backend("account/index.html", TeamTest.index(15, 1, 0), "team/amountrecode.html", RECORDS);
        PersonalActivity personal = open(intent(PersonalActivity.class));
        Host.await("account/index.html");
        tap(personal, R.id.rl_my_team);
        MyTeamInvitedActivity invited = Host.next(personal);
        tap(invited, R.id.rl_profit_record);
        FenRunRecodeActivity records = Host.next(invited);
        // A member's request uses type 2. The total is shown, and the search bar is hidden.
        assertEquals(sent("'team_id':'15','type':2,'phone':''"), Host.await("team/amountrecode.html").data.toString());
        assertEquals("总收入: 30", text(records, R.id.tv_total_money));
        assertEquals(View.GONE, records.findViewById(R.id.rl_search).getVisibility());
        assertEquals(2, ((ListView) records.findViewById(R.id.pull_list)).getAdapter().getCount());
    }
}
