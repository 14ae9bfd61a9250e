/*
 * Robolectric tests for another user's profile, the current OthersInfoActivity and the older
 * OthersInfoActivity2, run against the backend store, which is reset before each test. The chat
 * event singleton is cleared after each test so conversations don't carry over. Profiles are
 * opened either through a post's avatar in the Discover feed (openProfile) or directly with a
 * "userid" extra. Results are checked against on-screen text, rows in the store's follows table,
 * started intents, toasts and popups.
 */
package com.belvora.chemoo.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.ui.discover.moment.MomentDetailActivity;
import com.belvora.chemoo.ui.message.ContactsActivity;
import com.belvora.chemoo.ui.user.AlbumActivity;
import com.belvora.chemoo.ui.user.OtherBaseInfoActivity;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.ui.user.OthersInfoActivity2;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.vo.PostInfo;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Another user's profile, follow and unfollow, 1:1 chat, the older profile screen. */
@RunWith(RobolectricTestRunner.class)
public class OthersTest {

    @Before
    public void cleanServer() {
        AppRunner.freshBackend();
    }

    @After
    public void cleanChat() {
        // MessageEvent is a process-wide instance, so messages sent in one test would still be
        // there in the next without this.
        MessageEvent.getInstance().clear();
    }

    /** Taps the avatar of the poster's post in the Discover feed; the profile opens and loads. */
    private static OthersInfoActivity openProfile(MainActivity main, long posterId) {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.refresh_listView)).getRefreshableView();
        // The wait needs at least two items beyond the header views before the scan starts.
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1, 10000));
        int row = 0;
        // The feed must hold a post by posterId; the scan stops at the first PostInfo from that
        // poster and skips other kinds of rows.
        while (!(list.getAdapter().getItem(row) instanceof PostInfo)
                || ((PostInfo) list.getAdapter().getItem(row)).getPosterId() != posterId) {
            row++;
        }
        // A fresh row view is built from the adapter, so the click does not depend on that row
        // being laid out on screen.
        list.getAdapter().getView(row, null, list).findViewById(R.id.moment_item_avatar).performClick();
        OthersInfoActivity others = AppRunner.next(main, OthersInfoActivity.class);
        // A non-empty name is taken as the sign that the profile has loaded.
        assertTrue(AppRunner.idleUntil(() -> text(others, R.id.my_name).length() > 0, 10000));
        return others;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int follows(long userId, long followId) {
        // Counts rows for the exact follower and followed pair, so 0 or 1 tells whether the follow
        // is stored.
        return Backend.store().count("follows", f -> f.getLongValue("userId") == userId && f.getLongValue("followId") == followId);
    }

    private static void tapAndWait(Activity a, int id, String label) {
        a.findViewById(id).performClick();
        // Following goes through the server, so the label is polled until it changes rather than
        // read at once.
        assertTrue(AppRunner.idleUntil(() -> text(a, id).equals(label), 10000));
    }

    private static boolean loginPopupShown() {
        // The latest popup must be a LoginPopup and also still showing; a dismissed one does not
        // count.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof LoginPopup
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing();
    }

    @Test
    public void avatarInTheFeedOpensTheProfileWithScoresPostsDetailsAndBigAvatar() {
        MainActivity main = AppRunner.start();
        OthersInfoActivity others = openProfile(main, 3);
        assertEquals("越野老王", text(others, R.id.my_name));
        assertEquals("没有到不了的地方", text(others, R.id.my_personal_signature));
        assertEquals("河北省石家庄市", text(others, R.id.tv_city));
        assertEquals("关注", text(others, R.id.others_attentionTv));
        ViewGroup scores = others.findViewById(R.id.layout_mainActivity_circular2);
        // Five score items; the first one shows user 3's value as 90.0.
        assertEquals(5, scores.getChildCount());
        assertEquals("90.0", ((TextView) scores.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());
        // page 0: the user's posts
        ViewPager pager = others.findViewById(R.id.viewpager);
        ListView posts = ((PullToRefreshListView) pager.findViewById(R.id.refresh_listView)).getRefreshableView();
        // The list's rows, without header and footer views, must match the number of user 3's
        // posts in the store.
        long own = Backend.store().count("posts", p -> p.getLongValue("posterId") == 3);
        assertTrue(AppRunner.idleUntil(() -> posts.getAdapter().getCount() - posts.getHeaderViewsCount()
                - posts.getFooterViewsCount() == own, 10000));
        // Position headerCount is the first post, whose detail screen must get that post with
        // poster 3.
        posts.performItemClick(null, posts.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(others).getNextStartedActivity();
        assertEquals(MomentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3L, ((PostInfo) detail.getSerializableExtra("PostData")).getPosterId());
        // page 1: details
        others.findViewById(R.id.tv_info).performClick();
        // The condition never holds, so this only lets 300 ms pass for the pager to switch to page
        // 1.
        AppRunner.idleUntil(() -> false, 300);
        assertEquals(1, pager.getCurrentItem());
        ListView details = pager.findViewById(R.id.listView);
        assertEquals("丰田 普拉多", ((TextView) details.getAdapter().getView(0, null, details).findViewById(R.id.tv_value)).getText().toString());
        // the details page (设置 icon) and the big avatar
        others.findViewById(R.id.my_setting).performClick();
        OtherBaseInfoActivity base = AppRunner.next(others, OtherBaseInfoActivity.class);
        assertEquals("男", text(base, R.id.base_sex));
        assertTrue(text(base, R.id.base_age).endsWith("岁"));
        others.findViewById(R.id.my_headicon).performClick();
        Intent gallery = shadowOf(others).getNextStartedActivity();
        assertEquals(PictureGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The big avatar opens the gallery with the user's avatar URL as its first image.
        assertEquals("http://images.example/avatar/3.png", gallery.getStringArrayListExtra("imgPaths").get(0));
    }

    /** The details page of a user with a job and schooling but no car shows his job and schooling, not 未知. */
    @Test
    public void detailsOfAUserWithoutACarShowHisJobAndSchooling() {
        // User 4 has no car but gets a job and a schooling value, so the three detail rows read:
        // car 未知, then job, then schooling.
        Backend.store().get("users", 4).put("jobType", "COMPUTER");
        Backend.store().get("users", 4).put("education", "UNIVERSITY");
        AppRunner.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersInfoActivity.class).putExtra("userid", 4L);
        OthersInfoActivity others = Robolectric.buildActivity(OthersInfoActivity.class, intent).setup().get();
        assertTrue(AppRunner.idleUntil(() -> text(others, R.id.my_name).equals("新手小白"), 10000));
        others.findViewById(R.id.tv_info).performClick();
        ViewPager pager = others.findViewById(R.id.viewpager);
        assertTrue(AppRunner.idleUntil(() -> pager.getCurrentItem() == 1 && pager.findViewById(R.id.listView) != null, 10000));
        ListView details = pager.findViewById(R.id.listView);
        String[] rows = new String[3];
        for (int row = 0; row < 3; row++) {
            rows[row] = ((TextView) details.getAdapter().getView(row, null, details).findViewById(R.id.tv_value)).getText().toString();
        }
        assertEquals("未知 计算机/互联网/通信 大专/大学", String.join(" ", rows));
    }

    @Test
    public void followAndUnfollowFromTheProfileAreStoredAndShown() {
        MainActivity main = AppRunner.login("13800000001", "123456");
        OthersInfoActivity others = openProfile(main, 3);
        // Following creates exactly one row from user 1 to user 3 and shows the success toast.
        tapAndWait(others, R.id.others_attentionTv, "取消关注");
        assertEquals(1, follows(1, 3));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // the follow shows when the profile is opened again, and in the follow list
        assertEquals("取消关注", text(openProfile(main, 3), R.id.others_attentionTv));
        // The contacts screen's follow list must hold the one followed user.
        Activity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ListView followList = ((PullToRefreshListView) contacts.findViewById(R.id.contacts_pager)
                .findViewById(R.id.refresh_listView)).getRefreshableView();
        assertTrue(AppRunner.idleUntil(() -> followList.getAdapter().getCount() - followList.getHeaderViewsCount()
                - followList.getFooterViewsCount() == 1, 10000));
        // unfollow
        tapAndWait(others, R.id.others_attentionTv, "关注");
        // Unfollowing removes the row, leaving zero, and shows its own toast.
        assertEquals(0, follows(1, 3));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestTappingFollowOrChatGetsTheLoginPopupAndNothingIsSent() {
        MainActivity main = AppRunner.start();
        OthersInfoActivity others = openProfile(main, 3);
        // Each button shows the login popup for a guest; it is dismissed before the next tap so
        // the second check sees its own popup.
        for (int button : new int[]{R.id.others_attentionTv, R.id.others_chatTv}) {
            others.findViewById(button).performClick();
            assertTrue(loginPopupShown());
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        }
        // The condition never holds, so this gives any stray request 500 ms to reach the store
        // before the checks.
        AppRunner.idleUntil(() -> false, 500);
        assertEquals(0, Backend.store().all("follows").size());
        assertNull(shadowOf(others).getNextStartedActivity());
        assertEquals("关注", text(others, R.id.others_attentionTv));
    }

    @Test
    public void chatFromTheProfileOpensTheChatWithThatUserAndKeepsTheMessages() {
        MainActivity main = AppRunner.login("13800000001", "123456");
        OthersInfoActivity others = openProfile(main, 3);
        others.findViewById(R.id.others_chatTv).performClick();
        ChatActivity chat = AppRunner.next(others, ChatActivity.class);
        // The chat is opened with the user id as a string and a one-to-one (C2C) conversation
        // type.
        assertEquals("3", chat.getIntent().getStringExtra("identify"));
        assertEquals(TIMConversationType.C2C, chat.getIntent().getSerializableExtra("type"));
        // The chat view is read by child position: 0 is the title with the nickname, 1 the message
        // list, 2 the input bar with its text field and send button; a change in that order breaks
        // these lookups.
        ViewGroup root = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("越野老王", ((TextView) root.getChildAt(0)).getText().toString());
        ViewGroup bar = (ViewGroup) root.getChildAt(2);
        ((EditText) bar.getChildAt(0)).setText("周六坝上算我一个");
        ((Button) bar.getChildAt(1)).performClick();
        ListView messages = (ListView) root.getChildAt(1);
        assertTrue(AppRunner.idleUntil(() -> messages.getAdapter().getCount() == 1, 3000));
        // Own messages are listed with the "我: " prefix, and the text is also kept in
        // MessageEvent's C2C conversation for user 3.
        assertEquals("我: 周六坝上算我一个", messages.getAdapter().getItem(0));
        assertEquals("周六坝上算我一个", MessageEvent.getInstance().getConversation(TIMConversationType.C2C, "3")
                .getMessages().get(0).getText());
    }

    @Test
    public void profileWithoutUserIdClosesAndAnUnknownUserShowsTheError() {
        AppRunner.start();
        // With no "userid" extra the screen finishes at once and shows an error toast.
        OthersInfoActivity none = Robolectric.buildActivity(OthersInfoActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("用户信息获取失败！", ShadowToast.getTextOfLatestToast());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersInfoActivity.class).putExtra("userid", 99L);
        OthersInfoActivity unknown = Robolectric.buildActivity(OthersInfoActivity.class, intent).setup().get();
        // Id 99 is not in the store, so the server's error toast appears and the name stays empty.
        assertTrue(AppRunner.idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("", text(unknown, R.id.my_name));
    }

    /** The older profile screen of a user the server doesn't know: a tap on the empty avatar opens nothing. */
    @Test
    public void olderProfileOfAnUnknownUserIgnoresTheAvatarTap() {
        AppRunner.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersInfoActivity2.class).putExtra("userid", 99L);
        OthersInfoActivity2 unknown = Robolectric.buildActivity(OthersInfoActivity2.class, intent).setup().get();
        // The condition never holds, so this waits 500 ms for the failed load to finish before
        // tapping the avatar.
        AppRunner.idleUntil(() -> false, 500);
        unknown.findViewById(R.id.my_headicon).performClick();
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void olderProfileScreenFollowsAndUnfollowsOverRestAndOpensAlbumAndDetails() {
        AppRunner.login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersInfoActivity2.class).putExtra("userid", 2L);
        OthersInfoActivity2 old = Robolectric.buildActivity(OthersInfoActivity2.class, intent).setup().get();
        assertTrue(AppRunner.idleUntil(() -> text(old, R.id.my_name).equals("小鹿"), 10000));
        assertEquals("爱车爱生活", text(old, R.id.my_personal_signature));
        assertEquals(5, ((ViewGroup) old.findViewById(R.id.layout_mainActivity_circular2)).getChildCount());
        tapAndWait(old, R.id.others_attentionTv, "取消关注");
        assertEquals(1, follows(1, 2));
        tapAndWait(old, R.id.others_attentionTv, "关注");
        assertEquals(0, follows(1, 2));
        old.findViewById(R.id.my_album).performClick();
        // The album screen is given the id under the key "userId", unlike the "userid" key used to
        // open profiles.
        assertEquals(2L, AppRunner.next(old, AlbumActivity.class).getIntent().getLongExtra("userId", 0));
        old.findViewById(R.id.base_information).performClick();
        assertEquals("女", text(AppRunner.next(old, OtherBaseInfoActivity.class), R.id.base_sex));
    }

    @Test
    public void guestOnTheOlderProfileIsAskedToLogIn() {
        AppRunner.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersInfoActivity2.class).putExtra("userid", 2L);
        OthersInfoActivity2 old = Robolectric.buildActivity(OthersInfoActivity2.class, intent).setup().get();
        old.findViewById(R.id.others_attentionTv).performClick();
        // On the older screen a guest gets a dialog rather than the LoginPopup, and no follow is
        // stored.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        AppRunner.idleUntil(() -> false, 300);
        assertFalse(Backend.store().all("follows").size() > 0);
    }
}
