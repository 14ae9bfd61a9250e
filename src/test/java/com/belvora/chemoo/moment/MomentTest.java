/*
 * Exercises the moments features against a fresh backend. Each test resets the server store and
 * then either logs in a seeded user or starts as a guest. It works the real screens through
 * clicks, touches and dialogs, and checks both what the UI shows and what the store recorded.
 * Results from picture pickers are handed back with receiveResult, and shares are captured in
 * Platform.SHARES. Helpers find rows by the text they render and click labels found by walking
 * view trees. Other helpers tap through the window so touch handling applies, and create real
 * photo files registered in MediaStore. The static photoUri is shared: devicePhoto sets it and the
 * old publisher test reads it.
 */
package com.belvora.chemoo.moment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.AttentionPGActivity;
import com.belvora.chemoo.activity.CommentListDetail;
import com.belvora.chemoo.activity.PublishPostActivity;
import com.belvora.chemoo.activity.SearchActivity;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.common.PictureGalleryActivity;
import com.belvora.chemoo.ui.common.PictureSelectActivity;
import com.belvora.chemoo.ui.dialog.ShareDialogFragment;
import com.belvora.chemoo.ui.discover.moment.MomentCommentsPublishActivity;
import com.belvora.chemoo.ui.discover.moment.MomentDetailActivity;
import com.belvora.chemoo.ui.discover.moment.MomentForwardPublishActivity;
import com.belvora.chemoo.ui.discover.moment.MomentPublishActivity;
import com.belvora.chemoo.ui.discover.moment.ReportActivity;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.vo.PostInfo;
import com.belvora.chemoo.widget.CommentDialog;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import backend.Backend;

/** The moments feed, detail, comments, likes, publishing, sharing, reporting, search and following. */
@RunWith(RobolectricTestRunner.class)
public class MomentTest {

    @Before
    public void cleanServer() {
        // Only the store is reset here; each test chooses for itself whether to start as a guest
        // or log in.
        AppRunner.freshBackend();
    }

    @Test
    public void feedOpensAMomentWithItsCommentsAndACommentThread() {
        MainActivity main = AppRunner.start();
        ListView feed = feed(main);
        // Opens the detail from the feed row whose moment contains the text.
        MomentDetailActivity detail = openMoment(main, feed, "古北水镇");
        ListView comments = list(detail);
        // Comments load after the detail opens, so the test waits before reading any row.
        assertTrue(AppRunner.idleUntil(() -> rowWith(comments, "风景真好") != null, 10000));
        View row = rowWith(comments, "风景真好");
        // A comment row also shows its replies, so the reply text is found inside the same row.
        assertTrue(text(row).contains("下次带上我"));
        // The row's container opens the thread screen for that comment.
        row.findViewById(R.id.ll_container).performClick();
        CommentListDetail thread = AppRunner.next(detail, CommentListDetail.class);
        ListView answers = list(thread);
        assertTrue(AppRunner.idleUntil(() -> rowWith(answers, "下次带上我") != null, 10000));
    }

    @Test
    public void likeFromTheFeedAndUnlikeInTheDetail() {
        // Logs in as seeded user 4, whose like records are the ones counted below.
        MainActivity main = AppRunner.login("13800000004", "123456");
        ListView feed = feed(main);
        View row = rowWith(feed, "新车提回来啦");
        TextView praise = (TextView) row.findViewById(R.id.moment_item_praise);
        // Moment 2 starts with one like, from another user.
        assertEquals("1", praise.getText().toString());
        praise.performClick();
        assertTrue(AppRunner.idleUntil(() -> "2".equals(praise.getText().toString()), 10000));
        // After the tap there is exactly one like record from user 4 on moment 2.
        assertEquals(1, likes(2, 4));

        MomentDetailActivity detail = openMoment(main, feed, "新车提回来啦");
        TextView detailPraise = (TextView) detail.findViewById(R.id.moment_detail_praise);
        // The detail opened from the same feed shows the count that the feed's like produced.
        assertEquals("2", detailPraise.getText().toString());
        detailPraise.performClick();
        assertTrue(AppRunner.idleUntil(() -> "1".equals(detailPraise.getText().toString()), 10000));
        // Unliking in the detail removes user 4's record instead of adding a second one.
        assertEquals(0, likes(2, 4));
    }

