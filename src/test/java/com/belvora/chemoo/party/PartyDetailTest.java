/*
 * Drives the party detail screen and the older company-event screens in Robolectric against a fake
 * backend that is reset before each test. Each test seeds or fetches a party, opens the screen
 * straight from an Intent, taps through its confirm dialogs and polls with AppRunner.idleUntil
 * until the UI or the stored rows change. Outcomes are checked in two places: the view texts and
 * toasts, and the rows that Backend.store() holds afterwards. The helpers at the bottom build the
 * seeded party, the launch Intent and the common view lookups that every test shares.
 */
package com.belvora.chemoo.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.HdDetailActivity;
import com.belvora.chemoo.ui.dialog.ShareDialogFragment;
import com.belvora.chemoo.ui.discover.party.CompanyPartyDetailActivity;
import com.belvora.chemoo.ui.discover.party.CompanyPartyFragment;
import com.belvora.chemoo.ui.discover.party.CompanyPartyWebViewActivity;
import com.belvora.chemoo.ui.discover.party.PartyCommentsPublishActivity;
import com.belvora.chemoo.ui.discover.party.PartyDetailActivity;
import com.belvora.chemoo.vo.Party;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * A user's party detail and the older company screens. Nothing in the app opens them (PartyFragment and
 * CompanyPartyFragment are never created), so each is started by Intent with the extras its list would pass.
 */
@RunWith(RobolectricTestRunner.class)
public class PartyDetailTest {

    /**
     * Base URL for the page addresses the tests build and compare, and for the JSON that
     * fetchParty reads.
     */
    private static final String API = "http://api-dev.example";

    @Before
    public void resetServer() {
        // Each test starts from the seeded data only, so exact row counts such as one participant
        // are not affected by earlier tests.
        AppRunner.freshBackend();
    }

    /** A member sees a user's party, signs up after confirming, and comments; the comment shows on refresh. */
    @Test
    public void memberSignsUpAndComments() {
        // Target gender "A" is the value that shows as the no-restriction label asserted below, so
        // user 2 passes the gender check.
        long id = userParty("A");
        AppRunner.login("13800000002", "123456");
        // Opened with own=false, so the screen takes the participant's view and shows the sign-up
        // label instead of the founder's stop label.
        PartyDetailActivity detail = open(id, false);
        View root = detail.getWindow().getDecorView();
        assertEquals("周末钓鱼", text(root, R.id.party_item_topic));
        assertEquals("老司机阿杰", text(root, R.id.party_item_name));
        assertEquals("密云水库", text(root, R.id.party_item_address));
        assertEquals("男女不限", text(root, R.id.party_item_target));
        assertEquals("AA制", text(root, R.id.party_item_feetype));
        // A freshly inserted party has no participants, so the join count starts at "0".
        assertEquals("0", text(root, R.id.interacts_join_num));
        assertEquals("报名", text(root, R.id.party_detail_register_publish));

        detail.findViewById(R.id.party_detail_register_publish).performClick();
        // The click only opens a dialog, and the request goes out once its right button is
        // pressed.
        confirm();
        // idleUntil keeps running the main looper until the condition holds or 10000 ms pass, and
        // returns whether the condition held.
        assertTrue(AppRunner.idleUntil(() -> "已报名".equals(text(root, R.id.party_detail_register_publish)), 10000));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(root, R.id.interacts_join_num));
        // Exactly one participant row must exist for this party and user 2; the login number above
        // belongs to user 2.
        assertEquals(1, Backend.store().count("partyParticipants",
                r -> r.getLongValue("activityId") == id && r.getLongValue("participantId") == 2));

