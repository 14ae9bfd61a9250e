/*
 * Drives the account screens end to end under Robolectric against the in-process Backend, whose
 * store the tests read and edit directly to see what the app sent. Each test starts from a fresh
 * backend and an empty cookie store. Afterwards it clears the social sign-in properties. Screens
 * are chained with AppRunner.next, and background work is awaited by polling with
 * AppRunner.idleUntil. Results between screens are handed back by hand through the shadow
 * activity's started-for-result queue. The private helpers type into fields, read the newest SMS
 * code from the store, click views by their text, and drain or scan the application's
 * started-activity queue.
 */
package com.belvora.chemoo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.CompleteInfoActivity;
import com.belvora.chemoo.activity.IMinitActivity;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.SplashActivity;
import com.belvora.chemoo.ui.user.AgeWheelActivity;
import com.belvora.chemoo.ui.user.FillFormActivity;
import com.belvora.chemoo.ui.user.FindPasswordActivity;
import com.belvora.chemoo.ui.user.LoginActivity;
import com.belvora.chemoo.ui.user.RegisterActivity;
import com.belvora.chemoo.ui.user.WebViewActivity;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.util.ShareUtils;
import com.belvora.chemoo.util.http.CookieUtils;
import com.mob.tools.MobUIShell;
import com.tencent.qcloud.timchat.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.Backend;

