/*
 * Robolectric tests that drive the app's car club screens against an in-process Backend store.
 * Each test starts the app as a guest or logs in through AppRunner, clicks through activities, and
 * waits on asynchronous loads with AppRunner.idleUntil. It then checks both the on-screen text and
 * the records in Backend.store(). The helpers at the end do the shared steps: clubTab waits until
 * the home list shows one row per stored club, detail opens a club by id, and forResult and
 * giveBack deliver startActivityForResult results by hand. The store and the cookie jar are shared
 * across tests, so freshServer resets both before every test.
 */
package com.belvora.chemoo.club;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.AreaActivity;
import com.belvora.chemoo.activity.BrandActivity;
import com.belvora.chemoo.activity.CarDetailWebView;
import com.belvora.chemoo.activity.SelectBrandActivity;
import com.belvora.chemoo.activity.CheyouDrActivity;
import com.belvora.chemoo.activity.CheYouListActivity;
import com.belvora.chemoo.activity.ClubPostActivity;
import com.belvora.chemoo.activity.HdActivity;
import com.belvora.chemoo.activity.HuoDongDetailActivity;
import com.belvora.chemoo.activity.CreateCheyouHui;
import com.belvora.chemoo.activity.CyhManagerActivity;
import com.belvora.chemoo.activity.CyhDetailsActivity;
import com.belvora.chemoo.activity.EditActivity;
import com.belvora.chemoo.activity.CyhRankActivity;
import com.belvora.chemoo.activity.GroupListActivity;
import com.belvora.chemoo.bean.CarBean;
import com.belvora.chemoo.fragment.TabCarFragment;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.ui.discover.moment.MomentPublishActivity;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.RegionDBUtil;
import com.belvora.chemoo.util.http.CookieUtils;
import com.belvora.chemoo.vo.Party;
import com.belvora.chemoo.vo.Region;
import com.belvora.chemoo.wheel.widget.SelectCityPopupWindow;
import com.belvora.chemoo.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import backend.Backend;

