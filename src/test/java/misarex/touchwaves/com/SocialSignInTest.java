/*
 * Robolectric tests for QQ and WeChat sign-in and for linking the resulting account to a phone,
 * built on the helper methods of AccountTest and on the Backend stub's queued replies. The SDK
 * stubs Tencent and WXAPIFactory are given a JSON account to return, and they are cleared after
 * each test. A sign-in reply with an empty phone leads to RelevanceActivity, where the user either
 * registers a new phone account or links an existing one. Assertions join the sent request fields
 * or the stored preferences into one space-separated string.
 */
package misarex.touchwaves.com;

import static misarex.touchwaves.com.AccountTest.answer;
import static misarex.touchwaves.com.AccountTest.await;
import static misarex.touchwaves.com.AccountTest.call;
import static misarex.touchwaves.com.AccountTest.fields;
import static misarex.touchwaves.com.AccountTest.fill;
import static misarex.touchwaves.com.AccountTest.ok;
import static misarex.touchwaves.com.AccountTest.open;
import static misarex.touchwaves.com.AccountTest.prefs;
import static misarex.touchwaves.com.AccountTest.started;
import static misarex.touchwaves.com.AccountTest.stored;
import static misarex.touchwaves.com.AccountTest.tap;
import static misarex.touchwaves.com.AccountTest.texts;
import static misarex.touchwaves.com.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import misarex.touchwaves.com.wxapi.WXEntryActivity;

