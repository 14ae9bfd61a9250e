package com.belvora.chemoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.SplashActivity;
import com.belvora.chemoo.ui.user.LoginActivity;
import com.belvora.chemoo.ui.view.LoginPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** J1-J3: the launcher opens MainActivity on the Discover tab; guests get the login popup; the position report. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensDiscoverWithTheMoments() {
        MainActivity main = AppRunner.start();
        assertTrue(((RadioButton) main.findViewById(R.id.main_discover_tab)).isChecked());
        ListView list = ((com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView)
                main.findViewById(R.id.refresh_listView)).getRefreshableView();
        int posts = Backend.store().all("posts").size();
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == posts, 10000));
        assertTrue(SplashActivity.cars.size() > 0);
    }

    @Test
    public void guestTappingMyTabGetsTheLoginPopup() {
        MainActivity main = AppRunner.start();
        ((RadioButton) main.findViewById(R.id.main_my_tab)).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof LoginPopup);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertTrue(((RadioButton) main.findViewById(R.id.main_discover_tab)).isChecked());
    }

    @Test
    public void afterLoginTheOwnPositionReachesTheServer() {
        Backend.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        SplashActivity splash = AppRunner.next(login, SplashActivity.class);
        assertEquals(666, splash.getIntent().getIntExtra("1", 0));
        AppRunner.next(splash, MainActivity.class);
        JSONObject user = Backend.store().get("users", 1);
        assertTrue(AppRunner.idleUntil(() -> user.containsKey("positionTime"), 10000));
        assertEquals(30.2741, user.getDoubleValue("latitude"), 1e-6);
        assertNotNull(user.get("longitude"));
    }
}
