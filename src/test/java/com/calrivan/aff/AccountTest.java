/*
 * Robolectric tests that drive the account screens through their real views. Taps go through
 * performClick and text is set directly on fields. Each tap is followed by settle, and assertions
 * then check toasts, the userInfo preferences, the backend's stored users and the next started
 * activity. The helpers at the top wrap these steps, and start prepares the guides and an optional
 * signed-in user before launching MainActivity. Each test picks a user id whose level and openStep
 * decide which route the app takes.
 */
package com.calrivan.aff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.wxapi.BindingWechatActivity;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, sign-up, mobile binding and change, settings, inviter code, WeChat number, channels. */
public class AccountTest extends AppTest {

    /**
     * Every tap calls settle before returning, so callers can assert straight after tapping.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /**
     * Only changes the field's text: there is no click and no settle.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Types the mobile, asks for a code, then types the code the backend sent. */
    private static void code(Activity a, int mobileId, String mobile, int sendId, int codeId) {
        type(a, mobileId, mobile);
        tap(a, sendId);
        // The code is read back from the backend rather than guessed, after waiting until the
        // tap's request has reached it.
        waitFor(() -> backend.smsCode(mobile) != null);
        type(a, codeId, backend.smsCode(mobile));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private SharedPreferences userInfo() {
        return app.getSharedPreferences("userInfo", 0);
    }

    /** Taps an entry of the home menu. */
    private static void menu(MainActivity main, String name) {
        ((View) findText(main.getWindow().getDecorView(), name).getParent()).performClick();
        settle();
    }

    /** Taps the My tab of the bottom bar, then 设置. */
    private SettingActivity settings(MainActivity main) {
        tapBar(4);
        tap(main, R.id.ll_setting);
        return (SettingActivity) openNext();
    }

    private MainActivity start(String userId) {
        // Guides and sign-in are both set up before startApp, so MainActivity starts with them
        // already in place.
        guidesSeen("guide_home", "guide_my");
        if (userId != null) {
            signIn(userId);
        }
        return startApp();
    }

    @Test
    public void signInFromHomeMenu() {
        // With no user signed in, this home menu entry leads to SigninActivity.
        menu(start(null), "邀请好友");
        Activity signin = openNext();
        assertTrue(signin instanceof SigninActivity);
        code(signin, R.id.et_mobile, "13800000003", R.id.btn_captcha, R.id.et_captcha);
        tap(signin, R.id.signIn);
        // Mobile 13800000003 signs in as user 10003, and the level name is stored along with the
        // id.
        assertEquals("10003", userInfo().getString("userId", ""));
        assertEquals("钻石会员", userInfo().getString("levelName", ""));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Without a returnFlag, sign-in restarts MainActivity as the only activity of a fresh
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void signInChecksMobileAndCode() {
        SigninActivity signin = open(SigninActivity.class);
        tap(signin, R.id.signIn);
        // With both fields empty, signing in reports the missing code, while the code button
        // reports the missing mobile.
        assertEquals("验证码不能为空", toast());
        tap(signin, R.id.btn_captcha);
        assertEquals("手机号不能为空", toast());
        // A seven-digit mobile is rejected as badly formatted.
        type(signin, R.id.et_mobile, "1380000");
        tap(signin, R.id.btn_captcha);
        assertEquals("手机号格式不正确", toast());
        code(signin, R.id.et_mobile, "13800000002", R.id.btn_captcha, R.id.et_captcha);
        String sent = backend.smsCode("13800000002");
        // Picks a six-digit code that is guaranteed to differ from the one sent.
        type(signin, R.id.et_captcha, sent.equals("000000") ? "000001" : "000000");
        tap(signin, R.id.signIn);
        assertEquals("验证码错误", toast());
        assertEquals("", userInfo().getString("userId", ""));
        // The right code signs in once; used again it is stale.
        type(signin, R.id.et_captcha, sent);
        tap(signin, R.id.signIn);
        assertEquals("10002", userInfo().getString("userId", ""));
        // A fresh screen with the same mobile and the already used code is refused.
        SigninActivity again = open(SigninActivity.class);
        type(again, R.id.et_mobile, "13800000002");
        type(again, R.id.et_captcha, sent);
        tap(again, R.id.signIn);
        assertEquals("验证码错误", toast());
    }

    @Test
    public void signInFromGoodsDetailReturnsToIt() {
        SigninActivity signin = open(SigninActivity.class,
                new Intent(app, SigninActivity.class).putExtra("returnFlag", "GoodsDetail"));
        code(signin, R.id.et_mobile, "13800000001", R.id.btn_captcha, R.id.et_captcha);
        tap(signin, R.id.signIn);
        // With returnFlag GoodsDetail, the screen finishes without starting anything, returning to
        // its caller.
        assertEquals("1", userInfo().getString("level", ""));
        assertTrue(signin.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void signUpFromSignIn() {
        SigninActivity signin = open(SigninActivity.class,
                new Intent(app, SigninActivity.class).putExtra("returnFlag", "GoodsDetail"));
        tap(signin, R.id.tv_signup);
        Activity signup = openNext();
        assertTrue(signup instanceof SignupActivity);
        code(signup, R.id.et_mobile, "13900000001", R.id.btn_captcha, R.id.et_captcha);
        type(signup, R.id.et_inviteCode, "C10003");
        tap(signup, R.id.signUp);
        // The new user keeps the inviter code that was typed and gets level 4.
        JSONObject user = backend.userByMobile("13900000001");
        assertEquals("C10003", user.getString("inviteCode"));
        assertEquals("4", user.getString("level"));
        assertEquals(user.getString("userId"), userInfo().getString("userId", ""));
        assertEquals(user.getString("ownInviteCode"), userInfo().getString("ownInviteCode", ""));
        // returnFlag was passed on: back to the screen that sent the user to sign in.
        assertTrue(signup.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void signUpErrorsAgreementAndDirectSignIn() {
        // A leftover userId is planted to show that the direct sign-in link clears all of
        // userInfo.
        userInfo().edit().putString("userId", "stale").commit();
        SignupActivity signup = open(SignupActivity.class);
        // A letter in the mobile is a format error, worded differently from the sign-in screen's
        // message.
        type(signup, R.id.et_mobile, "1380000000a");
        tap(signup, R.id.btn_captcha);
        assertEquals("手机号码格式不正确", toast());
        code(signup, R.id.et_mobile, "13900000005", R.id.btn_captcha, R.id.et_captcha);
        type(signup, R.id.et_inviteCode, "NOPE");
        tap(signup, R.id.signUp);
        assertEquals("邀请码不存在", toast());
        // An unknown invite code stops sign-up before any user record exists.
        assertNull(backend.userByMobile("13900000005"));
        tap(signup, R.id.tvbtn_agreement);
        assertEquals(AgreementActivity.class.getName(), nextStarted());
        // textView9 leaves userInfo empty and opens SigninActivity.
        tap(signup, R.id.textView9);
        assertTrue(userInfo().getAll().isEmpty());
        assertEquals(SigninActivity.class.getName(), nextStarted());
    }

    @Test
    public void bindMobileWhereOpenStepIs1() {
        // User 10071 has openStep 1, so the menu sends them to bind a mobile first.
        menu(start("10071"), "邀请好友");
        Activity bind = openNext();
        assertTrue(bind instanceof BindMobileActivity);
        tap(bind, R.id.button_commit);
        assertEquals("手机号不能为空", toast());
        type(bind, R.id.et_mobile, "13800000001");
        // Two digits fail the length check. Six digits reach the server, which rejects the already
        // registered mobile.
        type(bind, R.id.et_verification_code, "12");
        tap(bind, R.id.button_commit);
        assertEquals("验证码位数不正确", toast());
        type(bind, R.id.et_verification_code, "123456");
        tap(bind, R.id.button_commit);
        assertEquals("该手机号已注册", toast());
        code(bind, R.id.et_mobile, "13900000003", R.id.btn_send_verification_code, R.id.et_verification_code);
        tap(bind, R.id.button_commit);
        JSONObject user = backend.userById("10071");
        assertEquals("13900000003", user.getString("mobile"));
        // Binding moves openStep from 1 to 3 and copies the mobile into the preferences.
        assertEquals("3", user.getString("openStep"));
        assertEquals("13900000003", userInfo().getString("mobile", ""));
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void settingsShowUserAndInviter() {
        SettingActivity setting = settings(start("10003"));
        assertEquals("13800000003", ((TextView) setting.findViewById(R.id.tv_mobile)).getText().toString());
        assertEquals("10003", ((TextView) setting.findViewById(R.id.tv_id)).getText().toString());
        assertEquals("B10002", ((TextView) setting.findViewById(R.id.my_invite_person_code)).getText().toString());
        // User 10003 already has inviter B10002, so the row toasts and becomes disabled instead of
        // opening the invite screen.
        tap(setting, R.id.setting_invite_id);
        assertEquals("您已经有邀请人了", toast());
        assertFalse(setting.findViewById(R.id.setting_invite_id).isEnabled());
        assertNull(nextStarted());
    }

    @Test
    public void inviterRowFollowsLevel() {
        signIn("10001");
        SettingActivity top = open(SettingActivity.class);
        // User 10001 does not see the inviter row, while 10072 can open the invite screen and the
        // row stays enabled.
        assertEquals(View.INVISIBLE, top.findViewById(R.id.setting_invite_id).getVisibility());
        signIn("10072");
        SettingActivity plain = open(SettingActivity.class);
        tap(plain, R.id.setting_invite_id);
        assertEquals(InvitePersonActivity.class.getName(), nextStarted());
        assertTrue(plain.findViewById(R.id.setting_invite_id).isEnabled());
    }

    @Test
    public void signOutSendsEveryRouteToSignIn() {
        MainActivity main = start("10002");
        // Signing out clears userInfo and restarts MainActivity. Afterwards both menu entries and
        // WebActivity lead to SigninActivity, and WebActivity finishes itself.
        tap(settings(main), R.id.signout);
        assertTrue(userInfo().getAll().isEmpty());
        assertTrue(main.isFinishing());
        MainActivity fresh = (MainActivity) openNext();
        menu(fresh, "邀请好友");
        assertEquals(SigninActivity.class.getName(), nextStarted());
        menu(fresh, "限时活动");
        assertEquals(SigninActivity.class.getName(), nextStarted());
        assertTrue(open(WebActivity.class).isFinishing());
        assertEquals(SigninActivity.class.getName(), nextStarted());
    }

    @Test
    public void inviterCodeForLevel5() {
        SettingActivity setting = settings(start("10006"));
        // User 10006 has no inviter yet, so the row opens the invite screen.
        tap(setting, R.id.setting_invite_id);
        Activity invite = openNext();
        tap(invite, R.id.invite_ok);
        assertEquals("请输入邀请码", toast());
        type(invite, R.id.text_input_invite_id, "NOPE");
        tap(invite, R.id.invite_ok);
        assertEquals("邀请码不存在", toast());
        assertFalse(invite.isFinishing());
        type(invite, R.id.text_input_invite_id, "D10004");
        tap(invite, R.id.invite_ok);
        assertEquals("成功", toast());
        assertTrue(invite.isFinishing());
        assertEquals("D10004", backend.userById("10006").getString("inviteCode"));
        // The level change reaches the preferences after the screen closes, hence the wait.
        waitFor(() -> "4".equals(userInfo().getString("level", "")));
        assertEquals("4", userInfo().getString("level", ""));
    }

    @Test
    public void changeMobile() {
        signIn("10005");
        ChangeMobileActivity change = open(ChangeMobileActivity.class);
        // The old mobile is shown with its middle four digits hidden.
        assertEquals("138****0005", ((TextView) change.findViewById(R.id.tv_old_mobile)).getText().toString());
        tap(change, R.id.btn_send_verification_code);
        waitFor(() -> backend.smsCode("13800000005") != null);
        String sent = backend.smsCode("13800000005");
        type(change, R.id.et_verification_code, sent.equals("000000") ? "000001" : "000000");
        tap(change, R.id.btn_next_step);
        assertEquals("验证码错误", toast());
        type(change, R.id.et_verification_code, sent);
        tap(change, R.id.btn_next_step);
        // The change spans three screens: verify the old mobile, enter a new one, verify the new
        // one. The last commit finishes all three and sets RESULT_OK on the last.
        Activity set = openNext();
        type(set, R.id.et_new_mobile, "13800000001");
        tap(set, R.id.btn_next_step);
        assertEquals("该手机号已注册", toast());
        type(set, R.id.et_new_mobile, "13900000004");
        tap(set, R.id.btn_next_step);
        Activity verify = openNext();
        assertEquals("13900000004", ((TextView) verify.findViewById(R.id.tv_new_mobile)).getText().toString());
        tap(verify, R.id.btn_send_verification_code);
        waitFor(() -> backend.smsCode("13900000004") != null);
        type(verify, R.id.et_verification_code, backend.smsCode("13900000004"));
        tap(verify, R.id.btn_commit);
        assertEquals("13900000004", backend.userById("10005").getString("mobile"));
        assertEquals("13900000004", userInfo().getString("mobile", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(verify.isFinishing() && set.isFinishing() && change.isFinishing());
    }

    @Test
    public void editWeChatNumber() {
        signIn("10001");
        open(SettingActivity.class);
        EditWeChatActivity edit = open(EditWeChatActivity.class);
        // The field is prefilled with the stored WeChat number.
        assertEquals("lxm_10001", ((TextView) edit.findViewById(R.id.et_we_chat)).getText().toString());
        type(edit, R.id.et_we_chat, "lin_new");
        tap(edit, R.id.button_commit);
        assertEquals("提交成功", toast());
        assertTrue(edit.isFinishing());
        assertEquals("lin_new", backend.userById("10001").getString("wxNumber"));
    }

    @Test
    public void merchantInfo() {
        signIn("10004");
        InfoActivity info = open(InfoActivity.class);
        tap(info, R.id.save);
        assertEquals("商户名称、经营范围和地址不能为空", toast());
        type(info, R.id.et_merchant_name, "王记");
        type(info, R.id.et_business_scope, "日用百货");
        type(info, R.id.et_business_address, "长街1号");
        // With the network off, saving starts nothing. The same tap online stores the data and
        // opens MainActivity.
        offline(() -> tap(info, R.id.save));
        assertNull(nextStarted());
        tap(info, R.id.save);
        assertEquals("日用百货", backend.userById("10004").getString("businessScope"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Back on this screen sends the user to SigninActivity as a fresh task rather than just
        // closing.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void taobaoChannelAuthorisationFails() {
        menu(start("10004"), "限时活动");
        // User 10004 lacks channel authorisation, so the menu toasts and opens the authorisation
        // screen. There the authorisation fails with a toast and the screen stays open.
        assertEquals("请进行淘宝渠道认证", toast());
        Activity taobao = openNext();
        assertTrue(taobao instanceof TabbaoBingActivity);
        tap(taobao, R.id.btn_authorize);
        assertEquals("login unavailable", toast());
        assertFalse(taobao.isFinishing());
    }

    @Test
    public void weChatBindingWhereOpenStepIs2() {
        // User 10072 has openStep 2. WeChat is not installed here, so goBack runs; finishing
        // without starting anything shows the menu route passed returnFlag GoodsDetail.
        menu(start("10072"), "邀请好友");
        Activity wechat = openNext();
        assertTrue(wechat instanceof BindingWechatActivity);
        tap(wechat, R.id.btn_wechat_auth);
        assertEquals("您还未安装微信客户端", toast());
        assertTrue(wechat.isFinishing());
        assertNull(nextStarted());
        BindingWechatActivity plain = open(BindingWechatActivity.class);
        tap(plain, R.id.btn_wechat_auth);
        // Opened with no extra, the same tap restarts MainActivity instead.
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void signUpOutlivesAnHtmlReplyAndALeftScreen() {
        SignupActivity signup = open(SignupActivity.class);
        type(signup, R.id.et_mobile, "13900000006");
        type(signup, R.id.et_captcha, "123456");
        // With the backend answering an HTML page, neither the code request nor sign-up may store
        // anything.
        answering("<html><body>请先登录网络</body></html>", () -> {
            tap(signup, R.id.btn_captcha);
            tap(signup, R.id.signUp);
        });
        assertTrue(userInfo().getAll().isEmpty());

        // The sign-up reply comes after the screen was left and collected.
        ActivityController<SignupActivity> left = Robolectric.buildActivity(SignupActivity.class).setup();
        open(SignupActivity.class);
        WeakReference<SignupActivity> gone = new WeakReference<>(left.get());
        // The click, the teardown and the collection all happen while holding the backend's lock.
        // The settle afterwards lets the late reply be handled, and it must still store no user.
        synchronized (backend) {
            type(left.get(), R.id.et_mobile, "13900000006");
            type(left.get(), R.id.et_captcha, "123456");
            left.get().findViewById(R.id.signUp).performClick();
            left.pause().stop().destroy();
            left = null;
            // Runs up to 20 rounds of gc and finalization, stopping as soon as the weak reference
            // clears.
            for (int i = 0; i < 20 && gone.get() != null; i++) {
                System.gc();
                System.runFinalization();
            }
            assertNull(gone.get());
        }
        settle();
        assertTrue(userInfo().getAll().isEmpty());
    }
}
