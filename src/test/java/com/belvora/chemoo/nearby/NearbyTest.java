/*
 * Robolectric tests that drive the nearby-people screens against the in-process backend store: the
 * Discover tab's list and its filter dialog, the map with cluster or single markers, and the
 * find-friend screens that search by condition, car model or keyword. Each test starts from
 * freshServer, which resets the store and cookies and gives users 2, 3 and 4 fixed positions,
 * genders and ages, so the expected orders and counts follow from those values. Screens are
 * reached by clicking views and waiting with AppRunner.idleUntil. Helpers search fragments through
 * child fragment managers, read nicknames out of list adapters, and host fragments in a bare
 * FragmentActivity.
 */
package com.belvora.chemoo.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.CheYouListActivity;
import com.belvora.chemoo.activity.FindFriendCondition;
import com.belvora.chemoo.activity.SelectBrandActivity;
import com.belvora.chemoo.bean.CheyouBean;
import com.belvora.chemoo.club.ClubSearchTest;
import com.belvora.chemoo.fragment.FindFriendFragment;
import com.belvora.chemoo.fragment.NearPeopleListFragment;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.nearby.ClusterUserActivity;
import com.belvora.chemoo.ui.nearby.NearbyListFragment;
import com.belvora.chemoo.ui.nearby.NearbyMapFragment;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.http.CookieUtils;
import com.belvora.chemoo.vo.NearbyPoi;
import com.belvora.chemoo.wheel.widget.WheelView;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend;

