/*
 * Drives the message centre under Robolectric against a scripted backend. open() sets the static
 * sign-in fields, queues one canned message.html reply and waits until the activity has made three
 * requests to that path. The helpers then reach into the two fragment pages to get their lists,
 * row titles and tab badges. Each test queues further replies with Backend.reply before the click
 * that needs them. Host.await takes a running count of requests per path, so every later wait
 * number depends on all the requests made earlier in the same test.
 */
package misarex.touchwaves.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import misarex.touchwaves.com.ui.PullToRefreshListView;

/** Jobs 8.1-8.3: the message centre opened from Home's message icon. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    private static final String MESSAGE = "account/message.html";

    /** A reply of account/message.html for all three callers: the counts and n messages from id `from`. */
    private static String page(int from, int n, String isRead) {
        StringBuilder items = new StringBuilder();
        for (int i = from; i < from + n; i++) {
            // Only items after the first get a leading comma, so the array stays valid JSON, and n
            // = 0 yields an empty messages array.
            items.append(i > from ? "," : "").append("{\"message_id\":\"m").append(i).append("\",\"other_user_id\":\"3\",")
                    .append("\"title\":\"通知").append(i).append("\",\"content\":\"内容").append(i)
                    .append("\",\"create_ymd\":\"2017-05-0").append(i % 9 + 1).append("\",\"is_read\":\"").append(isRead).append("\"}");
        }
        return "{\"status\":1,\"msg\":\"ok\",\"data\":{\"systemmsgs_num\":\"2\",\"trademsgs_num\":\"3\",\"messages\":[" + items + "]}}";
    }

    /**
     * The static uid and token must be set before the activity is built, because its requests
     * carry them and later tests assert "7" and "tk7".
     */
    private MessageActivity open() throws Exception {
        Host.backend(MESSAGE, page(1, 10, "0"));
        Host.signIn();
        MainActivity.uid = "7";
        MainActivity.token = "tk7";
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The assertion in the first test shows these three requests: one with type 0, one with
        // type 1 and one with no type.
        Host.await(MESSAGE, 3);
        return activity;
    }

    /**
     * Index 0 is the system notices page and index 1 is the trade reminders page, as the tab
     * clicks in the tests pair them.
     */
    private static View page(MessageActivity activity, int index) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(index);
        return fragment.getView();
    }

    private static ListView list(View page) {
        // Relies on the pull-to-refresh widget being the page's first child; the inner ListView
        // holds the rows.
        return ((PullToRefreshListView) ((ViewGroup) page).getChildAt(0)).getRefreshableView();
    }

    private static String title(ListView list, int row) {
        // row counts drawn child views, not adapter positions, so it only works for rows currently
        // on screen.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * Takes the badge to be the second child of the button's parent. It returns null while the
     * badge is hidden, so a hidden badge is told apart from one showing empty text.
     */
    private static String badge(MessageActivity activity, int target) {
        TextView badge = (TextView) ((ViewGroup) activity.findViewById(target).getParent()).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    @Test
    public void messagesShowTheUnreadCountsAndBothListsAndLoadMore() throws Exception {
        MessageActivity activity = open();
        assertEquals("2", badge(activity, R.id.btn_system_notification));
        assertEquals("3", badge(activity, R.id.btn_trade_remind));
        List<Integer> types = new ArrayList<Integer>();
        for (Backend.Call c : Host.calls(MESSAGE)) {
            types.add(c.data.optInt("type", -1));
        }
        // -1 marks a request that sent no type at all.
        assertTrue(types.contains(0) && types.contains(1) && types.contains(-1));

        ListView system = list(page(activity, 0));
        assertEquals(10, system.getAdapter().getCount());
        assertEquals("通知1", title(system, 0));
        activity.findViewById(R.id.rb_trade_remind).performClick();
        Host.idle(100);
        ListView trade = list(page(activity, 1));
        assertEquals(10, trade.getAdapter().getCount());
        // The trade list was filled from the same canned reply, so its row 1 is message 2.
        assertEquals("通知2", title(trade, 1));

        // This reply is queued before the scroll, so the load-more request gets the two extra
        // messages, and 10 + 2 gives the 12 rows checked below.
        Backend.reply(MESSAGE, page(11, 2, "1"));
        activity.findViewById(R.id.rb_system_notification).performClick();
        // Selecting the last of the 10 rows triggers the fourth request, for page 2 of type 0.
        system.setSelection(9);
        Backend.Call more = Host.await(MESSAGE, 4);
        assertEquals(0, more.data.getInt("type"));
        assertEquals(2, more.data.getInt("page"));
        assertEquals(12, system.getAdapter().getCount());
    }

    @Test
    public void markAllReadLeavesEditModeAndReloads() throws Exception {
        MessageActivity activity = open();
        CheckBox edit = (CheckBox) activity.findViewById(R.id.cb_edit);
        edit.performClick();
        Host.idle(100);
        View page = page(activity, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll).getVisibility());

        // The two replies are used in order. The first click gets the status 0 refusal, whose msg
        // is toasted while edit mode stays on. The second click gets success.
        Backend.reply("account/msgsetread.html", "{\"status\":0,\"msg\":\"请重新登录\"}", "{\"status\":1,\"msg\":\"ok\"}");
        page.findViewById(R.id.btn_all_is_read).performClick();
        Host.await("account/msgsetread.html");
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isChecked());

        // After a successful mark-all-read the activity reloads, and this reply with two read
        // messages becomes the reload's content.
        Backend.reply(MESSAGE, page(1, 2, "1"));
        page.findViewById(R.id.btn_all_is_read).performClick();
        Backend.Call read = Host.await("account/msgsetread.html", 2);
        assertEquals("7", read.data.getString("uid"));
        assertEquals("tk7", read.data.getString("token"));
        Host.await(MESSAGE, 4);
        assertFalse(edit.isChecked());
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.ll).getVisibility());
        ListView system = list(page);
        assertEquals(2, system.getAdapter().getCount());
        // A row with is_read "1" draws its icon from icon_58_5_g.
        assertEquals(R.drawable.icon_58_5_g,
                shadowOf(system.getChildAt(0).findViewById(R.id.iv_system).getBackground()).getCreatedFromResId());
    }

    @Test
    public void deleteSendsTheTickedTradeRemindersOrNoIdsWhenNoneIsTicked() throws Exception {
        MessageActivity activity = open();
        activity.findViewById(R.id.rb_trade_remind).performClick();
        activity.findViewById(R.id.cb_edit).performClick();
        Host.idle(100);
        View page = page(activity, 1);
        Button delete = (Button) page.findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll).getVisibility());
        Backend.reply("account/msgdel.html", "{\"status\":1,\"msg\":\"删除成功\"}");

        delete.performClick();
        Backend.Call none = Host.await("account/msgdel.html");
        // With nothing ticked, the request leaves out ids entirely, yet the reply is still toasted
        // and the list is reloaded as request 4.
        assertFalse(none.data.has("ids"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        Host.await(MESSAGE, 4);

        ListView trade = list(page);
        // Ticking rows 0 and 2 selects m1 and m3, and the delete label shows the count in
        // brackets.
        trade.getChildAt(0).findViewById(R.id.cb_is_check).performClick();
        trade.getChildAt(2).findViewById(R.id.cb_is_check).performClick();
        Host.idle(100);
        assertEquals("删除(2)", delete.getText().toString());
        // An empty reload reply, so after this delete the trade list ends with no rows and the
        // label drops its count.
        Backend.reply(MESSAGE, page(1, 0, "0"));
        delete.performClick();
        Backend.Call ticked = Host.await("account/msgdel.html", 2);
        assertEquals("[\"m1\",\"m3\"]", ticked.data.getJSONArray("ids").toString());
        assertEquals("tk7", ticked.data.getString("token"));
        Host.await(MESSAGE, 5);
        assertEquals(0, trade.getAdapter().getCount());
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        // Deleting again with nothing left ticked again sends no ids.
        assertFalse(Host.await("account/msgdel.html", 3).data.has("ids"));
        Host.await(MESSAGE, 6);

        // The system page has its own delete button, and its reload leaves that list empty as
        // well.
        activity.findViewById(R.id.rb_system_notification).performClick();
        page(activity, 0).findViewById(R.id.btn_delete).performClick();
        Host.await("account/msgdel.html", 4);
        Host.await(MESSAGE, 7);
        assertEquals(0, list(page(activity, 0)).getAdapter().getCount());
    }

    @Test
    public void tickedMessagesStayTickedWhenRedrawnAndEditingAgainStartsWithNone() throws Exception {
        MessageActivity activity = open();
        CheckBox edit = (CheckBox) activity.findViewById(R.id.cb_edit);
        edit.performClick();
        Host.idle(100);
        for (int index = 0; index < 2; index++) { // system notices, then trade reminders
            activity.findViewById(index == 0 ? R.id.rb_system_notification : R.id.rb_trade_remind).performClick();
            Host.idle(100);
            ListView list = list(page(activity, index));
            list.getChildAt(0).findViewById(R.id.cb_is_check).performClick();
            Host.idle(100);
            // the row scrolls off and back: the list has it drawn anew, and unticking it leaves nothing ticked
            CheckBox again = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_is_check);
            assertTrue(again.isChecked());
            again.performClick();
            list.getChildAt(1).findViewById(R.id.cb_is_check).performClick();
            Host.idle(100);
            // Row 0 was unticked again and row 1 ticked, so the count is 1 on both pages.
            assertEquals("删除(1)", ((Button) page(activity, index).findViewById(R.id.btn_delete)).getText().toString());
        }

        // leaving editing and editing again shows no tick, so deleting sends no ids (and the request fails here)
        edit.performClick();
        // The first click leaves editing and this one enters it again; the ticks made before must
        // be cleared.
        edit.performClick();
        Host.idle(100);
        for (int index = 0; index < 2; index++) {
            activity.findViewById(index == 0 ? R.id.rb_system_notification : R.id.rb_trade_remind).performClick();
            Host.idle(100);
            page(activity, index).findViewById(R.id.btn_delete).performClick();
            // This test makes no earlier delete requests, so the counts are 1 and 2. No msgdel
            // reply is queued here.
            assertFalse(Host.await("account/msgdel.html", index + 1).data.has("ids"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 正在删除
        }
    }
}