    @Test
    public void aSecondTapOnALikedMomentUnlikesInsteadOfCountingTwice() {
        TextView praise = (TextView) rowWith(feed(AppRunner.login("13800000004", "123456")), "古北水镇")
                .findViewById(R.id.moment_item_praise);
        praise.performClick();
        // Moment 1 starts at 2 likes, and the tap raises it to 3.
        assertTrue(AppRunner.idleUntil(() -> "3".equals(praise.getText().toString()), 10000));
        // The next start shows the like from the server; tapping again takes it back.
        TextView again = (TextView) rowWith(feed(AppRunner.login("13800000004", "123456")), "古北水镇")
                .findViewById(R.id.moment_item_praise);
        // Logging in again restarts the app, so the row's liked state now comes from the server.
        assertEquals("3", again.getText().toString());
        again.performClick();
        assertTrue(AppRunner.idleUntil(() -> "2".equals(again.getText().toString()), 10000));
        // The second tap removes user 4's like, and the two other likes on moment 1 stay.
        assertEquals(0, likes(1, 4));
        assertEquals(2, Backend.store().count("postLikes", l -> l.getLongValue("postId") == 1));
    }

    @Test
    public void guestLikeOrCommentAsksForLogin() {
        MainActivity main = AppRunner.start();
        ListView feed = feed(main);
        rowWith(feed, "新车提回来啦").findViewById(R.id.moment_item_praise).performClick();
        // A guest's tap on like opens the login popup instead of sending anything.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof LoginPopup);
        MomentDetailActivity detail = openMoment(main, feed, "新车提回来啦");
        // The popup is dismissed first, so the next check sees a popup shown by the comment
        // button.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        detail.findViewById(R.id.btn_comment).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The sum stays 1, the single seeded like, so the guest's tap created no record for user 1
        // or user 4.
        assertEquals(1, likes(2, 1) + likes(2, 4));
    }

    @Test
    public void commentAppearsInTheDetailAndAReplyInItsThread() {
        MainActivity main = AppRunner.login("13800000004", "123456");
        MomentDetailActivity detail = openMoment(main, feed(main), "古北水镇");
        ListView comments = list(detail);
        AppRunner.idleUntil(() -> rowWith(comments, "风景真好") != null, 10000);
        // tap sends real touch events through the window, so the button must be laid out and
        // reachable.
        tap(detail, detail.findViewById(R.id.btn_comment));
        // send types into the CommentDialog that the button opened.
        send("路线求分享");
        assertTrue(AppRunner.idleUntil(() -> rowWith(comments, "路线求分享") != null, 10000));
        // The detail's comment count goes from 2 to 3.
        assertEquals("3", ((TextView) detail.findViewById(R.id.moment_detail_comment)).getText().toString());
        JSONObject comment = Backend.store().first("postReplies", "replyContent", "路线求分享");
        // A comment on a moment is stored with replyType POST and the moment's id.
        assertEquals("POST", comment.getString("replyType"));
        assertEquals(1, comment.getLongValue("postId"));

        rowWith(comments, "风景真好").findViewById(R.id.ll_container).performClick();
        CommentListDetail thread = AppRunner.next(detail, CommentListDetail.class);
        // The bottom bar opens the reply dialog for this thread.
        thread.findViewById(R.id.rl_bottom).performClick();
        send("同问");
        ListView answers = list(thread);
        assertTrue(AppRunner.idleUntil(() -> rowWith(answers, "同问") != null, 10000));
        JSONObject answer = Backend.store().first("postReplies", "replyContent", "同问");
        assertEquals("REPLY", answer.getString("replyType"));
        // A reply is stored with replyType REPLY, and its target is comment 1, the comment the
        // thread belongs to.
        assertEquals(1, answer.getLongValue("targetId"));
    }