/** People nearby as a list with filters, on a map in clusters, found by keyword or condition. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    @Before
    public void freshServer() {
        // The store is reset before place writes into it, so each test sees the same three
        // positions; cookies are cleared so no session from an earlier test carries over.
        AppRunner.freshBackend();
        CookieUtils.clear();
        // Around the default fix in Hangzhou (30.2741, 120.1551): user 2 (F, 30) and 3 (M, 40) close by, 4 (F, 60) farther.
        place(2, 30.2760, 120.1570, "F", 30);
        place(3, 30.2745, 120.1560, "M", 40);
        place(4, 30.3500, 120.2500, "F", 60);
    }

    @Test
    public void nearbyListShowsPeopleNearestFirstAndTheFilterNarrowsIt() {
        MainActivity main = AppRunner.login("13800000001", "123456");
        main.findViewById(R.id.discover_party_company_tab).performClick();
        NearPeopleListFragment near = find(main.getSupportFragmentManager(), NearPeopleListFragment.class);
        ListView list = ((PullToRefreshListView) near.getView().findViewById(R.id.refresh_listView)).getRefreshableView();
        // names counts only CheyouBean items, so the three rows are the three placed users
        // whatever else the adapter holds.
        assertTrue(AppRunner.idleUntil(() -> names(list).size() == 3, 10000));
        // Nearest first, traced from the fix (30.2741, 120.1551): user 3 is off by 0.0004 and
        // 0.0009 degrees, user 2 by 0.0019 and 0.0019, user 4 by 0.0759 and 0.0949.
        assertEquals(List.of("越野老王", "小鹿", "新手小白"), names(list));

        // The second gender button leaves two rows, the two users placed with "F", in the same
        // distance order.
        filter(main, R.id.sexGroup_2);
        assertTrue(AppRunner.idleUntil(() -> names(list).size() == 2, 10000));
        assertEquals(List.of("小鹿", "新手小白"), names(list));
    }

    @Test
    public void filterWithNoMatchShowsTheEmptyView() {
        MainActivity main = AppRunner.login("13800000001", "123456");
        main.findViewById(R.id.discover_party_company_tab).performClick();
        NearPeopleListFragment near = find(main.getSupportFragmentManager(), NearPeopleListFragment.class);
        ListView list = ((PullToRefreshListView) near.getView().findViewById(R.id.refresh_listView)).getRefreshableView();
        assertTrue(AppRunner.idleUntil(() -> names(list).size() == 3, 10000));
        // This age button matches none of the ages 30, 40 and 60 set in freshServer, so the list
        // must end up empty.
        filter(main, R.id.ageGroup2_2);
        View empty = near.getView().findViewById(android.R.id.empty);
        assertTrue(AppRunner.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 10000));
        // An empty result shows both the list's empty view and this toast.
        assertEquals("没有搜索到更多附近的人!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, names(list).size());
    }

    @Test
    public void mapGroupsNearbyPeopleAndACellOfTheClusterOpensTheProfile() {
        MainActivity main = AppRunner.login("13800000001", "123456");
        JSONObject me = Backend.store().get("users", 1);
        // remove returns non-null only once the app has written positionTime after login; taking
        // it out here lets the check after the map loads prove that a position was reported again.
        assertTrue(AppRunner.idleUntil(() -> me.remove("positionTime") != null, 10000));
        BaiduMap map = openMap(main);
        // Users 2 and 3 lie about 0.002 degrees apart and come out as a single overlay; its extra
        // "flag" true marks a cluster rather than one person.
        assertTrue(AppRunner.idleUntil(() -> map.getOverlays().size() == 1, 10000));
        assertNotNull(me.get("positionTime"));
        Marker cluster = map.getOverlays().get(0);
        assertTrue(cluster.getExtraInfo().getBoolean("flag"));
        map.performMarkerClick(cluster);
        ClusterUserActivity users = AppRunner.next(main, ClusterUserActivity.class);
        GridView grid = (GridView) users.findViewById(R.id.gridView);
        // The cluster's grid holds its two members; a tap on cell 0 must open that member's
        // profile by its id.
        assertEquals(2, grid.getAdapter().getCount());
        long first = ((NearbyPoi) grid.getAdapter().getItem(0)).getId();
        grid.performItemClick(null, 0, 0);
        assertEquals(first, AppRunner.next(users, OthersInfoActivity.class).getIntent().getLongExtra("userid", 0));
    }

    @Test
    public void peopleFarApartGetOwnMarkersAndTheMapFilterAndRelocateRedrawThem() {
        // User 3 moves about 0.007 degrees from user 2, far enough that each gets a marker of its
        // own, so two overlays are expected.
        place(3, 30.2830, 120.1600, "M", 40);
        MainActivity main = AppRunner.login("13800000001", "123456");
        BaiduMap map = openMap(main);
        assertTrue(AppRunner.idleUntil(() -> map.getOverlays().size() == 2, 10000));
        Marker single = map.getOverlays().get(0);
        // A false "flag" marks a single person; the marker's "data" extra carries the NearbyPoi
        // whose id the profile must receive.
        assertFalse(single.getExtraInfo().getBoolean("flag"));
        long id = ((NearbyPoi) single.getExtraInfo().getSerializable("data")).getId();
        map.performMarkerClick(single);
        assertEquals(id, AppRunner.next(main, OthersInfoActivity.class).getIntent().getLongExtra("userid", 0));

        // The third gender button keeps only the user placed with "M", id 3.
        filter(main, R.id.sexGroup_3);
        assertTrue(AppRunner.idleUntil(() -> map.getOverlays().size() == 1, 10000));
        assertEquals(3, ((NearbyPoi) map.getOverlays().get(0).getExtraInfo().getSerializable("data")).getId());
        NearbyMapFragment fragment = find(main.getSupportFragmentManager(), NearbyMapFragment.class);
        JSONObject me = Backend.store().get("users", 1);
        // positionTime is removed again so the check after the refresh shows the relocate button
        // reported a fresh position.
        me.remove("positionTime");
        fragment.getView().findViewById(R.id.map_refresh).performClick();
        // Checked without waiting: the refresh clears the overlays at once, before the reload
        // draws the marker again.
        assertEquals(0, map.getOverlays().size());
        assertTrue(AppRunner.idleUntil(() -> map.getOverlays().size() == 1, 10000));
        assertNotNull(me.get("positionTime"));
    }

    /** On the map, an age in one row clears the other row, so 全部 can be chosen again and lifts the age filter. */
    @Test
    public void mapAgeFilterKeepsOneChoiceAcrossBothRows() {
        // Age 50 here, and user 3 at the far spot, so the map starts with two separate markers.
        place(3, 30.2830, 120.1600, "M", 50);
        MainActivity main = AppRunner.login("13800000001", "123456");
        BaiduMap map = openMap(main);
        assertTrue(AppRunner.idleUntil(() -> map.getOverlays().size() == 2, 10000));
        main.findViewById(R.id.iv_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ageGroup2_2).performClick();
        // -1 is RadioGroup's value for no checked button: a choice in the second row has cleared
        // the first row.
        assertEquals(-1, ((RadioGroup) dialog.findViewById(R.id.ageGroup1)).getCheckedRadioButtonId());
        dialog.findViewById(R.id.ageGroup1_1).performClick();
        assertEquals(-1, ((RadioGroup) dialog.findViewById(R.id.ageGroup2)).getCheckedRadioButtonId());
        Marker before = map.getOverlays().get(0);
        dialog.cancel();
        // The first overlay must be a new object, which shows the markers were drawn again after
        // the dialog closed rather than left as they were.
        assertTrue(AppRunner.idleUntil(() -> map.getOverlays().size() == 2 && map.getOverlays().get(0) != before, 10000));
    }

    @Test
    public void oldNearbyListLoadsAndItsFilterNarrowsIt() {
        // No login happens before this fragment loads, and its list holds four people against the
        // three of the Discover list.
        NearbyListFragment old = host(new NearbyListFragment());
        ListView list = ((PullToRefreshListView) old.getView().findViewById(R.id.refresh_listView)).getRefreshableView();
        assertTrue(AppRunner.idleUntil(() -> names(list).size() == 4, 10000));
        old.getView().findViewById(R.id.title_left_tv).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // The third button of the second age row keeps only the person placed at age 60, and
        // closing the dialog applies it.
        filter.findViewById(R.id.ageGroup2_3).performClick();
        filter.cancel();
        assertTrue(AppRunner.idleUntil(() -> names(list).size() == 1, 10000));
        assertEquals(List.of("新手小白"), names(list));
    }

    @Test
    public void findFriendsByConditionListsTheMatchingPeople() {
        FindFriendFragment find = host(new FindFriendFragment());
        find.getView().findViewById(R.id.rl_tj_search).performClick();
        FindFriendCondition condition = AppRunner.next(find.getActivity(), FindFriendCondition.class);
        condition.findViewById(R.id.rl_sex).performClick();
        // The wait's result is not asserted; item 1 of the gender dialog is the choice shown as 女.
        AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", text(condition, R.id.tv_sex));
        condition.findViewById(R.id.rl_age).performClick();
        View ages = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) ages.findViewById(R.id.wl_year)).setCurrentItem(19);
        ((WheelView) ages.findViewById(R.id.wl_month)).setCurrentItem(34);
        // Wheel indexes 19 and 34 are read back as the range 20-35岁, per the assertion below.
        ages.findViewById(R.id.tv_finish).performClick();
        assertEquals("20-35岁", text(condition, R.id.tv_age));
        condition.findViewById(R.id.btn_find).performClick();
        CheYouListActivity found = AppRunner.next(condition, CheYouListActivity.class);
        // Of the two female users, aged 30 and 60, only the 30-year-old falls in 20-35.
        assertTrue(AppRunner.idleUntil(() -> names(found.listView).size() == 1, 10000));
        assertEquals(List.of("小鹿"), names(found.listView));
    }

    @Test
    public void findFriendsByTheCarPickedInTheBrandList() {
        FindFriendFragment find = host(new FindFriendFragment());
        find.getView().findViewById(R.id.rl_tj_search).performClick();
        FindFriendCondition condition = AppRunner.next(find.getActivity(), FindFriendCondition.class);
        condition.findViewById(R.id.rl_car_type).performClick();
        // The brand screen is built from the intent the condition screen asked to start for a
        // result, and its result is handed back by receiveResult, since the two activities are
        // built apart.
        Intent pick = shadowOf(condition).peekNextStartedActivityForResult().intent;
        SelectBrandActivity brands = Robolectric.buildActivity(SelectBrandActivity.class, pick).setup().get();
        // Position 1 of the Toyota brand list is the model then shown as 普拉多.
        ClubSearchTest.openBrand(brands, "丰田").performItemClick(null, 1, 0);
        shadowOf(condition).receiveResult(pick, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
        assertEquals("普拉多", text(condition, R.id.tv_car_type));
        condition.findViewById(R.id.btn_find).performClick();
        CheYouListActivity found = AppRunner.next(condition, CheYouListActivity.class);
        // The whole list is compared inside the wait, so any other person found keeps it waiting
        // and fails.
        assertTrue(AppRunner.idleUntil(() -> names(found.listView).equals(List.of("越野老王")), 10000));
    }

    @Test
    public void findFriendsByKeywordOrNearby() {
        FindFriendFragment find = host(new FindFriendFragment());
        EditText search = (EditText) find.getView().findViewById(R.id.et_search);
        search.setText("老");
        // Sending IME_ACTION_SEARCH stands in for the keyboard's search key, which starts the
        // keyword search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CheYouListActivity byWord = AppRunner.next(find.getActivity(), CheYouListActivity.class);
        assertTrue(AppRunner.idleUntil(() -> names(byWord.listView).size() == 2, 10000));
        // Both names that contain the keyword are listed.
        assertEquals(List.of("老司机阿杰", "越野老王"), names(byWord.listView));

        find.getView().findViewById(R.id.rl_near_people).performClick();
        CheYouListActivity near = AppRunner.next(find.getActivity(), CheYouListActivity.class);
        // The nearby search is sent with the default fix's latitude.
        assertEquals(30.2741, near.getIntent().getDoubleExtra("latitude", 0), 1e-6);
        assertTrue(AppRunner.idleUntil(() -> names(near.listView).size() == 4, 10000));
        // All four people come back, nearest first, with the fourth person last.
        assertEquals(List.of("越野老王", "小鹿", "新手小白", "老司机阿杰"), names(near.listView));
    }

    // ---- helpers ----

    /** The Discover tab's filter icon, one choice in the filter dialog, then the dialog closed. */
    private static void filter(MainActivity main, int choice) {
        // Cancelling the dialog, not a confirm button, is what the tests use to close it and apply
        // the choice.
        main.findViewById(R.id.iv_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        dialog.cancel();
    }

    /** A fragment that nothing in the app creates, shown in a plain activity as a host would. */
    private static <T extends Fragment> T host(T fragment) {
        // The backend is started here without a login, so hosted fragments load as a guest.
        Backend.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // The second wait has a condition that never holds, so it only lets its 300 ms pass for
        // the first loads to begin.
        AppRunner.idleUntil(() -> fragment.getView() != null, 3000);
        AppRunner.idleUntil(() -> false, 300);
        return fragment;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** From the Discover tab's 附近 list, the map icon; the map of NearbyMapFragment. */
    private static BaiduMap openMap(MainActivity main) {
        // The map icon sits on the 附近 list, so that tab must be open first; the map fragment may
        // appear only after idling, hence the wait.
        main.findViewById(R.id.discover_party_company_tab).performClick();
        NearPeopleListFragment near = find(main.getSupportFragmentManager(), NearPeopleListFragment.class);
        near.getView().findViewById(R.id.iv_map).performClick();
        AppRunner.idleUntil(() -> find(main.getSupportFragmentManager(), NearbyMapFragment.class) != null, 3000);
        NearbyMapFragment fragment = find(main.getSupportFragmentManager(), NearbyMapFragment.class);
        return ((MapView) fragment.getView().findViewById(R.id.map_mapView)).getMap();
    }

    private static void place(long id, double lat, double lng, String gender, int age) {
        // Going back age years and one more month puts the birthday safely in the past: age 30
        // gives a birth date 30 years and a month ago, which is 30 full years.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -age);
        born.add(Calendar.MONTH, -1);
        JSONObject fields = new JSONObject();
        fields.put("latitude", lat);
        fields.put("longitude", lng);
        fields.put("gender", gender);
        fields.put("birthday", born.getTimeInMillis());
        // Only these four fields are written; the rest of the user row stays as the store holds
        // it.
        Backend.store().update("users", id, fields);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Rows that are not CheyouBean, such as headers or footers, are skipped, so the result is
        // people only.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CheyouBean) {
                names.add(((CheyouBean) item).getNickname());
            }
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // getFragments can return null when nothing was ever added to the manager.
        if (fm.getFragments() == null) {
            return null;
        }
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
            // Depth-first: null slots and fragments not added are skipped, and only added ones are
            // searched through their child managers, so fragments nested inside tabs are found
            // too.
            T inner = f == null || !f.isAdded() ? null : find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
