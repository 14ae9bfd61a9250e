/*
 * Drives the Hot screens end to end against a fresh backend. Before each test the backend is reset
 * and the main activity started. Each test then opens a screen by Intent, or hosts a fragment in a
 * bare FragmentActivity. Assertions read adapter rows through helpers that leave out list headers
 * and footers, and follow taps through the next started activity's Intent or the URL the web
 * detail screen loads. Data arrives asynchronously, so every check waits through
 * AppRunner.idleUntil with a timeout in milliseconds. Paging is tested by seeding the store and
 * pulling the list up with raw touch events.
 */
package com.belvora.chemoo.hot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.RankActivity;
import com.belvora.chemoo.adapter.MyFragmentAdapter;
import com.belvora.chemoo.adapter.MyPager;
import com.belvora.chemoo.fragment.TabHotFragment;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.common.VideoPlayActivity;
import com.belvora.chemoo.ui.discover.hot.HotDestinationActivity;
import com.belvora.chemoo.ui.discover.hot.HotEditActivity;
import com.belvora.chemoo.ui.discover.hot.HotEquipmentActivity;
import com.belvora.chemoo.ui.discover.hot.HotFragment;
import com.belvora.chemoo.ui.discover.hot.HotGuideActivity;
import com.belvora.chemoo.ui.discover.hot.HotLiveActivity;
import com.belvora.chemoo.ui.discover.hot.HotTutorialActivity;
import com.belvora.chemoo.ui.discover.hot.ImmersiveWebViewActivity;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.galbetro.universalvideoview.UniversalVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;

/** The hot index, the hot lists by section with web detail and video, the talent ranking. */
@RunWith(RobolectricTestRunner.class)
public class HotTest {

    /**
     * Started in startApp before each test; open uses it as the context of every Intent it builds.
     */
    private MainActivity main;

    @Before
    public void startApp() {
        // Resetting first keeps records changed by one test out of the next.
        AppRunner.freshBackend();
        main = AppRunner.start();
    }