    @Test
    public void publishWithAPictureFromTheGalleryShowsFirstInTheFeed() throws Exception {
        // The photo must exist in MediaStore before the picker can list it.
        File photo = devicePhoto("car.jpg");
        MainActivity main = AppRunner.login("13800000002", "123456");
        ListView feed = feed(main);
        // This entry on the main screen opens the publisher.
        main.findViewById(R.id.main_huodong_ll).performClick();
        MomentPublishActivity publish = AppRunner.next(main, MomentPublishActivity.class);
        // The post count is recorded so the publish can be checked as exactly one new record.
        int posts = Backend.store().all("posts").size();
        publish.findViewById(R.id.title_right_tv).performClick();
        // Submitting with neither text nor a picture is refused with this toast.
        assertEquals("请输入帖子内容或上传图片", ShadowToast.getTextOfLatestToast());

        ((EditText) publish.findViewById(R.id.moment_publish_content)).setText("洗车后的新照片");
        // Tapping cell 0 opens the dialog for choosing a picture source.
        GridView images = (GridView) publish.findViewById(R.id.moment_publish_images);
        images.performItemClick(null, 0, 0);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), publish.getString(R.string.fromGallery));
        PictureSelectActivity select = AppRunner.next(publish, PictureSelectActivity.class);
        GridView grid = (GridView) select.findViewById(R.id.pictureselect_grid);
        AppRunner.idleUntil(() -> grid.getAdapter().getCount() == 1, 5000);
        // The picker must list the one photo created above.
        assertTrue(AppRunner.idleUntil(() -> grid.getAdapter().getCount() == 1, 5000));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        select.findViewById(R.id.title_right_tv).performClick();
        // Confirming the pick finishes the picker with a result.
        assertTrue(select.isFinishing());
        // The picker's result is handed to the publisher through its shadow, using the picker's
        // own code and data.
        shadowOf(publish).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The grid shows two cells once the picture is added.
        assertEquals(2, images.getAdapter().getCount());

        publish.findViewById(R.id.title_right_tv).performClick();
        assertTrue(AppRunner.idleUntil(publish::isFinishing, 10000));
        // Publishing adds exactly one post, and its poster is user 2.
        assertEquals(posts + 1, Backend.store().all("posts").size());
        JSONObject post = Backend.store().first("posts", "content", "洗车后的新照片");
        assertEquals(2, post.getLongValue("posterId"));
        String url = post.getJSONArray("pics").getString(0);
        // The stored picture is a file URL, and the file behind it must exist.
        assertTrue(new File(url.substring("file://".length())).isFile());

        // the open feed shows it at once, from the broadcast, without a reload
        assertEquals("洗车后的新照片", ((PostInfo) feed.getAdapter().getItem(1)).getContent());
        // The feed shows the new moment at item 1, picture URL included.
        assertEquals(url, ((PostInfo) feed.getAdapter().getItem(1)).getPics().get(0));
    }

    @Test
    public void shareAMomentFromTheFeed() {
        // SHARES is static and collects shares across tests, so it is emptied first.
        Platform.SHARES.clear();
        MainActivity main = AppRunner.start();
        TextView share = (TextView) rowWith(feed(main), "新车提回来啦").findViewById(R.id.moment_item_forward);
        // The share button must carry a non-empty label.
        assertTrue(share.getText().length() > 0);
        share.performClick();
        // The share dialog appears asynchronously, so the test waits up to three seconds for it.
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        assertTrue(AppRunner.idleUntil(() -> !Platform.SHARES.isEmpty(), 5000));
        // The share title is built from the moment's content, and the URL points at the moment's
        // share page by id.
        assertEquals("新车提回来啦！", Platform.SHARES.get(0).getTitle());
        assertEquals("http://api-dev.example/post/share/2", Platform.SHARES.get(0).getUrl());
        String page = AppRunner.page(Platform.SHARES.get(0).getUrl());
        // The share page must render the moment's text, the author's name and the picture path.
        assertTrue(page.contains("新车提回来啦") && page.contains("小鹿") && page.contains("post/2a.jpg"));
    }

    @Test
    public void detailTitleSharesAndItsBackArrowCloses() {
        MainActivity main = AppRunner.start();
        MomentDetailActivity detail = openMoment(main, feed(main), "新车提回来啦");
        // The post's pictures start on the first screen, and the age badge wraps its text.
        View pictures = detail.findViewById(R.id.moment_item_image_layout1);
        // Waits until the picture block has a height, so its position can be read.
        assertTrue(AppRunner.idleUntil(() -> pictures.getHeight() > 0, 5000));
        int[] at = new int[2];
        pictures.getLocationInWindow(at);
        // The block's top lies inside the window height, so the pictures start on the first
        // screen.
        assertTrue(at[1] < detail.getWindow().getDecorView().getHeight());
        View badge = detail.findViewById(R.id.moment_item_sexage);
        // A badge narrower than its parent wraps its text instead of filling the row.
        assertTrue(badge.getWidth() < ((View) badge.getParent()).getWidth());
        tap(detail, detail.findViewById(R.id.title_right_img));
        // The share icon shows the dialog fragment under this tag and leaves the detail open.
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("moment_share_dialog") instanceof ShareDialogFragment);
        assertTrue(!detail.isFinishing());
        tap(detail, detail.findViewById(R.id.title_left_tv));
        // The back arrow finishes the detail.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void reportAMomentNeedsAReason() {
        MainActivity main = AppRunner.start();
        ImageView more = (ImageView) rowWith(feed(main), "新车提回来啦").findViewById(R.id.moment_item_more);
        // The more icon must have an image set.
        assertTrue(more.getDrawable() != null);
        more.performClick();
        // The report entry in the menu dialog opens ReportActivity.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报");
        ReportActivity report = AppRunner.next(main, ReportActivity.class);
        // With no reason checked, submitting shows the toast and the screen stays open.
        report.findViewById(R.id.title_right_tv).performClick();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        ((RadioButton) report.findViewById(R.id.report_reason_ad)).setChecked(true);
        ((EditText) report.findViewById(R.id.report_content)).setText("卖假配件");
        report.findViewById(R.id.title_right_tv).performClick();
        // With a reason and a note set, the screen closes once the server accepts the report.
        assertTrue(AppRunner.idleUntil(report::isFinishing, 10000));
        // The store was reset, so the first report record is the one just sent.
        JSONObject sent = Backend.store().all("reports").get(0);
        assertEquals(2, sent.getLongValue("postId"));
        // The stored reason is the checked button's label.
        assertEquals("广告骚扰", sent.getString("reason"));
        assertEquals("卖假配件", sent.getString("content"));
    }

    @Test
    public void viewAPictureFullScreenAndSaveIt() {
        // a device starts a new process: the image loader's disk cache must be this app's, not an earlier test's
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        MainActivity main = AppRunner.start();
        View picture = rowWith(feed(main), "新车提回来啦").findViewById(R.id.moment_item_image_layout1);
        ((ViewGroup) picture).getChildAt(0).performClick();
        // Clicking the first picture opens the full-screen gallery.
        PictureGalleryActivity gallery = AppRunner.next(main, PictureGalleryActivity.class);
        // the user saves the picture once it shows (it is then in the image loader's disk cache, which the save copies)
        ViewGroup pager = (ViewGroup) gallery.findViewById(R.id.vp_picture_gallery);
        // Waits until the first page shows a drawable and the image loader has no load pending for
        // that view, so the load has finished.
        assertTrue(AppRunner.idleUntil(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && com.nostra13.universalimageloader.core.ImageLoader.getInstance().getLoadingUriForView((ImageView) pager.getChildAt(0)) == null, 10000));
        // The save copies the cached image into the picture folder.
        gallery.findViewById(R.id.gallery_save).performClick();
        // the seeded picture post/2a.jpg is served as a PNG, and saved under that type
        File saved = new File(Constants.CACHE_PICTURE, "2a.png");
        assertTrue(AppRunner.idleUntil(saved::isFile, 10000));
    }

    @Test
    public void searchFindsTheMomentJustPublishedAndPeopleAndClubs() {
        // User 3 publishes a moment and then searches for it.
        MainActivity main = AppRunner.login("13800000003", "123456");
        main.findViewById(R.id.main_huodong_ll).performClick();
        MomentPublishActivity publish = AppRunner.next(main, MomentPublishActivity.class);
        ((EditText) publish.findViewById(R.id.moment_publish_content)).setText("坝上草原自驾路书");
        publish.findViewById(R.id.title_right_tv).performClick();
        assertTrue(AppRunner.idleUntil(publish::isFinishing, 10000));

        main.findViewById(R.id.iv_search).performClick();
        SearchActivity search = AppRunner.next(main, SearchActivity.class);
        EditText key = (EditText) search.findViewById(R.id.et_key);
        key.setText("坝上草原");
        // The search is started by the keyboard's search action, as the input method would send
        // it.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // listText reads every list under the window, so results in any tab count.
        assertTrue(AppRunner.idleUntil(() -> listText(search.getWindow().getDecorView()).contains("坝上草原自驾路书"), 10000));
        key.setText("小鹿");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The people tab shows matching users for the current key.
        search.findViewById(R.id.tv_cheyou).performClick();
        assertTrue(AppRunner.idleUntil(() -> listText(search.getWindow().getDecorView()).contains("小鹿"), 10000));
        key.setText("越野");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The clubs tab shows a matching club.
        search.findViewById(R.id.tv_cyh).performClick();
        assertTrue(AppRunner.idleUntil(() -> listText(search.getWindow().getDecorView()).contains("京城越野会"), 10000));
    }

    @Test
    public void followingFeedShowsFollowedUsersMomentsAndGoods() {
        // Adds a follow from user 1 to user 2 before user 1 logs in.
        JSONObject follow = new JSONObject();
        follow.put("userId", 1);
        follow.put("followId", 2);
        Backend.store().insert("follows", follow);
        MainActivity main = AppRunner.login("13800000001", "123456");
        main.findViewById(R.id.ll_guanzhu).performClick();
        AttentionPGActivity following = AppRunner.next(main, AttentionPGActivity.class);
        View root = following.getWindow().getDecorView();
        assertTrue(AppRunner.idleUntil(() -> listText(root).contains("新车提回来啦"), 10000));
        // Moments by users who are not followed must stay out.
        assertTrue(!listText(root).contains("古北水镇"));
        String goods = Backend.store().get("goods", 2).getString("topic");
        // The followed user's goods appear too, matched by the store's topic.
        assertTrue(AppRunner.idleUntil(() -> listText(root).contains(goods), 10000));
    }

    @Test
    public void deleteMyOwnMoment() {
        AppRunner.login("13800000002", "123456");
        // FLAG true makes the detail offer delete as the title's right text, which is checked
        // next.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentDetailActivity.class)
                .putExtra("PostData", postInfo(2)).putExtra("FLAG", true);
        MomentDetailActivity detail = Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();
        TextView delete = (TextView) detail.findViewById(R.id.title_right_tv);
        assertEquals(detail.getString(R.string.delete), delete.getText().toString());
        delete.performClick();
        // The confirm dialog's right button carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
        assertTrue(AppRunner.idleUntil(detail::isFinishing, 10000));
        // Deleting sets a deleted flag on the record instead of removing it.
        assertTrue(Backend.store().get("posts", 2).getBooleanValue("deleted"));
        // A new start's feed no longer lists the moment.
        assertTrue(rowWith(feed(AppRunner.start()), "新车提回来啦") == null);
    }

    @Test
    public void repostAndCommentThroughTheFullScreenPublishers() {
        AppRunner.login("13800000004", "123456");
        // The forward screen takes the moment as a PostInfo extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentForwardPublishActivity.class)
                .putExtra("key_extra_data", postInfo(1));
        MomentForwardPublishActivity forward = Robolectric.buildActivity(MomentForwardPublishActivity.class, intent).setup().get();
        ((EditText) forward.findViewById(R.id.comment_contentEt)).setText("收藏这条路线");
        forward.findViewById(R.id.title_right_tv).performClick();
        assertTrue(AppRunner.idleUntil(forward::isFinishing, 10000));
        JSONObject repost = Backend.store().first("posts", "content", "收藏这条路线");
        // A repost is a new post that points to the original through repostId, and its poster is
        // user 4.
        assertEquals(1, repost.getLongValue("repostId"));
        assertEquals(4, repost.getLongValue("posterId"));

        intent = new Intent(RuntimeEnvironment.getApplication(), MomentCommentsPublishActivity.class)
                .putExtra("key_extra_postid", 1L).putExtra("reply_type", "POST");
        MomentCommentsPublishActivity comment = Robolectric.buildActivity(MomentCommentsPublishActivity.class, intent).setup().get();
        comment.findViewById(R.id.title_right_tv).performClick();
        // Empty content is refused with a toast.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) comment.findViewById(R.id.comment_contentEt)).setText("周末同去");
        // A failed comment leaves the screen open with the typed text, so the user can send it again.
        Backend.store().get("posts", 1).put("deleted", true);
        comment.findViewById(R.id.title_right_tv).performClick();
        assertTrue(AppRunner.idleUntil(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(!comment.isFinishing());
        assertEquals("周末同去", ((EditText) comment.findViewById(R.id.comment_contentEt)).getText().toString());
        // Restoring the moment lets the same text go through on the next tap.
        Backend.store().get("posts", 1).put("deleted", false);
        comment.findViewById(R.id.title_right_tv).performClick();
        assertTrue(AppRunner.idleUntil(comment::isFinishing, 10000));
        // The comment is stored against moment 1.
        assertEquals(1, Backend.store().first("postReplies", "replyContent", "周末同去").getLongValue("postId"));
    }

    /**
     * The post is sent once, with both pictures, when the last upload is done, also after a failed upload;
     * the picked photo itself is left as it was.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void oldPublisherPostsIntoAClubWithPicturesFromTheSystemGallery() throws Exception {
        AppRunner.login("13800000003", "123456");
        // infoid names club "1", which ends up as the post's clubId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishPostActivity.class).putExtra("infoid", "1");
        PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class, intent).setup().get();
        ((EditText) publish.findViewById(R.id.et_comment)).setText("本周穿越集合点");
        // After the loop this holds the second photo's file.
        File second = null;
        for (int i = 0; i < 2; i++) {
            // Each pass creates a new photo and picks it into grid cell i.
            second = devicePhoto("club" + i + ".jpg");
            ((GridView) publish.findViewById(R.id.moment_publish_images)).performItemClick(null, i, 0);
            // This publisher's gallery choice starts the system picker, not the app's own picker.
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从图库选择");
            Intent pick = shadowOf(publish).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The result's data is photoUri, the MediaStore entry that devicePhoto has just made.
            shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photoUri));
        }
        // The second picture can't be read when first sent (a folder stands in its place): its upload fails and
        // nothing is posted; it is sent again once the picture is back.
        byte[] picked = Files.readAllBytes(second.toPath());
        File aside = new File(second.getPath() + ".aside");
        // Swaps the file for a folder of the same name, so reading it fails.
        assertTrue(second.renameTo(aside) && second.mkdir());
        publish.findViewById(R.id.iv_submit).performClick();
        // The toast names the second picture as the failed upload.
        assertTrue(AppRunner.idleUntil(() -> "上传失败第2张图片".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Puts the photo back in its place for the second submit.
        assertTrue(second.delete() && aside.renameTo(second));
        publish.findViewById(R.id.iv_submit).performClick();
        assertTrue(AppRunner.idleUntil(publish::isFinishing, 10000));
        // Waits half a second with a condition that never holds, giving any late extra post time
        // to reach the store.
        AppRunner.idleUntil(() -> false, 500);
        List<JSONObject> posts = Backend.store().find("posts", p -> "本周穿越集合点".equals(p.getString("content")));
        // Exactly one post exists despite the two submits.
        assertEquals(1, posts.size());
        assertEquals("1", posts.get(0).getString("clubId"));
        assertEquals(2, posts.get(0).getJSONArray("pics").size());
        // The second picture's URL carries the name of its source file.
        assertTrue(posts.get(0).getJSONArray("pics").getString(1).contains("_club1"));
        assertArrayEquals(picked, Files.readAllBytes(second.toPath()));
    }

    // ---- helpers ----

    private static Uri photoUri;

    /** The moment as the app holds it (PostInfo), from the server's answer. */
    private static PostInfo postInfo(long id) {
        // Round-trips the store record through JSON into the app's PostInfo, the way the app
        // parses a server answer.
        return JSON.parseObject(JSON.toJSONString(Backend.store().get("posts", id)), PostInfo.class);
    }

    /** The texts of every row of every list or grid under the view. */
    private static String listText(View v) {
        // An AdapterView renders every adapter item through getView, so rows off screen count too;
        // any other group is searched child by child.
        StringBuilder s = new StringBuilder();
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                s.append(text(list.getAdapter().getView(i, null, list))).append('\n');
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(listText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }

    /** A picture in the device's camera folder, listed in its MediaStore as the gallery would find it. */
    private static File devicePhoto(String name) throws Exception {
        // Inserting a row under DCIM makes MediaStore report a file path in the DATA column; the
        // photo is then written to that path.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Kept for the pick results in the old publisher test; each call replaces it.
        photoUri = uri;
        File photo;
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            photo = new File(c.getString(0));
        }
        // The camera folder may not exist yet.
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            // A blank 64 by 48 bitmap, compressed as JPEG at quality 90, makes a readable photo
            // file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /** A finger's tap on the middle of the view, delivered to whatever the window shows there. */
    private static void tap(Activity screen, View v) {
        // Waits for layout first, because a view without height has no place to tap.
        assertTrue(AppRunner.idleUntil(() -> v.getHeight() > 0, 3000));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The tap point is the view's centre in window coordinates: a view at (0, 100) sized 200
        // by 40 gets (100, 120).
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after going down. Idling the main looper then lets the click
        // handlers run before the call returns.
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first: clicks any TextView whose text equals wanted exactly, and keeps searching the
     * sibling views, so every match is clicked.
     */
    private static void clickText(View root, String wanted) {
        if (root instanceof TextView && wanted.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), wanted);
            }
        }
    }

    private static int likes(long postId, long userId) {
        // Counts the like records for this pair of moment and user.
        return Backend.store().count("postLikes", l -> l.getLongValue("postId") == postId && l.getLongValue("submitterId") == userId);
    }

    /** Types into the open comment dialog and sends it. */
    private static void send(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be a CommentDialog and must be showing.
        assertTrue(dialog instanceof CommentDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.findViewById(R.id.send).performClick();
    }

    private static ListView feed(Activity main) {
        ListView feed = list(main);
        // Waits for more than two rows, so the seeded moments are present.
        assertTrue(AppRunner.idleUntil(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 2, 10000));
        return feed;
    }

    private static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.refresh_listView)).getRefreshableView();
    }

    /** Taps the feed row whose moment holds the text and returns the detail screen it opens. */
    private static MomentDetailActivity openMoment(Activity main, ListView feed, String content) {
        // Matches on the item's content, not on the row's view. The click passes a null view and
        // uses the position as the id.
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            if (item instanceof PostInfo && ((PostInfo) item).getContent().contains(content)) {
                feed.performItemClick(null, i, i);
                return AppRunner.next(main, MomentDetailActivity.class);
            }
        }
        // The failure message names the text that no moment held.
        throw new AssertionError("no moment with " + content);
    }

    /** The row view of the list whose texts hold the given text, or null. */
    private static View rowWith(ListView list, String wanted) {
        // Builds a fresh row view for each position and returns the first one whose text holds
        // wanted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row).contains(wanted)) {
                return row;
            }
        }
        return null;
    }

    private static String text(View v) {
        // A TextView gives its own text, and a group joins its children's texts with newlines; any
        // other view gives an empty string.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(text(((ViewGroup) v).getChildAt(i))).append('\n');
            }
        }
        return s.toString();
    }
}
