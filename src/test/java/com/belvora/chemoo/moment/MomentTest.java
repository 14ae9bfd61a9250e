package com.belvora.chemoo.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.CommentListDetail;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.discover.moment.MomentDetailActivity;
import com.belvora.chemoo.vo.PostInfo;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** J30-J43: the moments feed, detail, comments, likes, publishing, sharing, reporting, search and following. */
@RunWith(RobolectricTestRunner.class)
public class MomentTest {

    @Before
    public void cleanServer() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Backend.start();
        Backend.reset();
    }

    @Test
    public void feedOpensAMomentWithItsCommentsAndACommentThread() {
        MainActivity main = AppRunner.start();
        ListView feed = feed(main);
        MomentDetailActivity detail = openMoment(main, feed, "古北水镇");
        ListView comments = list(detail);
        assertTrue(AppRunner.idleUntil(() -> rowWith(comments, "风景真好") != null, 10000));
        View row = rowWith(comments, "风景真好");
        assertTrue(text(row).contains("下次带上我"));
        row.findViewById(R.id.ll_container).performClick();
        CommentListDetail thread = AppRunner.next(detail, CommentListDetail.class);
        ListView answers = list(thread);
        assertTrue(AppRunner.idleUntil(() -> rowWith(answers, "下次带上我") != null, 10000));
    }

    // ---- helpers ----

    private static ListView feed(Activity main) {
        ListView feed = list(main);
        assertTrue(AppRunner.idleUntil(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 2, 10000));
        return feed;
    }

    private static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.refresh_listView)).getRefreshableView();
    }

    /** Taps the feed row whose moment holds the text and returns the detail screen it opens. */
    private static MomentDetailActivity openMoment(Activity main, ListView feed, String content) {
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            if (item instanceof PostInfo && ((PostInfo) item).getContent().contains(content)) {
                feed.performItemClick(null, i, i);
                return AppRunner.next(main, MomentDetailActivity.class);
            }
        }
        throw new AssertionError("no moment with " + content);
    }

    /** The row view of the list whose texts hold the given text, or null. */
    private static View rowWith(ListView list, String wanted) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row).contains(wanted)) {
                return row;
            }
        }
        return null;
    }

    private static String text(View v) {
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
