/*
 * Runs the task centre, the gold detail list and the gold exchange under Robolectric against the
 * local backend, checking both the screens and the records in Backend.store(). Every test goes
 * through openTaskCentre, which logs in seed user 1 once and keeps the MainActivity in main, so
 * later calls in the same test only start a fresh TaskActivity. Waits on network replies use
 * AppRunner.idleUntil with a time limit. fetch calls endpoints directly, with the session token,
 * to check what the server refuses apart from the UI.
 */
package com.belvora.chemoo.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.GoldDetails;
import com.belvora.chemoo.activity.MyGoldDetails;
import com.belvora.chemoo.activity.TaskActivity;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.discover.moment.MomentPublishActivity;
import com.belvora.chemoo.ui.user.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

/** The task centre with check-in, rewards, rules and tasks to do; the gold detail list; the gold exchange. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Null at the start of each test, since JUnit 4 makes a new instance per test method; set on
     * the first openTaskCentre call and reused after that.
     */
    private MainActivity main;

    @Before
    public void cleanServer() {
        // The integral and gold figures asserted below hold only if each test starts from the
        // state this call sets up.
        AppRunner.freshBackend();
    }

    @Test
    public void taskCentreChecksInShowsTheRulesAndGoesToATask() throws Exception {
        TaskActivity task = openTaskCentre();
        assertEquals("老司机阿杰", text(task, R.id.tv_name));
        assertEquals("立即签到", text(task, R.id.tv_qiandao));
        task.findViewById(R.id.rl_qiandao).performClick();
        // Sign-in answers asynchronously, so the label is polled for up to 10 s; the assert fails
        // if it never turns to 已签到.
        assertTrue(AppRunner.idleUntil(() -> "已签到".equals(text(task, R.id.tv_qiandao)), 10000));
        assertEquals("325", text(task, R.id.tv_jifen));
        // The server record must agree with the label: the reward has to have been stored, not
        // only shown.
        assertEquals(325, Backend.store().get("users", 1).getIntValue("integral"));

        task.findViewById(R.id.ll_jifen).performClick();
        WebViewActivity rules = AppRunner.next(task, WebViewActivity.class);
        // getLastLoadedUrl is the URL Robolectric recorded for the WebView, which loads nothing
        // itself.
        String url = shadowOf((WebView) rules.findViewById(R.id.common_webview)).getLastLoadedUrl();
        assertEquals("http://api.carapp.example/web/integralRule", url);
        // The URL is fetched without a token, so the rules page is expected to answer anonymous
        // requests.
        assertTrue(fetch(url, null).contains("发布一条动态：+10 积分，+5 金币"));

        View post = taskRow(task, "发布一条动态");
        assertEquals("前往", text(post, R.id.ctv_qw));
        post.findViewById(R.id.ctv_qw).performClick();
        // Robolectric records the started intent rather than running the activity, so the target
        // class is read from the intent.
        Intent next = shadowOf(task).getNextStartedActivity();
        assertEquals(MomentPublishActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(task.isFinishing());
    }

    /** 前往 on a like or comment task closes the task centre and takes the user to the Discover tab. */
    @Test
    public void goingToACommentTaskOpensTheDiscoverTab() {
        TaskActivity task = openTaskCentre();
        GridView grid = (GridView) task.findViewById(R.id.gridview);
        // taskRow only looks at the grid's attached children, so the grid is scrolled to its last
        // item to get the lower rows laid out.
        grid.setSelection(grid.getCount() - 1);
        // The result of this wait is not asserted; if the row never appears, the text() call below
        // fails instead.
        AppRunner.idleUntil(() -> taskRow(task, "评论一条动态") != null, 3000);
        View comment = taskRow(task, "评论一条动态");
        assertEquals("前往", text(comment, R.id.ctv_qw));
        comment.findViewById(R.id.ctv_qw).performClick();
        assertTrue(task.isFinishing());
        // main is the MainActivity cached by openTaskCentre, so this checks the screen the user
        // returns to.
        assertTrue(AppRunner.idleUntil(() -> ((RadioButton) main.findViewById(R.id.main_discover_tab)).isChecked(), 3000));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("discoverFragment").isVisible());
    }

    @Test
    public void claimingATaskAddsItsGoldToTheGoldDetailList() {
        TaskActivity task = openTaskCentre();
        assertEquals("45", text(task, R.id.tv_jibin));
        View row = taskRow(task, "完善个人资料");
        assertEquals("领取", text(row, R.id.ctv_qw));
        row.findViewById(R.id.ctv_qw).performClick();
        assertTrue(AppRunner.idleUntil(() -> "领取成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        // Gold goes from 45 to 55 with the +10 reward, and this label shows it as a double,
        // "55.0".
        assertEquals("55.0", text(task, R.id.tv_jibin));
        assertEquals("340", text(task, R.id.tv_jifen));
        assertEquals("已领取", text(row, R.id.ctv_qw));
        // The store keeps gold as a number, so 55 is read as an int here, unlike the "55.0" label.
        assertEquals(55, Backend.store().get("users", 1).getIntValue("gold"));

        task.findViewById(R.id.tv_jinbi_details).performClick();
        GoldDetails details = AppRunner.next(task, GoldDetails.class);
        ListView list = (ListView) details.findViewById(R.id.listView);
        // More than 4 rows means the list has loaded beyond the new entry.
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4, 10000));
        // Adapter positions include header views, so the first data row is at
        // getHeaderViewsCount(); the newest entry, the reward just claimed, comes first.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("任务奖励：完善个人资料", text(first, R.id.tv_content));
        assertEquals("+10", text(first, R.id.tv_num));
        // Two rows further down is an older spending entry, shown with a minus sign.
        View older = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
        assertEquals("-15", text(older, R.id.tv_num));
    }

    @Test
    public void secondCheckInOnADayAndUnearnedRewardsAreRefused() throws Exception {
        openTaskCentre().findViewById(R.id.rl_qiandao).performClick();
        JSONObject user = Backend.store().get("users", 1);
        // A stored integral of 325 shows the first sign-in has been saved before the second
        // attempt.
        assertTrue(AppRunner.idleUntil(() -> user.getIntValue("integral") == 325, 10000));

        TaskActivity again = openTaskCentre();
        // The reopened task centre reads the sign-in state from the server, so the label is
        // already 已签到.
        assertEquals("已签到", text(again, R.id.tv_qiandao));
        again.findViewById(R.id.rl_qiandao).performClick();
        String token = Backend.store().first("sessions", "userId", 1).getString("token");
        // Both direct calls must answer statuses_code 10002, not Backend.OK (10001): a second
        // sign-in on the same day and claiming task 6, which has not been earned.
        assertEquals(10002, JSON.parseObject(fetch("http://api.carapp.example/user/sign", token)).getIntValue("statuses_code"));
        assertEquals(10002, JSON.parseObject(fetch("http://api.carapp.example/task/receive?taskId=6", token))
                .getIntValue("statuses_code"));
        // The condition is never true, so this simply idles 500 ms, letting any request from the
        // second click finish before the balances are checked.
        AppRunner.idleUntil(() -> false, 500);
        assertEquals(325, user.getIntValue("integral"));
        assertEquals(45, user.getIntValue("gold"));
    }

    @Test
    public void goldExchangeChecksTheAmountAgainstTheGold() {
        TaskActivity task = openTaskCentre();
        task.findViewById(R.id.ll_jinbi).performClick();
        MyGoldDetails exchange = AppRunner.next(task, MyGoldDetails.class);
        assertEquals("45", text(exchange, R.id.tv_jinbi_num));
        exchange.findViewById(R.id.btn_confirm).performClick();
        // Asserted right after the click with no idling, so the empty-amount check runs before any
        // request.
        assertEquals("请输入兑换金币数量！", ShadowToast.getTextOfLatestToast());
        ((EditText) exchange.findViewById(R.id.editContent)).setText("100");
        exchange.findViewById(R.id.btn_confirm).performClick();
        // 100 is more than the 45 gold shown, so it is refused.
        assertEquals("当前金币数量不足！", ShadowToast.getTextOfLatestToast());
        ((EditText) exchange.findViewById(R.id.editContent)).setText("20");
        exchange.findViewById(R.id.btn_confirm).performClick();
        assertEquals("16.0", text(exchange, R.id.tv_jinbi));
    }

    /** My tab -> 任务中心, for seed user 1, once its tasks and numbers have loaded. */
    private TaskActivity openTaskCentre() {
        // Only the first call logs in and opens the My tab; later calls in the same test go
        // straight to the task-centre entry.
        if (main == null) {
            main = AppRunner.login("13800000001", "123456");
            ((RadioButton) main.findViewById(R.id.main_my_tab)).performClick();
            AppRunner.idleUntil(() -> main.findViewById(R.id.cmrl_task_center) != null, 3000);
        }
        main.findViewById(R.id.cmrl_task_center).performClick();
        TaskActivity task = AppRunner.next(main, TaskActivity.class);
        // Waits until one known task row and the gold label have loaded; callers rely on both,
        // though the wait's result is not asserted.
        AppRunner.idleUntil(() -> taskRow(task, "完善个人资料") != null && !text(task, R.id.tv_jibin).isEmpty(), 10000);
        return task;
    }

    /**
     * Returns the first attached grid child that has a ctv_qw button and whose tv_name equals
     * name, or null; rows scrolled out of view are not children and are not found.
     */
    private static View taskRow(Activity task, String name) {
        ViewGroup grid = (ViewGroup) task.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (row.findViewById(R.id.ctv_qw) != null && name.equals(text(row, R.id.tv_name))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Package-private so WalletTest can reuse it. It sends a GET, adds the token header only when
     * a token is given, and decodes the body as UTF-8. HttpURLConnection throws on an error status
     * instead of returning the body.
     */
    static String fetch(String url, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (token != null) {
            c.setRequestProperty(Backend.TOKEN_HEADER, token);
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Assumes the view is a TextView; a missing id gives a NullPointerException and another view
     * type a ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
