/*
 * Exercises the activity list from the Discover tab, its web-based detail page with sign-up,
 * comments, participants, map and share, and the forms for creating a club activity or publishing
 * a user party. Each test starts from a freshly seeded backend, reaches a screen through real
 * clicks or a hand-built Intent, and polls with AppRunner.idleUntil until asynchronous server
 * replies show up in views, toasts or Backend.store() rows. Robolectric's WebView runs no scripts,
 * so the page's links are driven by calling the JavaScript bridge object that the detail activity
 * registered. Results that a finished screen returns are handed back with answer, and the
 * recursive view searches find dialog widgets that have no ids.
 */
package com.belvora.chemoo.party;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.CreateHDActivity;
import com.belvora.chemoo.activity.HdActivity;
import com.belvora.chemoo.activity.HuoDongDetailActivity;
import com.belvora.chemoo.activity.IMinitActivity;
import com.belvora.chemoo.adapter.NewHdAdapter;
import com.belvora.chemoo.hot.HotTest;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.dialog.ShareDialogFragment;
import com.belvora.chemoo.ui.discover.party.CompanyPartyMapActivity;
import com.belvora.chemoo.ui.discover.party.CompanyPartyReplyListActivity;
import com.belvora.chemoo.ui.discover.party.PartyCommentsPublishActivity;
import com.belvora.chemoo.ui.discover.party.PartyJoinDetailActivity;
import com.belvora.chemoo.ui.discover.party.PartyPublishActivity;
import com.belvora.chemoo.wheel.widget.WheelView;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshWebView;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.vo.Party;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;

import backend.Backend;

/** Activities from the Discover tab and a club's page, their detail page, sign-up, comments, map, share, create. */
@RunWith(RobolectricTestRunner.class)
public class PartyTest {

    /** The club's activity list that openCreate opened the form from. */
    private HdActivity hd;

    @Before
    public void resetServer() {
        // Later counts depend on this reset, for example the two seeded parties asserted when a
        // create is refused.
        AppRunner.freshBackend();
    }

    /** Discover -> 活动 lists the activities from /activity as cards. */
    @Test
    public void browseActivities() {
        ListView list = activities(AppRunner.start());
        // The list has header views, so its adapter is a HeaderViewListAdapter that has to be
        // unwrapped to reach NewHdAdapter.
        NewHdAdapter adapter = (NewHdAdapter) unwrap(list.getAdapter());
        assertEquals("坝上草原穿越", adapter.getItem(0).getTopic());
        // row needs a child that has been laid out; the second card below is built directly
        // through getView, so it need not be on screen.
        View card = row(list, 0);
        assertEquals("坝上草原穿越", text(card, R.id.tv_title));
        // The first seeded activity is still open for sign-up, while the second has already ended.
        assertEquals("报名中", text(card, R.id.tv_status));
        assertEquals("活动结束", text(adapter.getView(1, null, list), R.id.tv_status));
    }

    /** The detail page loads the server's page; a member signs up after confirming. */
    @Test
    public void openDetailAndSignUp() {
        // The first card opens activity 2, and user 2 has not signed up for it yet.
        HuoDongDetailActivity detail = openFirst(AppRunner.login("13800000002", "123456"));
        assertEquals("报名", text(detail.getWindow().getDecorView(), R.id.party_detail_regist_publish));
        detail.findViewById(R.id.party_detail_regist_publish).performClick();
        confirm();
        assertTrue(AppRunner.idleUntil(() -> "已报名".equals(text(detail.getWindow().getDecorView(), R.id.party_detail_regist_publish)), 10000));
        assertEquals("报名成功!", ShadowToast.getTextOfLatestToast());
        // getString matches the ids whether they are stored as numbers or as strings.
        assertEquals(1, Backend.store().count("partyParticipants", r -> "2".equals(r.getString("activityId")) && "2".equals(r.getString("participantId"))));
    }