/** The car clubs tab, its club lists, club detail and management, the car catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ClubTest {

    /**
     * Runs before every test. It rebuilds the backend through AppRunner and clears CookieUtils, so
     * no login cookie from an earlier test reaches the next one.
     */
    @Before
    public void freshServer() {
        AppRunner.freshBackend();
        CookieUtils.clear();
    }

    @Test
    public void clubHomeListsTheCityClubsFirstAndTheUserStripOpensAProfile() {
        // Started without a login, so the club tab is seen as a guest.
        MainActivity main = AppRunner.start();
        ListView list = clubTab(main);
        // Positions start at 1 because text counts header rows and the first club sits below one
        // header.
        assertEquals("宝马车友会", text(list, 1, R.id.tv_name));
        assertEquals("京城越野会", text(list, 2, R.id.tv_name));
        // The user strip is the first child of the horizontal scroll view, and it must hold
        // exactly four entries.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
        assertEquals(4, strip.getChildCount());
        // Tapping the first avatar must start OthersInfoActivity from main.
        strip.getChildAt(0).findViewById(R.id.id_index_gallery_item_image).performClick();
        AppRunner.next(main, OthersInfoActivity.class);
        // Position 4, after the header and the three rows before it, is 石家庄自驾群. Its detail fills
        // in asynchronously, so the name is polled for up to 10 s.
        list.performItemClick(null, 4, 0);
        CyhDetailsActivity detail = AppRunner.next(main, CyhDetailsActivity.class);
        assertTrue(AppRunner.idleUntil(() -> "石家庄自驾群".equals(((TextView) detail.findViewById(R.id.tv_name))
                .getText().toString()), 10000));
    }

    @Test
    public void rankingListsTheBiggestClubFirst() {
        MainActivity main = AppRunner.start();
        // tv_phb opens the ranking screen from the club tab.
        clubTab(main).findViewById(R.id.tv_phb).performClick();
        CyhRankActivity rank = AppRunner.next(main, CyhRankActivity.class);
        ListView list = rank.findViewById(R.id.listView);
        assertTrue(AppRunner.idleUntil(() -> rows(list) == 4, 10000));
        // The ranking list has no header row, so its first club is at position 0, unlike the home
        // list.
        assertEquals("京城越野会", text(list, 0, R.id.tv_name));
        list.performItemClick(null, 0, 0);
        AppRunner.next(rank, CyhDetailsActivity.class);
    }

    @Test
    public void regionListShowsBeijingAndAnotherCityPicked() {
        MainActivity main = AppRunner.start();
        // tv_qy opens the region screen, which first lists the default city's clubs.
        clubTab(main).findViewById(R.id.tv_qy).performClick();
        AreaActivity area = AppRunner.next(main, AreaActivity.class);
        ListView list = area.findViewById(R.id.listView);
        assertTrue(AppRunner.idleUntil(() -> rows(list) == 2, 10000));
        // Choosing another province and city through the wheel popup reloads the list, which drops
        // from two rows to one.
        pickCity(area, "河北省", "石家庄市");
        assertTrue(AppRunner.idleUntil(() -> rows(list) == 1, 10000));
        assertEquals("石家庄自驾群", text(list, 0, R.id.tv_name));
    }

    @Test
    public void recommendedClubsAndTalentsOpenTheirDetail() {
        MainActivity main = AppRunner.start();
        ListView home = clubTab(main);
        // The "more" links of the recommended clubs and the car talents both sit on the home list.
        // Each screen they start is waited on until it holds four rows.
        home.findViewById(R.id.tv_tjrh_more).performClick();
        GroupListActivity groups = AppRunner.next(main, GroupListActivity.class);
        ListView list = groups.findViewById(R.id.listView);
        assertTrue(AppRunner.idleUntil(() -> rows(list) == 4, 10000));
        list.performItemClick(null, 0, 0);
        AppRunner.next(groups, CyhDetailsActivity.class);
        home.findViewById(R.id.tv_cydr_more).performClick();
        // The talents screen is started by main, not by the group list, so the next activity is
        // taken from main.
        CheyouDrActivity talents = AppRunner.next(main, CheyouDrActivity.class);
        ListView users = talents.findViewById(R.id.listView);
        assertTrue(AppRunner.idleUntil(() -> rows(users) == 4, 10000));
        users.performItemClick(null, 0, 0);
        AppRunner.next(talents, OthersInfoActivity.class);
    }

    @Test
    public void brandAndModelFindTheirClubs() {
        MainActivity main = AppRunner.start();
        // tv_pp starts the brand picker. openBrand waits for the three brands and slides in the
        // series drawer of the chosen brand.
        clubTab(main).findViewById(R.id.tv_pp).performClick();
        SelectBrandActivity brands = AppRunner.next(main, SelectBrandActivity.class);
        ExpandableListView series = openBrand(brands, "丰田");
        // Position 1 of the series list is 普拉多, which BrandActivity receives as its carModel
        // extra.
        series.performItemClick(null, 1, 0);
        BrandActivity found = AppRunner.next(brands, BrandActivity.class);
        assertEquals("普拉多", found.getIntent().getStringExtra("carModel"));
        ListView list = found.findViewById(R.id.listView);
        assertTrue(AppRunner.idleUntil(() -> rows(list) == 1, 10000));
        assertEquals("京城越野会", text(list, 0, R.id.tv_name));
        list.performItemClick(null, 0, 0);
        AppRunner.next(found, CyhDetailsActivity.class);
    }

    @Test
    public void wheelLookAtCarsOpensTheModelPageWithItsPrice() {
        MainActivity main = AppRunner.start();
        // Opening the wheel and tapping ll_kanche reaches the same brand picker. Here a series
        // click opens CarDetailWebView instead of BrandActivity.
        main.findViewById(R.id.main_wheel).performClick();
        main.findViewById(R.id.ll_kanche).performClick();
        SelectBrandActivity brands = AppRunner.next(main, SelectBrandActivity.class);
        ExpandableListView series = openBrand(brands, "奥迪");
        // The expanded 奥迪 entry shows five visible rows in the series list.
        assertEquals(5, series.getCount());
        series.performItemClick(null, 1, 0);
        CarDetailWebView page = AppRunner.next(brands, CarDetailWebView.class);
        // The model page is loaded by URL, with the model's id as the last path segment.
        assertEquals("http://www.carbrands.example/chooseCar/cardetail/692",
                shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(AppRunner.page(shadowOf(page.webView).getLastLoadedUrl()).contains("奥迪A4L"));
        assertEquals("奥迪A4L", page.contentTitleTv.getText().toString());
        // The price line combines a 指导价 label with the low and high guide prices in 万.
        assertEquals("指导价：30.58-39.68万", ((TextView) page.findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void memberCreatesAClubWithNameLogoBrandAndPlace() throws Exception {
        // The user behind this phone has id 4 in the store, which the founderId check below relies
        // on.
        MainActivity main = AppRunner.login("13800000004", "123456");
        clubTab(main);
        // iv_right on the club tab opens the club creation form. It is used only after clubTab has
        // loaded the fragment's view.
        car(main).getView().findViewById(R.id.iv_right).performClick();
        CreateCheyouHui create = AppRunner.next(main, CreateCheyouHui.class);
        Spinner interests = create.findViewById(R.id.spinner);
        // The interest spinner is filled from the server asynchronously, so the test waits for
        // both its adapter and its four entries.
        assertTrue(AppRunner.idleUntil(() -> interests.getAdapter() != null && interests.getCount() == 4, 10000));
        // The city picked here ends up in the saved club as city 杭州市 and latitude 30.2741.
        pickCity(create, "浙江省", "杭州市");
        create.findViewById(R.id.tv_pinpai).performClick();
        // The brand picker is started for a result, so forResult builds it from the pending
        // intent, and giveBack later hands its result back to the form.
        SelectBrandActivity brands = forResult(create, SelectBrandActivity.class);
        openBrand(brands, "奥迪").performItemClick(null, 1, 0);
        giveBack(create, brands);
        // Submitting before a name is given must stop with the empty-name toast.
        create.findViewById(R.id.btn_fb).performClick();
        assertEquals("车友会名称不能为空！", ShadowToast.getTextOfLatestToast());
        edit(create, R.id.ll_cyh_name, "西湖奥迪会");
        edit(create, R.id.ll_cyh_introduce, "杭州奥迪车主");
        edit(create, R.id.ll_qq, "300003");
        // The logo row opens a dialog. Choosing the gallery starts a picker for a result, which is
        // answered by hand with a file URI pointing at a copy of a drawable from the sources.
        create.findViewById(R.id.iv_cyh_logo).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从图库选择");
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        File logo = new File(create.getCacheDir(), "logo.png");
        Files.copy(Paths.get("src/main/res/drawable/add_photo.png"), logo.toPath());
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
        // The club count is taken just before the valid submit, so the wait below looks for
        // exactly one new club.
        int clubs = Backend.store().all("clubs").size();
        create.findViewById(R.id.btn_fb).performClick();
        assertTrue(AppRunner.idleUntil(() -> Backend.store().all("clubs").size() == clubs + 1, 10000));
        JSONObject club = Backend.store().first("clubs", "name", "西湖奥迪会");
        assertEquals("杭州市", club.getString("city"));
        assertEquals("奥迪A4L", club.getString("carModel"));
        assertEquals("一汽-大众奥迪", club.getString("carBrand"));
        assertEquals("越野", club.getString("interest"));
        assertEquals("300003", club.getString("qq"));
        assertTrue(club.getString("picture").startsWith("file://"));
        // The latitude is compared with a tolerance of 1e-6.
        assertEquals(30.2741, club.getDoubleValue("latitude"), 1e-6);
        assertEquals(4, club.getLongValue("founderId"));
        // After a successful save the form finishes itself within 3 s.
        assertTrue(AppRunner.idleUntil(create::isFinishing, 3000));
        // The copied logo file must still hold the same bytes as the drawable after the upload.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/drawable/add_photo.png")), Files.readAllBytes(logo.toPath()));
    }

    /** With no interests on the server, the create form still opens, its interest list empty. */
    @Test
    public void createFormOpensWithoutInterests() {
        // Every interest record is deleted before the app starts, so the form's interest request
        // returns nothing.
        for (JSONObject interest : Backend.store().all("clubInterests")) {
            Backend.store().delete("clubInterests", interest.getLongValue("id"));
        }
        MainActivity main = AppRunner.login("13800000004", "123456");
        clubTab(main);
        car(main).getView().findViewById(R.id.iv_right).performClick();
        CreateCheyouHui create = AppRunner.next(main, CreateCheyouHui.class);
        Spinner interests = create.findViewById(R.id.spinner);
        // Only the adapter is awaited here, since a count of zero is already the expected end
        // state.
        assertTrue(AppRunner.idleUntil(() -> interests.getAdapter() != null, 10000));
        assertEquals(0, interests.getCount());
        assertFalse(create.isFinishing());
    }

    @Test
    public void guestSeesTheDetailWithoutManageAndMustLogInToJoin() {
        MainActivity main = AppRunner.start();
        // Position 2 of the guest's home list is 京城越野会.
        clubTab(main).performItemClick(null, 2, 0);
        CyhDetailsActivity detail = loaded(AppRunner.next(main, CyhDetailsActivity.class));
        // The type line joins the car model and the city with a middle dot.
        assertEquals("普拉多·北京市", ((TextView) detail.findViewById(R.id.tv_type_addr)).getText().toString());
        assertEquals("共2人", ((TextView) detail.findViewById(R.id.tv_count)).getText().toString());
        // A guest gets no manage row.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_guanli).getVisibility());
        detail.findViewById(R.id.rl_wx).performClick();
        assertEquals("暂无微信二维码", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.iv_pic).performClick();
        PictureGalleryActivity picture = AppRunner.next(detail, PictureGalleryActivity.class);
        assertEquals("http://images.example/club/1.jpg", picture.getIntent().getStringArrayListExtra("imgPaths").get(0));
        // The member count is recorded so the test can show that the guest's join tap adds
        // nothing.
        int members = Backend.store().all("clubMembers").size();
        detail.findViewById(R.id.btn_jiaru).performClick();
        // Instead of sending a request, the join button shows a LoginPopup.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof LoginPopup);
        // The condition is never true, so this always idles the full 300 ms, giving any stray
        // request time to reach the store before the count is compared.
        AppRunner.idleUntil(() -> false, 300);
        assertEquals(members, Backend.store().all("clubMembers").size());
    }

    /** Tapping 微信 while the club's details are still on their way does nothing, and the details then show. */
    @Test
    public void weChatTappedBeforeTheDetailLoadsDoesNothing() {
        MainActivity main = AppRunner.start();
        clubTab(main).performItemClick(null, 2, 0);
        CyhDetailsActivity detail;
        // A slow server: while its store is held it cannot answer, so the details are not in at the tap.
        synchronized (Backend.store()) {
            detail = AppRunner.next(main, CyhDetailsActivity.class);
            assertEquals(0, ((TextView) detail.findViewById(R.id.tv_name)).length());
            detail.findViewById(R.id.rl_wx).performClick();
        }
        // Once the lock is released, the details come in, and the name is awaited as usual.
        loaded(detail);
        assertEquals("京城越野会", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        // The early tap must not have started any activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void anApplicationReachesTheAdminWhoLetsTheUserInAndTheMemberQuits() {
        // User 4 opens club 2 as a non-member. That user gets no manage row and a visible join
        // button.
        CyhDetailsActivity other = detail("13800000004", "2");
        assertEquals(View.GONE, other.findViewById(R.id.rl_guanli).getVisibility());
        Button join = other.findViewById(R.id.btn_jiaru);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        // Joining is asynchronous. The button text turns to 审核中 when the request is accepted.
        assertTrue(AppRunner.idleUntil(() -> "审核中".equals(join.getText().toString()), 3000));
        assertEquals("已提交申请！", ShadowToast.getTextOfLatestToast());
        // Opening the detail again shows the pending state, so it came from the server and not
        // just the old button.
        assertEquals("审核中", ((Button) detail("13800000004", "2").findViewById(R.id.btn_jiaru)).getText().toString());

        // User 2 is an admin of club 2 and reaches the join requests through the manage screen.
        CyhDetailsActivity admin = detail("13800000002", "2");
        admin.findViewById(R.id.rl_guanli).performClick();
        CyhManagerActivity manage = AppRunner.next(admin, CyhManagerActivity.class);
        manage.findViewById(R.id.rl_new_friend).performClick();
        CheYouListActivity requests = AppRunner.next(manage, CheYouListActivity.class);
        // The PullToRefreshListView wraps the ListView that holds the rows.
        ListView asking = ((PullToRefreshListView) requests.findViewById(R.id.refresh_listView)).getRefreshableView();
        assertTrue(AppRunner.idleUntil(() -> rows(asking) == 1, 10000));
        // Row view 1 is the first request, because the list has a header at position 0.
        asking.getAdapter().getView(1, null, asking).findViewById(R.id.btn_agree).performClick();
        // Agreeing must leave exactly one membership of club 2 with status THROUGH.
        assertTrue(AppRunner.idleUntil(() -> Backend.store().count("clubMembers", m -> m.getIntValue("clubId") == 2
                && "THROUGH".equals(m.getString("status"))) == 1, 10000));

        CyhDetailsActivity member = detail("13800000004", "2");
        assertEquals("共2人", ((TextView) member.findViewById(R.id.tv_count)).getText().toString());
        // As a plain member, user 4 sees neither the manage row nor the join button.
        assertEquals(View.GONE, member.findViewById(R.id.rl_guanli).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.btn_jiaru).getVisibility());
        // The more button opens a dialog. Its 举报 entry reports the club, and a second opening is
        // used for 退出该群 to leave it.
        member.findViewById(R.id.iv_more).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报");
        assertEquals("举报成功!", ShadowToast.getTextOfLatestToast());
        member.findViewById(R.id.iv_more).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出该群");
        // Leaving is asynchronous, so the toast is polled instead of read once.
        assertTrue(AppRunner.idleUntil(() -> "退出车友会成功！".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // A fresh detail shows the join button again and one member fewer.
        CyhDetailsActivity reopened = detail("13800000004", "2");
        assertEquals("加入", ((Button) reopened.findViewById(R.id.btn_jiaru)).getText().toString());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.btn_jiaru).getVisibility());
        assertEquals("共1人", ((TextView) reopened.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void adminRemovesAMemberSavesANoticeAloneAndDissolves() {
        // User 3 manages club 1, so the manage row is visible.
        CyhDetailsActivity detail = detail("13800000003", "1");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_guanli).getVisibility());
        detail.findViewById(R.id.rl_cyh_members).performClick();
        CheYouListActivity members = AppRunner.next(detail, CheYouListActivity.class);
        ListView list = ((PullToRefreshListView) members.findViewById(R.id.refresh_listView)).getRefreshableView();
        assertTrue(AppRunner.idleUntil(() -> rows(list) == 2, 10000));
        // The context menu item is fed in directly. Its menu info points at list position 2, the
        // second member after the header, and item id 0 is what triggers the removal.
        members.onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 2, 0);
            }
        });
        // The removal is asynchronous and shrinks the list from two rows to one.
        assertTrue(AppRunner.idleUntil(() -> rows(list) == 1, 3000));
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // The list is closed and reopened to show the removal came from the server.
        members.finish();
        detail.findViewById(R.id.rl_cyh_members).performClick();
        ListView reopened = ((PullToRefreshListView) AppRunner.next(detail, CheYouListActivity.class)
                .findViewById(R.id.refresh_listView)).getRefreshableView();
        assertTrue(AppRunner.idleUntil(() -> rows(reopened) == 1, 10000));

        // The manage screen opens blank: saving only a new notice keeps the introduction and the QQ group.
        detail.findViewById(R.id.rl_guanli).performClick();
        // The manage screen is started for a result, so it is built from the pending intent.
        CyhManagerActivity manage = forResult(detail, CyhManagerActivity.class);
        edit(manage, R.id.ll_gonggao, "本周六坝上集合");
        manage.findViewById(R.id.btn_finish).performClick();
        JSONObject club = Backend.store().get("clubs", 1);
        assertTrue(AppRunner.idleUntil(() -> "本周六坝上集合".equals(club.getString("announcement")), 10000));
        // A QQ group left blank on the form keeps its stored value 100001.
        assertEquals("100001", club.getString("qq"));
        // Handing the manage result back to the detail makes it show the new notice.
        giveBack(detail, manage);
        TextView notice = detail.findViewById(R.id.tv_gonggao);
        assertTrue(AppRunner.idleUntil(() -> "本周六坝上集合".equals(notice.getText().toString()), 10000));
        // The introduction is untouched by the notice-only save.
        assertEquals("北京越野爱好者的车友会", ((TextView) detail.findViewById(R.id.tv_introduce_2)).getText().toString());

        detail.findViewById(R.id.iv_more).performClick();
        // 解散群 dissolves the club. The detail then finishes and sends the club refresh broadcast
        // checked below.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "解散群");
        assertTrue(AppRunner.idleUntil(detail::isFinishing, 3000));
        assertEquals("解散群组成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.belvora.chemahe.action.CarClub_REFRESH".equals(i.getAction())));
        // The activities recorded as started from the dissolved detail are cleared before the app
        // is opened again.
        shadowOf(detail).clearNextStartedActivities();
        // A fresh login rebuilds the home list. Its clubs sit at positions 1 to rows, after the
        // header.
        ListView clubs = clubTab(AppRunner.login("13800000003", "123456"));
        for (int i = 1; i <= rows(clubs); i++) {
            assertTrue(!"京城越野会".equals(text(clubs, i, R.id.tv_name)));
        }
        // Dissolving removes every membership of club 1.
        assertEquals(0, Backend.store().count("clubMembers", m -> m.getIntValue("clubId") == 1));
    }

    @Test
    public void memberReadsTheClubPostsAndActivitiesAndMayPost() {
        // User 1 is a member of club 1 and can open its posts and activities.
        CyhDetailsActivity detail = detail("13800000001", "1");
        detail.findViewById(R.id.tv_post).performClick();
        ClubPostActivity posts = AppRunner.next(detail, ClubPostActivity.class);
        ListView feed = ((PullToRefreshListView) posts.findViewById(R.id.refresh_listView)).getRefreshableView();
        assertTrue(AppRunner.idleUntil(() -> rows(feed) == 1, 10000));
        // The publish button, named iv_rgiht, is shown to a member.
        assertEquals(View.VISIBLE, posts.findViewById(R.id.iv_rgiht).getVisibility());
        posts.findViewById(R.id.iv_rgiht).performClick();
        MomentPublishActivity publish = AppRunner.next(posts, MomentPublishActivity.class);
        // The publish screen gets type 2 and the club id as infoid.
        assertEquals(2, publish.getIntent().getIntExtra("type", 0));
        assertEquals("1", publish.getIntent().getStringExtra("infoid"));

        detail.findViewById(R.id.tv_hd).performClick();
        HdActivity parties = AppRunner.next(detail, HdActivity.class);
        ListView events = ((PullToRefreshListView) parties.findViewById(R.id.refresh_listView)).getRefreshableView();
        assertTrue(AppRunner.idleUntil(() -> rows(events) == 1, 10000));
        // Position 1 is the first activity, after the pull-to-refresh header.
        events.performItemClick(null, 1, 0);
        HuoDongDetailActivity party = AppRunner.next(parties, HuoDongDetailActivity.class);
        // The chosen activity travels as a serialized Party under HdActivity's extra key.
        assertEquals("坝上草原穿越", ((Party) party.getIntent().getSerializableExtra(HdActivity.KEY_EXTRA_COMPANY_PARTY_DETAIL))
                .getTopic());
    }

    // ---- helpers ----

    /** Logs in and opens the club's detail from the car clubs tab. */
    private static CyhDetailsActivity detail(String phone, String clubId) {
        // Every test user logs in with the same password.
        MainActivity main = AppRunner.login(phone, "123456");
        ListView list = clubTab(main);
        // The search starts at 1 to skip the header, and each item is read as a CarBean.CarClub.
        // If no id matches, nothing is clicked.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (clubId.equals(((CarBean.CarClub) list.getAdapter().getItem(i)).getId())) {
                list.performItemClick(null, i, 0);
            }
        }
        // The detail is returned only once its name has loaded.
        return loaded(AppRunner.next(main, CyhDetailsActivity.class));
    }

    private static CyhDetailsActivity loaded(CyhDetailsActivity detail) {
        // A non-empty club name marks the asynchronous detail load as finished, with a 10 s limit.
        assertTrue(AppRunner.idleUntil(() -> ((TextView) detail.findViewById(R.id.tv_name)).length() > 0, 10000));
        return detail;
    }


    /**
     * tv_location opens a SelectCityPopupWindow. The wheel positions are looked up in
     * RegionDBUtil's province list and in that province's city list.
     */
    private static void pickCity(Activity screen, String province, String city) {
        screen.findViewById(R.id.tv_location).performClick();
        SelectCityPopupWindow pop = (SelectCityPopupWindow) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow();
        RegionDBUtil db = new RegionDBUtil(screen);
        List<Region> provinces = db.queryAllProvinceAsList();
        // indexOf fails the test if the province is not in the database.
        int p = indexOf(provinces, r -> province.equals(r.province));
        ((WheelView) pop.getContentView().findViewById(R.id.wv_province)).setCurrentItem(p);
        // Cities are queried by the chosen province's id, so the index is within that province's
        // list.
        int c = indexOf(db.queryCityListByParentId(provinces.get(p).provinceId), r -> city.equals(r.city));
        ((WheelView) pop.getContentView().findViewById(R.id.wv_city)).setCurrentItem(c);
        // tv_finish confirms the wheels and closes the popup.
        pop.getContentView().findViewById(R.id.tv_finish).performClick();
    }

    /** Taps the row, types the text on the EditActivity it opens and confirms. */
    private static void edit(Activity screen, int row, String text) {
        // Tapping the row starts EditActivity for a result. forResult builds it, and giveBack
        // returns the typed text to the screen.
        screen.findViewById(row).performClick();
        EditActivity edit = forResult(screen, EditActivity.class);
        ((EditText) edit.findViewById(R.id.editContent)).setText(text);
        edit.findViewById(R.id.btn_confirm).performClick();
        giveBack(screen, edit);
    }

    /**
     * Peeking leaves the pending intent in place, so giveBack can still take it later. The class
     * name check makes sure the expected screen was the one started.
     */
    private static <T extends Activity> T forResult(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume with the same intent the
        // app built.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * First waits until the finished activity has called finish, so its result code and intent are
     * set.
     */
    private static void giveBack(Activity to, Activity finished) {
        assertTrue(AppRunner.idleUntil(finished::isFinishing, 10000));
        ShadowActivity.IntentForResult started;
        // Pending for-result starts are taken off the queue until one matches the finished class.
        // Earlier ones, such as the logo picker, are skipped.
        do {
            started = shadowOf(to).getNextStartedActivityForResult();
        } while (!started.intent.getComponent().getClassName().equals(finished.getClass().getName()));
        // The finished activity's result code and data go back through the original request, so
        // the screen's onActivityResult sees them.
        shadowOf(to).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /**
     * findViewsWithText matches views whose text contains the string, ignoring case. The first
     * match is clicked, and with no match the test fails with "no " plus the text.
     */
    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no " + text, !found.isEmpty());
        found.get(0).performClick();
    }


    /** Taps the brand in the brand list and waits for its series in the right drawer. */
    private static ExpandableListView openBrand(SelectBrandActivity brands, String name) {
        // The brand list must hold exactly three rows before it is searched.
        ListView list = brands.findViewById(R.id.country_lvcountry);
        assertTrue(AppRunner.idleUntil(() -> rows(list) == 3, 10000));
        int at = -1;
        // at keeps the last row whose name matches and stays -1 if none does.
        for (int i = 0; i < rows(list); i++) {
            at = name.equals(text(list, i, R.id.tv_name)) ? i : at;
        }
        list.performItemClick(null, at, 0);
        // The drawer slides in frame by frame (no frames are drawn here, so they are stepped by hand).
        View drawer = brands.findViewById(R.id.drawer_main_layout);
        AppRunner.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
            // The loop stops once the series list exists, or after 5 s without failing.
            return brands.findViewById(R.id.expendlist) != null;
        }, 5000);
        ExpandableListView series = brands.findViewById(R.id.expendlist);
        // More than one series row is awaited, because position 1 must exist for the clicks in the
        // tests.
        assertTrue(AppRunner.idleUntil(() -> series.getAdapter() != null && series.getCount() > 1, 10000));
        return series;
    }


    /** Opens the car clubs tab and waits for its club list. */
    private static ListView clubTab(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.main_nearby_tab)).performClick();
        // Waits until the fragment is attached and has built its view, since its list is read from
        // that view.
        AppRunner.idleUntil(() -> car(main) != null && car(main).getView() != null, 5000);
        ListView list = car(main).getView().findViewById(R.id.listView);
        // The list must show exactly as many rows as there are clubs in the store.
        int clubs = Backend.store().all("clubs").size();
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter() != null && rows(list) == clubs, 10000));
        return list;
    }

    /**
     * The fragment is found by type among the support fragments, and null is returned while it is
     * not attached.
     */
    private static TabCarFragment car(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabCarFragment) {
                return (TabCarFragment) f;
            }
        }
        return null;
    }

    /** The list's own rows (headers and footers left out). */
    private static int rows(ListView list) {
        // Returns -1 when there is no adapter yet, so a wait for a count cannot pass early. For
        // example, an adapter count of 6 with one header and one footer gives 4 rows.
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The text of a view in the row at that list position (headers counted). */
    private static String text(ListView list, int position, int id) {
        // A fresh row view is built from the adapter, so the row need not be on screen, and the
        // position counts header rows.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first index whose item passes the test.
     */
    private static <T> int indexOf(List<T> items, Predicate<T> wanted) {
        for (int i = 0; i < items.size(); i++) {
            if (wanted.test(items.get(i))) {
                return i;
            }
        }
        // A missing item fails the test here instead of returning -1.
        throw new AssertionError("not in the list");
    }
}
