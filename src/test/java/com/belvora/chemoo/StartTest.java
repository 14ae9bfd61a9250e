package com.belvora.chemoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.SplashActivity;
import com.belvora.chemoo.ui.user.TabMyFragment;
import com.belvora.chemoo.ui.view.LoginPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.timchat.ui.ConversationFragment;

import backend.Backend;

/** J1-J3, J5: the launcher opens MainActivity on the Discover tab; guests get the login popup; the position report. */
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
        AppRunner.login("13800000001", "123456");
        JSONObject user = Backend.store().get("users", 1);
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
            AppRunner.idleUntil(() -> false, 300);
            assertTrue(((RadioButton) main.findViewById(tab)).isChecked());
        }
        assertTrue(fm.findFragmentById(R.id.main_container) != null);
        assertTrue(fm.getFragments().stream().anyMatch(f -> f instanceof ConversationFragment && f.isAdded()));
        assertTrue(fm.getFragments().stream().anyMatch(f -> f instanceof TabMyFragment && f.isVisible()));
        MessageEvent.getInstance().receive(TIMConversationType.C2C, "3", "3", "周六一起去坝上吗？");
        TextView badge = (TextView) main.findViewById(R.id.main_unread_count);
        assertTrue(AppRunner.idleUntil(() -> badge.getVisibility() == View.VISIBLE, 3000));
        assertEquals("1", badge.getText().toString());
        MessageEvent.getInstance().clear();
    }
}
