package com.belvora.chemoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.SplashActivity;
import com.belvora.chemoo.ui.user.TabMyFragment;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.util.http.CookieUtils;
import com.belvora.chemoo.widget.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.timchat.ui.ConversationFragment;

import backend.Backend;

/** The launcher (splash ad, cached downloads) opens MainActivity on the Discover tab; guests get the login
 *  popup; the update check; the position report. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void coldStartShowsTheAdAndTheNextStartIsAnsweredFromTheSavedFiles() throws IOException {
        SplashActivity.cars.clear(); // a new process: no brand list loaded yet
        SplashActivity splash = AppRunner.launch();
        assertEquals(640, shownAd(splash).getWidth()); // the 640*960 ad suits the default 320x470 screen best
        assertEquals(960, shownAd(splash).getHeight());
        // Nothing has started while the ad is up; MainActivity follows only later, which
        // AppRunner.next waits for.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppRunner.next(splash, MainActivity.class);
        // The first start saves the ETags of the ad and of the brand list as cookies.
        assertNotNull(CookieUtils.get(CommonAPI.KEY_ETAG_AD, app));
        assertNotNull(CookieUtils.get(CommonAPI.KEY_ETAG_CAR_BRAND, app));

        // The saved copies are changed: a start that shows them was answered 304 to its If-None-Match.
        try (FileOutputStream out = new FileOutputStream(Constants.CACHE_FILE_CAR_BRAND)) {
            out.write("[{\"id\": 99, \"name\": \"存下的品牌\"}]".getBytes(StandardCharsets.UTF_8));
        }
        // A 20x30 picture, unlike the 640x960 one served, so a width of 20 proves the saved file
        // was shown.
        ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "png", new File(Constants.CACHE_FILE_AD));
        // Emptied so the brand list must be loaded again, here from the saved file.
        SplashActivity.cars.clear();
        try {
            // Built directly, not through AppRunner.launch, which would delete the saved files and
            // clear the ETag cookies.
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(20, shownAd(splash).getWidth());
            AppRunner.next(splash, MainActivity.class);
            // Exactly the one brand written above, not the server's list.
            assertEquals(1, SplashActivity.cars.size());
            assertEquals("存下的品牌", SplashActivity.cars.get(0).getName());
        } finally {
            SplashActivity.cars.clear(); // the changed copies are not for the tests that follow
            CookieUtils.clear();
        }
    }

    @Test
    public void withoutNetworkTheStartGoesOnWithWhatIsSaved() {
        SplashActivity.cars.clear();
        AppRunner.start();
        // The brand count of a start with network, to compare with the offline start.
        int brands = SplashActivity.cars.size();
        SplashActivity.cars.clear();
        // With no active network the next splash cannot reach the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRunner.next(splash, MainActivity.class);
        // The ad is still shown, from the file saved by the start above.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_ad).getVisibility());
        assertEquals(brands, SplashActivity.cars.size());
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndCancellingAForcedOneClosesTheApp() {
        Backend.start();
        // The stored version record is changed in place; Backend.reset in the finally block brings
        // back the seed.
        JSONObject version = Backend.store().get("appVersions", 1);
        // 2 is above VersionCode 1, which AppRunner notes the app sends, so the start offers an
        // update.
        version.put("versionCode", 2);
        try {
            MainActivity main = AppRunner.start();
            Dialog offer = updateDialog(null);
            assertEquals(app.getString(R.string.update_hint),
                    ((TextView) offer.findViewById(R.id.dialog_content)).getText().toString());
            // dialog_left is cancel; for an update that is not forced it only closes the dialog.
            offer.findViewById(R.id.dialog_left).performClick();
            assertFalse(offer.isShowing());
            assertFalse(main.isFinishing());

            version.put("forceUpload", true);
            main = AppRunner.start();
            // The first dialog stays in the shown list, so the new one is told apart by identity.
            Dialog forced = updateDialog(offer);
            assertEquals(app.getString(R.string.update_hint_force),
                    ((TextView) forced.findViewById(R.id.dialog_content)).getText().toString());
            forced.findViewById(R.id.dialog_left).performClick();
            // Cancelling a forced update finishes MainActivity.
            assertTrue(main.isFinishing());
        } finally {
            Backend.reset();
        }
    }

    /** The picture the splash shows, once it shows one. */
    private static Bitmap shownAd(SplashActivity splash) {
        ImageView ad = (ImageView) splash.findViewById(R.id.splash_ad);
        assertTrue(AppRunner.idleUntil(() -> ad.getVisibility() == View.VISIBLE, 5000));
        return ((BitmapDrawable) ad.getDrawable()).getBitmap();
    }

    /** The update dialog that MainActivity shows (other than the one given). */
    private static Dialog updateDialog(Dialog before) {
        // A one-slot array lets the lambda hand the dialog it found back out.
        Dialog[] found = new Dialog[1];
        assertTrue(AppRunner.idleUntil(() -> (found[0] = ShadowDialog.getShownDialogs().stream().filter(d ->
                d instanceof CommonDialog && d != before && d.isShowing()).findFirst().orElse(null)) != null, 5000));
        return found[0];
    }

    @Test
    public void launcherOpensDiscoverWithTheMoments() {
        MainActivity main = AppRunner.start();
        assertTrue(((RadioButton) main.findViewById(R.id.main_discover_tab)).isChecked());
        ListView list = ((com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView)
                main.findViewById(R.id.refresh_listView)).getRefreshableView();
        int posts = Backend.store().all("posts").size();
        // The pull-to-refresh ListView's adapter counts header and footer rows, so those are
        // subtracted before comparing with the stored post count.
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == posts, 10000));
        // The splash filled the static brand list before MainActivity opened.
        assertTrue(SplashActivity.cars.size() > 0);
    }

    @Test
    public void guestTappingMyTabGetsTheLoginPopup() {
        MainActivity main = AppRunner.start();
        ((RadioButton) main.findViewById(R.id.main_my_tab)).performClick();
        // For a guest the my tab opens the login popup instead, and Discover stays checked.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof LoginPopup);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertTrue(((RadioButton) main.findViewById(R.id.main_discover_tab)).isChecked());
    }

    @Test
    public void afterLoginTheOwnPositionReachesTheServer() {
        AppRunner.login("13800000001", "123456");
        JSONObject user = Backend.store().get("users", 1);
        // The position report is sent on its own after login, so the test waits for positionTime
        // on the stored user with id 1.
        assertTrue(AppRunner.idleUntil(() -> user.containsKey("positionTime"), 10000));
        assertEquals(30.2741, user.getDoubleValue("latitude"), 1e-6);
        assertNotNull(user.get("longitude"));
    }

    @Test
    public void loggedInUserOpensEveryTabAndSeesTheUnreadBadge() {
        MainActivity main = AppRunner.login("13800000002", "123456");
        FragmentManager fm = main.getSupportFragmentManager();
        for (int tab : new int[]{R.id.main_nearby_tab, R.id.main_message_tab, R.id.main_my_tab}) {
            ((RadioButton) main.findViewById(tab)).performClick();
            // Never true, so this just runs the looper for 900 ms (three times 300) after each tab
            // click.
            AppRunner.idleUntil(() -> false, 300);
            assertTrue(((RadioButton) main.findViewById(tab)).isChecked());
        }
        assertTrue(fm.findFragmentById(R.id.main_container) != null);
        // The conversation fragment stays added after leaving the message tab, while the my tab's
        // fragment, opened last, is the visible one.
        assertTrue(fm.getFragments().stream().anyMatch(f -> f instanceof ConversationFragment && f.isAdded()));
        assertTrue(fm.getFragments().stream().anyMatch(f -> f instanceof TabMyFragment && f.isVisible()));
        // A simulated one-to-one message from peer "3" should raise the badge to 1.
        MessageEvent.getInstance().receive(TIMConversationType.C2C, "3", "3", "周六一起去坝上吗？");
        TextView badge = (TextView) main.findViewById(R.id.main_unread_count);
        assertTrue(AppRunner.idleUntil(() -> badge.getVisibility() == View.VISIBLE, 3000));
        assertEquals("1", badge.getText().toString());
        // Empties the message event so this unread message does not reach later tests.
        MessageEvent.getInstance().clear();
    }
}
