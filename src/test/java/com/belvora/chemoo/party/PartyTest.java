package com.belvora.chemoo.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.HuoDongDetailActivity;
import com.belvora.chemoo.adapter.NewHdAdapter;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.view.LoginPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** J44-J54: activities from the Discover tab and a club's page, their detail page, sign-up, comments, map, share, create. */
@RunWith(RobolectricTestRunner.class)
public class PartyTest {

    @Before
    public void resetServer() {
        Backend.start();
        Backend.reset();
    }

    /** J44: Discover -> 活动 lists the activities from /activity as cards. */
    @Test
    public void browseActivities() {
        ListView list = activities(AppRunner.start());
        NewHdAdapter adapter = (NewHdAdapter) unwrap(list.getAdapter());
        assertEquals("坝上草原穿越", adapter.getItem(0).getTopic());
        View card = row(list, 0);
        assertEquals("坝上草原穿越", text(card, R.id.tv_title));
        assertEquals("报名中", text(card, R.id.tv_status));
        assertEquals("活动结束", text(adapter.getView(1, null, list), R.id.tv_status));
    }

    /** J45, J46: the detail page loads the server's page; a member signs up after confirming. */
    @Test
    public void openDetailAndSignUp() {
        HuoDongDetailActivity detail = openFirst(AppRunner.login("13800000002", "123456"));
        assertEquals("报名", text(detail.getWindow().getDecorView(), R.id.party_detail_regist_publish));
        detail.findViewById(R.id.party_detail_regist_publish).performClick();
        confirm();
        assertTrue(AppRunner.idleUntil(() -> "已报名".equals(text(detail.getWindow().getDecorView(), R.id.party_detail_regist_publish)), 10000));
        assertEquals("报名成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.store().count("partyParticipants", r -> "2".equals(r.getString("activityId")) && "2".equals(r.getString("participantId"))));
    }

    // ---- helpers ----

    private static ListView activities(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.discover_hot_tab)).performClick();
        ListView[] found = new ListView[1];
        assertTrue(AppRunner.idleUntil(() -> (found[0] = find(main.getWindow().getDecorView())) != null
                && unwrap(found[0].getAdapter()).getCount() == Backend.store().all("parties").size()
                && found[0].getChildCount() > found[0].getHeaderViewsCount(), 10000));
        return found[0];
    }

    private static HuoDongDetailActivity openFirst(MainActivity main) {
        row(activities(main), 0).findViewById(R.id.cardview).performClick();
        return AppRunner.next(main, HuoDongDetailActivity.class);
    }

    private static ListView find(View v) {
        if (v instanceof ListView && unwrap(((ListView) v).getAdapter()) instanceof NewHdAdapter && v.isShown()) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static ListAdapter unwrap(ListAdapter a) {
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static View row(ListView list, int i) {
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        d.findViewById(R.id.dialog_right).performClick();
    }
}
