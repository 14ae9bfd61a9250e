/*
 * Drives the quiz game through Robolectric against a backend reset before every test. Each screen
 * is reached by clicking through the app, then built from the intent the previous screen started,
 * so lobby, matching, fight and result run in order. Questions are answered by reading the right
 * index from the question fragment's arguments. play advances fake main-looper time in 100 ms
 * steps, so timers and delayed steps fire, and sleeps briefly each step so network threads can
 * answer. Outcomes are checked both on screen and directly in the backend store, which the tests
 * also seed with results and stats.
 */
package com.belvora.chemoo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvora.chemoo.AppRunner;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.MainActivity;
import com.belvora.chemoo.ui.game.FightingActivity;
import com.belvora.chemoo.ui.game.GameEntranceActivity;
import com.belvora.chemoo.ui.game.GameInfoActivity;
import com.belvora.chemoo.ui.game.GameRankActivity;
import com.belvora.chemoo.ui.game.GameResultActivity;
import com.belvora.chemoo.ui.game.MatchingActivity;
import com.belvora.chemoo.ui.view.LoginPopup;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.vo.GameQuestionInfo;
import com.belvora.chemoo.vo.GameRival;
import com.belvora.chemoo.widget.ChoicePopupWindow;
import com.belvora.chemoo.widget.CommonDialog;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import cn.sharesdk.framework.Platform;

