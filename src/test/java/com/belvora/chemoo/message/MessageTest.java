/*
 * Robolectric tests that drive the messaging screens against an in-process Backend store: chat and
 * the unread badge, notifications, contact lists, user search, system notices, the follow and fan
 * fragments, and the photo viewer. Each test signs in through AppRunner.login and seeds or deletes
 * store records. It builds screens with Robolectric, then polls with AppRunner.idleUntil until the
 * asynchronous loads settle. Shared helpers walk the view tree depth-first with first(), unwrap
 * pull-to-refresh lists with list(), and count data rows with items(), so that header and footer
 * views are never counted as rows.
 */
package com.belvora.chemoo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.game.MatchingActivity;
import com.belvora.chemoo.ui.message.ContactsActivity;
import com.belvora.chemoo.ui.message.ContactsSearchActivity;
import com.belvora.chemoo.ui.message.ContactsSearchRecommendActivity;
import com.belvora.chemoo.ui.message.FansFragment;
import com.belvora.chemoo.ui.message.FollowFragment;
import com.belvora.chemoo.ui.message.PhotoActivity;
import com.belvora.chemoo.ui.message.SystemMessageActivity;
import com.belvora.chemoo.ui.message.SystemMessageDetailActivity;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.vo.GameCategory;
import com.belvora.chemoo.vo.GameRival;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.ui.ConversationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Conversations and the unread badge, push notifications, contacts and search, system notices, the
 *  follow/fan lists with game invites, the photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Runs before every test, because tests insert follow and notice records and send messages
     * whose effects later assertions count.
     */
    @Before
    public void cleanState() {
        AppRunner.freshBackend();
        MessageEvent.getInstance().clear();
    }

    /** 越野老王 writes to 小鹿 in the chat; 小鹿's Messages tab shows it, badged until she opens it. */
    @Test
    public void aMessageSentInChatIsUnreadForThePeerUntilTheConversationIsOpened() {
        // The sender signs in first, and the chat is addressed to peer id "2" as a one-to-one
        // (C2C) conversation.
        MainActivity sender = AppRunner.login("13800000003", "123456");
        Intent toChat = new Intent(sender, ChatActivity.class).putExtra("identify", "2")
                .putExtra("type", TIMConversationType.C2C).putExtra("nickname", "小鹿");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
        send(chat, "周六坝上见");
        // The sender's own row carries the "我: " prefix. Rows are read through String.valueOf on
        // each adapter item, so this depends on the items' toString.
        assertEquals("我: 周六坝上见", rows(first(chat, ListView.class)).get(0));

        // A second login, as the peer, in the same test. The unread state built up by the sender's
        // message is what this part checks.
        MainActivity main = AppRunner.login("13800000002", "123456");
        ((RadioButton) main.findViewById(R.id.main_message_tab)).performClick();
        TextView badge = (TextView) main.findViewById(R.id.main_unread_count);
        // The badge is polled for up to 3000 ms because the unread count arrives asynchronously.
        assertTrue(AppRunner.idleUntil(() -> badge.getVisibility() == View.VISIBLE, 3000));
        assertEquals("1", badge.getText().toString());
        ListView conversations = first(conversationView(main), ListView.class);
        // The peer's row shows the sender id, the text, and the unread count in parentheses.
        assertEquals("3: 周六坝上见  (1)", rows(conversations).get(0));

        // Position 0 is used here: this conversation list is not a pull-to-refresh list, so no
        // header comes first.
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        ChatActivity opened = AppRunner.next(main, ChatActivity.class);
        assertEquals("3: 周六坝上见", rows(first(opened, ListView.class)).get(0));
        // Opening the conversation clears the count, and the badge turns INVISIBLE rather than
        // GONE.
        assertTrue(AppRunner.idleUntil(() -> badge.getVisibility() == View.INVISIBLE, 3000));
        send(opened, "好的");
        // The condition is never true, so this just runs the looper for the full 200 ms.
        AppRunner.idleUntil(() -> false, 200);
        // After the reply the row shows the newest text with no "(n)" suffix.
        assertEquals("3: 好的", rows(conversations).get(0));
    }

    /** A message that arrives while no screen of the app shows raises a notification; in front, none. */
    @Test
    public void aMessageReceivedInTheBackgroundRaisesANotification() {
        // Robolectric's shadow of the manager records every notification posted during the test.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // No activity has been started yet, so this message arrives while the app is in the
        // background.
        MessageEvent.getInstance().receive(TIMConversationType.C2C, "3", "越野老王", "周六出发");
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("越野老王", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("周六出发", shadowOf(shown.get(0)).getContentText().toString());
        // Only groups set to ReceiveAndNotify are notified.
        TIMManager.getInstance().pushOffline(new TIMOfflinePushNotification("车友会", "静音群消息",
                TIMGroupReceiveMessageOpt.ReceiveNotNotify));
        // The count stays at 1: the group push was set to ReceiveNotNotify and raised nothing.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Bringing the main screen to the front means the next message must not add a
        // notification, so the count stays at 1.
        AppRunner.start();
        MessageEvent.getInstance().receive(TIMConversationType.C2C, "3", "越野老王", "在吗");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    /** The contacts screen's follow, fan and friend tabs list the users from the follow records. */
    @Test
    public void contactsListFollowsFansAndFriends() {
        // follow(a, b) records that user a follows user b. User 1 therefore follows {2, 4}, has
        // fans {2, 3}, and only user 2 is mutual, the single friend.
        follow(1, 2);
        follow(2, 1);
        follow(3, 1);
        follow(1, 4);
        MainActivity main = AppRunner.login("13800000001", "123456");
        ContactsActivity contacts = open(main, ContactsActivity.class);
        assertTrue(AppRunner.idleUntil(() -> names(contacts.followFragment).size() == 2, 10000));
        // In both lists the expected order puts the follow record inserted later first: user 4
        // before user 2, and user 3 before user 2.
        assertEquals(List.of("新手小白", "小鹿"), names(contacts.followFragment));
        ((RadioButton) contacts.findViewById(R.id.contacts_fans_tab)).performClick();
        assertTrue(AppRunner.idleUntil(() -> names(contacts.fansFragment).size() == 2, 10000));
        assertEquals(List.of("越野老王", "小鹿"), names(contacts.fansFragment));
        // The tabs act as one radio group, so checking fans unchecks follows.
        assertFalse(((RadioButton) contacts.findViewById(R.id.contacts_follows_tab)).isChecked());
        ((RadioButton) contacts.findViewById(R.id.rb_friends_tab)).performClick();
        assertTrue(AppRunner.idleUntil(() -> names(contacts.friendsFragment).size() == 1, 10000));
        ListView friends = list(contacts.friendsFragment.getView());
        // Position 1 is taken as the first row, which holds when the list has one header view. The
        // started intent is consumed by getNextStartedActivity.
        friends.performItemClick(null, 1, 1);
        assertEquals(2L, shadowOf(contacts).getNextStartedActivity().getLongExtra("userid", 0));
    }

    /** Recommended users, then search by nickname or phone; a blank keyword sends nothing. */
    @Test
    public void searchFindsUsersAndRefusesABlankKeyword() {
        MainActivity main = AppRunner.login("13800000001", "123456");
        ContactsSearchRecommendActivity search = open(main, ContactsSearchRecommendActivity.class);
        ListView recommended = (ListView) search.findViewById(R.id.contacts_search_recommend_list);
        assertTrue(AppRunner.idleUntil(() -> recommended.getAdapter().getCount() == 3, 10000));
        EditText input = (EditText) search.findViewById(R.id.contacts_search_input);
        ListView results = list(search.getWindow().getDecorView());
        // A whitespace-only keyword leaves the result layout visible. The search action then must
        // send nothing.
        input.setText("   ");
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_contacts_search_result).getVisibility());
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A fixed wait rather than a condition, since the assertion is that no results arrive.
        AppRunner.idleUntil(() -> false, 500);
        assertEquals(0, items(results));
        // Typing alone starts a search; no editor action is sent for this keyword.
        input.setText("小鹿");
        assertTrue(AppRunner.idleUntil(() -> items(results) == 1, 10000));
        results.performItemClick(null, 1, 1);
        assertEquals(2L, shadowOf(search).getNextStartedActivity().getLongExtra("userid", 0));
        input.setText("没有这个人");
        // android.R.id.empty is the view the list shows when a search finds nothing.
        View error = search.findViewById(android.R.id.empty);
        assertTrue(AppRunner.idleUntil(() -> error.getVisibility() == View.VISIBLE, 10000));
        // The prefix picks out the TextView holding the message among the other text views in the
        // empty view.
        assertEquals("未搜索到\"没有这个人\"相关的用户", ((TextView) first(error, TextView.class, "未搜索到")).getText().toString());
        // Clearing the input switches back to the recommendation layout.
        input.setText("");
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_contacts_search_recommend).getVisibility());

        // The plain search screen matches by phone number as well, here the number of user 4.
        ContactsSearchActivity plain = open(main, ContactsSearchActivity.class);
        ((EditText) plain.findViewById(R.id.contacts_search_input)).setText("13800000004");
        ListView found = list(plain.getWindow().getDecorView());
        assertTrue(AppRunner.idleUntil(() -> items(found) == 1, 10000));
        assertEquals("新手小白", ((TextView) found.getAdapter().getView(1, null, found)
                .findViewById(R.id.item_contacts_search_nickname)).getText().toString());
    }

    /** The notices for me, newest first; a tap shows the whole notice; none left shows the empty text. */
    @Test
    public void systemNoticesListAndDetail() {
        // This notice is addressed to user 2. Signed in as user 1, the expected three rows must
        // leave it out.
        JSONObject other = new JSONObject();
        other.put("msgTitle", "只给小鹿");
        other.put("userId", 2);
        Backend.store().insert("msgNotices", other);
        MainActivity main = AppRunner.login("13800000001", "123456");
        SystemMessageActivity notices = open(main, SystemMessageActivity.class);
        ListView rows = list(notices.getWindow().getDecorView());
        assertTrue(AppRunner.idleUntil(() -> items(rows) == 3, 10000));
        View row = rows.getAdapter().getView(1, null, rows);
        // Row 1 is the first notice after the header, which is the newest one.
        assertEquals("答题赢金币", ((TextView) row.findViewById(R.id.sys_msg_title)).getText().toString());
        rows.performItemClick(row, 1, 1);
        SystemMessageDetailActivity detail = AppRunner.next(notices, SystemMessageDetailActivity.class);
        assertEquals("答题赢金币", text(detail, R.id.system_message_title));
        assertEquals("每天答题挑战，赢取金币兑换好礼。", text(detail, R.id.system_message_content));
        // Only the year and month of the formatted time are checked.
        assertTrue(text(detail, R.id.system_message_time).startsWith("2015-03-"));

        // Every notice is deleted, including the one inserted for user 2, by the "id" field the
        // store put on each record.
        for (JSONObject n : Backend.store().all("msgNotices")) {
            Backend.store().delete("msgNotices", n.getLongValue("id"));
        }
        // A new activity is opened so the list loads again from the now-empty store.
        SystemMessageActivity empty = open(main, SystemMessageActivity.class);
        View error = empty.findViewById(android.R.id.empty);
        assertTrue(AppRunner.idleUntil(() -> error.getVisibility() == View.VISIBLE, 10000));
        assertEquals("暂无系统消息", ((TextView) first(error, TextView.class, "暂无")).getText().toString());
    }

    /** The older follow list picks a followed user as the game rival; the fan list opens the profile.
     *  FollowFragment and FansFragment are parts nothing in the app creates: hosted here in a bare activity. */
    @Test
    public void followListInvitesToAGameAndFanListOpensTheProfile() {
        // User 1 follows only user 3, and only user 2 follows user 1, so each list holds one row.
        follow(1, 3);
        follow(2, 1);
        AppRunner.login("13800000001", "123456");
        // These arguments put the follow list in invite mode and give it a category to pass on to
        // the match.
        Bundle invite = new Bundle();
        invite.putBoolean(ContactsActivity.KEY_EXTRA_IS_INVITE_FRIEND, true);
        invite.putSerializable("key_extra_category", new GameCategory());
        FollowFragment follows = new FollowFragment();
        follows.setArguments(invite);
        FragmentActivity host = host(follows);
        ListView rows = list(follows.getView());
        assertTrue(AppRunner.idleUntil(() -> items(rows) == 1, 10000));
        // In invite mode a tap starts matching with the tapped user as rival and finishes the
        // hosting activity.
        rows.performItemClick(null, 1, 1);
        Intent match = shadowOf(host).getNextStartedActivity();
        assertEquals(MatchingActivity.class.getName(), match.getComponent().getClassName());
        assertEquals(3L, ((GameRival) match.getSerializableExtra(ContactsActivity.KEY_EXTRA_RIVAL_USER_INFO)).getId());
        assertTrue(host.isFinishing());

        // No arguments are given, so a tap on a fan opens that user's profile.
        FansFragment fans = new FansFragment();
        FragmentActivity fanHost = host(fans);
        ListView fanRows = list(fans.getView());
        assertTrue(AppRunner.idleUntil(() -> items(fanRows) == 1, 10000));
        fanRows.performItemClick(null, 1, 1);
        Intent profile = shadowOf(fanHost).getNextStartedActivity();
        assertEquals(OthersInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2L, profile.getLongExtra("userid", 0));
    }

    /** Nothing opens the photo viewer; started as the host would, it shows the photo it is given. */
    @Test
    public void photoViewerShowsThePhotoItIsGiven() throws Exception {
        // The started main screen supplies a context and its cache directory.
        MainActivity main = AppRunner.start();
        File file = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 64×48 PNG. The width of 64 is what identifies the decoded bitmap later.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent withPhoto = new Intent(main, PhotoActivity.class).putExtra("photo", Uri.fromFile(file));
        ImageView photo = Robolectric.buildActivity(PhotoActivity.class, withPhoto).setup().get().findViewById(R.id.photo_image);
        // The image loads asynchronously, so the check polls until a BitmapDrawable with the
        // written width is set.
        assertTrue(AppRunner.idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64, 10000));
    }

    /**
     * Inserts a follow record with no id; the store supplies the id that the notice cleanup reads
     * from records.
     */
    private static void follow(long userId, long followId) {
        JSONObject f = new JSONObject();
        f.put("userId", userId);
        f.put("followId", followId);
        Backend.store().insert("follows", f);
    }

    /**
     * Builds the activity from a plain intent and runs it through resume with setup().
     * startActivity is not used, so from only serves as the intent's context.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(from, type)).setup().get();
    }

    /**
     * FragmentActivity is used as a bare host with no layout of its own, so the fragment goes into
     * android.R.id.content.
     */
    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // commit() is asynchronous, so this waits up to 3 s for the fragment to resume. The poll
        // result is ignored, so the host is returned even on timeout.
        AppRunner.idleUntil(fragment::isResumed, 3000);
        return host;
    }

    /**
     * Uses the first EditText and first Button found depth-first in the chat layout, then idles
     * 200 ms so the send is processed.
     */
    private static void send(ChatActivity chat, String text) {
        first(chat, EditText.class).setText(text);
        first(chat, Button.class).performClick();
        AppRunner.idleUntil(() -> false, 200);
    }

    /**
     * Throws AssertionError when no conversation fragment is attached, so the test fails with a
     * clear message.
     */
    private static View conversationView(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no conversation list");
    }

    /**
     * Builds each data row's view through the adapter and reads its tv_name text.
     */
    private static List<String> names(Fragment page) {
        ListView lv = list(page.getView());
        List<String> names = new ArrayList<>();
        // Starts after the header views: with one header and two items, positions 1 and 2 are
        // read.
        for (int i = lv.getHeaderViewsCount(); i < lv.getHeaderViewsCount() + items(lv); i++) {
            names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * The tests reach rows through the ListView inside the first pull-to-refresh widget under
     * root.
     */
    private static ListView list(View root) {
        return ((PullToRefreshListView) first(root, PullToRefreshListView.class)).getRefreshableView();
    }

    /**
     * Returns 0 while no adapter is set, before data loads. For example, a count of 3 with one
     * header and one footer gives 1.
     */
    private static int items(ListView rows) {
        return rows.getAdapter() == null ? 0
                : rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /**
     * Unlike items(), this reads every adapter position from 0.
     */
    private static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(lv.getAdapter().getItem(i)));
        }
        return rows;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends View> T first(Activity a, Class<T> type) {
        return first(a.getWindow().getDecorView(), type);
    }

    private static <T extends View> T first(View root, Class<T> type) {
        return first(root, type, null);
    }

    /** The first view of the type in the tree (a TextView whose text starts with the prefix, when one is given). */
    private static <T extends View> T first(View root, Class<T> type, String prefix) {
        // Checks the node itself before its children, so the search is pre-order. With a prefix,
        // the node is cast to TextView, so callers pass a TextView type.
        if (type.isInstance(root) && (prefix == null || ((TextView) root).getText().toString().startsWith(prefix))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            // Children are searched in index order, and the first match in any subtree is
            // returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type, prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null is returned when nothing under root matches.
        return null;
    }
}
