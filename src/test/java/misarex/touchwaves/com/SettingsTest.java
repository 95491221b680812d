/*
 * Robolectric tests for the settings, update check, download, push switch, feedback, about, help
 * and promotion screens reached from the personal centre. They drive real activities and services
 * against the Backend stub, which records each request and answers with queued JSON replies in
 * order, and the Host helpers, which sign in, open tabs and idle the main looper. Most tests start
 * from personal() or settings(), which load the account page first. They then wait for a call with
 * Host.await or second() before checking toasts, dialogs, started intents or the recorded request
 * fields.
 */
package misarex.touchwaves.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import backend.Backend;
import misarex.touchwaves.com.ui.PullToRefreshListView;
import misarex.touchwaves.com.utils.DownloadFileService;

/** Jobs 9.1-9.6, 10.1, 10.2 and 11.7: the settings, the update, push, help and promotion, from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Request path of the update check, shared by the settings screen and the home tab.
     */
    private static final String CHECK = "help/chkupdate.html";
    private static final String SHARE_URL = "http://m.appsite.example/reg?inviter=7";
    /**
     * Update reply with need_update 1: its msg is the expected dialog text, and the last segment
     * of its url is the expected download file name.
     */
    private static final String NEW_VERSION = "{\"status\":1,\"msg\":\"发现新版本2.0\",\"data\":"
            + "{\"url\":\"http://api.app.example/files/touchwaves-2.0.apk\",\"need_update\":1}}";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the personal tab of a signed-in MainActivity, with account/index.html answered by a
     * profile whose help_url, share_url and contact_way later tests read back from other screens.
     */
    private PersonalActivity personal() throws Exception {
        Host.backend("account/index.html", "{\"status\":1,\"msg\":\"ok\",\"data\":{\"avatar\":\"\",\"display_name\":\"Lin\","
                + "\"scene_verify_status\":0,\"real_name_verify_status\":0,\"help_url\":\"http://m.appsite.example/help\","
                + "\"share_url\":\"" + SHARE_URL + "\",\"share_logo\":\"\",\"share_title\":\"多彩销客\",\"is_real_name_verify\":0,"
                + "\"is_scene_verify\":0,\"contact_way\":\"400-800-1234\",\"display_name_update_status\":0,\"team_id\":0,"
                + "\"is_add_team\":0,\"is_invite_team\":0,\"invite_id\":\"\"}}");
        Host.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PersonalActivity personal = Host.tab(main, "TAG5");
        Host.await("account/index.html");
        // The profile is applied after the reply is handled, so this polls up to 100 times at 50
        // ms until the name shows, rather than trusting a single await.
        for (int i = 0; i < 100 && !"Lin".equals(text(personal, R.id.tv_name)); i++) {
            Host.idle(50);
        }
        return personal;
    }

    private SettingActivity settings() throws Exception {
        PersonalActivity personal = personal();
        personal.findViewById(R.id.btn_set).performClick();
        SettingActivity settings = Host.next(personal);
        // getNextStartedActivity removes the intent it returns, so this empty loop drains every
        // start queued so far; later checks then see only intents started after this point.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start opened before
        }
        return settings;
    }

    /** Waits for the second call of path and the handling of its reply. */
    private static Backend.Call second(String path) throws InterruptedException {
        // Recounts the calls for path on every 20 ms round, up to 500 rounds, and stops once two
        // are seen; if only one ever arrives it falls through after about 10 s.
        int n = 0;
        for (int i = 0; i < 500 && n < 2; i++) {
            Host.idle(20);
            n = 0;
            for (Backend.Call call : Backend.calls()) {
                n += call.path.equals(path) ? 1 : 0;
            }
        }
        // The second call is recorded before its reply reaches the UI, so a further 300 ms lets
        // its toast or list update land before the caller asserts.
        Host.idle(300);
        return Backend.last(path);
    }

    /**
     * Throws ClassCastException if id is not a TextView, and NullPointerException if the view is
     * absent.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the content_text view inside the most recent AlertDialog's window, which is where the
     * update dialog shows the reply's msg.
     */
    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.getWindow().findViewById(R.id.content_text)).getText().toString();
    }

    @Test
    public void pushSwitchSavesTheInstallationWithTheUserOrDeletesIt() throws Exception {
        // The push checks below expect the subscription and installation that opening the settings
        // screen leaves: subscribed to "public" with MainActivity, and saved with kuserid "7".
        SettingActivity settings = settings();
        AVInstallation installation = AVInstallation.getCurrentInstallation();
        assertEquals(MainActivity.class, PushService.getSubscriptions().get("public"));
        assertTrue(installation.isSaved());
        assertEquals("7", installation.get("kuserid"));

        // Unchecking the switch deletes the installation, so a delivered push is no longer handled
        // and deliver returns false.
        settings.findViewById(R.id.btn_silde).performClick();
        assertFalse(installation.isSaved());
        assertFalse(PushService.deliver(app, "public", "{\"taskid\":\"12\"}"));

        settings.findViewById(R.id.btn_silde).performClick();
        assertTrue(installation.isSaved());
        assertEquals("7", installation.get("kuserid"));

        // switched off, push stays off on the next visit and at the app's next start
        settings.findViewById(R.id.btn_silde).performClick();
        // A freshly built SettingActivity must restore the switch as unchecked, and re-running
        // Application.onCreate must not save the installation again.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.btn_silde)).isChecked());
        assertFalse(installation.isSaved());
        app.onCreate();
        assertFalse(installation.isSaved());
    }

    @Test
    public void pushReachesTheAppFromItsStartAndOpensItsTaskOrMainWhenTheTaskidIsEmpty() throws Exception {
        // Deletes any saved installation first, so that only the app's own start path can register
        // for push here.
        AVInstallation.getCurrentInstallation().deleteInBackground();
        app.onCreate(); // the app's process starts; 设置 is not opened
        // A taskid "12" opens TaskDetailActivity with extra task_id "12"; the empty taskid
        // delivered next falls back to MainActivity.
        assertTrue(PushService.deliver(app, "public", "{\"taskid\":\"12\"}"));
        Host.idle(100);
        Intent task = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("12", task.getStringExtra("task_id"));

        PushService.deliver(app, "public", "{\"taskid\":\"\"}");
        Host.idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateDownloadsTheNewVersionAndOpensTheInstaller() throws Exception {
        SettingActivity settings = settings();
        // The served bytes are compared byte for byte with the installed file, so the download is
        // proven to write exactly what the server sent.
        byte[] apk = "APK of 2.0".getBytes("UTF-8");
        Backend.serve("files/touchwaves-2.0.apk", apk);
        Backend.reply(CHECK, NEW_VERSION);
        settings.findViewById(R.id.rl_update).performClick();
        Backend.Call check = Host.await(CHECK);
        assertEquals("android", check.data.getString("ostype"));
        // The check sends ostype "android" and the app's version, here "1.0".
        assertEquals("1.0", check.data.getString("version"));
        assertEquals("发现新版本2.0", dialogText());

        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.download).performClick();
        // The download button starts DownloadFileService; the test creates and runs it by hand
        // from that intent, because Robolectric records started services without running them.
        Intent download = shadowOf(settings).getNextStartedService();
        assertEquals("touchwaves-2.0.apk", download.getStringExtra(DownloadFileService.FILE_Name));
        Robolectric.buildService(DownloadFileService.class, download).create().startCommand(0, 1);
        Intent install = null;
        // Polls the started activities up to 300 times at 20 ms until the service opens the
        // installer.
        for (int i = 0; i < 300 && (install = shadowOf(app).getNextStartedActivity()) == null; i++) {
            Host.idle(20);
        }
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // The installer intent is ACTION_VIEW with the APK MIME type, and its data path points at
        // the downloaded file.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertEquals("touchwaves-2.0.apk", file.getName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /** Runs the download service until it stops itself and destroys it; returns the activity it opened, or null. */
    private Intent download(String url, String name) throws Exception {
        // Builds the same three extras the update dialog sets: url, file name and a notification
        // title prefixed with the name.
        Intent intent = new Intent(app, DownloadFileService.class).putExtra(DownloadFileService.FILE_URL, url)
                .putExtra(DownloadFileService.FILE_Name, name).putExtra(DownloadFileService.TITLE, "正在下载文件:" + name);
        ServiceController<DownloadFileService> service = Robolectric.buildService(DownloadFileService.class, intent).create();
        service.startCommand(0, 1);
        // Waits up to 300 rounds of 20 ms for the service to call stopSelf, which it does on
        // success and on failure alike.
        for (int i = 0; i < 300 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Host.idle(20);
        }
        // Extra idle time lets anything posted after stopSelf, such as the installer start, run
        // before the service is destroyed.
        Host.idle(100);
        service.destroy();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void downloadWithoutALengthIsInstalledAndAFailedOrRejectedOneIsNot() throws Exception {
        // With no replies queued, the Backend stub answers unknown files with a 404, which the 3.0
        // download relies on.
        Host.backend();
        byte[] apk = "APK of 2.0".getBytes("UTF-8");
        // Binds a JDK HttpServer to the address of the stub host on port 0, so the OS picks a free
        // port that is read back for the URL.
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.app.example"), 0), 0);
        chunked.createContext("/", exchange -> {
            // With length 0 the JDK server uses chunked transfer encoding, so the service sees no
            // Content-Length and must read until end of stream.
            exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        chunked.start();
        try {
            Intent install = download("http://api.app.example:" + chunked.getAddress().getPort() + "/touchwaves-2.1.apk", "touchwaves-2.1.apk");
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        } finally {
            // Stops the server even if the download assertion fails, so its port is freed for the
            // other tests.
            chunked.stop(0);
        }
        assertNull(download("http://api.app.example/files/touchwaves-3.0.apk", "touchwaves-3.0.apk")); // 404
        // An empty file name must also end without opening an installer.
        assertNull(download("http://api.app.example/files/", ""));
    }

    @Test
    public void updateCheckWithoutANewVersionOrFailingShowsTheMsg() throws Exception {
        SettingActivity settings = settings();
        // Two replies are queued and handed out in order: first need_update 0, then status 0, each
        // with a msg the app shows as a toast.
        Backend.reply(CHECK, "{\"status\":1,\"msg\":\"已是最新版本\",\"data\":{\"url\":\"\",\"need_update\":0}}",
                "{\"status\":0,\"msg\":\"检查失败\"}");
        settings.findViewById(R.id.rl_update).performClick();
        Host.await(CHECK);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.rl_update).performClick();
        // The first reply has already been consumed, so this waits for the second call to the same
        // path.
        second(CHECK);
        assertEquals("检查失败", ShadowToast.getTextOfLatestToast());
        // Neither reply may start the download service.
        assertNull(shadowOf(settings).getNextStartedService());
    }

    @Test
    public void homeStartChecksForANewVersion() throws Exception {
        // On the home tab the check runs by itself, with no tap.
        Host.backend(CHECK, NEW_VERSION);
        Host.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeActivity home = Host.tab(main, "TAG1");
        Backend.Call check = Host.await(CHECK);
        assertEquals("7", check.data.getString("uid"));
        assertEquals("1.0", check.data.getString("version"));
        // The check time is written under "lastUpdateTime " in the "myfile" preferences; the
        // default of -1 means any value above 0 proves it was stored.
        assertTrue(app.getSharedPreferences("myfile", Context.MODE_PRIVATE).getLong("lastUpdateTime ", -1) > 0);
        assertEquals("发现新版本2.0", dialogText());

        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.download).performClick();
        // The service is started from HomeActivity here, and its FILE_URL extra is taken unchanged
        // from the reply's url.
        Intent download = shadowOf(home).getNextStartedService();
        assertEquals("http://api.app.example/files/touchwaves-2.0.apk", download.getStringExtra(DownloadFileService.FILE_URL));
    }

    @Test
    public void feedbackSendsTheTypeAndTheText() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.rl_feedback).performClick();
        FeedbackActivity feedback = Host.next(settings);
        assertEquals("400-800-1234", text(feedback, R.id.tv_content_way));
        // Two queued replies: the first rejects the empty submission, the second accepts the
        // filled one.
        Backend.reply("help/feedback.html", "{\"status\":0,\"msg\":\"请填写反馈内容\"}", "{\"status\":1,\"msg\":\"感谢您的反馈\"}");

        feedback.findViewById(R.id.btn_submit).performClick();
        Backend.Call empty = Host.await("help/feedback.html");
        // An empty form is still sent, with content "", and the activity stays open on the status
        // 0 reply.
        assertEquals("", empty.data.getString("content"));
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        feedback.findViewById(R.id.tv_feedback_type).performClick();
        // Picking the complaint option in the type dialog sets the label, and is sent as type 2
        // with the token "tk7".
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_complaint_advice).performClick();
        assertEquals("投诉建议", text(feedback, R.id.tv_feedback_type));
        ((EditText) feedback.findViewById(R.id.et_content)).setText("列表加载太慢");
        feedback.findViewById(R.id.btn_submit).performClick();
        Backend.Call sent = second("help/feedback.html");
        assertEquals(2, sent.data.getInt("type"));
        assertEquals("列表加载太慢", sent.data.getString("content"));
        assertEquals("tk7", sent.data.getString("token"));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.rl_about).performClick();
        AboutOurActivity about = Host.next(settings);
        assertEquals("任务", text(about, R.id.tv_app_name));
        assertEquals("1.0", text(about, R.id.tv_version));
    }

    @Test
    public void helpOpensTheHelpPageOfThePersonalCentre() throws Exception {
        PersonalActivity personal = personal();
        personal.findViewById(R.id.rl_question_help).performClick();
        AccessoryActivity help = Host.next(personal);
        // The WebView loads the help_url that the account reply gave the personal centre.
        assertEquals("http://m.appsite.example/help", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Builds a spreadlist reply with n users numbered from..from+n-1; for user 1 the fields are
     * display_name U1, user_id 101, sum_amount 1.50, phone suffix 1001 and sign-up day 2, from i %
     * 9 + 1.
     */
    private static String users(int from, int n) {
        StringBuilder items = new StringBuilder();
        for (int i = from; i < from + n; i++) {
            items.append(i > from ? "," : "").append("{\"display_name\":\"U").append(i).append("\",\"user_id\":\"").append(100 + i)
                    .append("\",\"sign_up_time\":\"2017-01-0").append(i % 9 + 1).append("\",\"sum_amount\":\"").append(i)
                    .append(".50\",\"end_time\":\"2017-12-31\",\"phone\":\"1390000").append(1000 + i).append("\"}");
        }
        return "{\"status\":1,\"msg\":\"ok\",\"data\":{\"users\":[" + items + "]}}";
    }

    /**
     * Builds a fresh row with a null convertView, so no recycled view is reused and the row needs
     * no layout pass.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void promoteShowsTheQrCodeOfTheShareLinkSavesItAndListsTheInvitedUsers() throws Exception {
        PersonalActivity personal = personal();
        personal.findViewById(R.id.rl_popularize_money).performClick();
        InviteRegistActivity invite = Host.next(personal);
        // Reads the QR bitmap's pixels and decodes them with ZXing, which shows that the image
        // encodes exactly SHARE_URL.
        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(SHARE_URL, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        invite.findViewById(R.id.btn_save_QR).performClick();
        String saved = ShadowToast.getTextOfLatestToast();
        // The toast is the 4-character prefix followed by the saved path, so substring(4) gives
        // the file, which must be non-empty.
        assertTrue(saved, saved.startsWith("已保存到") && new File(saved.substring(4)).length() > 0);

        Platform.setShareOutcome(Platform.OUTCOME_COMPLETE);
        // With the stub share outcome set to complete, each of the five share icons must toast
        // success; resetting the toasts first means each assertion sees only its own toast.
        for (int id : new int[] {R.id.iv_weibo, R.id.iv_weixin, R.id.iv_pyq, R.id.iv_qq, R.id.iv_qzone}) {
            ShadowToast.reset();
            invite.findViewById(id).performClick();
            Host.idle(0);
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
        Platform.setShareOutcome(Platform.OUTCOME_ERROR);
        invite.findViewById(R.id.iv_qq).performClick();
        Host.idle(0);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());

        // Page 1 returns 10 users and page 2 returns 2, for 12 rows once the second page is
        // loaded.
        Backend.reply("account/spreadlist.html", users(1, 10), users(11, 2));
        invite.findViewById(R.id.btn_invite_record).performClick();
        InviteRecordActivity records = Host.next(invite);
        Backend.Call first = Host.await("account/spreadlist.html");
        assertEquals(1, first.data.getInt("page"));
        assertEquals("7", first.data.getString("uid"));
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.pull_list)).getRefreshableView();
        // Row 0 is user 1; its phone is shown in tv_earnings_money, its amount in tv_sign_up_time,
        // and its sign-up and end times joined by ~ in tv_sign_time.
        assertEquals("13900001001", row(list, 0, R.id.tv_earnings_money));
        assertEquals("+\uFFE51.50", row(list, 0, R.id.tv_sign_up_time));
        assertEquals("2017-01-02~2017-12-31", row(list, 0, R.id.tv_sign_time));

        // Selecting position 9, the last of the ten loaded rows, triggers loading of page 2, which
        // second() then waits for.
        list.setSelection(9);
        Backend.Call more = second("account/spreadlist.html");
        assertEquals(2, more.data.getInt("page"));
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("13900001012", row(list, 11, R.id.tv_earnings_money));
    }

    @Test
    public void inviteRecordsFailingShowNoDataAndTheMsg() throws Exception {
        Host.backend("account/spreadlist.html", "{\"status\":0,\"msg\":\"请先登录\"}");
        // The activity is opened directly, without the personal centre; a status 0 reply hides the
        // list, shows the empty view and toasts the msg.
        InviteRecordActivity records = Robolectric.buildActivity(InviteRecordActivity.class).setup().get();
        Host.await("account/spreadlist.html");
        assertEquals(View.GONE, records.findViewById(R.id.pull_list).getVisibility());
        assertEquals(View.VISIBLE, records.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
