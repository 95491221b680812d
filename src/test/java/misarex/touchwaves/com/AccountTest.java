package misarex.touchwaves.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static String ok(String data) {
        return "{\"status\":1,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    static String answer(int status, String msg) {
        return "{\"status\":" + status + ",\"msg\":\"" + msg + "\",\"data\":{}}";
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myfile", Context.MODE_PRIVATE);
    }

    static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /** Signed in, on a phone with its storage mounted: MainActivity started and resumed as the launcher does. */
    static MainActivity main() {
        Host.signIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits for the n-th call of the path and for its reply to be handled; returns what the app sent. */
    static JSONObject call(String path, int n) throws Exception {
        for (int i = 0; i < 500 && count(path) < n; i++) {
            Host.idle(20);
        }
        assertEquals(n, count(path));
        // On a busy machine the reply takes longer than Host.await's fixed wait: idle until, three
        // times running, no thread of the HTTP client is at work and the main looper has run all it was given.
        for (int i = 0, quiet = 0; i < 200 && quiet < 3; i++) {
            Host.idle(50);
            quiet = clientBusy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
        return Backend.last(path).data;
    }

    static JSONObject await(String path) throws Exception {
        return call(path, 1);
    }

    /** A thread runs the HTTP client's code, or is its reply parser just started (no frame yet). */
    static boolean clientBusy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getValue().length == 0 && t.getKey().getName().startsWith("Thread-")) {
                return true;
            }
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith("com.loopj")) {
                    return true;
                }
            }
        }
        return false;
    }

    static int count(String path) {
        int n = 0;
        for (Backend.Call c : Backend.calls()) {
            n += c.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    static Class<?> started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().getWindow().findViewById(id).performClick();
    }

    static final String SESSION = "{\"uid\":\"21\",\"token\":\"tk21\",\"display_name\":\"Wen\",\"avatar\":\"\",\"user_type\":\"1\"";

    @Test
    public void loginStoresTheSessionAndOpensMain() throws Exception {
        Host.backend("sign/login.html", ok(SESSION + ",\"phone\":\"13900000021\"}"));
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_tel_num, "13900000021");
        type(login, R.id.et_pwd, "secret1");
        tap(login, R.id.btn_login);
        JSONObject sent = await("sign/login.html");
        assertEquals("13900000021", sent.getString("phone"));
        assertEquals("secret1", sent.getString("password"));
        assertEquals("13900000021", prefs().getString("phone", ""));
        assertEquals("tk21", prefs().getString("token", ""));
        assertTrue(login.isFinishing());
        Host.next(login);
        assertEquals("21", MainActivity.uid);
    }

    @Test
    public void loginChecksItsFieldsAndShowsARefusal() throws Exception {
        Host.backend("sign/login.html", answer(0, "密码错误"));
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.btn_login);
        assertEquals("用户名为空!", toast());
        type(login, R.id.et_tel_num, "13900000021");
        tap(login, R.id.btn_login);
        assertEquals("密码为空!", toast());
        assertNull(Backend.last("sign/login.html"));
        type(login, R.id.et_pwd, "wrong");
        tap(login, R.id.btn_login);
        await("sign/login.html");
        assertEquals("密码错误", toast());
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("uid", ""));
    }

    @Test
    public void registerStoresTheRegisteredPhoneSoTheNewUserStaysSignedIn() throws Exception {
        Host.backend("comm/phonecode.html", answer(1, "验证码已发送"), "sign/reg.html", ok(SESSION + "}"));
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.btn_regist);
        RegistActivity regist = Host.next(login);
        type(regist, R.id.et_phone, "13900000021");
        tap(regist, R.id.btn_get_verification_code);
        JSONObject code = await("comm/phonecode.html");
        assertEquals("13900000021", code.getString("phone"));
        assertEquals("sign_up", code.getString("type"));
        assertEquals("验证码已发送", toast());
        type(regist, R.id.et_verification_code, "4321");
        type(regist, R.id.et_pwd, "secret1");
        type(regist, R.id.et_pay_pwd, "123456");
        type(regist, R.id.et_invite_phone, "13700000001");
        tap(regist, R.id.btn_regist);
        JSONObject sent = await("sign/reg.html");
        assertEquals("13900000021 4321 secret1 123456 13700000001", sent.getString("phone") + " " + sent.getString("code")
                + " " + sent.getString("password") + " " + sent.getString("pay_password") + " " + sent.getString("spread_phone"));
        assertEquals("13900000021", prefs().getString("phone", ""));
        assertTrue(regist.isFinishing() && login.isFinishing());
        Host.next(regist);
        assertEquals("21", MainActivity.uid);
        assertEquals("tk21", prefs().getString("token", ""));
    }

    @Test
    public void registerChecksItsFieldsBeforeSending() throws Exception {
        Host.backend();
        RegistActivity regist = open(RegistActivity.class);
        tap(regist, R.id.btn_get_verification_code);
        assertEquals("请输入正确的电话号码", toast());
        tap(regist, R.id.btn_regist);
        assertEquals("验证码为空", toast());
        type(regist, R.id.et_verification_code, "4321");
        type(regist, R.id.et_pay_pwd, "123");
        tap(regist, R.id.btn_regist);
        assertEquals("密码长度6位", toast());
        type(regist, R.id.et_pay_pwd, "123456");
        type(regist, R.id.et_pwd, "12345");
        tap(regist, R.id.btn_regist);
        assertEquals("密码长度为6-15位", toast());
        Host.idle(200);
        assertTrue(Backend.calls().isEmpty());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        Host.backend("comm/phonecode.html", answer(1, "sent"), "sign/findpassword.html", answer(1, "密码已重置"));
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.btn_forget_pwd);
        ForgetPwdActivity forget = Host.next(login);
        type(forget, R.id.et_telnum, "1390000002");
        tap(forget, R.id.btn_get);
        assertEquals("号码长度为11位", toast());
        type(forget, R.id.et_telnum, "13900000021");
        tap(forget, R.id.btn_get);
        assertEquals("findpass", await("comm/phonecode.html").getString("type"));
        type(forget, R.id.et_verification_code, "8765");
        type(forget, R.id.et_new_pwd, "newpass1");
        tap(forget, R.id.btn_submit);
        JSONObject sent = await("sign/findpassword.html");
        assertEquals("13900000021 8765 newpass1",
                sent.getString("phone") + " " + sent.getString("code") + " " + sent.getString("password"));
        assertEquals("密码已重置", toast());
        assertTrue(forget.isFinishing());
    }

    static final String INDEX = ok("{\"avatar\":\"http://api.app.example/img/a.png\",\"display_name\":\"Lin Wen\","
            + "\"scene_verify_status\":0,\"real_name_verify_status\":1,\"help_url\":\"http://m.appsite.example/help\","
            + "\"share_url\":\"u\",\"share_logo\":\"l\",\"share_title\":\"t\",\"is_real_name_verify\":1,\"is_scene_verify\":0,"
            + "\"contact_way\":\"400-1\",\"display_name_update_status\":1,\"team_id\":0,\"is_add_team\":0,"
            + "\"is_invite_team\":0,\"invite_id\":\"\"}");

    /** Main → the Personal tab, with account/index.html answered by the reply given (and the avatar served). */
    static PersonalActivity personal(String reply) throws Exception {
        Host.backend("account/index.html", reply);
        Backend.serve("img/a.png", Files.readAllBytes(image(File.createTempFile("avatar", ".jpg")).toPath()));
        MainActivity main = main();
        PersonalActivity personal = Host.tab(main, "TAG5");
        await("account/index.html");
        return personal;
    }

    @Test
    public void personalCentreShowsTheAccountAndRoutesItsRows() throws Exception {
        PersonalActivity p = personal(INDEX);
        assertEquals("7", Backend.last("account/index.html").data.getString("uid"));
        assertEquals("Lin Wen", text(p, R.id.tv_name));
        assertEquals("退出当前登录", text(p, R.id.btn_exit));
        assertEquals(R.drawable.icon_36_1_c, shadowOf(((ImageView) p.findViewById(R.id.iv_autonym)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_36_4, shadowOf(((ImageView) p.findViewById(R.id.iv_scene)).getDrawable()).getCreatedFromResId());
        ImageView avatar = (ImageView) p.findViewById(R.id.ic_pic);
        for (int i = 0; i < 100 && !(avatar.getDrawable() instanceof BitmapDrawable); i++) {
            Host.idle(50);
        }
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        tap(p, R.id.rl_autonym);
        assertEquals(AutonymAuthStatusActivity.class, started(p));
        tap(p, R.id.rl_scene);
        assertEquals(SceneAuthActivity.class, started(p));
        tap(p, R.id.rl_identity);
        assertEquals(IdentityAuthenticationActivity.class, started(p));
        tap(p, R.id.rl_my_account);
        Intent account = shadowOf(p).getNextStartedActivity();
        assertEquals(MyAccountActivity.class, classOf(account));
        assertEquals(1, account.getIntExtra("real_name_verify_status", -9));
        tap(p, R.id.rl_question_help);
        assertEquals("http://m.appsite.example/help", shadowOf(p).getNextStartedActivity().getStringExtra("content_attrs"));
    }

    @Test
    public void personalCentreSignedOutOffersLogin() throws Exception {
        PersonalActivity p = personal(answer(-1, "您未登录"));
        assertEquals("登录", text(p, R.id.btn_exit));
        assertEquals("您未登录", toast());
        tap(p, R.id.rl_autonym);
        assertEquals(LoginActivity.class, started(p));
        tap(p, R.id.ic_pic);
        assertEquals(LoginActivity.class, started(p));
        tap(p, R.id.btn_exit);
        assertEquals(LoginActivity.class, started(p));
        assertEquals("", prefs().getString("uid", "x"));
    }

    @Test
    public void logoutClearsTheSessionAndFinishesTheScreens() throws Exception {
        PersonalActivity p = personal(INDEX);
        MainActivity main = MainActivity.activity;
        tap(p, R.id.btn_exit);
        assertEquals("退出当前登录", ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_title)).getText());
        tapInDialog(R.id.negative);
        assertEquals("", prefs().getString("uid", "x") + prefs().getString("token", "x") + prefs().getString("phone", "x"));
        assertEquals(LoginActivity.class, started(p));
        assertTrue(p.isFinishing() && main.isFinishing());
    }

    @Test
    public void personalDataShowsTheNameAndOpensItsRows() throws Exception {
        PersonalActivity p = personal(INDEX);
        tap(p, R.id.ic_pic);
        PersionalDataActivity data = Host.next(p);
        assertEquals(1, data.getIntent().getIntExtra("display_name_update_status", -9));
        assertEquals("Lin Wen", text(data, R.id.tv_name));
        tap(data, R.id.rl_contack_way);
        assertEquals(ContackWayActivity.class, started(data));
        tap(data, R.id.rl_modification_login_pwd);
        assertEquals(ModificationPwdActivity.class, started(data));
        tap(data, R.id.rl_modification_pay_pwd);
        assertEquals(ModificationPayPwdActivity.class, started(data));
    }

    @Test
    public void loginPasswordIsChanged() throws Exception {
        main();
        Host.backend("account/resetpassword.html", answer(1, "修改成功"));
        ModificationPwdActivity m = open(ModificationPwdActivity.class);
        tap(m, R.id.btn_submit);
        assertEquals("请输入原密码", toast());
        type(m, R.id.et_old_pwd, "secret1");
        tap(m, R.id.btn_submit);
        assertEquals("请输入新密码", toast());
        type(m, R.id.et_new_pwd, "secret2");
        tap(m, R.id.btn_submit);
        JSONObject sent = await("account/resetpassword.html");
        assertEquals("7 tk7 secret1 secret2", sent.getString("uid") + " " + sent.getString("token") + " "
                + sent.getString("org_password") + " " + sent.getString("password"));
        assertEquals("修改成功", toast());
        assertTrue(m.isFinishing());
    }

    @Test
    public void payPasswordIsSetWithAnSmsCodeToTheStoredPhone() throws Exception {
        main();
        Host.backend("comm/phonecode.html", answer(1, "sent"), "account/resetpaypwd.html", answer(1, "设置成功"));
        ModificationPayPwdActivity m = open(ModificationPayPwdActivity.class);
        assertEquals("138****0007", text(m, R.id.tv_tel_num));
        tap(m, R.id.btn_get);
        JSONObject code = await("comm/phonecode.html");
        assertEquals("13800000007 setpaypwd", code.getString("phone") + " " + code.getString("type"));
        type(m, R.id.et_verfication_code, "5555");
        type(m, R.id.et_new_pwd, "654321");
        tap(m, R.id.btn_submit);
        JSONObject sent = await("account/resetpaypwd.html");
        assertEquals("7 654321 5555", sent.getString("uid") + " " + sent.getString("pay_password") + " " + sent.getString("validation_code"));
        assertEquals("设置成功", toast());
        assertTrue(m.isFinishing());
    }

    @Test
    public void contactDetailsShowAndAreEdited() throws Exception {
        main();
        Host.backend("account/profiledata.html", ok("{\"phone\":\"020-1234\",\"address\":\"\",\"weixin\":\"lw\",\"qq\":\"\"}"),
                "account/profile.html", answer(1, "保存成功"));
        ContackWayActivity way = open(ContackWayActivity.class);
        await("account/profiledata.html");
        assertEquals("020-1234 未填写 lw 未填写", text(way, R.id.tv_contack_num) + " " + text(way, R.id.tv_detail_adress)
                + " " + text(way, R.id.tv_weixin) + " " + text(way, R.id.tv_qq));
        tap(way, R.id.btn_amend);
        AmendContackWayActivity amend = Host.next(way);
        type(amend, R.id.et_contack_num, "020-5678");
        type(amend, R.id.et_detail_adress, "Road 1");
        type(amend, R.id.et_qq, "10001");
        type(amend, R.id.et_weixin, "lw2");
        tap(amend, R.id.btn_save);
        JSONObject sent = await("account/profile.html");
        assertEquals("7 020-5678 Road 1 10001 lw2", sent.getString("uid") + " " + sent.getString("phone") + " "
                + sent.getString("address") + " " + sent.getString("qq") + " " + sent.getString("weixin"));
        assertEquals("保存成功", toast());
        assertTrue(amend.isFinishing());
    }

    @Test
    public void identityOverviewShowsBothStatusesAndOpensTheirScreens() throws Exception {
        main();
        Host.backend("account/verifystatus.html", ok("{\"is_real_name_verify\":1,\"is_scene_verify\":0,"
                + "\"real_name_verify_status\":0,\"scene_verify_status\":0}"));
        IdentityAuthenticationActivity id = open(IdentityAuthenticationActivity.class);
        await("account/verifystatus.html");
        assertEquals("审核中", text(id, R.id.tv_authentication_status));
        assertEquals("未认证", text(id, R.id.tv_scene_status));
        tap(id, R.id.rl_autonym);
        Intent status = shadowOf(id).getNextStartedActivity();
        assertEquals(AutonymAuthStatusActivity.class, classOf(status));
        assertEquals(0, status.getIntExtra("real_name_verify_status", -9));
        tap(id, R.id.rl_scene);
        assertEquals(SceneAuthActivity.class, started(id));
    }

    /** The device's media store, as far as a camera Intent with a file uri needs it: a scan gives the file's own uri. */
    public static class Media extends ContentProvider {
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Answers the camera the activity opened as the camera app does: the photo written where it was asked. */
    static void takePhoto(Activity a) throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        tapInDialog(R.id.download);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(out.getPath()));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void realNameVerificationUploadsGalleryAndCameraPhotosThenSubmits() throws Exception {
        main();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Host.backend("account/identityverify.html", answer(1, "已提交"));
        Backend.reply("account/uploadfile.html", ok("{\"content\":\"/up/1.jpg\"}"), ok("{\"content\":\"/up/2.jpg\"}"),
                ok("{\"content\":\"/up/3.jpg\"}"));
        AutonymAuthenticationActivity a = open(AutonymAuthenticationActivity.class);
        File picked = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg"));
        tap(a, R.id.iv_front);
        tapInDialog(R.id.cancel);
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        call("account/uploadfile.html", 1);
        assertEquals("card.jpg", Backend.last("account/uploadfile.html").fileName);
        assertEquals("7", Backend.last("account/uploadfile.html").data.getString("uid"));
        assertTrue(((ImageView) a.findViewById(R.id.iv_front)).getDrawable() instanceof BitmapDrawable);
        tap(a, R.id.iv_contrary);
        takePhoto(a);
        call("account/uploadfile.html", 2);
        assertTrue(Backend.last("account/uploadfile.html").fileName.endsWith(".jpg"));
        tap(a, R.id.iv_hand);
        takePhoto(a);
        call("account/uploadfile.html", 3);
        type(a, R.id.et_real_name, "林文");
        type(a, R.id.et_id_card, "440301199001011234");
        tap(a, R.id.btn_submit);
        JSONObject sent = await("account/identityverify.html");
        assertEquals("1 林文 440301199001011234 /up/1.jpg /up/2.jpg /up/3.jpg", sent.getInt("type") + " "
                + sent.getString("real_name") + " " + sent.getString("card_no") + " " + sent.getString("pic_one") + " "
                + sent.getString("pic_two") + " " + sent.getString("pic_three"));
        assertEquals("已提交", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void realNameStatusShowsARejectionAndOffersToVerifyAgain() throws Exception {
        main();
        Host.backend("account/verifydetail.html", ok("{\"real_name\":\"林文\",\"card_no\":\"4403\","
                + "\"reject_reason\":\"照片模糊\",\"verify_status\":-1}"));
        AutonymAuthStatusActivity s = open(AutonymAuthStatusActivity.class);
        assertEquals(1, await("account/verifydetail.html").getInt("type"));
        assertEquals("林文 4403 审核无效 照片模糊", text(s, R.id.tv_name) + " " + text(s, R.id.tv_num) + " "
                + text(s, R.id.tv_status) + " " + text(s, R.id.tv_reason));
        assertEquals(View.VISIBLE, s.findViewById(R.id.btn_again_authentication).getVisibility());
        tap(s, R.id.btn_again_authentication);
        assertEquals(AutonymAuthenticationActivity.class, started(s));
    }

    static String regions(String level, String... codeAndName) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < codeAndName.length; i += 2) {
            b.append(i == 0 ? "" : ",").append("{\"RegionCode\":\"").append(codeAndName[i]).append("\",\"RegionName\":\"")
                    .append(codeAndName[i + 1]).append("\",\"RegionLevel\":\"").append(level).append("\"}");
        }
        return ok("{\"citys\":[" + b + "]}");
    }

    static void pick(GetCityActivity g, int position) {
        ListView list = (ListView) g.findViewById(R.id.myList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void sceneVerificationTakesTheWorkAreaAndAPhotoThenSubmits() throws Exception {
        main();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Host.backend("account/uploadfile.html", ok("{\"content\":\"/up/s1.jpg\"}"), "account/identityverify.html", answer(1, "已提交"));
        Backend.reply("until/getcity.html", regions("1", "11", "北京市", "44", "广东省"),
                regions("2", "4401", "广州市", "4403", "深圳市"), regions("3", "440305", "南山区", "440306", "宝安区"));
        SceneAuthActivity s = open(SceneAuthActivity.class);
        tap(s, R.id.rl_adress);
        ShadowActivity.IntentForResult area = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(5, area.intent.getIntExtra("n", -1));
        GetCityActivity g = Robolectric.buildActivity(GetCityActivity.class, area.intent).setup().get();
        assertFalse(call("until/getcity.html", 1).has("RegionCode"));
        assertEquals("选择省份", text(g, R.id.tv_title));
        pick(g, 1);
        assertEquals("44", call("until/getcity.html", 2).getString("RegionCode"));
        pick(g, 1);
        assertEquals("4403", call("until/getcity.html", 3).getString("RegionCode"));
        pick(g, 0);
        assertTrue(g.isFinishing());
        shadowOf(s).receiveResult(area.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        assertEquals("广东省 深圳市 南山区", text(s, R.id.tv_adress));
        tap(s, R.id.iv_1);
        takePhoto(s);
        call("account/uploadfile.html", 1);
        assertTrue(((ImageView) s.findViewById(R.id.iv_1)).getDrawable() instanceof BitmapDrawable);
        tap(s, R.id.btn_submit);
        JSONObject sent = await("account/identityverify.html");
        assertEquals("3 /up/s1.jpg 44 4403 440305 false", sent.getInt("type") + " " + sent.getString("pic_one") + " "
                + sent.getString("province_id") + " " + sent.getString("city_id") + " " + sent.getString("county_id") + " "
                + sent.has("pic_two"));
        assertEquals("已提交", toast());
        assertTrue(s.isFinishing());
    }

    @Test
    public void sceneStatusShowsTheAreaAndOffersToChangeIt() throws Exception {
        main();
        Host.backend("account/verifydetail.html", ok("{\"province_name\":\"广东省\",\"city_name\":\"深圳市\","
                + "\"county_name\":\"南山区\",\"reject_reason\":\"\",\"verify_status\":1}"));
        SceneAuthStatusActivity s = open(SceneAuthStatusActivity.class);
        assertEquals(3, await("account/verifydetail.html").getInt("type"));
        assertEquals("广东省 深圳市 南山区 审核成功", text(s, R.id.tv_adress) + " " + text(s, R.id.tv_status));
        assertEquals("修改工作区域，重新认证", text(s, R.id.btn_again_authentication));
        tap(s, R.id.btn_again_authentication);
        assertEquals(SceneAuthActivity.class, started(s));
    }
}