        detail.findViewById(R.id.party_detail_comment_publish).performClick();
        // AppRunner.next returns the activity that detail started, here the comment form.
        PartyCommentsPublishActivity publish = AppRunner.next(detail, PartyCommentsPublishActivity.class);
        ((EditText) publish.findViewById(R.id.comment_contentEt)).setText("带上鱼竿");
        // The title bar's right text view is the form's submit button.
        publish.getRightTv().performClick();
        assertTrue(AppRunner.idleUntil(publish::isFinishing, 10000));
        // The publish screen sends no broadcast back: pulling the detail down reloads comments and counts.
        detail.onPullDownToRefresh(null);
        ListView list = (ListView) detail.findViewById(R.id.interacts_listview);
        // The pull-down reload runs asynchronously, so the test polls until the single new comment
        // reaches the adapter.
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
        assertEquals("带上鱼竿", text(list.getAdapter().getView(0, null, list), R.id.comment_item_content));
        // The comment counter comes from the same reload and may update after the list does.
        assertTrue(AppRunner.idleUntil(() -> "1".equals(text(root, R.id.interacts_join_comment_num)), 10000));
    }

    /** Founder (from the own list, FLAG=true): stops registration, then deletes the party. */
    @Test
    public void founderStopsRegistrationAndDeletes() {
        long id = userParty("A");
        // User 1 is the founderId stored by userParty, so this login is the founder.
        AppRunner.login("13800000001", "123456");
        // FLAG=true makes the right title button read as delete and the register button read as
        // stop registration.
        PartyDetailActivity detail = open(id, true);
        View root = detail.getWindow().getDecorView();
        assertEquals("删除", detail.getRightTv().getText().toString());
        assertEquals("截止报名", text(root, R.id.party_detail_register_publish));
        detail.findViewById(R.id.party_detail_register_publish).performClick();
        confirm();
        // This waits on the stored status, not on the label, because the server is what changes
        // first.
        assertTrue(AppRunner.idleUntil(() -> "REG_STOPPED".equals(status(id)), 10000));
        // A condition that is never true simply runs the looper for 200 ms, which lets the label
        // update land after the server reply.
        AppRunner.idleUntil(() -> false, 200);
        assertEquals("已截止报名", text(root, R.id.party_detail_register_publish));

        detail.getRightTv().performClick();
        confirm();
        // A successful delete closes the screen, so isFinishing is what the test waits on.
        assertTrue(AppRunner.idleUntil(detail::isFinishing, 10000));
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("DELETED", status(id));
    }

    /** A guest can share the party, and signing up asks for login; a member of the other gender is refused. */
    @Test
    public void guestSharesAndIsAskedToLogInWrongGenderRefused() {
        long id = userParty("M");
        // No login here: the first half of the test runs as a guest.
        AppRunner.start();
        PartyDetailActivity detail = open(id, false);
        // For a non-founder the right title button opens the share dialog instead of deleting.
        detail.getRightTv().performClick();
        // Gives the fragment transaction 200+ ms of looper time before the tag lookup.
        AppRunner.idleUntil(() -> false, 300);
        ShareDialogFragment share = (ShareDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("party_share_dialog");
        assertNotNull(share);
        // The share link is built from the party id under /activity/share/.
        assertTrue(share.getArguments().getString("url").endsWith("/activity/share/" + id));
        assertEquals("周末钓鱼", share.getArguments().getString("title"));
        detail.findViewById(R.id.party_detail_register_publish).performClick();
        // A guest's sign-up tap opens a dialog whose content asks for login, and no confirm step
        // follows.
        assertEquals("您还没有登录，请先登录", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_content));
        // The guest screen is closed so that the member check below runs on a new instance that is
        // opened after login.
        detail.finish();

        AppRunner.login("13800000002", "123456");
        PartyDetailActivity member = open(id, false);
        // Target "M" shows as men-only, and user 2 fails that check.
        assertEquals("仅限男士", text(member.getWindow().getDecorView(), R.id.party_item_target));
        member.findViewById(R.id.party_detail_register_publish).performClick();
        // The refusal is a client-side toast, and the count below proves that no request stored a
        // row.
        assertEquals("不好意思,您的性别与帖子要求不符合", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.store().count("partyParticipants", r -> r.getLongValue("activityId") == id));
    }

    /** The older company screens load the event's page; HdDetailActivity signs a member up. */
    @Test
    public void olderCompanyScreensShowTheEvent() {
        AppRunner.login("13800000002", "123456");
        // Party 2 comes from the backend's seeded data and is read through the same GET the app
        // uses.
        Party party = fetchParty(2);
        // The trailing "?" lets startsWith match whatever query the screens append.
        String page = API + "/activity/showActivityDetail/2?";
        // The older screens take the whole Party under the "CompanyPartyDetail" extra.
        Intent byParty = new Intent(RuntimeEnvironment.getApplication(), CompanyPartyDetailActivity.class).putExtra("CompanyPartyDetail", party);
        CompanyPartyDetailActivity company = Robolectric.buildActivity(CompanyPartyDetailActivity.class, byParty).setup().get();
        assertTrue(loaded(company, R.id.party_detail_webview).startsWith(page));
        assertEquals("活动详情", company.getTitleTv().getText().toString());

        Intent web = new Intent(RuntimeEnvironment.getApplication(), CompanyPartyWebViewActivity.class)
                .putExtra(CompanyPartyWebViewActivity.KEY_EXTRA_URL, API + "/activity/showActivityDetail/2");
        // Given only a URL extra, this screen still loads the same detail page.
        assertTrue(loaded(Robolectric.buildActivity(CompanyPartyWebViewActivity.class, web).setup().get(), R.id.webview).startsWith(page));

        // setClass retargets the same Intent, extra included, to HdDetailActivity; byParty is not
        // used again after this.
        HdDetailActivity hd = Robolectric.buildActivity(HdDetailActivity.class, byParty.setClass(RuntimeEnvironment.getApplication(), HdDetailActivity.class)).setup().get();
        assertTrue(loaded(hd, R.id.party_detail_webview).startsWith(page));
        View root = hd.getWindow().getDecorView();
        // This screen's button id is party_detail_regist_publish, which differs from the id
        // PartyDetailActivity uses.
        assertEquals("报名", text(root, R.id.party_detail_regist_publish));
        hd.findViewById(R.id.party_detail_regist_publish).performClick();
        confirm();
        assertTrue(AppRunner.idleUntil(() -> "已报名".equals(text(root, R.id.party_detail_regist_publish)), 10000));
        assertEquals(1, Backend.store().count("partyParticipants",
                r -> r.getLongValue("activityId") == 2 && r.getLongValue("participantId") == 2));
    }

    /** From the company list, the older detail signs a member up after confirming (the list marks that row
     *  joined) and takes a comment. */
    @Test
    public void companyListDetailSignsUpMarksItsRowAndTakesAComment() {
        // The inserted party joins the seeded ones, giving the three rows that are awaited below.
        userParty("A");
        AppRunner.login("13800000002", "123456");
        CompanyPartyFragment list = new CompanyPartyFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The list fragment is hosted in a bare FragmentActivity because no screen of the app
        // creates it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commit();
        AppRunner.idleUntil(list::isResumed, 3000);
        ListView rows = list.listView;
        // The adapter count includes header and footer views, so those are subtracted to count
        // data rows only.
        assertTrue(AppRunner.idleUntil(() -> rows.getAdapter() != null
                && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 3, 10000));
        // Position 2 is the same index that getItem(2) reads at the end, and the sign-up lands on
        // activity 2.
        rows.performItemClick(null, 2, 0);
        CompanyPartyDetailActivity detail = AppRunner.next(host, CompanyPartyDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        detail.findViewById(R.id.party_detail_regist_publish).performClick();
        confirm();
        assertTrue(AppRunner.idleUntil(() -> "已报名".equals(text(root, R.id.party_detail_regist_publish)), 10000));
        assertEquals(1, Backend.store().count("partyParticipants",
                r -> r.getLongValue("activityId") == 2 && r.getLongValue("participantId") == 2));
        // The list marks the row it opened as joined; the check on position 1 shows that other
        // rows stay unmarked.
        assertTrue(AppRunner.idleUntil(() -> ((Party) rows.getAdapter().getItem(2)).isHasParticipant(), 5000));
        assertFalse(((Party) rows.getAdapter().getItem(1)).isHasParticipant());

        detail.findViewById(R.id.party_detail_comment_publish).performClick();
        PartyCommentsPublishActivity publish = AppRunner.next(detail, PartyCommentsPublishActivity.class);
        ((EditText) publish.findViewById(R.id.comment_contentEt)).setText("几点集合");
        publish.getRightTv().performClick();
        assertTrue(AppRunner.idleUntil(publish::isFinishing, 10000));
        // The reply is stored against activity 2, the party that the clicked row opened.
        assertEquals(2, Backend.store().first("partyReplies", "replyContent", "几点集合").getLongValue("activityId"));
    }

    // ---- helpers ----

    /** A party that user 1 published (as PartyPublishActivity stores it), open for sign-up. */
    private static long userParty(String targetGender) {
        // Start is three days ahead, that is 3*24*3600*1000 = 259,200,000 ms after Backend.now(),
        // and 1000L makes the product a long.
        long begin = Backend.now() + 3 * 24 * 3600 * 1000L;
        // A fastjson JSONObject built with true keeps its keys in insertion order.
        JSONObject p = new JSONObject(true);
        p.put("topic", "周末钓鱼");
        p.put("destDesc", "密云水库");
        p.put("remark", "自带渔具");
        p.put("beginTime", begin);
        // The registration deadline equals the start, so sign-up stays open in every test here.
        p.put("regDeadline", begin);
        // The end is one day, 86,400,000 ms, after the start.
        p.put("endTime", begin + 24 * 3600 * 1000L);
        p.put("targetGender", targetGender);
        // Fee type "A" is the value shown as the AA-style split label in the first test.
        p.put("feeType", "A");
        p.put("founderId", 1);
        p.put("status", "NORMAL");
        p.put("type", "USER");
        p.put("maxParticipantsCount", 99);
        // insert returns the stored row including its generated id.
        return Backend.store().insert("parties", p).getLongValue("id");
    }

    /** The party as the list row held it (GET /activity/{id}), passed as PartyFragment passes it. */
    private static PartyDetailActivity open(long id, boolean own) {
        // "key_item_index" 0 stands for the list row the party came from, and FLAG tells the
        // screen whether the viewer is the founder.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartyDetailActivity.class)
                .putExtra("party", fetchParty(id)).putExtra("key_item_index", 0).putExtra("FLAG", own);
        return Robolectric.buildActivity(PartyDetailActivity.class, intent).setup().get();
    }

    private static Party fetchParty(long id) {
        // The JSON from GET /activity/{id} is parsed with fastjson into the Party that the screens
        // expect.
        return JSON.parseObject(AppRunner.page(API + "/activity/" + id), Party.class);
    }

    private static String status(long id) {
        // Reads the stored party row, so status changes are seen without going through the UI.
        return Backend.store().get("parties", id).getString("status");
    }

    private static String loaded(Activity a, int webId) {
        // The pull-to-refresh wrapper holds the real WebView, and its shadow records what was
        // loaded.
        WebView web = ((PullToRefreshWebView) a.findViewById(webId)).getRefreshableView();
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String text(View root, int id) {
        // Fails with a ClassCastException or NullPointerException if the id is not a TextView
        // under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Every confirmation in these screens is the latest dialog, and its right button accepts.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        d.findViewById(R.id.dialog_right).performClick();
    }
}