    /** TabHotFragment is a part nothing in the app creates (README): hosted here in a bare activity. */
    @Test
    public void hotIndexShowsTalentsAndVideosAndOpensTheRanking() {
        // The fragment has no host in the app, so host attaches it to a bare activity and waits
        // for it to resume.
        FragmentActivity host = host(new TabHotFragment());
        GridView talents = (GridView) host.findViewById(R.id.gv_dr);
        // Waits up to ten seconds for the talent grid to fill with its three seeded entries before
        // reading cell 0.
        assertTrue(AppRunner.idleUntil(() -> talents.getAdapter() != null && talents.getAdapter().getCount() == 3, 10000));
        assertEquals("越野老王", text(talents.getAdapter().getView(0, null, talents), R.id.tv_name));
        GridView videos = (GridView) host.findViewById(R.id.gv_spjc);
        assertEquals("雨天行车技巧", text(videos.getAdapter().getView(0, null, videos), R.id.tv_name));
        // Clicking the first tutorial cell starts a web screen; its url extra ends in that item's
        // section path and id.
        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        Intent web = shadowOf(host).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").endsWith("/popular/tutorial/6"));
        // Only the started Intent's target class is checked; the ranking screen is not run here.
        host.findViewById(R.id.rl_drb).performClick();
        assertEquals(RankActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** HotFragment (the sections' overview) is not joined either: hosted the same way. */
    @Test
    public void hotOverviewShowsTheFirstOfEachSectionAndOpensTheLists() {
        FragmentActivity host = host(new HotFragment());
        TextView editTopic = (TextView) host.findViewById(R.id.hot_edit_choice_title);
        // The editor-pick title showing its text marks that the overview's data has loaded.
        assertTrue(AppRunner.idleUntil(() -> "新手上路十条建议".equals(editTopic.getText().toString()), 10000));
        // Six equipment cells: the two items fill two, the rest hide; the newest has an ad link, which opens.
        ViewGroup cells = (ViewGroup) ((ViewGroup) host.findViewById(R.id.hot_layout)).getChildAt(
                ((ViewGroup) host.findViewById(R.id.hot_layout)).getChildCount() - 1);
        // Cell 1 holds the second item and cell 2 is the first cell left without an item.
        assertEquals(View.VISIBLE, cells.getChildAt(1).getVisibility());
        assertEquals(View.GONE, cells.getChildAt(2).getVisibility());
        // Cell 0 holds the newest item, whose ad link becomes the web screen's url extra.
        cells.getChildAt(0).performClick();
        assertEquals("http://m.site.example/ad/recorder", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
        // The live hint opens the full live list rather than a single item.
        host.findViewById(R.id.hot_live_hint).performClick();
        assertEquals(HotLiveActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void talentRankingShowsThePodiumAndTheRestPerTab() {
        // open runs setup, so the first page request is already under way when the screen returns.
        RankActivity rank = open(RankActivity.class);
        assertEquals("达人榜", ((TextView) rank.findViewById(R.id.title_title_tv)).getText().toString());
        // ALL sums the five radar values (专业 魅力 势力 参与 财富): 越野老王 345, 小鹿 330, 老司机阿杰 305, 新手小白 0.
        View all = page(rank, 0);
        // Tab 0 is the overall ranking; first place showing a name means the page has loaded.
        assertTrue(AppRunner.idleUntil(() -> "越野老王".equals(text(all, R.id.tv_name1)), 10000));
        assertEquals("小鹿", text(all, R.id.tv_name2));
        ListView rows = ((PullToRefreshListView) all.findViewById(R.id.refresh_listView)).getRefreshableView();
        // The top three users sit on the podium, so the first list row after the headers is fourth
        // place, shown with position 4.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("新手小白", text(row, R.id.tv_name));
        assertEquals("4", text(row, R.id.tv_position));
        // The 魅力 tab ranks by value2 and the podium opens the user's profile.
        ((ViewGroup) rank.findViewById(R.id.top_layout)).getChildAt(2).performClick();
        // Child 2 of the tab strip, clicked just before, is the charm tab; it matches pager page
        // 2.
        View charm = page(rank, 2);
        assertTrue(AppRunner.idleUntil(() -> "小鹿".equals(text(charm, R.id.tv_name1)), 10000));
        // The first-place avatar opens that user's profile, with the user id in the userid extra.
        charm.findViewById(R.id.cir_head_icon1).performClick();
        Intent other = shadowOf(rank).getNextStartedActivity();
        assertEquals(OthersInfoActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(2L, other.getLongExtra("userid", 0));
    }

    /** A ranking of only two users lists both as rows. */
    @Test
    public void aRankingOfTwoUsersListsBoth() {
        // Soft-deleting two of the four seeded users leaves exactly two users to rank.
        Backend.store().get("users", 1).put("deleted", true);
        Backend.store().get("users", 4).put("deleted", true);
        RankActivity rank = open(RankActivity.class);
        ListView rows = ((PullToRefreshListView) page(rank, 0).findViewById(R.id.refresh_listView)).getRefreshableView();
        // With only two users, both must appear as list rows; the count leaves out headers and
        // footers.
        assertTrue(AppRunner.idleUntil(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2, 10000));
        assertEquals("越野老王", text(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows), R.id.tv_name));
        assertEquals("小鹿", text(rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows), R.id.tv_name));
    }

    @Test
    public void everyHotSectionListsItsItemsAndOpensWebDetailOrVideo() {
        // screens and sections pair up by index, so both arrays need the same length and the same
        // order.
        Class<?>[] screens = {HotEditActivity.class, HotLiveActivity.class, HotTutorialActivity.class,
                HotDestinationActivity.class, HotGuideActivity.class, HotEquipmentActivity.class};
        String[] sections = {"edit", "live", "tutorial", "destination", "raider", "equipment"};
        for (int i = 0; i < screens.length; i++) {
            String section = sections[i];
            // asSubclass narrows the Class<?> entry so that it fits open's generic bound.
            ListView rows = list(open(screens[i].asSubclass(Activity.class)));
            // The expected row count comes from the store, so the check follows the seed data; n >
            // 0 also requires each section to have something to show.
            int n = Backend.store().count("hotItems", r -> section.equals(r.getString("section")));
            // The section name is the assertion message, so a failure names the screen that
            // failed.
            assertTrue(section, n > 0 && AppRunner.idleUntil(() -> items(rows) == n, 10000));
        }
        // Editor picks, newest first: an item with a valid ad link opens it, the other its page /popular/edit/{id}.
        HotEditActivity edits = open(HotEditActivity.class);
        // Editor picks are checked through clickRow, which follows each tap into the web detail
        // screen.
        ListView rows = list(edits);
        AppRunner.idleUntil(() -> items(rows) == 2, 10000);
        // Position 1 is the first item after the list's header, which is the newest pick.
        assertEquals("http://m.site.example/ad/newbie", clickRow(edits, 1));
        assertTrue(clickRow(edits, 2).endsWith("/popular/edit/1"));
        // A destination without an ad link opens its own page /popular/destination/{id}.
        HotDestinationActivity destinations = open(HotDestinationActivity.class);
        // The wait result is not asserted here; the click that follows depends on the rows being
        // there.
        AppRunner.idleUntil(() -> items(list(destinations)) == 2, 10000);
        assertTrue(clickRow(destinations, 1).endsWith("/popular/destination/8"));
        // Live: the row opens its web page, the cover plays the video.
        HotLiveActivity lives = open(HotLiveActivity.class);
        // Live rows need two separate taps: one on the row itself and one on its cover.
        ListView liveRows = list(lives);
        AppRunner.idleUntil(() -> items(liveRows) == 2, 10000);
        assertTrue(clickRow(lives, 1).endsWith("/popular/live/4"));
        // The cover has its own click handler, which plays the video instead of opening the web
        // page.
        liveRows.getAdapter().getView(1, null, liveRows).findViewById(R.id.hot_live_cover).performClick();
        VideoPlayActivity player = AppRunner.next(lives, VideoPlayActivity.class);
        UniversalVideoView video = (UniversalVideoView) player.findViewById(R.id.videoView);
        // The player gets the item's video path and must already be playing it.
        assertEquals("http://media.carclub.example/video/live2.mp4", video.getVideoPath());
        assertTrue(video.isPlaying());
    }

    @Test
    public void pullingUpAsksForTheNextPageWithTheLastBaseId() {
        // Adds 25 guide items on top of the seeded ones, which is enough to need a second page.
        for (int i = 1; i <= 25; i++) {
            JSONObject guide = new JSONObject();
            guide.put("section", "raider");
            guide.put("topic", "攻略 " + i);
            Backend.store().insert("hotItems", guide);
        }
        HotGuideActivity guides = open(HotGuideActivity.class);
        ListView rows = list(guides);
        // The first page holds 20 rows.
        assertTrue(AppRunner.idleUntil(() -> items(rows) == 20, 10000));
        pullUp((PullToRefreshListView) guides.findViewById(R.id.refresh_listView));
        // 27 rows means the seeded guides plus the 25 inserted, with the last 7 arriving on the
        // second page.
        assertTrue(AppRunner.idleUntil(() -> items(rows) == 27, 10000));
        // The second page starts right below the last row of the first: no gap, no repeat.
        List<JSONObject> all = Backend.store().find("hotItems", r -> "raider".equals(r.getString("section")));
        // The last row is the first record that the store's find returns for the section.
        assertEquals(all.get(0).getString("topic"), topicAt(rows, 27));
        // Rows run newest first behind one header. Position 1 shows topic 25, so position 20 shows
        // topic 6, and position 21, the first row of the second page, shows topic 5.
        assertEquals("攻略 6", topicAt(rows, 20));
        assertEquals("攻略 5", topicAt(rows, 21));
    }

    @Test
    public void anEmptySectionShowsTheErrorView() {
        // Deleting every equipment record makes the section's answer empty.
        for (JSONObject r : Backend.store().find("hotItems", r -> "equipment".equals(r.getString("section")))) {
            Backend.store().delete("hotItems", r.getLongValue("id"));
        }
        HotEquipmentActivity equipment = open(HotEquipmentActivity.class);
        // android.R.id.empty is the error view the screen shows when the answer is empty.
        View error = equipment.findViewById(android.R.id.empty);
        assertTrue(AppRunner.idleUntil(() -> error.getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, items(list(equipment)));
    }

    /** The Hot screens are started by Intent (nothing in the app opens them), as the host would. */
    private <T extends Activity> T open(Class<T> type) {
        // setup runs the lifecycle through resume, so the returned screen has already asked for
        // its data.
        return Robolectric.buildActivity(type, new Intent(main, type)).setup().get();
    }

    private static FragmentActivity host(Fragment fragment) {
        // A plain FragmentActivity with no layout of its own; the fragment supplies all the views.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment goes into the content view, so its views are found through the host
        // activity.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Waits up to three seconds for the fragment to resume; the later waits in each test cover
        // any slower loading.
        AppRunner.idleUntil(fragment::isResumed, 3000);
        return host;
    }

    private static View page(RankActivity rank, int position) {
        // Waits for the pager to settle on the page, then takes that fragment's view from the
        // adapter rather than searching the window.
        MyPager pager = (MyPager) rank.findViewById(R.id.home_viewpage);
        AppRunner.idleUntil(() -> pager.getCurrentItem() == position, 2000);
        return ((MyFragmentAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static String text(View parent, int id) {
        // The view under the id must be a TextView; its text is returned as shown.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int items(ListView rows) {
        // Counts data rows only: the adapter count minus headers and footers, or 0 before any
        // adapter is set.
        return rows.getAdapter() == null ? 0
                : rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /** Taps a row (position counts the list's header) and returns the URL the web detail screen loads. */
    private static String clickRow(Activity screen, int position) {
        ListView rows = list(screen);
        // The item click passes the position as the id too; AppRunner.next returns the web screen
        // that the click started.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        ImmersiveWebViewActivity web = AppRunner.next(screen, ImmersiveWebViewActivity.class);
        // Every web detail opened from a row must carry this title extra.
        assertEquals("详情", web.getIntent().getStringExtra("title"));
        return shadowOf(web.webView).getLastLoadedUrl();
    }

    private static String topicAt(ListView rows, int position) {
        return text(rows.getAdapter().getView(position, null, rows), R.id.hot_guide_topic);
    }

    /** Scrolls to the end and drags the list up past its footer, as a finger would. */
    public static void pullUp(PullToRefreshListView refresh) {
        ListView rows = refresh.getRefreshableView();
        // Jumps to the last adapter position, then waits up to three seconds until the list cannot
        // scroll any further down.
        rows.setSelection(rows.getAdapter().getCount() - 1);
        AppRunner.idleUntil(() -> !rows.canScrollVertically(1), 3000);
        long t = SystemClock.uptimeMillis();
        // The finger goes down 10 pixels above the bottom edge of the refresh view.
        float y = refresh.getHeight() - 10;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Ten moves, 16 ms apart, each 60 pixels higher than the one before. At step 10 the finger
        // is 600 pixels up, and the final ACTION_UP at 200 ms lifts it at that same point.
        for (int step = 1; step <= 10; step++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, 100, y - step * 60, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y - 600, 0));
    }

    private static ListView list(Activity a) {
        // Each Hot screen holds a PullToRefreshListView under this id; the inner ListView carries
        // the adapter.
        return ((PullToRefreshListView) a.findViewById(R.id.refresh_listView)).getRefreshableView();
    }
}