/**
 * Each test queues its replies before opening a screen, because the stub hands them out in order
 * per path.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    /**
     * Builds a successful sign-in reply in which the token is "tk" + uid; for example, uid 41
     * gives token tk41.
     */
    static String session(String uid, String phone) {
        return ok("{'uid':'" + uid + "','token':'tk" + uid + "','phone':'" + phone + "','display_name':'Wen','avatar':'','user_type':'1'}");
    }

    /**
     * Clears the stubbed SDK accounts so that a later test never signs in with this test's user.
     */
    @After
    public void signOutOfTheServices() {
        Tencent.setAccount(null);
        WXAPIFactory.setAccount(null);
    }

    @Test
    public void qqSignInRegistersTheAccountAndOpensMain() throws Exception {
        Host.backend();
        // The first regsocial reply fails and the second succeeds, so the same path is called
        // twice.
        Backend.reply("sign/regsocial.html", answer(0, "登录失败"), session("41", "13900000041"));
        Tencent.setAccount(("{'openid':'QQ41','access_token':'at','expires_in':'7776000','nickname':'Wen','gender':'男',"
                + "'province':'广东','city':'深圳','figureurl':'f','figureurl_1':'f1','figureurl_2':'f2',"
                + "'figureurl_qq_1':'q1','figureurl_qq_2':'q2'}").replace('\'', '"'));
        LoginActivity refused = open(LoginActivity.class);
        tap(refused, R.id.rb_qq);
        await("sign/regsocial.html");
        // On failure the progress dialog is closed and the login screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || refused.isFinishing());
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.rb_qq);
        // The second call sends source "qq", the openid, the nickname, figureurl_qq_2 as
        // headimgurl, and the gender, province and city from the QQ account.
        assertEquals("qq QQ41 Wen q2 男 广东 深圳", fields(call("sign/regsocial.html", 2),
                "source", "openid", "nickname", "headimgurl", "sex", "province", "city"));
        assertEquals("41 tk41 13900000041", stored("uid", "token", "phone"));
        assertEquals(MainActivity.class, started(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void weChatSignInWithoutAPhoneAsksToLinkOne() throws Exception {
        Host.backend("sign/regsocial.html", session("42", ""));
        WXAPIFactory.setAccount("{'openid':'WX42','nickname':'Wen','headimgurl':'h','sex':'1','province':'广东','city':'深圳'}"
                .replace('\'', '"'));
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.rb_wexin);
        // The WeChat tap starts an activity; the test builds WXEntryActivity from that intent, as
        // the SDK callback would, and that activity makes the sign-in call.
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
        assertEquals("weixin WX42 Wen h 1", fields(await("sign/regsocial.html"), "source", "openid", "nickname", "headimgurl", "sex"));
        // The reply's empty phone is stored as "", which leaves the trailing space, and it routes
        // the user to RelevanceActivity.
        assertEquals("42 tk42 ", stored("uid", "token", "phone"));
        assertEquals(RelevanceActivity.class, started(entry));
        assertTrue(login.isFinishing() && entry.isFinishing());
    }

    /** As a social sign-in leaves it for an account with no phone. */
    static void socialSession() {
        // Writes uid 42 with an empty phone, the state that makes RelevanceActivity offer linking.
        prefs().edit().putString("uid", "42").putString("token", "tk42").putString("display_name", "Wen")
                .putString("avatar", "").putString("phone", "").commit();
    }

    @Test
    public void linkingRegistersANewPhoneAccount() throws Exception {
        Host.backend("comm/phonecode.html", answer(1, "sent"), "sign/relatedreg.html", session("43", "13900000043"));
        socialSession();
        RelevanceActivity relevance = open(RelevanceActivity.class);
        assertEquals("Wen", texts(relevance, R.id.tv_name));
        tap(relevance, R.id.btn_n);
        BoundPhoneActivity bound = Host.next(relevance);
        fill(bound, R.id.et_phone, "13900000043");
        tap(bound, R.id.btn_get_code);
        // The code request for a new account is sent with type "sign_up".
        assertEquals("sign_up", fields(await("comm/phonecode.html"), "type"));
        fill(bound, R.id.et_verification_code, "1111", R.id.et_pwd, "secret3", R.id.et_pay_pwd, "12345");
        tap(bound, R.id.btn_bound);
        // A 5-digit pay password is rejected locally with a toast, before any request is made.
        assertEquals("支付密码为6位长度的数字", toast());
        fill(bound, R.id.et_pay_pwd, "123456", R.id.et_invite_phone1, "13700000001");
        tap(bound, R.id.btn_bound);
        // The request carries the old social uid 42 and its token, while the reply switches the
        // stored account to uid 43.
        assertEquals("42 tk42 13900000043 1111 secret3 123456 13700000001", fields(await("sign/relatedreg.html"),
                "uid", "token", "phone", "code", "password", "pay_password", "spread_phone"));
        assertEquals("43 13900000043", stored("uid", "phone"));
        assertEquals(MainActivity.class, started(bound));
        // Stops the verification code countdown, so its timer does not outlive the test.
        Host.cancelCountdown(bound);
    }

    @Test
    public void linkingToAnExistingPhoneAccount() throws Exception {
        Host.backend();
        Backend.reply("sign/relatedhad.html", answer(0, "密码错误"), session("44", "13900000044"));
        socialSession();
        RelevanceActivity relevance = open(RelevanceActivity.class);
        tap(relevance, R.id.btn_y);
        BoundAlreadPhoneActivity bound = Host.next(relevance);
        // A 10-digit phone fails the local check, with no request made.
        fill(bound, R.id.et_phone, "1390000004");
        tap(bound, R.id.btn_bound);
        assertEquals("请输入正确的手机号", toast());
        fill(bound, R.id.et_phone, "13900000044", R.id.et_pwd, "wrong");
        tap(bound, R.id.btn_bound);
        await("sign/relatedhad.html");
        assertEquals("密码错误", toast());
        assertFalse(bound.isFinishing());
        fill(bound, R.id.et_pwd, "secret4");
        tap(bound, R.id.btn_bound);
        // Only the second relatedhad call, after the wrong password was refused, carries the
        // correct password.
        assertEquals("42 tk42 13900000044 secret4", fields(call("sign/relatedhad.html", 2), "uid", "token", "phone", "password"));
        assertEquals("44 13900000044", stored("uid", "phone"));
        assertEquals(MainActivity.class, started(bound));
        assertTrue(bound.isFinishing());
    }
}
