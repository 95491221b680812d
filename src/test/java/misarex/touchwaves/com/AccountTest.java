/*
 * Robolectric tests that drive the account screens from tap to server request to visible result
 * against a scripted Backend. Host.backend(path, reply, ...) installs replies per path and
 * restarts the call counts, and Backend.reply queues several replies for one path, handed out in
 * order. The call/await helpers block until the n-th request to a path has been handled and return
 * the data the app sent. Small helpers fill fields, tap views and read the latest toast, and they
 * join texts, request fields or stored preferences with spaces. This lets one assertEquals check
 * several values together. Tests that call main() run as the session Host.signIn leaves, which the
 * assertions show as uid 7 and token tk7.
 */
package misarex.touchwaves.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** A reply with status 1 and the data given (JSON with ' for "). */
    static String ok(String data) {
        // Every ' becomes ", so replies can be written without escapes. For example, ok("{'a':1}")
        // gives {"status":1,"msg":"ok","data":{"a":1}}. A value containing an apostrophe would be
        // changed too.
        return ("{'status':1,'msg':'ok','data':" + data + "}").replace('\'', '"');
    }

    /**
     * msg is inserted unescaped, so it must contain no quote or backslash. data is always an empty
     * object.
     */
    static String answer(int status, String msg) {
        return "{\"status\":" + status + ",\"msg\":\"" + msg + "\",\"data\":{}}";
    }

    /**
     * The arguments alternate between a view id (Integer) and its text (String). An odd count
     * fails with ArrayIndexOutOfBoundsException, and each view must be a TextView or one of its
     * subclasses.
     */
    static void fill(Activity a, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /**
     * String.valueOf turns null into "null". That is how the photo tests assert that pic_three or
     * pic_two was sent as missing.
     */
    static String join(Function<Object, Object> value, Object... keys) {
        return Arrays.stream(keys).map(k -> String.valueOf(value.apply(k))).collect(Collectors.joining(" "));
    }

    static String texts(Activity a, Object... ids) {
        // An empty view contributes "", so two empty views join to a single space.
        return join(id -> ((TextView) a.findViewById((Integer) id)).getText(), ids);
    }

    static String fields(JSONObject o, Object... keys) {
        // opt gives null for an absent key, which join renders as "null".
        return join(k -> o.opt((String) k), keys);
    }

    static String stored(Object... keys) {
        // The "-" default tells a key that was never written apart from one stored as "". For
        // example, a failed login leaves stored("uid") at "-", while a logout leaves two cleared
        // keys as " ".
        return join(k -> prefs().getString((String) k, "-"), keys);
    }

    static void tap(Activity a, int id) {
        // performClick runs the click listener synchronously on the test thread, so any validation
        // toast is already shown when it returns.
        a.findViewById(id).performClick();
    }

    static String toast() {
        // Only the most recent toast is visible to the tests, so each check must directly follow
        // the action that raised it.
        return ShadowToast.getTextOfLatestToast();
    }

    static SharedPreferences prefs() {
        // This is the same file name and mode the app writes its session to, so the tests read
        // exactly what the screens stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myfile", Context.MODE_PRIVATE);
    }

    static <T extends Activity> T open(Class<T> c) {
        // setup() runs the whole create → start → resume → visible sequence. Any request a screen
        // sends at startup therefore goes out inside this call, and its reply has to be scripted
        // beforehand.
        return Robolectric.buildActivity(c).setup().get();
    }

    /** Signed in, on a phone with its storage mounted: MainActivity started and resumed as the launcher does. */
    static MainActivity main() {
        // The session and the mounted storage are set before MainActivity is built, because
        // setup() runs its entire startup immediately.
        Host.signIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits for the n-th call of the path and for its reply to be handled; returns what the app sent. */
    static JSONObject call(String path, int n) throws Exception {
        // Host.await returns the recorded n-th call. The count check then proves no extra request
        // was sent, for example that a validation failure earlier in the test sent nothing.
        Backend.Call call = Host.await(path, n);
        assertEquals(n, count(path));
        return call.data;
    }

    static JSONObject await(String path) throws Exception {
        return call(path, 1);
    }

    static int count(String path) {
        return Host.calls(path).size();
    }

    static Class<?> started(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the queue it reads. Two taps followed by
        // one check therefore see the first start, and a tap that started nothing makes this throw
        // NullPointerException.
        return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    static File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Writes a blank 40×30 RGB JPEG, creating the parent directories first. The file is then
        // used as a gallery pick, a camera output or a served avatar.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    static boolean shows(Activity a, int imageId) {
        // The tests treat a BitmapDrawable in the ImageView as the sign that a picked, captured or
        // downloaded picture has been set.
        return ((ImageView) a.findViewById(imageId)).getDrawable() instanceof BitmapDrawable;
    }

    static void tapInDialog(int id) {
        // The lookup goes through the dialog's window because dialog views are not part of the
        // activity's view hierarchy.
        ShadowDialog.getLatestDialog().getWindow().findViewById(id).performClick();
    }

    /**
     * SESSION is left without its closing brace so that tests can append ",'phone':...}" or just
     * "}", depending on whether the reply carries a phone.
     */
    static final String SESSION = "{'uid':'21','token':'tk21','display_name':'Wen','avatar':'','user_type':'1'";

    @Test
    public void loginStoresTheSessionAndOpensMain() throws Exception {
        Host.backend();
        // Replies to sign/login.html are handed out in order: the first request gets status 0 with
        // its message and the second gets the full session.
        Backend.reply("sign/login.html", answer(0, "密码错误"), ok(SESSION + ",'phone':'13900000021'}"));
        LoginActivity login = open(LoginActivity.class);
        // With both fields empty, and later with the password empty, the screen only shows a
        // toast. The await at 314 asserts count 1, which proves these taps sent no request.
        tap(login, R.id.btn_login);
        assertEquals("用户名为空!", toast());
        fill(login, R.id.et_tel_num, "13900000021");
        tap(login, R.id.btn_login);
        assertEquals("密码为空!", toast());
        fill(login, R.id.et_pwd, "wrong");
        tap(login, R.id.btn_login);
        await("sign/login.html");
        assertEquals("密码错误", toast());
        // A rejected login writes nothing, so uid still reads as the "-" default.
        assertEquals("-", stored("uid"));
        fill(login, R.id.et_pwd, "secret1");
        tap(login, R.id.btn_login);
        assertEquals("13900000021 secret1", fields(call("sign/login.html", 2), "phone", "password"));
        assertEquals("21 tk21 13900000021 Wen", stored("uid", "token", "phone", "display_name"));
        assertTrue(login.isFinishing());
        // The next started activity is opened; its startup is what sets the static
        // MainActivity.uid checked below.
        Host.next(login);
        assertEquals("21", MainActivity.uid);
    }

    @Test
    public void registerStoresTheRegisteredPhoneSoTheNewUserStaysSignedIn() throws Exception {
        // Host.backend takes path/reply pairs, so both the code request and the registration are
        // answered within one call.
        Host.backend("comm/phonecode.html", answer(1, "验证码已发送"), "sign/reg.html", ok(SESSION + "}"));
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.btn_regist);
        RegistActivity regist = Host.next(login);
        // Register is tapped before the phone or code is filled in: the screen complains about the
        // missing code and sends nothing.
        tap(regist, R.id.btn_regist);
        assertEquals("验证码为空", toast());
        fill(regist, R.id.et_phone, "13900000021");
        tap(regist, R.id.btn_get_verification_code);
        // The code request carries the phone typed so far and the type sign_up.
        assertEquals("13900000021 sign_up", fields(await("comm/phonecode.html"), "phone", "type"));
        assertEquals("验证码已发送", toast());
        fill(regist, R.id.et_verification_code, "4321", R.id.et_pwd, "secret1", R.id.et_pay_pwd, "123456",
                R.id.et_invite_phone, "13700000001");
        tap(regist, R.id.btn_regist);
        assertEquals("13900000021 4321 secret1 123456 13700000001",
                fields(await("sign/reg.html"), "phone", "code", "password", "pay_password", "spread_phone"));
        assertEquals("21 tk21 13900000021", stored("uid", "token", "phone"));
        // Registration finishes the login screen as well as its own screen.
        assertTrue(regist.isFinishing() && login.isFinishing());
        Host.next(regist);
        assertEquals("21 tk21", MainActivity.uid + " " + MainActivity.token);
        Host.cancelCountdown(regist);
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        Host.backend("comm/phonecode.html", answer(1, "sent"), "sign/findpassword.html", answer(1, "密码已重置"));
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.btn_forget_pwd);
        ForgetPwdActivity forget = Host.next(login);
        // A ten-digit number fails the length check, so the code request is not sent. The await at
        // 361 asserts this by expecting exactly one call.
        fill(forget, R.id.et_telnum, "1390000002");
        tap(forget, R.id.btn_get);
        assertEquals("号码长度为11位", toast());
        fill(forget, R.id.et_telnum, "13900000021");
        tap(forget, R.id.btn_get);
        assertEquals("findpass", fields(await("comm/phonecode.html"), "type"));
        fill(forget, R.id.et_verification_code, "8765", R.id.et_new_pwd, "newpass1");
        tap(forget, R.id.btn_submit);
        assertEquals("13900000021 8765 newpass1", fields(await("sign/findpassword.html"), "phone", "code", "password"));
        assertEquals("密码已重置", toast());
        assertTrue(forget.isFinishing());
        Host.cancelCountdown(forget);
    }

    /**
     * The flags in this reply drive the personal-centre assertions. real_name_verify_status 1 and
     * scene_verify_status 0 select the two status icons, and display_name_update_status 1 means
     * the nickname can no longer be changed.
     */
    static final String INDEX = ok("{'avatar':'http://api.app.example/img/a.jpg','display_name':'Lin Wen',"
            + "'scene_verify_status':0,'real_name_verify_status':1,'help_url':'http://m.appsite.example/help',"
            + "'share_url':'u','share_logo':'l','share_title':'t','is_real_name_verify':1,'is_scene_verify':0,"
            + "'contact_way':'400','display_name_update_status':1,'team_id':0,'is_add_team':0,'is_invite_team':0,'invite_id':''}");

    /** Main → the Personal tab, with account/index.html answered by the reply given (and the avatar served). */
    static PersonalActivity personal(String reply) throws Exception {
        Host.backend("account/index.html", reply);
        // The avatar URL in INDEX is answered with the bytes of a freshly written JPEG, so the tab
        // has a real image to decode.
        Backend.serve("img/a.jpg", Files.readAllBytes(image(File.createTempFile("avatar", ".jpg")).toPath()));
        // TAG5 is the key Host.tab uses to open the personal tab from the running MainActivity.
        PersonalActivity personal = Host.tab(main(), "TAG5");
        await("account/index.html");
        return personal;
    }

    @Test
    public void personalCentreShowsTheAccountRoutesItsRowsAndOpensPersonalData() throws Exception {
        PersonalActivity p = personal(INDEX);
        // The request for the personal centre carries the uid and token of the signed-in session.
        assertEquals("7 tk7", fields(Backend.last("account/index.html").data, "uid", "token"));
        assertEquals("Lin Wen 退出当前登录", texts(p, R.id.tv_name, R.id.btn_exit));
        assertEquals(R.drawable.icon_36_1_c, shadowOf(((ImageView) p.findViewById(R.id.iv_autonym)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_36_4, shadowOf(((ImageView) p.findViewById(R.id.iv_scene)).getDrawable()).getCreatedFromResId());
        // The avatar loads asynchronously, so the test polls up to 100 times with 50ms idles,
        // which is five seconds at most, before asserting.
        for (int i = 0; i < 100 && !shows(p, R.id.ic_pic); i++) {
            Host.idle(50);
        }
        assertTrue(shows(p, R.id.ic_pic));
        tap(p, R.id.rl_autonym);
        assertEquals(AutonymAuthStatusActivity.class, started(p));
        tap(p, R.id.rl_scene);
        assertEquals(SceneAuthActivity.class, started(p));
        tap(p, R.id.rl_identity);
        assertEquals(IdentityAuthenticationActivity.class, started(p));
        tap(p, R.id.ic_pic);
        PersionalDataActivity data = Host.next(p);
        // The rename status reaches PersionalDataActivity as an intent extra. The -9 default would
        // expose a missing extra.
        assertEquals(1, data.getIntent().getIntExtra("display_name_update_status", -9));
        assertEquals("Lin Wen", texts(data, R.id.tv_name));
        tap(data, R.id.rl_name);
        // With status 1 from INDEX, tapping the name row shows a toast instead of opening the
        // rename dialog.
        assertEquals("昵称已修改过，不能再修改", toast());
        tap(data, R.id.rl_contack_way);
        assertEquals(ContackWayActivity.class, started(data));
        tap(data, R.id.rl_modification_login_pwd);
        assertEquals(ModificationPwdActivity.class, started(data));
        tap(data, R.id.rl_modification_pay_pwd);
        assertEquals(ModificationPayPwdActivity.class, started(data));
    }

    @Test
    public void personalDataUploadsTheAvatarAndChangesTheNameOnce() throws Exception {
        // main() runs first, so the Host.backend call after it restarts the counts and the uploads
        // counted below are only this test's.
        main();
        Host.backend("account/uploadfile.html", ok("{'content':'/up/a.jpg'}"));
        // The three profile replies are used in order: the avatar change, a rejected name, and an
        // accepted name.
        Backend.reply("account/profile.html", answer(1, "头像已修改"), answer(0, "昵称已存在"), answer(1, "昵称已修改"));
        Intent intent = new Intent().putExtra("display_name", "Lin Wen").putExtra("display_name_update_status", 0);
        // The extras are given directly, and update status 0 still allows one rename.
        PersionalDataActivity data = Robolectric.buildActivity(PersionalDataActivity.class, intent).setup().get();
        tap(data, R.id.rl_set_avatar);
        IntentForResult gallery = shadowOf(data).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = image(new File(data.getCacheDir(), "me.jpg"));
        // The gallery answers with a file: uri to a JPEG in the cache directory, which the screen
        // uploads under its own file name.
        shadowOf(data).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("me.jpg", Host.await("account/uploadfile.html").fileName);
        // The first profile call sends the path the upload returned as the new avatar.
        assertEquals("7 /up/a.jpg", fields(await("account/profile.html"), "uid", "avatar"));
        assertTrue(shows(data, R.id.ic_pic));
        // n doubles as the profile call number, 2 and 3. Call 2 gets the rejection, so the shown
        // name stays unchanged; call 3 is accepted, so the shown name becomes "Wen 3".
        for (int n = 2; n <= 3; n++) {
            tap(data, R.id.rl_name);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_name)).setText("Wen " + n);
            tapInDialog(R.id.positive);
            assertEquals("Wen " + n, fields(call("account/profile.html", n), "display_name"));
            assertEquals(n == 2 ? "昵称已存在 Lin Wen" : "昵称已修改 Wen 3", toast() + " " + texts(data, R.id.tv_name));
        }
        // After the successful rename the row is blocked again, even though the intent extra said
        // 0.
        tap(data, R.id.rl_name);
        assertEquals("昵称已修改过，不能再修改", toast());
    }

    @Test
    public void personalCentreSignedOutOffersLogin() throws Exception {
        // A status of -1 makes the tab behave as signed out.
        PersonalActivity p = personal(answer(-1, "您未登录"));
        assertEquals("登录", texts(p, R.id.btn_exit));
        assertEquals("您未登录", toast());
        tap(p, R.id.rl_autonym);
        assertEquals(LoginActivity.class, started(p));
        // When signed out, the avatar and the verification rows lead to LoginActivity.
        tap(p, R.id.ic_pic);
        assertEquals(LoginActivity.class, started(p));
        tap(p, R.id.btn_exit);
        assertEquals(LoginActivity.class, started(p));
        // Two empty strings join to " ", so uid and phone were stored as "" rather than removed,
        // which would have shown "-".
        assertEquals(" ", stored("uid", "phone"));
    }

    @Test
    public void logoutClearsTheSessionAndFinishesTheScreens() throws Exception {
        PersonalActivity p = personal(INDEX);
        tap(p, R.id.btn_exit);
        assertEquals("退出当前登录", ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_title)).getText());
        // The negative button of the logout dialog is the one that signs out.
        tapInDialog(R.id.negative);
        // Four cleared keys join to three spaces.
        assertEquals("   ", stored("uid", "token", "phone", "display_name"));
        assertEquals(LoginActivity.class, started(p));
        // Logging out also finishes the MainActivity referenced by the static
        // MainActivity.activity, not only the tab.
        assertTrue(p.isFinishing() && MainActivity.activity.isFinishing());
    }

    @Test
    public void loginPasswordIsChanged() throws Exception {
        main();
        Host.backend("account/resetpassword.html", answer(1, "修改成功"));
        ModificationPwdActivity m = open(ModificationPwdActivity.class);
        fill(m, R.id.et_old_pwd, "secret1");
        tap(m, R.id.btn_submit);
        // With only the old password filled in, the screen asks for the new one and sends nothing.
        assertEquals("请输入新密码", toast());
        fill(m, R.id.et_new_pwd, "secret2");
        tap(m, R.id.btn_submit);
        // The old password is sent as org_password and the new one as password, together with the
        // session's uid and token.
        assertEquals("7 tk7 secret1 secret2",
                fields(await("account/resetpassword.html"), "uid", "token", "org_password", "password"));
        assertEquals("修改成功", toast());
        assertTrue(m.isFinishing());
    }

    @Test
    public void payPasswordIsSetWithAnSmsCodeToTheStoredPhone() throws Exception {
        main();
        Host.backend("comm/phonecode.html", answer(1, "sent"), "account/resetpaypwd.html", answer(1, "设置成功"));
        ModificationPayPwdActivity m = open(ModificationPayPwdActivity.class);
        // The stored phone is shown masked: its first three and last four digits are kept, and the
        // middle four become ****.
        assertEquals("138****0007", texts(m, R.id.tv_tel_num));
        tap(m, R.id.btn_get);
        // The code is requested for the stored phone with type setpaypwd, so the user never types
        // the number.
        assertEquals("7 13800000007 setpaypwd", fields(await("comm/phonecode.html"), "uid", "phone", "type"));
        fill(m, R.id.et_verfication_code, "5555", R.id.et_new_pwd, "654321");
        tap(m, R.id.btn_submit);
        assertEquals("7 654321 5555", fields(await("account/resetpaypwd.html"), "uid", "pay_password", "validation_code"));
        assertEquals("设置成功", toast());
        assertTrue(m.isFinishing());
        Host.cancelCountdown(m);
        // With the stored phone cleared, a newly opened screen shows an empty number instead of a
        // masked one.
        prefs().edit().putString("phone", "").commit();
        assertEquals("", texts(open(ModificationPayPwdActivity.class), R.id.tv_tel_num));
    }

    @Test
    public void contactDetailsShowAndAreEdited() throws Exception {
        main();
        Host.backend("account/profiledata.html", ok("{'phone':'020-1234','address':'','weixin':'lw','qq':''}"),
                "account/profile.html", answer(1, "保存成功"));
        ContackWayActivity way = open(ContackWayActivity.class);
        await("account/profiledata.html");
        // Empty address and qq values are shown as the same placeholder text, while filled values
        // are shown as given.
        assertEquals("020-1234 未填写 lw 未填写", texts(way, R.id.tv_contack_num, R.id.tv_detail_adress, R.id.tv_weixin, R.id.tv_qq));
        tap(way, R.id.btn_amend);
        AmendContackWayActivity amend = Host.next(way);
        // The fill order does not matter; the request fields are checked in their own order below.
        fill(amend, R.id.et_contack_num, "020-5678", R.id.et_detail_adress, "Road1", R.id.et_qq, "10001", R.id.et_weixin, "lw2");
        tap(amend, R.id.btn_save);
        assertEquals("7 020-5678 Road1 10001 lw2", fields(await("account/profile.html"), "uid", "phone", "address", "qq", "weixin"));
        assertEquals("保存成功", toast());
        assertTrue(amend.isFinishing());
    }

    @Test
    public void identityOverviewShowsBothStatusesAndOpensTheirScreens() throws Exception {
        main();
        // Nothing is scripted for verifystatus here, and after that failed reply the two rows
        // start nothing.
        Host.backend();
        ActivityController<IdentityAuthenticationActivity> failed = Robolectric.buildActivity(IdentityAuthenticationActivity.class).setup();
        await("account/verifystatus.html");
        // Anything started during setup is cleared so that the null check below only concerns the
        // two taps.
        shadowOf(failed.get()).clearNextStartedActivities();
        tap(failed.get(), R.id.rl_autonym);
        tap(failed.get(), R.id.rl_scene);
        assertNull(shadowOf(failed.get()).getNextStartedActivity());
        // Destroying the activity removes it from BaseActivity.listActivity, which the next line
        // asserts.
        failed.pause().stop().destroy();
        assertFalse(BaseActivity.listActivity.contains(failed.get()));
        // In this reply, real-name verification is pending (status 0), while scene verification is
        // absent.
        Host.backend("account/verifystatus.html", ok("{'is_real_name_verify':1,'is_scene_verify':0,"
                + "'real_name_verify_status':0,'scene_verify_status':0}"));
        IdentityAuthenticationActivity id = open(IdentityAuthenticationActivity.class);
        await("account/verifystatus.html");
        assertEquals("审核中 未认证", texts(id, R.id.tv_authentication_status, R.id.tv_scene_status));
        tap(id, R.id.rl_autonym);
        Intent status = shadowOf(id).getNextStartedActivity();
        assertEquals(AutonymAuthStatusActivity.class.getName(), status.getComponent().getClassName());
        // The real-name status is passed on as an extra, and the -9 default would expose a missing
        // extra.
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

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The user takes a photo: the camera app writes it where it was asked and answers RESULT_OK. */
    static void takePhoto(Activity a) throws Exception {
        // The provider is registered under MediaStore.AUTHORITY and CAMERA is granted before the
        // dialog tap, so the screen can start the capture intent.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // In the photo-source dialog, the download button starts the camera and cancel opens the
        // gallery, as the action assertions show.
        tapInDialog(R.id.download);
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Acts as the camera app by writing a JPEG at the EXTRA_OUTPUT path. The result then
        // carries null data, since the picture is already at that path.
        image(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void realNameVerificationUploadsGalleryAndCameraPhotosThenSubmits() throws Exception {
        main();
        Host.backend("account/identityverify.html", answer(1, "已提交"));
        Backend.reply("account/uploadfile.html", ok("{'content':'/up/1.jpg'}"), ok("{'content':'/up/2.jpg'}"));
        AutonymAuthenticationActivity a = open(AutonymAuthenticationActivity.class);
        tap(a, R.id.iv_front);
        tapInDialog(R.id.cancel);
        IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = image(new File(a.getCacheDir(), "card.jpg"));
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The front side comes from the gallery and the back from the camera, and they are uploads
        // 1 and 2 in that order.
        call("account/uploadfile.html", 1);
        assertEquals("card.jpg", Backend.last("account/uploadfile.html").fileName);
        assertTrue(shows(a, R.id.iv_front));
        tap(a, R.id.iv_contrary);
        takePhoto(a);
        call("account/uploadfile.html", 2);
        assertTrue(shows(a, R.id.iv_contrary));
        fill(a, R.id.et_real_name, "林文", R.id.et_id_card, "440301199001011234");
        tap(a, R.id.btn_submit);
        // Real-name verification is sent as type 1 with the two uploaded paths. Because no third
        // photo was taken, pic_three is absent and renders as "null".
        assertEquals("1 林文 440301199001011234 /up/1.jpg /up/2.jpg null", fields(await("account/identityverify.html"),
                "type", "real_name", "card_no", "pic_one", "pic_two", "pic_three"));
        assertEquals("已提交", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedLoginAndUploadsCloseTheirProgressDialogs() throws Exception {
        main();
        // Nothing is scripted, and the assertions require each progress dialog to be closed once
        // its request has been handled.
        Host.backend();
        LoginActivity login = open(LoginActivity.class);
        fill(login, R.id.et_tel_num, "13900000021", R.id.et_pwd, "secret1");
        tap(login, R.id.btn_login);
        await("sign/login.html");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AutonymAuthenticationActivity a = open(AutonymAuthenticationActivity.class);
        tap(a, R.id.iv_front);
        tapInDialog(R.id.cancel);
        IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(new File(a.getCacheDir(), "card.jpg")))));
        await("account/uploadfile.html");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SceneAuthActivity s = open(SceneAuthActivity.class);
        tap(s, R.id.iv_1);
        takePhoto(s);
        // The scene upload counts as call 2 because the counts were last restarted at 600 and
        // include the earlier card upload.
        call("account/uploadfile.html", 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static void pick(GetCityActivity g, int position) {
        ListView list = (ListView) g.findViewById(R.id.myList);
        // The row view is built through the adapter and clicked with its position also used as the
        // id, as a real tap on the list would do.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void sceneVerificationTakesTheWorkAreaAndAPhotoThenSubmits() throws Exception {
        main();
        Host.backend("account/uploadfile.html", ok("{'content':'/up/s1.jpg'}"), "account/identityverify.html", answer(1, "已提交"));
        String region = "{'RegionCode':'%s','RegionName':'%s','RegionLevel':'%s'},{'RegionCode':'%s','RegionName':'%s','RegionLevel':'%s'}";
        // Three region lists are queued for the three levels: provinces, then cities, then
        // districts.
        Backend.reply("until/getcity.html", ok("{'citys':[" + String.format(region, "11", "北京市", 1, "44", "广东省", 1) + "]}"),
                ok("{'citys':[" + String.format(region, "4401", "广州市", 2, "4403", "深圳市", 2) + "]}"),
                ok("{'citys':[" + String.format(region, "440305", "南山区", 3, "440306", "宝安区", 3) + "]}"));
        SceneAuthActivity s = open(SceneAuthActivity.class);
        tap(s, R.id.rl_adress);
        IntentForResult area = shadowOf(s).getNextStartedActivityForResult();
        GetCityActivity g = Robolectric.buildActivity(GetCityActivity.class, area.intent).setup().get();
        // The first region request carries no RegionCode, which fetches the top level.
        assertFalse(call("until/getcity.html", 1).has("RegionCode"));
        // Picking row 1 each time chooses the second entry: the province with code 44, then the
        // city with code 4403. Row 0 of the districts, code 440305, ends the picker.
        pick(g, 1);
        assertEquals("44", fields(call("until/getcity.html", 2), "RegionCode"));
        pick(g, 1);
        assertEquals("4403", fields(call("until/getcity.html", 3), "RegionCode"));
        pick(g, 0);
        assertTrue(g.isFinishing());
        // The picker's result is handed back to the scene screen by hand, because each activity
        // was built separately.
        shadowOf(s).receiveResult(area.intent, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        assertEquals("广东省 深圳市 南山区", texts(s, R.id.tv_adress));
        tap(s, R.id.iv_1);
        takePhoto(s);
        call("account/uploadfile.html", 1);
        assertTrue(shows(s, R.id.iv_1));
        tap(s, R.id.iv_2);
        tapInDialog(R.id.download);
        // A cancelled capture must not upload. After 500ms of idling the count is still 1.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Host.idle(500);
        assertEquals(1, count("account/uploadfile.html"));
        tap(s, R.id.btn_submit);
        // Scene verification is sent as type 3 with the single photo and the three picked region
        // codes. The skipped second photo renders as "null".
        assertEquals("3 /up/s1.jpg null 44 4403 440305", fields(await("account/identityverify.html"),
                "type", "pic_one", "pic_two", "province_id", "city_id", "county_id"));
        assertEquals("已提交", toast());
        assertTrue(s.isFinishing());
    }

    @Test
    public void verificationStatusesShowTheirDetailsAndOfferToVerifyAgain() throws Exception {
        main();
        Host.backend("account/verifydetail.html", ok("{'real_name':'林文','card_no':'4403','reject_reason':'照片模糊','verify_status':-1}"));
        AutonymAuthStatusActivity a = open(AutonymAuthStatusActivity.class);
        // The real-name detail is requested with type 1, and the scene detail below with type 3.
        assertEquals("1", fields(await("account/verifydetail.html"), "type"));
        // verify_status -1 is shown as a rejection together with its reason, whereas status 1 on
        // the scene screen is shown as approved, with the button offering to change the work area.
        assertEquals("林文 4403 审核无效 照片模糊", texts(a, R.id.tv_name, R.id.tv_num, R.id.tv_status, R.id.tv_reason));
        tap(a, R.id.btn_again_authentication);
        assertEquals(AutonymAuthenticationActivity.class, started(a));
        Host.backend("account/verifydetail.html", ok("{'province_name':'广东省','city_name':'深圳市','county_name':'南山区',"
                + "'reject_reason':'','verify_status':1}"));
        SceneAuthStatusActivity s = open(SceneAuthStatusActivity.class);
        assertEquals("3", fields(await("account/verifydetail.html"), "type"));
        assertEquals("广东省 深圳市 南山区 审核成功 修改工作区域，重新认证",
                texts(s, R.id.tv_adress, R.id.tv_status, R.id.btn_again_authentication));
        tap(s, R.id.btn_again_authentication);
        assertEquals(SceneAuthActivity.class, started(s));
    }
}