/** Log in (screen and popup), social log-in, register, agreement, complete profile, reset password, re-login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The Robolectric application behind every cookie, preference and shadow lookup; its shadow's
     * started-activity queue is what clearStarted and startedLogin drain.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so that store rows and login cookies from an earlier test cannot
     * satisfy this one's checks.
     */
    @Before
    public void freshServer() {
        AppRunner.freshBackend();
        CookieUtils.getCookieStore(app).clear();
    }

    /**
     * The social sign-in test sets these two properties to choose the uid and nickname the sign-in
     * reports; clearing them keeps that identity out of later tests.
     */
    @After
    public void noSocialAccount() {
        System.clearProperty("chemoo.oauth.uid");
        System.clearProperty("chemoo.oauth.nickname");
    }

    @Test
    public void loginScreenCachesProfileAndGameRankThenOpensMain() {
        MainActivity main = AppRunner.login("13800000001", "123456");
        assertNotNull(main);
        // The profile and game rank cookies come in after the main screen is returned, so both are
        // polled for up to ten seconds before being read.
        assertTrue(AppRunner.idleUntil(() -> CookieUtils.get("user_info", app) != null
                && CookieUtils.get("game_rank_info", app) != null, 10000));
        assertTrue(CookieUtils.get("user_info", app).contains("老司机阿杰"));
        assertEquals("1", ShareUtils.getInstance(app).getString("userid"));
        // Phone log-in records platform_login as 1, while the social sign-in test below expects 2.
        assertEquals("1", ShareUtils.getInstance(app).getString("platform_login"));
    }

    @Test
    public void guestLogsInOnThePopupAndStaysOnMain() {
        // The user starts as a guest, so tapping the My tab shows the log-in popup instead.
        MainActivity main = AppRunner.start();
        ((RadioButton) main.findViewById(R.id.main_my_tab)).performClick();
        LoginPopup popup = (LoginPopup) shadowOf(app).getLatestPopupWindow();
        type(popup.getContentView(), R.id.login_username, "13800000002");
        type(popup.getContentView(), R.id.login_password, "123456");
        popup.getContentView().findViewById(R.id.login_button).performClick();
        // A popup log-in goes on through IMinitActivity; the test waits up to five seconds for
        // that screen to finish.
        IMinitActivity im = AppRunner.next(main, IMinitActivity.class);
        assertTrue(AppRunner.idleUntil(im::isFinishing, 5000));
        assertFalse(popup.isShowing());
        assertEquals("2", UserInfo.getInstance().getId());
        assertNotNull(CookieUtils.get("X-Access-Auth-Token", app));
        ((RadioButton) main.findViewById(R.id.main_my_tab)).performClick();
        assertTrue(((RadioButton) main.findViewById(R.id.main_my_tab)).isChecked());
    }

    @Test
    public void socialSignInCreatesTheAccountOnceAndLogsIn() {
        System.setProperty("chemoo.oauth.uid", "wx_777");
        System.setProperty("chemoo.oauth.nickname", "微信车友");
        // Two rounds with the same uid: the first creates the user and the second must find it, so
        // exactly one matching user row is expected afterwards.
        for (int round = 0; round < 2; round++) {
            // Empties the started queue so this round's splash screen is found rather than one
            // left over from the previous round.
            clearStarted();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.iv_wechat).performClick();
            authorise(login, true);
            SplashActivity splash = AppRunner.next(login, SplashActivity.class);
            // The splash screen is started with extra "1" set to 666 after a completed sign-in;
            // the profile completion test checks the same marker.
            assertEquals(666, splash.getIntent().getIntExtra("1", 0));
        }
        List<JSONObject> users = Backend.store().find("users", u -> "wx_777".equals(u.getString("oauthUid")));
        assertEquals(1, users.size());
        assertEquals("微信", users.get(0).getString("oauthName"));
        assertEquals("微信车友", users.get(0).getString("nickname"));
        // Social sign-in records platform_login as 2, against 1 for the phone log-in.
        assertEquals("2", ShareUtils.getInstance(app).getString("platform_login"));

        // the popup's QQ button signs in the same way and goes on to the IM log-in
        clearStarted();
        MainActivity main = AppRunner.start();
        ((RadioButton) main.findViewById(R.id.main_message_tab)).performClick();
        LoginPopup popup = (LoginPopup) shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.iv_qq).performClick();
        // Backing out of the authorise page must not create a QQ user; only the granted second
        // attempt adds one.
        authorise(main, false);
        assertEquals(0, Backend.store().count("users", u -> "QQ".equals(u.getString("oauthName"))));
        popup.getContentView().findViewById(R.id.iv_qq).performClick();
        authorise(main, true);
        // Signing in from the popup goes on to IMinitActivity, not to the splash screen that the
        // log-in screen opens.
        AppRunner.next(main, IMinitActivity.class);
        assertEquals(1, Backend.store().count("users", u -> "QQ".equals(u.getString("oauthName"))));
    }

    @Test
    public void newUserRegistersReadsTheAgreementAndCompletesTheProfile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_toregister).performClick();
        RegisterActivity register = AppRunner.next(login, RegisterActivity.class);

        register.findViewById(R.id.register_agreement).performClick();
        WebViewActivity page = AppRunner.next(register, WebViewActivity.class);
        assertEquals("使用条款", ((TextView) page.findViewById(R.id.title_title_tv)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.common_webview);
        assertEquals("file:///android_asset/agreement.html", shadowOf(web).getLastLoadedUrl());
        // The test checks only the URL the WebView loaded, so it reads the bundled asset itself to
        // confirm that the agreement text is there.
        assertTrue(new String(app.getAssets().open("agreement.html").readAllBytes(), "UTF-8").contains("用户协议"));

        CompleteInfoActivity info = signUp(register, "13900000009");
        JSONObject user = Backend.store().first("users", "username", "13900000009");
        // The password typed during signUp is what the store holds for the new user.
        assertEquals("abc123", user.getString("password"));

        info.findViewById(R.id.civ_icon).performClick();
        clickText(ShadowDialog.getLatestDialog(), "拍照选择");
        // The camera intent names its output file through EXTRA_OUTPUT; three bytes are written
        // there before success is reported, so the file exists.
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(photo.getPath()))) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // After a successful capture, the screen starts the platform crop action, and its result
        // carries the cropped bitmap in the "data" extra.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        // Empties the queue so the next lookup finds the splash screen started by submit.
        clearStarted();
        info.findViewById(R.id.iv_submit).performClick();
        SplashActivity splash = AppRunner.next(info, SplashActivity.class);
        assertEquals(666, splash.getIntent().getIntExtra("1", 0));
        // The user row is the same object the store keeps, so it shows the profile fields the
        // submit wrote.
        assertEquals("新车主", user.getString("nickname"));
        // Item 1 of the sex dialog, picked in signUp, is stored as F.
        assertEquals("F", user.getString("gender"));
        // The age wheel was confirmed without turning it; the birthday is compared within one day
        // (24 × 3600 × 1000 = 86,400,000 ms) of the expected instant.
        assertEquals(631123200000L, user.getLongValue("birthday"), 24 * 3600 * 1000L);
        // The backend recorded a local file URI for the cropped avatar.
        assertTrue(user.getString("avatarFile").startsWith("file://"));
        // The userid preference now holds the new account's id.
        assertEquals(user.getString("id"), ShareUtils.getInstance(app).getString("userid"));
    }

    @Test
    public void galleryAvatarCompletesTheProfileOnAFreshInstall() throws Exception {
        // Starts as a guest on the main screen and reaches registration through the register link
        // in the popup.
        MainActivity main = AppRunner.start();
        ((RadioButton) main.findViewById(R.id.main_my_tab)).performClick();
        ((LoginPopup) shadowOf(app).getLatestPopupWindow()).getContentView().findViewById(R.id.login_toregister)
                .performClick();
        CompleteInfoActivity info = signUp(AppRunner.next(main, RegisterActivity.class), "13900000007");
        info.findViewById(R.id.civ_icon).performClick();
        clickText(ShadowDialog.getLatestDialog(), "从图库中选择");
        // The picked image is written before the gallery result is delivered, so the returned Uri
        // points at a file that exists.
        File picture = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        // The gallery choice starts a GET_CONTENT pick; a crop follows it as in the camera flow.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        clearStarted();
        info.findViewById(R.id.iv_submit).performClick();
        AppRunner.next(info, SplashActivity.class);
        assertTrue(Backend.store().first("users", "username", "13900000007").getString("avatarFile").startsWith("file://"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgetpassword).performClick();
        FindPasswordActivity find = AppRunner.next(login, FindPasswordActivity.class);
        View form = find.getWindow().getDecorView();
        type(form, R.id.findpassword_phonenum, "13800000003");
        find.findViewById(R.id.findpassword_getcode).performClick();
        // The code request is answered asynchronously, so its confirmation toast is polled for.
        assertTrue(AppRunner.idleUntil(() -> "已发送验证码".equals(ShadowToast.getTextOfLatestToast()), 10000));
        type(form, R.id.findpassword_password, "newpass1");
        type(form, R.id.findpassword_confirmpassword, "newpass2");
        find.findViewById(R.id.title_right_tv).performClick();
        // This toast is checked without waiting, so it comes from the form's own check before any
        // request is made.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        type(form, R.id.findpassword_confirmpassword, "newpass1");
        // Picks a code certain to differ from the real one: 111111 if the real code happens to be
        // 000000, otherwise 000000.
        type(form, R.id.findpassword_identitycode, "000000".equals(smsCode()) ? "111111" : "000000");
        find.findViewById(R.id.title_right_tv).performClick();
        assertTrue(AppRunner.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));

        type(form, R.id.findpassword_identitycode, smsCode());
        find.findViewById(R.id.title_right_tv).performClick();
        // On success the screen finishes itself and shows a toast; logging in with the new
        // password then proves the stored password changed.
        assertTrue(AppRunner.idleUntil(find::isFinishing, 10000));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppRunner.login("13800000003", "newpass1"));
    }

    @Test
    public void expiredOrDisabledAccountIsSentBackToLogin() {
        // Each round logs in, breaks the session one way in the store, and then expects the next
        // My-tab request to send the app back to log-in with the token cookie gone.
        for (String change : new String[]{"expire", "disable"}) {
            MainActivity main = AppRunner.login("13800000004", "123456");
            clearStarted();
            if (change.equals("expire")) {
                // An expireTime of 0 puts every session in the past.
                Backend.store().find("sessions", s -> true).forEach(s -> s.put("expireTime", 0L));
            } else {
                Backend.store().get("users", 4).put("deleted", true);
            }
            ((RadioButton) main.findViewById(R.id.main_my_tab)).performClick();
            // The round name is the assertion message, so a failure says which change was not
            // handled.
            assertTrue(change, AppRunner.idleUntil(() -> startedLogin(), 10000));
            assertNull(CookieUtils.get("X-Access-Auth-Token", app));
            // Resets the backend between rounds so the expired sessions do not carry into the
            // disable round.
            Backend.reset();
        }
    }

    @Test
    public void loginFormRejectsBadInputAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row is username, password and the toast expected for it, tried in order on the same
        // form.
        String[][] cases = {
                {"", "123456", "用户名不能为空"},
                {"1380000", "123456", "手机号格式有误"},
                {"13800000001", "", "密码不能为空"},
                {"13800000001", "123", "密码为6-16位字母或数字"},
                {"13800000001", "654321", "用户名或密码错误"},
                {"13700000000", "123456", "用户不存在"},
        };
        for (String[] c : cases) {
            type(login.getWindow().getDecorView(), R.id.login_username, c[0]);
            type(login.getWindow().getDecorView(), R.id.login_password, c[1]);
            login.findViewById(R.id.login_button).performClick();
            assertTrue(c[2], AppRunner.idleUntil(() -> c[2].equals(ShadowToast.getTextOfLatestToast()), 10000));
            // Clears the recorded toasts so each row's wait sees only the toast from its own
            // click.
            ShadowToast.reset();
        }
        // None of the failed attempts started another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registrationNeedsANewPhoneAndTheRightCode() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View form = register.getWindow().getDecorView();
        type(form, R.id.register_phonenum, "13800000001");
        register.findViewById(R.id.register_getcode).performClick();
        // An existing phone is refused, and no SMS code row is written for it.
        assertTrue(AppRunner.idleUntil(() -> "用户已存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(Backend.store().all("smsCodes").isEmpty());

        type(form, R.id.register_phonenum, "13900000008");
        register.findViewById(R.id.register_getcode).performClick();
        assertTrue(AppRunner.idleUntil(() -> "已发送验证码".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Same wrong-code choice as in the password reset: always different from the code actually
        // sent.
        type(form, R.id.register_identity, "000000".equals(smsCode()) ? "111111" : "000000");
        type(form, R.id.register_password, "abc123");
        register.findViewById(R.id.register_submit).performClick();
        assertTrue(AppRunner.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A wrong code leaves no user created for the phone.
        assertNull(Backend.store().first("users", "username", "13900000008"));
    }

    // ---- helpers ----

    /** Registers the phone on the register screen with the SMS code, then fills nickname, sex and birthday on the
     *  profile screen that follows. */
    private CompleteInfoActivity signUp(RegisterActivity register, String phone) {
        type(register.getWindow().getDecorView(), R.id.register_phonenum, phone);
        register.findViewById(R.id.register_getcode).performClick();
        assertTrue(AppRunner.idleUntil(() -> "已发送验证码".equals(ShadowToast.getTextOfLatestToast()), 10000));
        type(register.getWindow().getDecorView(), R.id.register_identity, smsCode());
        type(register.getWindow().getDecorView(), R.id.register_password, "abc123");
        register.findViewById(R.id.register_submit).performClick();
        // Registration success shows as a queued next screen together with the user_info cookie,
        // and both must be there before moving on.
        assertTrue(AppRunner.idleUntil(() -> shadowOf(register).peekNextStartedActivity() != null
                && CookieUtils.get("user_info", app) != null, 10000));
        CompleteInfoActivity info = AppRunner.next(register, CompleteInfoActivity.class);
        info.findViewById(R.id.rl_nickname).performClick();
        FillFormActivity form = forResult(info, FillFormActivity.class);
        type(form.getWindow().getDecorView(), R.id.input_edit, "新车主");
        form.findViewById(R.id.title_right_tv).performClick();
        giveBack(info, form);

        info.findViewById(R.id.rl_sex).performClick();
        // The sex picker is an AlertDialog list; item 1 is clicked, and the registration test
        // later reads it back as gender F.
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 3000);
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        sex.getListView().performItemClick(null, 1, 1);

        info.findViewById(R.id.rl_age).performClick();
        AgeWheelActivity age = forResult(info, AgeWheelActivity.class);
        // Confirms the age wheel without turning it, so the birthday keeps the wheel's starting
        // value.
        age.findViewById(R.id.title_right_tv).performClick();
        giveBack(info, age);
        return info;
    }

    /**
     * setText replaces the field's content, so typing a field again overwrites it.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Takes the last smsCodes row as the newest code; if no code was ever sent, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static String smsCode() {
        List<JSONObject> codes = Backend.store().all("smsCodes");
        return codes.get(codes.size() - 1).getString("code");
    }

    /** The screen the given one started for a result, created and resumed. */
    private static <T extends Activity> T forResult(Activity from, Class<T> type) {
        // Peeking leaves the request in the queue, so giveBack can later take the same entry with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void giveBack(Activity to, Activity finished) {
        // The result code and intent are read only after the finished screen is finishing, so they
        // are its final values.
        assertTrue(AppRunner.idleUntil(finished::isFinishing, 10000));
        ShadowActivity.IntentForResult started = shadowOf(to).getNextStartedActivityForResult();
        // Delivers the result against the original request intent, which is how the starting
        // screen tells which request it answers.
        shadowOf(to).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The platform's authorise page that the screen opened: the user grants it or goes back. */
    private static void authorise(Activity from, boolean grant) {
        // The social buttons open MobUIShell as the platform's authorise page.
        MobUIShell page = AppRunner.next(from, MobUIShell.class);
        if (grant) {
            clickText(page.getWindow().getDecorView(), "授权并登录");
        } else {
            page.onBackPressed();
        }
        // Granting or going back must both close the page.
        assertTrue(page.isFinishing());
        // The condition never holds, so this idles the looper for the full 300 ms and lets work
        // queued after the page closes run.
        AppRunner.idleUntil(() -> false, 300);
    }

    private static void clickText(Dialog dialog, String text) {
        clickText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Clicks the first view whose text matches; the assertion message names the missing text.
     */
    private static void clickText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no " + text, found.isEmpty());
        found.get(0).performClick();
    }

    /**
     * Empties the application's started-activity queue so that later lookups see only screens
     * opened afterwards.
     */
    private static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what was opened before
        }
    }

    /**
     * Drains the queue while scanning and returns true at the first LoginActivity intent; entries
     * before it are consumed, so repeated polling does not see them again.
     */
    private boolean startedLogin() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