/**
 * The quiz lobby, the random match against the server's robot rival, the fight and its score rules, the
 * result with report and share, the rematch and friend invite, the leaderboards and the game record.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Indexed by answer index: answer clicks ANSWERS[q.getResult()] for a right answer, so the
     * index must lie in 0..3.
     */
    private static final int[] ANSWERS = {R.id.question_answer_one_a, R.id.question_answer_one_b,
            R.id.question_answer_one_c, R.id.question_answer_one_d};

    @Before
    public void cleanServer() {
        // Every test starts from the seed data, so the counts, gold and ranks asserted below
        // cannot carry over from an earlier test.
        AppRunner.freshBackend();
    }

    @Test
    public void lobbyShowsRankGoldAndTheCategoryGroups() {
        MainActivity guest = AppRunner.start();
        GameEntranceActivity lobby = openLobby(guest);
        // The category grids fill asynchronously, so the test waits for the first grid's adapter
        // before counting any of them.
        assertTrue(AppRunner.idleUntil(() -> ((GridView) lobby.findViewById(R.id.gv_tj)).getAdapter() != null, 10000));
        assertEquals(2, grid(lobby, R.id.gv_tj).getAdapter().getCount());
        assertEquals(1, grid(lobby, R.id.gv_zh).getAdapter().getCount());
        assertEquals(1, grid(lobby, R.id.gv_brand).getAdapter().getCount());
        lobby.findViewById(R.id.rl_start_game).performClick();
        // A guest who taps start gets the login popup instead of a match.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof LoginPopup);

        // A logged-in user with no games yet has no rank and zero gold, and starting without a
        // chosen category only shows a toast.
        GameEntranceActivity mine = openLobby(AppRunner.login("13800000001", "123456"));
        assertTrue(AppRunner.idleUntil(() -> text(mine, R.id.game_my_rank).equals("我的排名：暂无排名"), 10000));
        assertEquals("金币：0", text(mine, R.id.game_my_gold));
        mine.findViewById(R.id.rl_start_game).performClick();
        assertEquals("请先选择挑战类别", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startMatchesARivalWithFiveQuestionsOfTheCategory() {
        MatchingActivity matching = startMatch();
        assertEquals("老司机阿杰", text(matching, R.id.game_matching_top_nickname));
        FightingActivity fight = fightAfter(matching);
        GameRival rival = (GameRival) fight.getIntent().getSerializableExtra(FightingActivity.KEY_EXTRA_RIVAL);
        // The rival is never the logged-in user 1; its nickname on the matching screen must equal
        // that user's stored nickname.
        assertNotEquals(1, rival.getId());
        assertEquals(Backend.store().get("users", rival.getId()).getString("nickname"), text(matching, R.id.game_matching_bottom_nickname));
        List<?> questions = (List<?>) fight.getIntent().getSerializableExtra(FightingActivity.KEY_EXTRA_QUESTIONS);
        assertEquals(5, questions.size());
        // Counts category-4 seed questions whose topic is among the five handed to the fight;
        // exactly three of the five match.
        long own = Backend.store().count("questions", q -> q.getIntValue("categoryId") == 4
                && questions.stream().anyMatch(x -> ((GameQuestionInfo) x).getTopic().equals(q.getString("topic"))));
        assertEquals(3, own);
        // The picked category is remembered by UserManager after the match starts.
        assertEquals(4, UserManager.getInstance().getGameCategory(fight).getId());
    }

    @Test
    public void wrongOrLateAnswersScoreNothingAndTheLastQuestionCountsDouble() {
        // Trace: a wrong answer scores 0, an unanswered one scores 0, the 3rd and 4th right give
        // 10 each (20), and the right 5th adds 20, so the total is 40.
        FightingActivity fight = fightAfter(startMatch());
        answer(fight, false);
        assertEquals("0", text(fight, R.id.tv_my_score));
        Fragment unanswered = nextQuestion(fight);
        // 3000 steps of 100 ms give up to 300 s of fake time for the fragment to change without an
        // answer.
        assertTrue(play(() -> nextQuestion(fight) != unanswered, 3000)); // the answer window runs 10 s (real time)
        assertEquals("0", text(fight, R.id.tv_my_score));
        answer(fight, true);
        answer(fight, true);
        assertEquals("20", text(fight, R.id.tv_my_score));
        answer(fight, true);
        assertEquals("40", text(fight, R.id.tv_my_score));
        // The info line shows 20, the points the last question added.
        assertEquals("20", text(fight, R.id.fighting_info_score));
        assertTrue(play(() -> shadowOf(fight).peekNextStartedActivity() != null, 100));
        // The score that reaches the next screen is the running total, 40.
        assertEquals(40, shadowOf(fight).peekNextStartedActivity().getIntExtra(FightingActivity.KEY_EXTRA_SCORE_MY, -1));
    }

    @Test
    public void resultIsReportedSharedAndMovesTheLobbyRank() {
        GameResultActivity result = playToTheEnd();
        Intent in = result.getIntent();
        int my = in.getIntExtra(FightingActivity.KEY_EXTRA_SCORE_MY, 0);
        int rival = in.getIntExtra(FightingActivity.KEY_EXTRA_SCORE_RIVAL, 0);
        // The rival's score is not fixed, so the expected counter and gold are chosen from the two
        // scores: win gives 3 gold, draw 1, loss 0.
        String count = my > rival ? "winCount" : my == rival ? "drawCount" : "loseCount";
        int gold = my > rival ? 3 : my == rival ? 1 : 0;
        JSONObject me = Backend.store().get("users", 1);
        // me is the user's live store row, so polling it sees the backend's update once the result
        // is reported.
        assertTrue(AppRunner.idleUntil(() -> me.getIntValue(count) == 1, 10000));
        assertEquals(gold, me.getIntValue("goldCount"));
        assertEquals(String.valueOf(gold), text(result, R.id.result_info_score_total));
        // Exactly one game result row is stored per finished fight.
        assertEquals(1, Backend.store().all("gameResults").size());

        // Lets fake time run 500 ms before sharing; the condition never holds, so idleUntil only
        // passes time.
        AppRunner.idleUntil(() -> false, 500);
        result.findViewById(R.id.share_wechat).performClick();
        assertTrue(AppRunner.idleUntil(() -> !Platform.SHARES.isEmpty(), 5000));
        Platform.ShareParams share = Platform.SHARES.get(Platform.SHARES.size() - 1);
        // The share URL ends with the gold amount twice and then 0, all taken from this game.
        assertEquals("http://api-dev.example/game/shareGameConfigInfo/" + gold + "/" + gold + "/0", share.getUrl());

        result.findViewById(R.id.result_btn).performClick();
        // The result button starts a new matching screen; it is consumed here so the next login
        // starts clean.
        AppRunner.next(result, MatchingActivity.class);
        GameEntranceActivity lobby = openLobby(AppRunner.login("13800000001", "123456"));
        // After one reported game the user ranks 1 and the lobby shows the new gold.
        assertTrue(AppRunner.idleUntil(() -> text(lobby, R.id.game_my_rank).equals("我的排名：1"), 10000));
        assertEquals("金币：" + gold, text(lobby, R.id.game_my_gold));
    }

    @Test
    public void rematchOfTheRobotLeadsBackToTheLobbyAndAFriendIsInvited() {
        AppRunner.login("13800000001", "123456");
        // The second argument is the rival's user type; the rematch behaviour below depends on it.
        GameRival robot = rival(3, 2);
        GameResultActivity result = Robolectric.buildActivity(GameResultActivity.class, resultIntent(robot)).setup().get();
        result.findViewById(R.id.result_again_btn).performClick();
        // 50 steps allow 5 s of fake time for the dialog saying the rival has left.
        assertTrue(play(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog, 50));
        Dialog left = ShadowDialog.getLatestDialog();
        assertEquals("小伙伴已经离开了，是否重新选择游戏？", ((TextView) left.findViewById(R.id.dialog_content)).getText().toString());
        // Confirming the dialog leads back to the lobby.
        left.findViewById(R.id.dialog_right).performClick();
        AppRunner.next(result, GameEntranceActivity.class);

        GameRival friend = rival(2, 1);
        GameResultActivity again = Robolectric.buildActivity(GameResultActivity.class, resultIntent(friend)).setup().get();
        again.findViewById(R.id.result_again_btn).performClick();
        MatchingActivity invite = AppRunner.next(again, MatchingActivity.class);
        assertEquals("等待小伙伴", text(invite, R.id.title_title_tv));
        // With user type 1 the rematch opens matching in invite mode for that user, with a visible
        // wait timer.
        assertEquals("小鹿", text(invite, R.id.game_matching_bottom_nickname));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.layout_game_invite_timer).getVisibility());
        ChoicePopupWindow pop = (ChoicePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // The popup's right choice gives up waiting and switches to a random search, which still
        // ends in a fight.
        pop.getContentView().findViewById(R.id.choice_right).performClick();
        assertEquals("寻找对手", text(invite, R.id.title_title_tv));
        fightAfter(invite);
    }

    @Test
    public void leaderboardsShowYesterdayAndAllTime() {
        String yesterday = LocalDate.now().minusDays(1).toString();
        // Each row is userId, gameResult, goldCount, all dated yesterday: user 3 sums 3+1=4 gold,
        // user 2 has 3 and user 1 has 0.
        for (long[] r : new long[][]{{2, 2, 3}, {3, 2, 3}, {3, 1, 1}, {1, 0, 0}}) {
            JSONObject result = new JSONObject();
            result.put("userId", r[0]);
            result.put("gameResult", r[1]);
            result.put("goldCount", r[2]);
            result.put("gameDate", yesterday);
            Backend.store().insert("gameResults", result);
        }
        JSONObject stats = new JSONObject();
        stats.put("winCount", 4);
        stats.put("goldCount", 12);
        // Only all-time stats are given to user 4, so it can show on the total tab and not in
        // yesterday's ranking.
        Backend.store().update("users", 4, stats);
        GameEntranceActivity lobby = openLobby(AppRunner.login("13800000001", "123456"));
        lobby.findViewById(R.id.ll_rank).performClick();
        GameRankActivity rank = AppRunner.next(lobby, GameRankActivity.class);
        ListView daily = list(rank, 0);
        assertTrue(AppRunner.idleUntil(() -> daily.getAdapter().getCount() >= 4, 10000));
        // Row 0 is the adapter's own line with the viewer's rank: user 1 is third by yesterday's
        // gold.
        assertEquals("你的排名: 3", rowText(daily, 0, R.id.ranklist_head_ranking));
        assertEquals("越野老王", rowText(daily, 1, R.id.ranklist_name));
        // Row 1 is the top player with the summed 4 gold.
        assertEquals("4", rowText(daily, 1, R.id.ranklist_gold_count));
        assertEquals("小鹿", rowText(daily, 2, R.id.ranklist_name));

        ((RadioButton) rank.findViewById(R.id.game_rank_tab_total)).performClick();
        // The total tab's list is found only after its fragment has a view, that is after the tab
        // click.
        ListView total = list(rank, 1);
        assertTrue(AppRunner.idleUntil(() -> total.getAdapter().getCount() >= 2, 10000));
        assertEquals("新手小白", rowText(total, 1, R.id.ranklist_name));
        assertEquals("12", rowText(total, 1, R.id.ranklist_gold_count));
    }

    @Test
    public void gameRecordOfAnotherUserAndOfMe() {
        JSONObject stats = new JSONObject();
        stats.put("winCount", 5);
        stats.put("drawCount", 1);
        stats.put("loseCount", 2);
        stats.put("goldCount", 16);
        // Only user 2 has stats, so he ranks 1 and user 1 has none.
        Backend.store().update("users", 2, stats);
        AppRunner.login("13800000001", "123456");
        Intent other = new Intent(RuntimeEnvironment.getApplication(), GameInfoActivity.class);
        // from_others together with a user id shows that user's record and the his-rank wording.
        other.putExtra("userId", 2L);
        other.putExtra("from_others", true);
        GameInfoActivity info = Robolectric.buildActivity(GameInfoActivity.class, other).setup().get();
        assertTrue(AppRunner.idleUntil(() -> text(info, R.id.gameinfo_ranking).equals("他的排名 1"), 10000));
        assertEquals("小鹿", text(info, R.id.gameinfo_name));
        assertEquals("胜5", text(info, R.id.gameinfo_win));
        assertEquals("平1", text(info, R.id.gameinfo_draw));
        assertEquals("负2", text(info, R.id.gameinfo_lose));

        GameInfoActivity mine = Robolectric.buildActivity(GameInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameInfoActivity.class)).setup().get();
        assertTrue(AppRunner.idleUntil(() -> text(mine, R.id.gameinfo_name).equals("老司机阿杰"), 10000));
        // Opened without extras, the screen shows the logged-in user's own record.
        assertEquals("暂无排名", text(mine, R.id.gameinfo_ranking));
        mine.findViewById(R.id.gameinfo_button).performClick();
        GameEntranceActivity lobby = AppRunner.next(mine, GameEntranceActivity.class);
        assertEquals("我的排名：暂无排名", text(lobby, R.id.game_my_rank));

        // Challenging from his record opens my lobby: when its categories fail and I retry, it shows my rank, not his.
        for (JSONObject category : Backend.store().all("gameCategories")) {
            // Emptying the categories table makes the lobby's category load fail so that its retry
            // view shows.
            Backend.store().delete("gameCategories", category.getLongValue("id"));
        }
        info.findViewById(R.id.gameinfo_button).performClick();
        GameEntranceActivity challenge = AppRunner.next(info, GameEntranceActivity.class);
        View retry = challenge.findViewById(R.id.game_category_error);
        assertTrue(AppRunner.idleUntil(() -> retry.getVisibility() == View.VISIBLE
                && text(challenge, R.id.game_my_rank).equals("我的排名：暂无排名"), 10000));
        retry.performClick();
        // The rank label still reads the viewer's own rank right after the retry click.
        assertEquals("我的排名：暂无排名", text(challenge, R.id.game_my_rank));
    }

    // ---- helpers ----

    private GameEntranceActivity openLobby(MainActivity main) {
        // Same path a user takes: the first click, a short idle for its delayed work, then the
        // quiz entry.
        main.findViewById(R.id.main_wheel).performClick();
        AppRunner.idleUntil(() -> false, 300);
        main.findViewById(R.id.main_jingda_ll).performClick();
        return AppRunner.next(main, GameEntranceActivity.class);
    }

    /** Logged in, picks 交通法规 (category 4) in the lobby and starts. */
    private MatchingActivity startMatch() {
        GameEntranceActivity lobby = openLobby(AppRunner.login("13800000001", "123456"));
        // The category grid must be filled before item 0, category 4, can be picked.
        assertTrue(AppRunner.idleUntil(() -> grid(lobby, R.id.gv_zh).getAdapter() != null, 10000));
        grid(lobby, R.id.gv_zh).performItemClick(null, 0, 0);
        lobby.findViewById(R.id.rl_start_game).performClick();
        return AppRunner.next(lobby, MatchingActivity.class);
    }

    private FightingActivity fightAfter(MatchingActivity matching) {
        // Up to 100 steps, 10 s of fake time, for matching to find the rival and start the fight.
        assertTrue(play(() -> shadowOf(matching).peekNextStartedActivity() != null, 100));
        return AppRunner.next(matching, FightingActivity.class);
    }

    /** A whole fight, every answer right; returns the result screen. */
    private GameResultActivity playToTheEnd() {
        FightingActivity fight = fightAfter(startMatch());
        // Five right answers, the fight's full set of questions.
        for (int i = 0; i < 5; i++) {
            answer(fight, true);
        }
        // After the fifth answer the fight starts the result screen rather than a new question.
        assertTrue(play(() -> shadowOf(fight).peekNextStartedActivity() != null, 100));
        return AppRunner.next(fight, GameResultActivity.class);
    }

    /** Waits for the next question, answers it and waits until both sides have answered. */
    private void answer(FightingActivity fight, boolean right) {
        Fragment question = nextQuestion(fight);
        // The question's data travels in the fragment arguments under data, including the right
        // index.
        GameQuestionInfo q = (GameQuestionInfo) question.getArguments().getSerializable("data");
        // A wrong answer takes the next index around the ring: result 3 gives (3+1)%4 = 0, never
        // the right one.
        question.getView().findViewById(ANSWERS[right ? q.getResult() : (q.getResult() + 1) % 4]).performClick();
        // Both ends count: for a middle question a new fragment replaces this one, for the last a
        // next activity starts.
        play(() -> nextQuestion(fight) != question || shadowOf(fight).peekNextStartedActivity() != null, 100);
    }

    private Fragment nextQuestion(FightingActivity fight) {
        // Waits up to 10 s of fake time; the returned fragment can still be null if none came.
        play(() -> fight.getSupportFragmentManager().findFragmentById(R.id.fighting_question) != null, 100);
        return fight.getSupportFragmentManager().findFragmentById(R.id.fighting_question);
    }

    /** Lets fake time pass in 100 ms steps (animations, delayed steps) while the network runs; up to steps steps. */
    private static boolean play(BooleanSupplier condition, int steps) {
        // The condition is checked before every step, so a true condition returns at once with no
        // time passed.
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            // Idling the main looper runs posted and delayed work due within the 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // A short real sleep gives background network threads time to post their answers.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Re-evaluated once more, so a condition met by the last step counts as success.
        return condition.getAsBoolean();
    }

    /**
     * Builds the rival from the stored user row, so nickname and avatar match what the server has.
     */
    private static GameRival rival(long id, int userType) {
        JSONObject user = Backend.store().get("users", id);
        GameRival rival = new GameRival();
        rival.setId(id);
        rival.setNickname(user.getString("nickname"));
        rival.setAvatarFile(user.getString("avatarFile"));
        rival.setUserType(userType);
        return rival;
    }

    /** What FightingActivity.gameOver hands to the result screen. */
    private static Intent resultIntent(GameRival rival) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameResultActivity.class);
        intent.putExtra(FightingActivity.KEY_EXTRA_RIVAL, rival);
        // 30 against 40 makes the given game a loss for user 1.
        intent.putExtra(FightingActivity.KEY_EXTRA_SCORE_MY, 30);
        intent.putExtra(FightingActivity.KEY_EXTRA_SCORE_RIVAL, 40);
        return intent;
    }

    private static ListView list(GameRankActivity rank, int page) {
        // Only fragments with a view count, and get() throws if the page for that tab has not been
        // created yet.
        Fragment f = rank.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x != null && x.getView() != null && x.getClass().getSimpleName().equals(
                        page == 0 ? "GameRankDailyFragment" : "GameRankTotalFragment")).findFirst().get();
        // The list is the pull-to-refresh view's inner ListView.
        return ((PullToRefreshListView) f.getView().findViewById(R.id.game_rank_list)).getRefreshableView();
    }

    private static String rowText(ListView list, int row, int id) {
        // Adapter positions include header views, so row 0 is the first row after the headers.
        int at = row + list.getHeaderViewsCount();
        // A new row view is built from the adapter each time, so the text reflects the adapter's
        // current data.
        View view = list.getAdapter().getView(at, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static GridView grid(Activity a, int id) {
        return (GridView) a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
