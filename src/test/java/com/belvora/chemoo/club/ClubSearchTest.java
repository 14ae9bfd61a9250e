/*
 * Exercises the club list, the keyword, condition and nearby searches, and the my-clubs tab under
 * Robolectric against a fresh in-process Backend for each test. Fragments are mounted in a bare
 * FragmentActivity host. Filters are driven through their popups (interest grid, province and city
 * wheels) and through the brand picker, whose result is handed back to the host by hand. List
 * contents are read back as the tv_name text of each row between headers and footers. Waits poll
 * with AppRunner.idleUntil, and the store is edited directly where a test needs a changed club.
 */
package com.belvora.chemoo.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.CarClubActivity;
import com.belvora.chemoo.activity.CyhDetailsActivity;
import com.belvora.chemoo.activity.FindGroupCondition;
import com.belvora.chemoo.activity.QueryGroupListActivity;
import com.belvora.chemoo.activity.SelectBrandActivity;
import com.belvora.chemoo.fragment.FindGroupFragment;
import com.belvora.chemoo.fragment.TabCarClubFragment;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.message.ContactsActivity;
import com.belvora.chemoo.util.RegionDBUtil;
import com.belvora.chemoo.util.http.CookieUtils;
import com.belvora.chemoo.vo.Region;
import com.belvora.chemoo.wheel.widget.SelectCityPopupWindow;
import com.belvora.chemoo.wheel.widget.WheelView;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The filterable club list, finding clubs by keyword, condition or nearby, and my clubs. */
@RunWith(RobolectricTestRunner.class)
public class ClubSearchTest {

    /**
     * Each test starts from a fresh backend with no cookies, so the club counts below hold.
     */
    @Before
    public void freshServer() {
        AppRunner.freshBackend();
        CookieUtils.clear();
    }

