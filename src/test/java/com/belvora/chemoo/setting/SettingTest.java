/*
 * Drives the settings screen with Robolectric against the in-process Backend. Each test logs in as
 * PHONE and reaches SettingActivity from the My tab through the openSettings helpers, then taps a
 * row and checks what changed: default shared preferences, the AudioManager ringer mode, the cache
 * folder, the rows in Backend.store(), the auth-token cookie, UserManager, MessageEvent
 * conversations and the tabs of MainActivity. The changePassword and confirm helpers hold the
 * shared steps of the password form and the confirm dialog. freshServer runs before every test, so
 * each test starts from its resets and no order between tests is needed.
 */
package com.belvora.chemoo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.user.AboutUsActivity;
import com.belvora.chemoo.ui.user.FeedbackActivity;
import com.belvora.chemoo.ui.user.SettingActivity;
import com.belvora.chemoo.ui.user.UpdatePasswordActivity;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.util.ShareUtils;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.CookieUtils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.timchat.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.Backend;

/** The settings screen reached from the My tab, its sub-screens and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Every test logs in with this number and "123456". Later assertions on users row 1 and userId
     * 1L expect that login to be the store's user 1, whose password starts as 123456.
     */
    private static final String PHONE = "13800000001";

    /**
     * The resets cover the backend, the cookie jar, ShareUtils storage and the MessageEvent
     * singleton. These outlive a single test in the same JVM, so without them tokens, the
     * platform_login flag and conversations from one test would leak into the next.
     */
    @Before
    public void freshServer() {
        AppRunner.freshBackend();
        CookieUtils.clear();
        ShareUtils.getInstance(RuntimeEnvironment.getApplication()).clearShared();
        MessageEvent.getInstance().clear();
    }

    @Test
    public void soundAndVibrateSwitchesAreKeptAndSetTheRinger() {
        SettingActivity setting = openSettings();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(setting);
        AudioManager audio = (AudioManager) setting.getSystemService(Context.AUDIO_SERVICE);
        // The first tap is expected to turn sound on, so this test relies on the sound switch
        // starting off after login.
        setting.findViewById(R.id.setting_sound).performClick();
        assertTrue(prefs.getBoolean(SettingActivity.KEY_SOUND, false));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(R.drawable.switcher_on, imageOf(setting, R.id.sound_switch));
        // With vibrate on, the ringer goes to VIBRATE even though sound is also on.
        setting.findViewById(R.id.setting_shake).performClick();
        assertTrue(prefs.getBoolean(SettingActivity.KEY_SHAKE, false));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Vibrate off goes back to the sound switch's mode.
        setting.findViewById(R.id.setting_shake).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(R.drawable.switcher_off, imageOf(setting, R.id.shake_switch));
        // Sound goes off while vibrate is already off, so both switches are off and the ringer is
        // expected to be SILENT rather than VIBRATE.
        setting.findViewById(R.id.setting_sound).performClick();
        assertFalse(prefs.getBoolean(SettingActivity.KEY_SOUND, true));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.drawable.switcher_off, imageOf(setting, R.id.sound_switch));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolderAndKeepsTheLogin() throws Exception {
        SettingActivity setting = openSettings();
        // The file sits in a subfolder of the cache dir, so the check also shows that clearing
        // reaches nested folders, not just top-level files.
        File cached = new File(setting.getCacheDir(), "uil-images/pic.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        setting.findViewById(R.id.setting_clean_data).performClick();
        confirm("是否清除缓存?");
        assertFalse(cached.exists());
        assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
        // Clearing the cache must not log the user out, although it removes files under the app's
        // cache dir.
        assertTrue(UserManager.getInstance().isLogin(setting));
    }

    /** Confirming 清除聊天记录 clears every conversation: the Messages tab lists none and shows no unread count. */
    @Test
    public void clearChatHistoryEmptiesTheMessagesTab() {
        // The login returns the MainActivity, which this test needs to read the badge and the
        // message fragment later.
        MainActivity main = AppRunner.login(PHONE, "123456");
        // Peers whose chat no other test leaves open (an open ChatActivity marks its conversation read).
        MessageEvent.getInstance().receive(TIMConversationType.C2C, "4", "4", "你好");
        MessageEvent.getInstance().receive(TIMConversationType.Group, "2", "3", "周六见");
        ((RadioButton) main.findViewById(R.id.main_message_tab)).performClick();
        TextView badge = main.findViewById(R.id.main_unread_count);
        // One unread message in each of the two conversations gives a badge of "2". The wait polls
        // for up to 3 s because the badge is updated after the events, not at once.
        assertTrue(AppRunner.idleUntil(() -> "2".equals(badge.getText().toString()), 3000));
        // Settings is opened on top of the same MainActivity, so clearing the chat must update
        // that instance's Messages tab.
        SettingActivity setting = openSettings(main);
        setting.findViewById(R.id.setting_clean_chat).performClick();
        confirm("是否清除聊天记录?");
        // After confirming, the dialog must have closed; a dialog still showing would mean the
        // click was not handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((RadioButton) main.findViewById(R.id.main_message_tab)).performClick();
        // The badge is expected to become INVISIBLE, not GONE, once no unread count is left.
        assertTrue(AppRunner.idleUntil(() -> badge.getVisibility() == View.INVISIBLE, 3000));
        ArrayList<View> empty = new ArrayList<>();
        // This searches only inside the fragment tagged messageFragment. If 暂无会话 is not found,
        // empty.get(0) throws and the test fails there.
        main.getSupportFragmentManager().findFragmentByTag("messageFragment").getView()
                .findViewsWithText(empty, "暂无会话", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(empty.get(0).isShown());
    }

    @Test
    public void changePasswordStoresTheNewLoginAndTheNewPasswordLogsIn() {
        SettingActivity setting = openSettings();
        // The token is read from the auth-token cookie before the change, so it can be compared
        // with the one stored afterwards.
        String oldToken = CookieUtils.get("X-Access-Auth-Token", setting);
        UpdatePasswordActivity update = changePassword(setting, "123456", "abc1234");
        // The screen finishing is the sign that the backend accepted the change; the wait allows
        // up to 10 s for the round trip.
        assertTrue(AppRunner.idleUntil(update::isFinishing, 10000));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc1234", Backend.store().get("users", 1).getString("password"));
        String newToken = CookieUtils.get("X-Access-Auth-Token", update);
        // A successful change is expected to issue a new session token. The next line checks that
        // the backend's session row for user 1 holds the same token the client stored.
        assertNotEquals(oldToken, newToken);
        assertEquals(newToken, Backend.store().first("sessions", "userId", 1L).getString("token"));
        assertTrue(UserManager.getInstance().isLogin(update));
        // Logging in again with the new password shows the change works for a fresh login, not
        // just for the session carried over.
        AppRunner.login(PHONE, "abc1234");
    }

    @Test
    public void wrongOldPasswordShowsTheErrorAndKeepsThePassword() {
        SettingActivity setting = openSettings();
        UpdatePasswordActivity update = changePassword(setting, "654321", "abc1234");
        // For a wrong old password, only the toast marks the answer, so the test waits for its
        // text. Then it checks that the screen stayed open, the stored password is unchanged and
        // the user is still logged in.
        assertTrue(AppRunner.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(update.isFinishing());
        assertEquals("123456", Backend.store().get("users", 1).getString("password"));
        assertTrue(UserManager.getInstance().isLogin(update));
    }

    @Test
    public void changePasswordIsHiddenAfterASocialLogin() {
        MainActivity main = AppRunner.login(PHONE, "123456");
        // The flag is written after login but before Settings opens, so SettingActivity sees it
        // when it is created and hides the change-password row as GONE.
        ShareUtils.getInstance(main).putString("platform_login", "2");
        SettingActivity setting = openSettings(main);
        assertEquals(View.GONE, setting.findViewById(R.id.setting_changePWD).getVisibility());
    }

    @Test
    public void feedbackIsStoredAndEmptyFeedbackIsRefused() {
        SettingActivity setting = openSettings();
        setting.findViewById(R.id.setting_feedback).performClick();
        FeedbackActivity feedback = AppRunner.next(setting, FeedbackActivity.class);
        EditText content = feedback.findViewById(R.id.feedback_content);
        // Whitespace-only text is refused with a toast, so the form trims the content before
        // checking that it is empty.
        content.setText("   ");
        feedback.findViewById(R.id.title_right_tv).performClick();
        assertEquals("请您输入反馈内容", ShadowToast.getTextOfLatestToast());
        content.setText(" 希望能加夜间模式 ");
        // The counter counts the untrimmed text: 8 characters plus a leading and a trailing space
        // give 10, against a limit of 300.
        assertEquals("10/300", ((TextView) feedback.findViewById(R.id.feedback_countTv)).getText().toString());
        feedback.findViewById(R.id.title_right_tv).performClick();
        assertTrue(AppRunner.idleUntil(feedback::isFinishing, 10000));
        assertEquals("您的反馈已提交", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.store().all("feedbacks").size());
        JSONObject stored = Backend.store().all("feedbacks").get(0);
        // The backend stores the trimmed text, without the two spaces, under user 1.
        assertEquals("希望能加夜间模式", stored.getString("content"));
        assertEquals(1L, stored.getLongValue("userId"));
    }

    @Test
    public void aboutUsShowsTheAppNameAndVersion() {
        SettingActivity setting = openSettings();
        setting.findViewById(R.id.setting_about_us).performClick();
        AboutUsActivity about = AppRunner.next(setting, AboutUsActivity.class);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.title_title_tv)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    /**
     * The client side of log out is checked after the backend side, since MainActivity may appear
     * before the session is removed.
     */
    @Test
    public void logOutEndsTheSessionAndTheAppReturnsToTheGuestState() throws Exception {
        SettingActivity setting = openSettings();
        String token = CookieUtils.get("X-Access-Auth-Token", setting);
        // A conversation is created before logging out, so the later isEmpty check shows that log
        // out clears conversations.
        MessageEvent.getInstance().receive(TIMConversationType.C2C, "3", "3", "你好");
        setting.findViewById(R.id.setting_exit).performClick();
        confirm("是否退出当前账号?");
        // The screen asks for the storage permission first; the user allows it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(setting).getLastRequestedPermission().requestedPermissions[0]);
        // The shadow only records the permission request and never answers it, so the test
        // delivers the grant itself with request code 222.
        setting.onRequestPermissionsResult(222, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        MainActivity main = AppRunner.next(setting, MainActivity.class);
        // The session row is looked up by the old token, and the test waits up to 10 s for it to
        // be removed.
        assertTrue(AppRunner.idleUntil(() -> Backend.store().first("sessions", "token", token) == null, 10000));
        // This raw request bypasses the app's HTTP client and cookies, so it shows that the
        // backend itself rejects the old token with 401 and a status 1006 body.
        HttpURLConnection old = (HttpURLConnection) new URL("http://127.0.0.1/user/info").openConnection();
        old.setRequestProperty("X-Access-Auth-Token", token);
        assertEquals(401, old.getResponseCode());
        assertTrue(new String(old.getErrorStream().readAllBytes(), "UTF-8").contains("\"status\":1006"));
        // Login state, the stored token, the IM user id and the conversations must all be cleared
        // on the client.
        assertFalse(UserManager.getInstance().isLogin(main));
        assertNull(ShareUtils.getInstance(main).getString("token"));
        assertNull(UserInfo.getInstance().getId());
        assertTrue(MessageEvent.getInstance().getConversations().isEmpty());
        // As a guest, tapping the My or Messages tab must pop up LoginPopup and leave the tab
        // unchecked, so the user stays on the current tab.
        for (int tab : new int[]{R.id.main_my_tab, R.id.main_message_tab}) {
            ((RadioButton) main.findViewById(tab)).performClick();
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof LoginPopup);
            assertFalse(((RadioButton) main.findViewById(tab)).isChecked());
        }
    }

    /** Logging out needs nothing from storage, so it goes on when the user denies the storage permission. */
    @Test
    public void logOutGoesOnWhenTheStoragePermissionIsDenied() {
        SettingActivity setting = openSettings();
        String token = CookieUtils.get("X-Access-Auth-Token", setting);
        setting.findViewById(R.id.setting_exit).performClick();
        confirm("是否退出当前账号?");
        // The same request code as in the granted case, but denied; MainActivity must still open
        // and the session must still end.
        setting.onRequestPermissionsResult(222, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        MainActivity main = AppRunner.next(setting, MainActivity.class);
        assertTrue(AppRunner.idleUntil(() -> Backend.store().first("sessions", "token", token) == null, 10000));
        assertFalse(UserManager.getInstance().isLogin(main));
    }

    /** Logs in, opens the My tab and taps 设置 there. */
    private static SettingActivity openSettings() {
        return openSettings(AppRunner.login(PHONE, "123456"));
    }

    /**
     * This overload reuses a MainActivity that is already logged in, for tests that must keep that
     * instance or set flags before Settings opens.
     */
    private static SettingActivity openSettings(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.main_my_tab)).performClick();
        // The row appears only after the My tab has loaded. The result of the wait is ignored, so
        // if the row never appears, the next line throws instead of failing an assertion.
        AppRunner.idleUntil(() -> main.findViewById(R.id.cmrl_sz) != null, 3000);
        main.findViewById(R.id.cmrl_sz).performClick();
        return AppRunner.next(main, SettingActivity.class);
    }

    /** Taps 修改密码, fills the form and taps 提交. */
    private static UpdatePasswordActivity changePassword(SettingActivity setting, String oldPwd, String newPwd) {
        setting.findViewById(R.id.setting_changePWD).performClick();
        // AppRunner.next returns the activity started from setting. The three fields are filled
        // before tapping submit, with the confirmation equal to the new password.
        UpdatePasswordActivity update = AppRunner.next(setting, UpdatePasswordActivity.class);
        ((EditText) update.findViewById(R.id.updatepassword_oldpsd)).setText(oldPwd);
        ((EditText) update.findViewById(R.id.updatepassword_newpsd)).setText(newPwd);
        ((EditText) update.findViewById(R.id.updatepassword_confirm)).setText(newPwd);
        // title_right_tv is the submit button in the title bar. The helper does not wait for the
        // answer; callers poll for it themselves.
        update.findViewById(R.id.title_right_tv).performClick();
        return update;
    }

    /** The confirm dialog shows the question; the user taps 确定. */
    private static void confirm(String question) {
        // This assumes the latest dialog is the confirm dialog. If its text differs from the
        // question, the assertion fails before 确定 is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(question, ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_right).performClick();
    }

    private static int imageOf(Activity activity, int id) {
        // Robolectric's drawable shadow gives the resource id the ImageView's drawable was created
        // from. This lets the tests compare the switch image with R.drawable.switcher_on and
        // switcher_off.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