    /** Detail page, guest: the page comes from the server; signing up asks for login, and goes through once logged in there. */
    @Test
    public void guestSeesThePageAndIsAskedToLogIn() throws Exception {
        HuoDongDetailActivity detail = openFirst(AppRunner.start());
        String url = shadowOf(web(detail)).getLastLoadedUrl();
        // The page address has the activity id and a trailing "?" with nothing after it.
        assertEquals("http://api-dev.example/activity/showActivityDetail/2?", url);
        String page = AppRunner.page(url);
        // The served page links to the bridge methods that later tests call directly.
        assertTrue(page.contains("坝上草原穿越") && page.contains("javascript:CompayPartyDetail.replyList()")
                && page.contains("CompayPartyDetail.participateList()") && page.contains("CompayPartyDetail.locationOnMap("));
        detail.findViewById(R.id.party_detail_regist_publish).performClick();
        // For a guest the sign-up button opens a login popup instead of the confirm dialog.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof LoginPopup);
        assertEquals(0, Backend.store().count("partyParticipants", r -> "2".equals(r.getString("activityId")) && "2".equals(r.getString("participantId"))));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.login_username)).setText("13800000002");
        ((EditText) popup.findViewById(R.id.login_password)).setText("123456");
        popup.findViewById(R.id.login_button).performClick();
        // Logging in starts IMinitActivity from the detail screen, and the test waits for it to
        // close before signing up.
        IMinitActivity im = AppRunner.next(detail, IMinitActivity.class);
        assertTrue(AppRunner.idleUntil(im::isFinishing, 5000));
        detail.findViewById(R.id.party_detail_regist_publish).performClick();
        confirm();
        assertTrue(AppRunner.idleUntil(() -> "已报名".equals(text(detail.getWindow().getDecorView(), R.id.party_detail_regist_publish)), 10000));
        assertEquals(1, Backend.store().count("partyParticipants", r -> "2".equals(r.getString("activityId")) && "2".equals(r.getString("participantId"))));
    }

    /** Signing up from a page loaded before the user's sign-up elsewhere: the server answers 4006 and keeps one record. */
    @Test
    public void signingUpTwiceIsRefused() {
        HuoDongDetailActivity again = openFirst(AppRunner.login("13800000002", "123456"));
        // The row goes straight into the store after the page has loaded, so the screen still
        // offers sign-up.
        JSONObject earlier = new JSONObject();
        earlier.put("activityId", 2);
        earlier.put("participantId", 2);
        Backend.store().insert("partyParticipants", earlier);
        again.findViewById(R.id.party_detail_regist_publish).performClick();
        confirm();
        // The server refuses the duplicate, and the screen reports it with the failure toast.
        assertTrue(AppRunner.idleUntil(() -> "报名失败!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The count is still one, so the refused request added no second row.
        assertEquals(1, Backend.store().count("partyParticipants", r -> "2".equals(r.getString("activityId")) && "2".equals(r.getString("participantId"))));
    }

    /** A member comments from the detail page; the page's "all comments" link lists it. */
    @Test
    public void commentShowsInTheCommentList() {
        HuoDongDetailActivity detail = openFirst(AppRunner.login("13800000002", "123456"));
        detail.findViewById(R.id.party_detail_comment_publish).performClick();
        PartyCommentsPublishActivity publish = AppRunner.next(detail, PartyCommentsPublishActivity.class);
        ((EditText) publish.findViewById(R.id.comment_contentEt)).setText("算我一个，我开普拉多");
        publish.getRightTv().performClick();
        // Publishing closes the form once the server has accepted the comment.
        assertTrue(AppRunner.idleUntil(publish::isFinishing, 10000));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The new comment goes back to the page, which shows it through its setReply script.
        answer(detail, publish);
        // The update is pushed as a javascript: URL, so the shadow records it as the last loaded
        // URL.
        String shown = shadowOf(web(detail)).getLastLoadedUrl();
        assertTrue(shown.startsWith("javascript:setReply(") && shown.contains("算我一个，我开普拉多"));
        // Robolectric's WebView runs no JavaScript: call the bridge object the activity registered, as the page's link does.
        bridge(detail).replyList();
        // The bridge call starts the full comment list from the detail screen.
        CompanyPartyReplyListActivity replies = AppRunner.next(detail, CompanyPartyReplyListActivity.class);
        ListView list = ((PullToRefreshListView) replies.findViewById(R.id.refresh_listView)).getRefreshableView();
        // The list loads asynchronously and should hold only the comment just posted.
        assertTrue(AppRunner.idleUntil(() -> unwrap(list.getAdapter()).getCount() == 1, 10000));
        View item = unwrap(list.getAdapter()).getView(0, null, list);
        assertEquals("算我一个，我开普拉多", text(item, R.id.comment_item_content));
        assertEquals("小鹿", text(item, R.id.comment_item_name));
        // An answer from the list goes on top of it without a reload.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        PartyCommentsPublishActivity answerIt = AppRunner.next(replies, PartyCommentsPublishActivity.class);
        ((EditText) answerIt.findViewById(R.id.comment_contentEt)).setText("欢迎");
        answerIt.getRightTv().performClick();
        assertTrue(AppRunner.idleUntil(answerIt::isFinishing, 10000));
        answer(replies, answerIt);
        // Two entries with no reload, so the answer was added locally from the returned result.
        assertEquals(2, unwrap(list.getAdapter()).getCount());
        View answered = unwrap(list.getAdapter()).getView(0, null, list);
        // An answer is shown with a prefix naming the comment it replies to.
        assertEquals("回复 @小鹿: 欢迎", text(answered, R.id.comment_item_content));
        // The same replier's age as the server gives it on the first comment.
        String age = text(unwrap(list.getAdapter()).getView(1, null, list), R.id.comment_item_sexage);
        // A non-"0" value shows that the server supplied an age, and the local entry has to copy
        // it.
        assertNotEquals("0", age);
        assertEquals(age, text(answered, R.id.comment_item_sexage));
    }

    /** The page's links open the participants and the place on the map. */
    @Test
    public void participantsAndMapFromThePage() {
        HuoDongDetailActivity detail = openFirst(AppRunner.start());
        // Calls the same bridge method the page's participants link uses.
        bridge(detail).participateList();
        PartyJoinDetailActivity join = AppRunner.next(detail, PartyJoinDetailActivity.class);
        ListView list = ((PullToRefreshListView) join.findViewById(R.id.refresh_listView)).getRefreshableView();
        // The seeded activity has exactly one participant.
        assertTrue(AppRunner.idleUntil(() -> unwrap(list.getAdapter()).getCount() == 1, 10000));
        assertEquals("老司机阿杰", text(unwrap(list.getAdapter()).getView(0, null, list), R.id.party_register_nick));
        // All three arguments are empty, yet the extras below carry a city and an address, so
        // these come from the activity's data rather than from the call.
        bridge(detail).locationOnMap("", "", "");
        CompanyPartyMapActivity map = AppRunner.next(detail, CompanyPartyMapActivity.class);
        assertEquals("张家口市", map.getIntent().getStringExtra(HuoDongDetailActivity.KEY_EXTRA_FLAG_LOCATION_CITY));
        assertEquals("河北张家口坝上", map.getIntent().getStringExtra(HuoDongDetailActivity.KEY_EXTRA_FLAG_LOCATION_ADDRESS));
        assertEquals("活动地点", map.getTitleTv().getText().toString());
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapView)).getMap();
        // Geocoding the address is asynchronous; one marker appears once it resolves.
        assertTrue(AppRunner.idleUntil(() -> baiduMap.getOverlays().size() == 1, 3000));
        // The marker sits on the geocoded point, and the map centres on it.
        assertEquals(41.6, baiduMap.getOverlays().get(0).getPosition().latitude, 1e-9);
        assertEquals(115.8, baiduMap.getMapStatus().target.longitude, 1e-9);
        // A place the geocoder doesn't know: the map keeps its centre and shows no marker.
        bridge(detail).locationOnMap("", "", "张家口某个不存在的营地");
        CompanyPartyMapActivity unknown = AppRunner.next(detail, CompanyPartyMapActivity.class);
        BaiduMap noPlace = ((MapView) unknown.findViewById(R.id.mapView)).getMap();
        // Gives the failed lookup 300 ms to finish, so the checks below see its final state.
        AppRunner.idleUntil(() -> false, 300);
        assertTrue(noPlace.getOverlays().isEmpty());
        // With no result the map keeps the centre it started with.
        assertEquals(39.9087, noPlace.getMapStatus().target.latitude, 1e-9);
    }

    /** The share icon opens the share panel with the page's share link. */
    @Test
    public void shareOpensThePanel() {
        HuoDongDetailActivity detail = openFirst(AppRunner.start());
        detail.getRightTv().performClick();
        AppRunner.idleUntil(() -> false, 300);
        // This tag differs from the one PartyDetailActivity uses for its share dialog.
        ShareDialogFragment share = (ShareDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("company_party_share_dialog");
        assertNotNull(share);
        // The share link is the detail page with an /isShare suffix and a query.
        assertTrue(share.getArguments().getString("url").startsWith("http://api-dev.example/activity/showActivityDetail/2/isShare?"));
        // The share text is the activity's description.
        assertEquals("两天一夜，越野车优先。", share.getArguments().getString("content"));
    }

    /** A club's admin creates an activity: texts, cover picture, three times; it is stored and listed,
     *  and the picked cover file stays as it was. */
    @Test
    public void clubAdminCreatesAnActivity() throws Exception {
        // Logs in as user 3 and opens the create form from club 1's list; hd holds that list.
        CreateHDActivity create = openCreate();
        // Deadline one day ahead, start two days ahead, end three days ahead, so the order is
        // valid.
        fillCreate(create, 2, 3, 1);
        pickCover(create);
        File cover = new File(create.getFilesDir(), "cover.png");
        // The bytes are kept so the test can show later that the upload did not change the picked
        // file.
        byte[] picked = Files.readAllBytes(cover.toPath());
        // The list behind the form had been pulled up for a next page (there is none).
        PullToRefreshListView refresh = (PullToRefreshListView) hd.findViewById(R.id.refresh_listView);
        ListView list = refresh.getRefreshableView();
        // Club 1 starts with one activity in its list.
        assertTrue(AppRunner.idleUntil(() -> unwrap(list.getAdapter()).getCount() == 1, 10000));
        // Pulling up for a next page that does not exist must finish refreshing before the create
        // starts.
        HotTest.pullUp(refresh);
        assertTrue(AppRunner.idleUntil(() -> !refresh.isRefreshing(), 10000));
        create.findViewById(R.id.btn_fb).performClick();
        // Creating includes the cover upload, hence the longer wait.
        assertTrue(AppRunner.idleUntil(create::isFinishing, 15000));
        assertEquals("创建活动成功！", ShadowToast.getTextOfLatestToast());
        JSONObject p = Backend.store().first("parties", "topic", "十三陵水库夜骑");
        assertNotNull(p);
        // clubId comes from the "infoid" extra "1", and founderId from the logged-in user 3.
        assertEquals(1L, p.getLongValue("clubId"));
        assertEquals(3L, p.getLongValue("founderId"));
        assertTrue(p.getString("picture").startsWith("file://"));
        assertArrayEquals(picked, Files.readAllBytes(cover.toPath()));
        // Follows from the picked days 1 < 2 < 3, all at hour 10.
        assertTrue(p.getLongValue("regDeadline") < p.getLongValue("beginTime") && p.getLongValue("beginTime") < p.getLongValue("endTime"));
        // Back on the club's list, which reloads with the new activity on top.
        answer(hd, create);
        // The returned result makes the club list reload, and the new activity shows up on top.
        assertTrue(AppRunner.idleUntil(() -> unwrap(list.getAdapter()).getCount() == 2, 10000));
        assertEquals("十三陵水库夜骑", ((Party) unwrap(list.getAdapter()).getItem(0)).getTopic());
    }

    /** Creating with the end before the start is refused on the form; nothing reaches the server. */
    @Test
    public void createWithEndBeforeStartIsRefused() {
        CreateHDActivity create = openCreate();
        // Start on day 3 and end on day 2 fails the form's start-before-end check.
        fillCreate(create, 3, 2, 1);
        create.findViewById(R.id.btn_fb).performClick();
        assertEquals("开始时间不能大于或等于结束时间！", ShadowToast.getTextOfLatestToast());
        // Only the two seeded parties remain, so no request reached the server.
        assertEquals(2, Backend.store().all("parties").size());
    }

    /** PartyPublishActivity (no caller; started as the host would): a user publishes a party of their own;
     *  going back to the form from a cancelled publish sends nothing. */
    @Test
    public void userPublishesAParty() {
        AppRunner.login("13800000001", "123456");
        // The activity is built with no Intent extras at all.
        PartyPublishActivity publish = Robolectric.buildActivity(PartyPublishActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.party_topic)).setText("周末钓鱼");
        ((EditText) publish.findViewById(R.id.party_destination)).setText("密云水库");
        // Opens a wheel dialog for the time; moving the day wheel forward by one and saving fills
        // the time field.
        publish.findViewById(R.id.party_timeTv).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        WheelView day = (WheelView) wheel.findViewById(R.id.day);
        day.setCurrentItem(day.getCurrentItem() + 1);
        first(wheel.getWindow().getDecorView(), TextView.class, "保存").performClick();
        assertTrue(text(publish.getWindow().getDecorView(), R.id.party_timeTv).length() > 0);
        // Publishing cancelled, then 继续发布 on the back prompt: the form stays and nothing is sent yet.
        publish.getRightTv().performClick();
        // The left button cancels the publish confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left).performClick();
        // Back with unsaved input opens a prompt, whose right button keeps the form open.
        publish.onBackPressed();
        confirm();
        // Runs the looper for 500 ms so that a delayed finish or request would show before the
        // checks.
        AppRunner.idleUntil(() -> false, 500);
        assertFalse(publish.isFinishing());
        assertNull(Backend.store().first("parties", "topic", "周末钓鱼"));
        publish.getRightTv().performClick();
        // This time the publish confirmation is accepted.
        confirm();
        assertTrue(AppRunner.idleUntil(publish::isFinishing, 10000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject p = Backend.store().first("parties", "topic", "周末钓鱼");
        // A party published here is stored as type USER, with the logged-in user 1 as founder.
        assertEquals("USER", p.getString("type"));
        assertEquals(1L, p.getLongValue("founderId"));
        assertEquals("密云水库", p.getString("destDesc"));
    }

    // ---- helpers ----

    private static ListView activities(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.discover_hot_tab)).performClick();
        // A one-element array lets the polling lambda hand the found list back out.
        ListView[] found = new ListView[1];
        // The tab content is built asynchronously, so the test waits for a shown list whose count
        // equals every stored party and which has at least one laid-out row past its headers.
        assertTrue(AppRunner.idleUntil(() -> (found[0] = find(main.getWindow().getDecorView())) != null
                && unwrap(found[0].getAdapter()).getCount() == Backend.store().all("parties").size()
                && found[0].getChildCount() > found[0].getHeaderViewsCount(), 10000));
        return found[0];
    }

    private static HuoDongDetailActivity openFirst(MainActivity main) {
        // The click goes to the card view inside the row, not to the row itself.
        row(activities(main), 0).findViewById(R.id.cardview).performClick();
        return AppRunner.next(main, HuoDongDetailActivity.class);
    }

    private static WebView web(HuoDongDetailActivity detail) {
        return ((PullToRefreshWebView) detail.findViewById(R.id.party_detail_webview)).getRefreshableView();
    }

    private static HuoDongDetailActivity.CompayPartyDetail bridge(HuoDongDetailActivity detail) {
        // The shadow returns the object registered under the name the page's script uses, spelled
        // as it stands.
        return (HuoDongDetailActivity.CompayPartyDetail) shadowOf(web(detail)).getJavascriptInterface("CompayPartyDetail");
    }

    /** The club page's 活动 button opens HdActivity with these extras (CyhDetailsActivity); its create icon opens the form. */
    private CreateHDActivity openCreate() {
        // User 3 logs in and must be the club's admin for the create icon to work.
        AppRunner.login("13800000003", "123456");
        // "infoid" is the club id, which becomes the new activity's clubId; type and status are
        // passed as the club page passes them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HdActivity.class)
                .putExtra("type", 2).putExtra("infoid", "1").putExtra("status", true);
        // Stored in the field so that the create test can check this list afterwards.
        hd = Robolectric.buildActivity(HdActivity.class, intent).setup().get();
        hd.findViewById(R.id.iv_rgiht).performClick();
        return AppRunner.next(hd, CreateHDActivity.class);
    }

    /** Types the texts and picks start, end and deadline as days from today (at 10:00) in the date-time dialogs. */
    private static void fillCreate(CreateHDActivity create, int startDay, int endDay, int deadlineDay) {
        ((EditText) create.findViewById(R.id.et_hd_subject)).setText("十三陵水库夜骑");
        ((EditText) create.findViewById(R.id.et_addr)).setText("北京昌平十三陵水库");
        ((EditText) create.findViewById(R.id.et_hdxq)).setText("晚上八点集合，注意安全。");
        // Each pair is the view that opens a date-time dialog and the day offset to pick.
        int[][] picks = {{R.id.ll_start_time, startDay}, {R.id.ll_end_time, endDay}, {R.id.ll_bmjz, deadlineDay}};
        for (int[] pick : picks) {
            create.findViewById(pick[0]).performClick();
            // Gives the dialog 100 ms of looper time to open before it is looked up.
            AppRunner.idleUntil(() -> false, 100);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            Calendar day = Calendar.getInstance();
            // Calendar.add rolls over months, so an offset of 2 near a month's end lands in the
            // next month.
            day.add(Calendar.DAY_OF_MONTH, pick[1]);
            DatePicker date = first(dialog.getWindow().getDecorView(), DatePicker.class);
            date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            // The hour is fixed at 10, and the minute is left at the picker's value.
            first(dialog.getWindow().getDecorView(), TimePicker.class).setHour(10);
            // The positive button writes the picked date and time back to the form.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRunner.idleUntil(() -> false, 100);
        }
    }

    /** 活动封面 -> 从图库选择 -> the gallery answers with a picture file. */
    private static void pickCover(CreateHDActivity create) throws Exception {
        // A small 64x36 PNG in the app's files dir stands in for the gallery picture.
        File png = new File(create.getFilesDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        create.findViewById(R.id.iv_hdfm).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's option has no id, so it is found by its label.
        first(sheet.getWindow().getDecorView(), TextView.class, "从图库选择").performClick();
        Intent pick = shadowOf(create).getNextStartedActivity();
        // The form asks the gallery with ACTION_PICK, and the test answers it with that file's
        // URI.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    private static <T extends View> T first(View v, Class<T> type) {
        // A null text matches any view of the type.
        return first(v, type, null);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View v, Class<T> type, String text) {
        // Pre-order and depth-first: the view itself is checked before its children; a text filter
        // only works for TextView types because of the cast.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView find(View v) {
        // Only a shown ListView backed by NewHdAdapter counts, which skips lists on hidden tabs.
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
        // A ListView wraps its adapter this way once it has header or footer views.
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static View row(ListView list, int i) {
        // Children exist only for laid-out rows; with one header, i=0 and first visible position 0
        // give child index 1.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Hands the finished screen's result back to the one that started it for a result. */
    private static void answer(Activity to, Activity finished) {
        // The finished screen's own starting Intent lets the shadow match the pending
        // startActivityForResult request, and its result code and data are then delivered.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Runs the looper for 100 ms so that the receiver's onActivityResult work can take effect.
        AppRunner.idleUntil(() -> false, 100);
    }

    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // The right button accepts, whether the dialog confirms an action or keeps the form open.
        d.findViewById(R.id.dialog_right).performClick();
    }
}