    @Test
    public void filteredListNarrowsByInterestAndCityOrSaysNoneMatch() {
        AppRunner.start();
        TabCarClubFragment tab = new TabCarClubFragment();
        FragmentActivity host = host(tab);
        ListView list = tab.listView;
        // Four clubs are listed before any filter.
        assertTrue(AppRunner.idleUntil(() -> names(list).size() == 4, 10000));
        // Grid item 1 is the interest then shown as 自驾, and it leaves three clubs.
        interests(host).performItemClick(null, 1, 0);
        assertTrue(AppRunner.idleUntil(() -> names(list).size() == 3, 10000));
        assertEquals("自驾", ((TextView) host.findViewById(R.id.tv_interest)).getText().toString());
        pickCity(host, R.id.tv_addr, "河北省", "石家庄市");
        // Adding the city narrows the list to one club.
        assertTrue(AppRunner.idleUntil(() -> names(list).equals(List.of("石家庄自驾群")), 10000));
        assertEquals("石家庄市", ((TextView) host.findViewById(R.id.tv_addr)).getText().toString());
        list.performItemClick(null, 1, 0);
        // Opening a club passes its id as the infoid extra; the club listed here has id 3.
        assertEquals("3", AppRunner.next(host, CyhDetailsActivity.class).getIntent().getStringExtra("infoid"));

        // Switching to grid item 0 while the city filter is still set matches nothing, which gives
        // a toast and an empty list.
        interests(host).performItemClick(null, 0, 0);
        assertTrue(AppRunner.idleUntil(() -> "车友会为空".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(names(list).isEmpty());
    }

    @Test
    public void filteredListNarrowsByThePickedModel() {
        AppRunner.start();
        TabCarClubFragment tab = new TabCarClubFragment();
        FragmentActivity host = host(tab);
        ListView list = tab.listView;
        assertTrue(AppRunner.idleUntil(() -> names(list).size() == 4, 10000));
        host.findViewById(R.id.tv_brand).performClick();
        // Peeking reads the picker request without consuming it; the picker is built from that
        // intent so its result can go back against it.
        Intent pick = shadowOf(host).peekNextStartedActivityForResult().intent;
        SelectBrandActivity brands = Robolectric.buildActivity(SelectBrandActivity.class, pick).setup().get();
        // Child 1 of the 丰田 series list is the model later shown as 普拉多.
        openBrand(brands, "丰田").performItemClick(null, 1, 0);
        assertTrue(brands.isFinishing());
        // Delivers the picker's result code and intent to the host as the platform would.
        shadowOf(host).receiveResult(pick, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
        assertEquals("普拉多", ((TextView) host.findViewById(R.id.tv_brand)).getText().toString());
        assertTrue(AppRunner.idleUntil(() -> names(list).equals(List.of("京城越野会")), 10000));
    }

    @Test
    public void keywordSearchListsMatchingClubsAndABlankOneIsRefused() {
        AppRunner.start();
        FindGroupFragment find = new FindGroupFragment();
        FragmentActivity host = host(find);
        EditText search = host.findViewById(R.id.et_search);
        // A search action on an empty field is refused with a toast, and no screen is started.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空!", ShadowToast.getTextOfLatestToast());
        search.setText("越野");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        QueryGroupListActivity found = AppRunner.next(host, QueryGroupListActivity.class);
        ListView list = found.findViewById(R.id.listView);
        assertTrue(AppRunner.idleUntil(() -> names(list).equals(List.of("京城越野会")), 10000));
        list.performItemClick(null, 0, 0);
        // A position of 0 opens the club with infoid 1, the only match for 越野.
        assertEquals("1", AppRunner.next(found, CyhDetailsActivity.class).getIntent().getStringExtra("infoid"));
    }

    @Test
    public void conditionSearchFindsTheModelsClubInTheCityOrSaysNone() {
        AppRunner.start();
        FragmentActivity host = host(new FindGroupFragment());
        host.findViewById(R.id.rl_tj_search).performClick();
        FindGroupCondition condition = AppRunner.next(host, FindGroupCondition.class);
        pickCity(condition, R.id.rl_city, "北京市", "北京市");
        condition.findViewById(R.id.rl_car_type).performClick();
        Intent pick = shadowOf(condition).peekNextStartedActivityForResult().intent;
        SelectBrandActivity brands = Robolectric.buildActivity(SelectBrandActivity.class, pick).setup().get();
        openBrand(brands, "丰田").performItemClick(null, 1, 0);
        assertTrue(brands.isFinishing());
        shadowOf(condition).receiveResult(pick, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
        // The picked model appears on the condition screen before the search runs.
        assertEquals("普拉多", ((TextView) condition.findViewById(R.id.tv_car_type)).getText().toString());
        condition.findViewById(R.id.btn_find).performClick();
        QueryGroupListActivity found = AppRunner.next(condition, QueryGroupListActivity.class);
        ListView list = found.findViewById(R.id.listView);
        assertTrue(AppRunner.idleUntil(() -> names(list).equals(List.of("京城越野会")), 10000));

        // The condition screen keeps its model, so changing only the city to 石家庄市 finds no club
        // and shows tv_empty.
        pickCity(condition, R.id.rl_city, "河北省", "石家庄市");
        condition.findViewById(R.id.btn_find).performClick();
        QueryGroupListActivity none = AppRunner.next(condition, QueryGroupListActivity.class);
        assertTrue(AppRunner.idleUntil(() -> none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE, 10000));
        // A pull-up on the empty result loads the next page, also empty, and the screen stays as it was.
        ListView empty = none.findViewById(R.id.listView);
        pullUp(empty);
        // Waits for an adapter, which shows the next-page load has answered.
        assertTrue(AppRunner.idleUntil(() -> empty.getAdapter() != null, 10000));
        assertTrue(names(empty).isEmpty());
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void nearbyListsTheClubsWithAPositionClosestFirst() {
        AppRunner.start();
        FragmentActivity host = host(new FindGroupFragment());
        host.findViewById(R.id.rl_near_group).performClick();
        CarClubActivity near = AppRunner.next(host, CarClubActivity.class);
        // The host passes a latitude of 30.2741 (±0.01) in the intent that opens the nearby list.
        assertEquals(30.2741, near.getIntent().getDoubleExtra("lat", 0), 0.01);
        ListView list = near.listView;
        assertTrue(AppRunner.idleUntil(() -> names(list).equals(List.of("西湖自驾俱乐部")), 10000));
        // Position 1 opens club 4, the only club listed.
        list.performItemClick(null, 1, 0);
        assertEquals("4", AppRunner.next(near, CyhDetailsActivity.class).getIntent().getStringExtra("infoid"));

        // Pulled down once the club has no position any more: the list empties.
        JSONObject nowhere = new JSONObject();
        nowhere.put("latitude", 0);
        nowhere.put("longitude", 0);
        Backend.store().update("clubs", 4, nowhere);
        pullDown((PullToRefreshListView) near.findViewById(R.id.refresh_listView));
        // An emptied list counts only its header and footer rows.
        assertTrue(AppRunner.idleUntil(() -> list.getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount(), 10000));
    }

    @Test
    public void myClubsOpenTheGroupChatAndAnApplicantHasNone() {
        ContactsActivity contacts = myClubs("13800000001");
        ListView list = ((PullToRefreshListView) contacts.groupsFragment.getView().findViewById(R.id.refresh_listView))
                .getRefreshableView();
        assertTrue(AppRunner.idleUntil(() -> names(list).equals(List.of("西湖自驾俱乐部", "京城越野会")), 10000));
        // Position 2 opens the group chat with identify 1, the same id the keyword search gives
        // 京城越野会.
        list.performItemClick(null, 2, 0);
        ChatActivity chat = AppRunner.next(contacts, ChatActivity.class);
        assertEquals("1", chat.getIntent().getStringExtra("identify"));

        // The account logged in with 13800000004 belongs to no club, so the tab shows its empty
        // view with the "还没有加入车友会" text.
        View empty = myClubs("13800000004").groupsFragment.getView().findViewById(android.R.id.empty);
        assertTrue(AppRunner.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 10000));
        assertTrue(hasText(empty, "还没有加入车友会"));
    }

    // ---- helpers ----

    /** Contacts (opened by Intent: only the never-created MyConversationListFragment opens it), My clubs tab. */
    private static ContactsActivity myClubs(String phone) {
        MainActivity main = AppRunner.login(phone, "123456");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, new Intent(main, ContactsActivity.class))
                .setup().get();
        ((RadioButton) contacts.findViewById(R.id.rb_group_tab)).performClick();
        // The tab's fragment builds its view later, so the test waits for it before returning.
        AppRunner.idleUntil(() -> contacts.groupsFragment.getView() != null, 5000);
        return contacts;
    }

    /** The interest filter's grid, opened once the interests have come (before that it opens empty, and is closed). */
    private static GridView interests(Activity host) {
        // The one-element array lets the polling lambda hand the grid it found back to the caller.
        GridView[] grid = new GridView[1];
        assertTrue(AppRunner.idleUntil(() -> {
            host.findViewById(R.id.tv_interest).performClick();
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            grid[0] = pop.getContentView().findViewById(R.id.gv);
            if (grid[0].getCount() > 0) {
                return true;
            }
            // Closes the empty popup so the next try opens a fresh one with the interests that
            // have arrived since.
            pop.dismiss();
            return false;
        }, 10000));
        return grid[0];
    }

    /**
     * Adds the fragment as the content of a plain FragmentActivity; the commit is not run at once,
     * so the test waits up to three seconds for the fragment to resume.
     */
    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        AppRunner.idleUntil(fragment::isResumed, 3000);
        return host;
    }

    /**
     * Wheel indexes are taken from RegionDBUtil's province and city lists in the order they are
     * returned. The province comes first because the cities are queried by its id. If a name is
     * not found, the search runs off the end and throws IndexOutOfBoundsException.
     */
    private static void pickCity(Activity screen, int opener, String province, String city) {
        screen.findViewById(opener).performClick();
        SelectCityPopupWindow pop = (SelectCityPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RegionDBUtil db = new RegionDBUtil(screen);
        List<Region> provinces = db.queryAllProvinceAsList();
        int p = 0;
        while (!province.equals(provinces.get(p).province)) p++;
        ((WheelView) pop.getContentView().findViewById(R.id.wv_province)).setCurrentItem(p);
        List<Region> cities = db.queryCityListByParentId(provinces.get(p).provinceId);
        int c = 0;
        while (!city.equals(cities.get(c).city)) c++;
        ((WheelView) pop.getContentView().findViewById(R.id.wv_city)).setCurrentItem(c);
        pop.getContentView().findViewById(R.id.tv_finish).performClick();
    }

    /** Taps the brand in the brand list and waits for its series in the sliding drawer. */
    public static ExpandableListView openBrand(SelectBrandActivity brands, String name) {
        ListView list = brands.findViewById(R.id.country_lvcountry);
        assertTrue(AppRunner.idleUntil(() -> names(list).contains(name), 10000));
        // The name's index in names() is used as the click position.
        list.performItemClick(null, names(list).indexOf(name), 0);
        View drawer = brands.findViewById(R.id.drawer_main_layout);
        // Each try advances the main looper by 50 ms and lets the drawer compute its scroll,
        // stepping the slide until the series list is inflated.
        AppRunner.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
            return brands.findViewById(R.id.expendlist) != null;
        }, 5000);
        ExpandableListView series = brands.findViewById(R.id.expendlist);
        // More than one entry means the series for the brand have loaded.
        assertTrue(AppRunner.idleUntil(() -> series.getAdapter() != null && series.getCount() > 1, 10000));
        return series;
    }

    /** The tv_name texts of the list's own rows (headers and footers left out). */
    /** Pulls the list down from its top as a finger would. */
    private static void pullDown(PullToRefreshListView refresh) {
        // Ten moves of 60 px, 16 ms apart, take the finger from y 10 to 610, a 600 px drag, and it
        // lifts at 610 after 200 ms.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int step = 1; step <= 10; step++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, 100, 10 + step * 60, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    /** Drags the list up from its bottom as a finger would: ExpertXListView's pull-up loads more. */
    private static void pullUp(ListView list) {
        // The mirror of pullDown: ten 60 px moves from y 610 up to 10, lifting at 10.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 610, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, 100, 610 - step * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 10, 0));
    }

    /**
     * Returns the tv_name text of each row between the headers and the footers. With no adapter
     * the list is empty. For example, 1 header, 2 footers and an adapter count of 6 give positions
     * 1 to 3.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null
                && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * Matches by displayed text anywhere under root, with FIND_VIEWS_WITH_TEXT.
     */
    private static boolean hasText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
