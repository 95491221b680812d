/*
 * Robolectric tests of a task's work stand and its tab screens, using static helpers from
 * WorkTableTest such as ok, click, sent, started and toast. w() builds a work-stand reply from one
 * base JSON with some keys replaced. stand() registers the replies to task/desk.html in order,
 * sets the TaskDetailActivity statics the stand reads, launches it and waits for its own request.
 * Tabs opened through Host.tab or scrolls then make further requests that take the next replies in
 * turn. Helpers answer camera and gallery requests with tiny images, and the @After step switches
 * sharing back to failing.
 */
package misarex.touchwaves.com;

import static misarex.touchwaves.com.WorkTableTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import backend.Backend;
import cn.sharesdk.framework.Platform;
import map.MapView;

/** The work stand of a task and its tabs (jobs 4.4-4.15, 11.2, 11.3). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WorkStandTest {
    /**
     * Base of every attachment URL. Backend.serve registers files under p/, and the picture cache
     * keys entries by the MD5 of the full URL.
     */
    static final String PIC = "http://api.app.example/p/";

    /**
     * A message from user 8, named Boss.
     */
    static String msg(String text) {
        return "{'content':'" + text + "','create_ymd':'06-01','user_id':'8','user_avatar':'','user_display_name':'Boss'}";
    }

    /**
     * A business form field. A type of "photos" feeds the picture grid rather than a text row, and
     * is_required 1 marks the row with an asterisk.
     */
    static String field(int id, String title, String type, int required) {
        return "{'business_info_id':'" + id + "','title':'" + title + "','type':'" + type + "','name':'f','datatype':'string',"
                + "'placeholder':'Enter " + title + "','sort_id':'1','is_delete':'0','is_required':" + required + ",'require_msg':'?'}";
    }

    /**
     * A work result. Status 0 is still pending, so its card shows the review buttons; status 1
     * shows none.
     */
    static String work(String id, String status, String msgs, String attrs) {
        return "{'task_work_id':'" + id + "','user_id':'8','create_ymd':'06-02','content':'Sold " + id + "','status':'" + status
                + "','tip':'2.00','is_read':'1','task_type':'1','user_avatar':'','user_display_name':'Lin','workattrsurl':'',"
                + "'messages':[" + msgs + "],'attrs':[" + attrs + "]}";
    }

    /**
     * An attachment with a full picture URL and a cover URL, both under PIC.
     */
    static String attr(int i) {
        return "{'filename':'p" + i + ".png','content':'" + PIC + i + ".png','content_cover':'" + PIC + "c" + i + ".png'}";
    }

    /**
     * The second stand reply for the results tab: W1 is pending, with one message and two
     * pictures, and W2 has status 1. A works_all_nocheck_num of 1 feeds the pending label.
     */
    static final String WORKS = ok("{'works':[" + work("W1", "0", msg("nice"), attr(1) + "," + attr(2)) + "," + work("W2", "1", "", "")
            + "],'works_num':2,'orders':[],'works_all_nocheck_num':1}");

    /** The work stand's reply for a salesman's reward task in progress, with the given keys changed (values in JSON). */
    static String w(String... changes) throws Exception {
        // In the base state, a reward of 2.50 per unit with 10 to collect and 4 passed leaves 6
        // still needed, which the salesman test reads.
        JSONObject d = new JSONObject(("{'task_id':'9','task_title':'Tea promo','task_type':'1','reward_unit':'2.50','collect_num':10,"
                + "'pass_goods_num':4,'join_num':'3','task_user_avatar':'','task_user_display_name':'Boss','task_user_company_verify_status':'1',"
                + "'bail':'50','is_can_back_bail':1,'is_can_pay_bail':0,'share_url2':'http://m.appsite.example/s/9','share_title':'Tea',"
                + "'share_content':'Sell tea','task_bid_id':77,'is_pay_bail':1,'bid_status':2,'back_bail':{'status':'','reject_reason':'',"
                + "'content':'','bail':'50'},'sincerity_amount':'100','merchant_num':2,'bail_type':2,'messages':[" + msg("hi") + "," + msg("when?")
                + "],'merchants':[{'shop_name':'Shop A','address':'No. 1 Long Long Road, East','lng':116.4,'lat':39.9},{'shop_name':'Shop B',"
                + "'address':'Road 2','lng':1,'lat':2}],'works':[],'business_item':[],'works_num':5,'bids_num':3}").replace('\'', '"'));
        // Changes come as key and value pairs, each value parsed as JSON text with single quotes.
        // So "'3'" becomes the string "3", while "1" becomes the number 1.
        for (int i = 0; i < changes.length; i += 2) d.put(changes[i], new JSONTokener(changes[i + 1].replace('\'', '"')).nextValue());
        return ok(d.toString());
    }

    @Before
    public void signIn() throws Exception {
        session();
        // Clears the static activity so a results screen from an earlier test is not seen.
        MyWorkProductActivity.activity = null;
    }

    @After
    public void shareFails() {
        // Each test starts with sharing set to fail until it chooses another outcome.
        Platform.setShareOutcome(Platform.OUTCOME_ERROR);
    }

    /** Opens the work stand as the task detail does (type 1: the employer's), with the replies of task/desk.html in turn. */
    private WorkStandActivity stand(int type, String... desk) throws Exception {
        // Counting earlier calls lets several stands in one test each wait for their own request.
        int n = Host.calls("task/desk.html").size();
        Backend.reply("task/desk.html", desk);
        TaskDetailActivity.task_id = "9";
        // The task type comes from the first reply's data, so the static agrees with what the
        // stand shows.
        TaskDetailActivity.task_type = new JSONObject(desk[0]).getJSONObject("data").getString("task_type");
        TaskDetailActivity.task_bid_id = 77;
        Intent it = new Intent().putExtra("task_id", "9").putExtra("task_status", "1").putExtra("task_is_end", 0)
                .putExtra("share_pic", "").putExtra("share_title", "Tea");
        // Type 1 adds the extra "type" of 1, which opens the employer's stand; any other value
        // leaves the extra out.
        WorkStandActivity ws = Robolectric.buildActivity(WorkStandActivity.class, type == 1 ? it.putExtra("type", 1) : it).setup().get();
        Host.await("task/desk.html", n + 1);
        return ws;
    }

    /** The employer's tab of work results (TAG3). */
    private MyWorkProductActivity results() throws Exception {
        // Opening TAG3 makes a second request, which receives WORKS.
        MyWorkProductActivity p = Host.tab(stand(1, w(), WORKS), "TAG3");
        Host.await("task/desk.html", 2);
        return p;
    }

    static View row(Activity a, int n) {
        // Reads a laid-out child rather than asking the adapter, so only rows that fit on screen
        // are available; the tall h1600dp configuration leaves room for them.
        return list(a, R.id.my_work_product_listview).getChildAt(n);
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void confirm() {
        // These dialogs confirm through the view with id negative, after which their requests are
        // sent.
        click(dialog(), R.id.negative);
    }

    static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    static byte[] image(String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 8 by 8 RGB image, encoded as JPEG or PNG bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /** Taps the grid's "+", picks the camera or the gallery, and answers it as the host would, with a small JPEG. */
    static void addPicture(Activity a, GridView grid, int via) throws Exception {
        // The idle lets pending grid updates run, so the last child is the add cell.
        Host.idle(50);
        click(grid.getChildAt(grid.getChildCount() - 1), R.id.image);
        // The choice names the dialog button: download leads to the camera and cancel to the
        // gallery, as the branch below tells apart.
        click(dialog(), via);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        Intent answer = null;
        // The camera answer carries no data, so a JPEG is written to the path it was given. The
        // gallery answer is a content Uri whose stream is registered with the resolver.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
            File f = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), image("jpg"));
        } else {
            answer = new Intent().setData(Uri.parse("content://media/external/images/media/42"));
            shadowOf(a.getContentResolver()).registerInputStream(answer.getData(), new ByteArrayInputStream(image("jpg")));
        }
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        Host.idle(50);
    }

    static void until(java.util.function.BooleanSupplier done) throws Exception {
        // Polls at most 300 times with 20 ms idles each and stops early once done holds. It does
        // not fail by itself, so callers assert afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Host.idle(20);
    }

    /** Taps the grid's "+" and picks the file from the gallery, which answers with its file:// Uri; the upload is not awaited. */
    static void pick(Activity a, GridView grid, File f) throws Exception {
        Host.idle(50);
        click(grid.getChildAt(grid.getChildCount() - 1), R.id.image);
        click(dialog(), R.id.cancel);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(f)));
    }

    /** A photo in the phone's gallery. */
    static File gallery(byte[] bytes) throws Exception {
        // Writes the bytes into the app's external files under DCIM, so tests can check afterwards
        // that the original was left unchanged.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/photo.jpg");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void salesmanWorkStandShowsTheTaskAndItsButtons() throws Exception {
        WorkStandActivity ws = stand(0, w("business_item", "[" + field(11, "Name", "text", 1) + "]"));
        // The salesman's stand requests view_type 1 for task 9.
        assertEquals("9|1", sent("task/desk.html", 1, "id", "view_type"));
        click(root(ws), R.id.rb_my_work_product);
        // The texts carry the reward of 2.50, the 6 still needed (10 minus 4) and the 3 people at
        // work.
        assertTrue(texts(root(ws)).matches("工作台\\|分享\\|Boss\\|Tea promo\\|赏金 \\|2.50\\| 元/个，还需 \\|6\\|个，\\|3\\|人正在做。\\|.*"
                + "\\|申请退还保证金\\|提交工作成果\\|"));
        click(root(ws), R.id.rl_start_work);
        // A non-empty business_item makes the start button open the recommend form instead of the
        // work result form.
        assertEquals("RecommendClientActivity|9|1", started(ws, "task_id", "task_type"));
    }

    @Test
    public void marginStatesLeadToTheirScreens() throws Exception {
        Backend.reply("task/paybail.html", ok("{'order_id':'m1'}"));
        // With bid_status 1, the margin still has to be paid; tapping start sends paybail with bid
        // 77 and opens the cashier for order m1.
        WorkStandActivity ws = stand(0, w("bid_status", "1"));
        assertEquals("立即托管|您必须托管保证金(50元),才能开始工作", text(ws, R.id.tv_start_work) + "|" + text(ws, R.id.tv_much_margin));
        click(root(ws), R.id.rl_start_work);
        assertEquals("77", sent("task/paybail.html", 1, "task_bid_id"));
        assertEquals("CheckstandActivity|m1|任务保证金", started(ws, "order_id", "title"));
        for (String[] s : new String[][] {{"3", "3", "退还保证金中", "0"}, {"4", "1", "保证金已退还(88.00)元", "1"}}) {
            // Task type 3 with bid status 3 or 4 shows the returning or returned label; the
            // returned label includes the bail of 88.00.
            ws = stand(0, w("bid_status", s[0], "task_type", "'3'", "bail_type", s[1], "bail", "'88.00'",
                    "back_bail", "{'status':'" + s[3] + "','reject_reason':'','content':'','bail':'60.00'}"));
            assertEquals(s[2] + "|推荐客户", text(ws, R.id.btn_apply_return) + "|" + text(ws, R.id.tv_start_work));
            click(root(ws), R.id.rl_start_work);
            assertEquals("RecommendClientActivity|9|3", started(ws, "task_id", "task_type"));
            click(root(ws), R.id.btn_apply_return);
            // The refund screen gets the back_bail amount of 60.00, not the task's bail of 88.00.
            ReturnMarginActivity r = Host.next(ws); // the amount asked back, not the task's margin
            assertEquals(s[1] + "|60.00", r.getIntent().getIntExtra("bail_type", 0) + "|" + r.getIntent().getStringExtra("bail"));
            assertTrue(texts(root(r)).contains("金额：|60.00|"));
        }
    }

    @Test
    public void storesAssignedToMeAndAStoreOnTheMap() throws Exception {
        StoreActivity store = Host.tab(stand(0, w()), "TAG1");
        // The count of 2 comes from merchant_num. The long address is cut to its first 20
        // characters plus "...", while "Road 2" stays whole.
        assertTrue(texts(root(store)).contains("雇主给你分配了2个门店|Shop A|No. 1 Long Long Road...|Shop B|Road 2|"));
        ((ListView) store.findViewById(R.id.my_store_listview)).getChildAt(0).performClick();
        MapActivity map = Host.next(store);
        MapView view = (MapView) map.findViewById(R.id.bmap_View);
        // The map is titled with the shop name and centred on its lat of 39.9 and lng of 116.4.
        assertEquals("Shop A|Shop A|39.9|116.4", text(map, R.id.tv_title) + "|" + view.getLabel() + "|" + view.getLat() + "|" + view.getLng());
    }

    @Test
    public void messageBoardPostsAndReloads() throws Exception {
        // The chat tab shows the stand's two messages; the second reply adds Tomorrow for the
        // reload after a post.
        ChatActivity chat = Host.tab(stand(0, w(), ok("{'messages':[" + msg("hi") + "," + msg("when?") + "," + msg("Tomorrow") + "]}")), "TAG2");
        assertTrue(texts(root(chat)).matches(".*hi\\|.*when\\?\\|.*"));
        // The first post reply is refused and its msg is toasted; the second is accepted.
        Backend.reply("task/msgpost.html", refused("内容不能为空"), ok("{}"));
        click(root(chat), R.id.btn_submit_msg);
        Host.await("task/msgpost.html", 1);
        assertEquals("内容不能为空", toast());
        type(root(chat), R.id.et_leave_message, "Tomorrow");
        click(root(chat), R.id.btn_submit_msg);
        // A stand message is sent with type 2 and bid 77, and a reload of the stand follows it.
        assertEquals("2|77|Tomorrow", sent("task/msgpost.html", 2, "type", "task_bid_id", "content"));
        assertEquals("9", sent("task/desk.html", 2, "id"));
        assertTrue(texts(root(chat)).matches(".*when\\?\\|.*Tomorrow\\|.*"));
    }

    @Test
    public void submitAWorkResultWithTextAndPicturesRefreshesTheStand() throws Exception {
        // The camera permission is granted so the camera choice goes straight to the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The second reply raises pass_goods_num to 5 for the reload after the submit.
        WorkStandActivity ws = stand(0, w(), w("pass_goods_num", "5"));
        click(root(ws), R.id.rl_start_work);
        SubmitWorkAchievementActivity sub = Host.next(ws);
        Backend.reply("task/uploadfile.html", ok("{'task_work_attr_id':'301'}"), ok("{'task_work_attr_id':'302'}"));
        Backend.reply("task/creatework.html", "{\"status\":1,\"msg\":\"提交成功\"}");
        GridView grid = (GridView) sub.findViewById(R.id.photo_public);
        addPicture(sub, grid, R.id.download);
        assertTrue(Host.await("task/uploadfile.html", 1).fileName.endsWith(".jpg"));
        addPicture(sub, grid, R.id.cancel);
        Host.await("task/uploadfile.html", 2);
        // Two pictures and the add cell make three children. Deleting the first picture drops
        // attachment 301, so only "302" is sent.
        assertEquals(3, grid.getChildCount());
        click(grid.getChildAt(0), R.id.delete_item);
        type(root(sub), R.id.et_content, "Sold 3 boxes");
        click(root(sub), R.id.btn_submit_achievement);
        assertEquals("9|Sold 3 boxes|[\"302\"]", sent("task/creatework.html", 1, "task_id", "content", "files"));
        assertEquals("提交成功|true", toast() + "|" + sub.isFinishing());
        Host.await("task/desk.html", 2);
        // After a successful submit the stand reloads and shows the new count of 5.
        assertEquals("5", text(ws, R.id.tv_explain1));
    }

    @Test
    public void recommendACustomerThroughTheBusinessForm() throws Exception {
        Backend.reply("task/desk.html", ok("{'business_item':[" + field(11, "Name", "text", 1) + "," + field(12, "Phone", "text", 0) + ","
                + field(13, "Photos", "photos", 0) + "]}"));
        Backend.reply("task/uploadfile.html", ok("{'task_work_attr_id':'401'}"));
        Backend.reply("task/creatework.html", "{\"status\":1,\"msg\":\"推荐成功\"}");
        RecommendClientActivity rc = Robolectric.buildActivity(RecommendClientActivity.class,
                new Intent().putExtra("task_id", "9").putExtra("task_type", "3")).setup().get();
        assertEquals("9", sent("task/desk.html", 1, "id"));
        ListView form = (ListView) rc.findViewById(R.id.listview);
        View name = form.getChildAt(0), phone = form.getChildAt(1);
        // The photos field is not a form row, so the three fields give two rows; Name is required
        // and shows an asterisk.
        assertEquals(2, form.getCount());
        assertEquals("Name:||*||Phone:||", texts(name) + "|" + texts(phone));
        type(name, R.id.et_placeholder, "Zhang");
        type(phone, R.id.et_placeholder, "13900000000");
        addPicture(rc, (GridView) rc.findViewById(R.id.gv_pic), R.id.cancel);
        Host.await("task/uploadfile.html", 1);
        click(root(rc), R.id.btn_submit_achievement);
        // infos pairs each field id with its typed value in form order, and files holds the
        // uploaded attachment id.
        assertEquals("9|[\"401\"]|[[\"11\",\"Zhang\"],[\"12\",\"13900000000\"]]", sent("task/creatework.html", 1, "task_id", "files", "infos"));
        assertEquals("推荐成功|true", toast() + "|" + rc.isFinishing());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // A successful recommendation is broadcast under the RecommendClientActivity action with
        // success 1.
        assertEquals("misarex.touchwaves.com.RecommendClientActivity|1", sent.getAction() + "|" + sent.getIntExtra("success", 0));
    }

    @Test
    public void employerReviewsTheWorkResults() throws Exception {
        MyWorkProductActivity p = results();
        // The results tab asks for page 1 with page_type 2 and view_type 2 for task 9.
        assertEquals("1|2|2|9", sent("task/desk.html", 2, "page", "page_type", "view_type", "id"));
        assertEquals("待审核（1）", text(p, R.id.tv_check_pending));
        assertTrue(texts(row(p, 0)).matches("Lin\\|06-02\\|编号:  W1\\|雇主已浏览\\|Sold W1\\|.*合格\\|不合格\\|小费\\|.*nice\\|.*"));
        // W2 at status 1 shows no review button texts after its content.
        assertTrue(texts(row(p, 1)).matches(".*Sold W2\\|[^合]*"));
        click(root(p), R.id.tv_check_pending);
        // Tapping the pending label reloads with view_type 1.
        assertEquals("1", sent("task/desk.html", 3, "view_type"));
    }

    @Test
    public void employerRejectsThenAcceptsAWorkResultAndPaysTheReward() throws Exception {
        MyWorkProductActivity p = results();
        Backend.reply("task/workreject", ok("{}"));
        Backend.reply("task/workpass", ok("{'order_id':88}"));
        click(row(p, 0), R.id.btn_no_hege);
        // A rejection, once confirmed, sends the work id and then reloads the stand as its third
        // request.
        confirm();
        assertEquals("W1", sent("task/workreject", 1, "id"));
        Host.await("task/desk.html", 3);
        click(row(p, 0), R.id.btn_hege);
        confirm();
        assertEquals("W1", sent("task/workpass", 1, "id"));
        // Accepting opens the cashier for order 88 with the reward title.
        assertEquals("CheckstandActivity|88|支付赏金", started(p, "order_id", "title"));
    }

    @Test
    public void employerTipsAWorker() throws Exception {
        MyWorkProductActivity p = results();
        Backend.reply("task/paytip", ok("{'order_id':'t1'}"));
        click(row(p, 0), R.id.btn_tip);
        click(dialog(), R.id.btn_9);
        // A keypad dialog closed with cancel drops its digits, so the later 5 and 0 make the
        // amount 50.
        ShadowDialog.getLatestDialog().cancel(); // closed with the back key: its 9 is not kept
        click(row(p, 0), R.id.btn_tip);
        click(click(dialog(), R.id.btn_5), R.id.btn_0);
        confirm();
        // The tip is sent as wid, money and type 1, and its order t1 opens the cashier.
        assertEquals("W1|50|1", sent("task/paytip", 1, "wid", "money", "type"));
        assertEquals("CheckstandActivity|t1|支付小费", started(p, "order_id", "title"));
    }

    @Test
    public void commentOnAWorkResult() throws Exception {
        MyWorkProductActivity p = results();
        Backend.reply("task/msgpost.html", ok("{}"));
        click(row(p, 0), R.id.iv_msg);
        popup(R.id.btn_comment).performClick();
        type(dialog(), R.id.et_comment, "Good job");
        confirm();
        // A comment on a work result is sent with type 1 and the task_work_id, and the stand is
        // then reloaded.
        assertEquals("1|W1|Good job", sent("task/msgpost.html", 1, "type", "task_work_id", "content"));
        Host.await("task/desk.html", 3);
    }

    @Test
    public void attachmentPicturesFullScreen() throws Exception {
        // Invalid bitmap data now decodes to null, so a picture that is not stored yet cannot show
        // up as decoded.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a picture not saved yet decodes to null, as on a phone
        Backend.serve("p/1.png", image("png"));
        Backend.serve("p/2.png", image("png"));
        MyWorkProductActivity p = results();
        click(((GridView) row(p, 0).findViewById(R.id.gv_pic)).getChildAt(1), R.id.iv_pic);
        BigPicActivity big = Host.next(p);
        // Tapping the second picture opens the viewer with both URLs, the task id and the counter
        // 2/2.
        assertEquals("[" + PIC + "1.png, " + PIC + "2.png]|9|2/2", big.getIntent().getStringArrayListExtra("list") + "|"
                + big.getIntent().getStringExtra("task_id") + "|" + text(big, R.id.tv_time));
        SharedPreferences saved = big.getSharedPreferences("myfile", Context.MODE_PRIVATE);
        String key = misarex.touchwaves.com.utils.Util.getMD5(PIC + "2.png");
        // The picture is cached in the preferences file myfile, under the MD5 of its URL, as the
        // path of a saved file.
        until(() -> saved.contains(key));
        assertTrue(new File(saved.getString(key, "")).exists());
        String first = misarex.touchwaves.com.utils.Util.getMD5(PIC + "1.png");
        saved.edit().remove(first).commit(); // only the last picture is still cached: all are fetched again
        // A second viewer is opened on the same intent; with the first key removed, the first
        // picture is fetched and cached again.
        Robolectric.buildActivity(BigPicActivity.class, big.getIntent()).setup();
        until(() -> saved.contains(first));
        assertTrue(saved.contains(first));
    }

    @Test
    public void ordersOfASalesTaskShowTheirMessagesAndParcel() throws Exception {
        // Positional placeholders: %1$s reuses the order number for ordernum. The five orders have
        // statuses 1, 2, 1, 3 and -1 and courier types 0, 2, 0, 0 and 2.
        String order = "{'order_id':'o%s','total_amount_rmb':'30.00','buyer_user_id':'5','create_ymd':'06-03','ordernum':'N%1$s','status':'%s',"
                + "'linkman':'Wang','phone':'139','address':'Road 1','merchant_name':'Shop','courier_name':'SF','courier_num':'SF123',"
                + "'user_avatar':'','user_display_name':'Lin','percentage_amount':'3.00','courier_type':'%s','tip':'0.00','messages':[%s],'items':%s}";
        MyWorkProductActivity p = Host.tab(stand(0, w("task_type", "'2'"), ok("{'works':[],'works_num':0,'works_all_nocheck_num':0,'orders':["
                + String.format(order, 1, 1, 0, msg("msgA"), "[]") + "," + String.format(order, 2, 2, 2, msg("msgB"),
                "[{'num':'2','unit_price_rmb':'10.00','title':'Tea','percentage':'5%'}]") + "," + String.format(order, 3, 1, 0, "", "[]") + ","
                + String.format(order, 4, 3, 0, "", "[]") + "," + String.format(order, 5, -1, 2, "", "[]") + "]}")), "TAG3");
        Host.await("task/desk.html", 2);
        assertTrue(texts(row(p, 0)).matches(".*编号:N1\\|.*msgA\\|[^m]*"));
        // Order 2 with courier type 2 shows the courier name and a tracking link.
        assertTrue(texts(row(p, 1)).matches(".*编号:N2\\|.*SF  查看物流\\|.*msgB\\|.*"));
        click(row(p, 1), R.id.tv_logistics_status);
        CourierActivity courier = Host.next(p);
        // The courier page loads a search URL that ends with the tracking number.
        assertEquals("https://m.baidu.com/s?wd=SF123", shadowOf((WebView) courier.findViewById(R.id.webview)).getLastLoadedUrl());
        click(row(p, 0), R.id.ll_content);
        assertEquals("OrderDetailActivity|o1", started(p, "order_id"));
        Backend.reply("task/msgpost.html", ok("{}"));
        type(row(p, 0), R.id.et_order_msg, "Ship soon");
        click(row(p, 0), R.id.btn_submit);
        // An order message is sent with type 3 and the order id, and the stand then reloads.
        assertEquals("3|o1|Ship soon", sent("task/msgpost.html", 1, "type", "order_id", "content"));
        Host.await("task/desk.html", 3);
        Adapter orders = list(p, R.id.my_work_product_listview).getAdapter(); // a reused card drops the last order's messages
        // Order 3's card is built on top of order 1's card and must show no messages.
        View card = orders.getView(2, orders.getView(0, null, null), null);
        assertEquals("编号:N3|0", ((TextView) card.findViewById(R.id.tv_id)).getText() + "|"
                + ((ListView) card.findViewById(R.id.my_msg_listview)).getCount());
        for (int i = 3; i < 5; i++) { // nor the shipped order's state and parcel
            // Orders 4 and 5 reuse order 2's card: status 3 shows its own completion text, status
            // -1 shows none, and neither keeps the parcel link.
            card = orders.getView(i, orders.getView(1, null, null), null);
            assertEquals(i == 3 ? "买家已收货，订单完成|" : "|", ((TextView) card.findViewById(R.id.tv_status)).getText() + "|"
                    + ((TextView) card.findViewById(R.id.tv_logistics_status)).getText());
        }
    }

    @Test
    public void employerReviewsApplicants() throws Exception {
        // create_time is a number; %1$s repeats the bid number inside the content.
        String bid = "{'task_bid_id':'B%s','task_id':'9','create_time':1500000000,'create_ymd':'06-01','content':'I can sell %1$s','status':%s,"
                + "'user':{'user_id':'5','avatar':'" + PIC + "a.png','phone':'139','user_display_name':'Wu'},'msgs':[%s]}";
        WorkStandActivity ws = stand(1, w(), ok("{'bids_all_nocheck_num':1,'bids':[" + String.format(bid, 1, 0,
                "{'user':{'user_id':'7','user_display_name':'Me','avatar':''},'content':'Welcome','create_ymd':'06-02'}") + ","
                + String.format(bid, 2, 1, "") + "]}"));
        // The employer's stand requests view_type 2, labels its tabs with works_num 5 and bids_num
        // 3, and hides the share button.
        assertEquals("2|雇主工作台|工作成果（5）|报名人数（3）|" + View.GONE, sent("task/desk.html", 1, "view_type") + "|" + text(ws, R.id.tv_title)
                + "|" + text(ws, R.id.rb_my_work_product) + "|" + text(ws, R.id.rb_apply_num) + "|" + ws.findViewById(R.id.btn_share).getVisibility());
        ApplyNumActivity a = Host.tab(ws, "TAG5");
        // The applicants tab asks for page 1 with page_type 1.
        assertEquals("1|1|2", sent("task/desk.html", 2, "page", "page_type", "view_type"));
        assertEquals("待审核（1）", text(a, R.id.tv_check_pending));
        ListView bids = (ListView) a.findViewById(R.id.my_listview);
        assertTrue(texts(bids.getChildAt(0)).matches(".*I can sell 1\\|同意\\|拒绝\\|.*Welcome\\|.*"));
        // Bid 2 at status 1 shows no agree button after its content.
        assertTrue(texts(bids.getChildAt(1)).matches(".*I can sell 2\\|[^同]*"));
        // The first bidstatus reply is accepted and the second is refused, with its msg toasted.
        Backend.reply("task/bidstatus", ok("{}"), refused("名额已满"));
        click(bids.getChildAt(0), R.id.btn_agree);
        confirm();
        // Agreeing sends type 1 and reloads the stand; refusing sends type 2.
        assertEquals("B1|1", sent("task/bidstatus", 1, "id", "type"));
        Host.await("task/desk.html", 3);
        click(bids.getChildAt(0), R.id.btn_refuse);
        confirm();
        assertEquals("B1|2|名额已满", sent("task/bidstatus", 2, "id", "type") + "|" + toast());
        Backend.reply("task/msgpost.html", ok("{}"));
        click(bids.getChildAt(0), R.id.iv_msg);
        popup(R.id.btn_comment).performClick();
        type(dialog(), R.id.et_comment, "Welcome aboard");
        confirm();
        // A comment on a bid is sent with type 2 and the task_bid_id.
        assertEquals("2|B1|Welcome aboard", sent("task/msgpost.html", 1, "type", "task_bid_id", "content"));
    }

    @Test
    public void moreWorkResultsShowOnScrollAndAResumeDoesNotDoubleTheReload() throws Exception {
        String works = work("W1", "1", "", "");
        for (int i = 2; i <= 20; i++) works += "," + work("W" + i, "1", "", "");
        // The first page holds 20 of the 22 works; the next reply adds W21 and W22.
        WorkStandActivity ws = stand(1, w(), ok("{'works':[" + works + "],'works_num':22,'orders':[],'works_all_nocheck_num':0}"),
                ok("{'list':[" + work("W21", "1", "", "") + "," + work("W22", "1", "", "") + "]}"));
        ActivityController<MyWorkProductActivity> c = Robolectric.buildActivity(MyWorkProductActivity.class,
                shadowOf(shadowOf(ws.getTabHost()).getSpecByTag("TAG3")).getContentAsIntent()).setup();
        Host.await("task/desk.html", 2);
        ListView list = list(c.get(), R.id.my_work_product_listview);
        list.setSelection(19);
        // Selecting row 19, the last row of the first page, asks for page 2.
        assertEquals("2", sent("task/desk.html", 3, "page"));
        assertEquals(22, list.getCount());
        // A pause and resume makes no request of its own; the success broadcast then causes
        // exactly one reload, making four requests in all.
        c.pause().resume();
        c.get().sendBroadcast(new Intent(RecommendClientActivity.class.getName()).putExtra("success", 1));
        Host.await("task/desk.html", 4);
        assertEquals(4, Host.calls("task/desk.html").size());
    }

    @Test
    public void refundButtonOfAnEndedTaskWithoutMarginPaidDoesNothing() throws Exception {
        Backend.reply("task/desk.html", w("bid_status", "1"));
        TaskDetailActivity.task_id = "9";
        TaskDetailActivity.task_type = "1";
        // Task status 3 means the task has ended. With bid_status 1, no margin has been paid.
        WorkStandActivity ws = Robolectric.buildActivity(WorkStandActivity.class, new Intent().putExtra("task_id", "9")
                .putExtra("task_status", "3").putExtra("task_is_end", 0).putExtra("share_pic", "").putExtra("share_title", "Tea")).setup().get();
        Host.await("task/desk.html", 1);
        // The return button stays visible, but tapping it starts nothing.
        assertEquals("任务已结束|" + View.VISIBLE, text(ws, R.id.tv_start_work) + "|" + ws.findViewById(R.id.btn_apply_return).getVisibility());
        click(root(ws), R.id.btn_apply_return);
        assertNull(shadowOf(ws).getNextStartedActivity());
    }

    @Test
    public void galleryPhotoStaysWholeAndFailedOrDeletedUploadsAreNotSubmitted() throws Exception {
        WorkStandActivity ws = stand(0, w());
        click(root(ws), R.id.rl_start_work);
        SubmitWorkAchievementActivity sub = Host.next(ws);
        GridView grid = (GridView) sub.findViewById(R.id.photo_public);
        byte[] photo = image("png");
        File f = gallery(photo);
        // No reply is registered for this upload, so it fails.
        pick(sub, grid, f); // the stand-in has no reply for the upload: it fails
        Host.await("task/uploadfile.html", 1);
        // A failed upload is toasted and leaves only the add cell. The gallery file keeps its
        // exact bytes.
        assertEquals("操作失败|1", toast() + "|" + grid.getChildCount());
        assertArrayEquals(photo, Files.readAllBytes(f.toPath()));
        Backend.reply("task/uploadfile.html", ok("{'task_work_attr_id':'301'}"));
        Backend.reply("task/creatework.html", "{\"status\":1,\"msg\":\"提交成功\"}");
        pick(sub, grid, f);
        // The picture is deleted while its upload is still running.
        click(grid.getAdapter().getView(0, null, grid), R.id.delete_item); // before its upload is done
        Host.await("task/uploadfile.html", 2);
        click(root(sub), R.id.btn_submit_achievement);
        // With no upload left, the files field is not sent, so it reads as null.
        assertEquals("9|null", sent("task/creatework.html", 1, "task_id", "files"));
    }

    @Test
    public void recommendFormKeepsFocusAndTheGalleryPhotoAndDropsFailedOrDeletedUploads() throws Exception {
        Backend.reply("task/desk.html", ok("{'business_item':[" + field(11, "Name", "text", 1) + "," + field(12, "Phone", "text", 0) + ","
                + field(13, "Photos", "photos", 0) + "]}"));
        Backend.reply("task/creatework.html", "{\"status\":1,\"msg\":\"推荐成功\"}");
        RecommendClientActivity rc = Robolectric.buildActivity(RecommendClientActivity.class,
                new Intent().putExtra("task_id", "9").putExtra("task_type", "3")).setup().get();
        Host.await("task/desk.html", 1);
        ListView form = (ListView) rc.findViewById(R.id.listview);
        type(form.getChildAt(0), R.id.et_placeholder, "Zhang");
        // The typed field keeps focus after the input.
        assertTrue(form.getChildAt(0).findViewById(R.id.et_placeholder).isFocused());
        GridView grid = (GridView) rc.findViewById(R.id.gv_pic);
        byte[] photo = image("png");
        File f = gallery(photo);
        pick(rc, grid, f);
        Host.await("task/uploadfile.html", 1);
        // Here too, a failed upload leaves only the add cell and the source file is unchanged.
        assertEquals("操作失败|1", toast() + "|" + grid.getChildCount());
        assertArrayEquals(photo, Files.readAllBytes(f.toPath()));
        Backend.reply("task/uploadfile.html", ok("{'task_work_attr_id':'401'}"));
        pick(rc, grid, f);
        click(grid.getAdapter().getView(0, null, grid), R.id.delete_item);
        Host.await("task/uploadfile.html", 2);
        click(root(rc), R.id.btn_submit_achievement);
        // The deleted upload is not sent, so no files field reaches the request.
        assertEquals("9|null", sent("task/creatework.html", 1, "task_id", "files"));
    }

    @Test
    public void shareFromTheWorkStand() throws Exception {
        WorkStandActivity ws = stand(0, w());
        click(root(ws), R.id.btn_share);
        Dialog share = ShadowDialog.getLatestDialog();
        // Sharing to the first target fails because @After left the outcome set to error, and the
        // dialog stays open.
        click(dialog(), R.id.rb_weixin);
        Host.idle(50);
        assertEquals("操作失败", toast());
        Platform.setShareOutcome(Platform.OUTCOME_COMPLETE);
        click(dialog(), R.id.rb_pyq);
        Host.idle(50);
        // A completed share is toasted and closes the share dialog.
        assertEquals("分享成功|false", toast() + "|" + share.isShowing());
    }

    @Test
    public void forwardAWorkResult() throws Exception {
        Backend.serve("p/1.png", image("png"));
        Backend.serve("p/2.png", image("png"));
        MyWorkProductActivity p = results();
        click(row(p, 0), R.id.iv_msg);
        // Forwarding downloads both pictures before it starts the chooser, so the test polls for
        // the started intent.
        popup(R.id.btn_transmit).performClick();
        until(() -> shadowOf(p).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(p).getNextStartedActivity(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> pics = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The chooser wraps a multi-picture send aimed at a fixed component and carrying both
        // pictures.
        assertEquals(Intent.ACTION_CHOOSER + "|分享图片|" + Intent.ACTION_SEND_MULTIPLE + "|com.tencent.mm/.ui.tools.ShareImgUI|2",
                chooser.getAction() + "|" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "|" + send.getAction() + "|"
                + send.getComponent().flattenToShortString() + "|" + pics.size());
        // The attached Uris point to files saved on the device.
        assertTrue(new File(pics.get(1).getPath()).exists());
        // The work text is copied to the clipboard, and a toast says so.
        assertEquals("Sold W1|文字内容已复制到剪贴板", ((ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE)).getText() + "|" + toast());
    }
}
