// Stand-in for the app's backend (not available): the quiz game (shared/API.md §2.6). Not a game server: a match
// never waits for a second player; the rival is a robot (userType 2) that wears a seeded user's name and avatar,
// and the app plays it locally. Collections: gameCategories, questions {categoryId, topic, topicUrl, option1..4,
// result} (seed.json), gameResults {userId, gameResult, goldCount, gameDate}. The totals stay on the user record
// (winCount, drawCount, loseCount, goldCount, usableGoldCount); UserRoutes answers /game/userRank/{id}.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GameRoutes {

    static final int QUESTIONS_PER_GAME = 5;

    private GameRoutes() {
    }

    static void register() {
        Backend.route("GET", "/game/categoryList", q -> Backend.store().all("gameCategories"));
        Backend.route("POST", "/game/apply", q -> {
            JSONObject me = q.me();
            JSONObject match = new JSONObject(true);
            match.put("rivalUser", robot(me));
            match.put("gameQuestionList", questions(q.lng("categoryId", 0)));
            return match;
        });
        Backend.route("POST", "/game/applyForOrientation", q -> {
            q.me();
            return questions(q.lng("categoryId", 0));
        });
        Backend.route("POST", "/game/report", GameRoutes::report);
        Backend.route("GET", "/game/shareGameConfigInfo/{score}/{total}/{rank}", q -> {
            JSONObject share = new JSONObject(true);
            share.put("shareUrl", "http://api-dev.example" + q.path);
            share.put("title", "宇宙最牛掰的车友PK擂台");
            share.put("content", "我在车友PK擂台赢得" + q.str("score") + "金币，共" + q.str("total") + "金币，排名第"
                    + q.str("rank") + "名");
            share.put("imageUrl", "http://static.example/images/logo_share.png");
            return share;
        });
        Backend.route("GET", "/game/rank", q -> {
            List<JSONObject> players = Backend.store().find("users", u -> played(u) > 0);
            players.sort(Comparator.comparingLong((JSONObject u) -> -u.getLongValue("goldCount")));
            List<JSONObject> ranks = new ArrayList<>();
            for (JSONObject u : players.subList(0, Math.min(Backend.PAGE_SIZE, players.size()))) {
                ranks.add(UserRoutes.gameRank(u));
            }
            return ranks;
        });
        Backend.route("GET", "/game/intradayRank", GameRoutes::intradayRank);
    }

    private static int played(JSONObject user) {
        return user.getIntValue("winCount") + user.getIntValue("drawCount") + user.getIntValue("loseCount");
    }

    /** A seeded user other than the caller, sent as a robot so that the app answers for it. */
    private static JSONObject robot(JSONObject me) {
        List<JSONObject> others = Backend.store().find("users",
                u -> u.getLongValue("id") != me.getLongValue("id") && u.containsKey("password"));
        JSONObject user = others.get((int) (Math.random() * others.size()));
        JSONObject rival = new JSONObject(true);
        rival.put("id", user.getLongValue("id"));
        rival.put("nickname", user.getString("nickname"));
        rival.put("avatarFile", user.getString("avatarFile"));
        rival.put("userType", 2);
        return rival;
    }

    /** Five questions of the category in random order, filled up from the other categories when it has fewer. */
    private static List<JSONObject> questions(long categoryId) {
        List<JSONObject> own = Backend.store().find("questions", r -> r.getLongValue("categoryId") == categoryId);
        List<JSONObject> rest = Backend.store().find("questions", r -> r.getLongValue("categoryId") != categoryId);
        Collections.shuffle(own);
        Collections.shuffle(rest);
        own.addAll(rest);
        return new ArrayList<>(own.subList(0, Math.min(QUESTIONS_PER_GAME, own.size())));
    }

    /** gameResult 2 win, 1 draw, 0 lose; goldCount the coins won. */
    private static Object report(Backend.Request q) {
        JSONObject me = q.me();
        int result = (int) q.lng("gameResult", -1);
        String count = result == 2 ? "winCount" : result == 1 ? "drawCount" : result == 0 ? "loseCount" : null;
        if (count == null) {
            throw new Backend.ApiError(400, 400, "gameResult must be 0, 1 or 2");
        }
        long gold = Math.max(0, q.lng("goldCount", 0));
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(count, me.getIntValue(count) + 1);
        fields.put("goldCount", me.getLongValue("goldCount") + gold);
        fields.put("usableGoldCount", me.getLongValue("usableGoldCount") + gold);
        Backend.store().update("users", me.getLongValue("id"), fields);
        JSONObject record = new JSONObject(true);
        record.put("userId", me.getLongValue("id"));
        record.put("gameResult", result);
        record.put("goldCount", gold);
        record.put("gameDate", LocalDate.now().toString());
        Backend.store().insert("gameResults", record);
        return new JSONObject();
    }

    /** The day's (gameDate, yyyy-MM-dd) players by coins won that day, and the caller's place among them (0: none). */
    private static Object intradayRank(Backend.Request q) {
        String day = q.str("gameDate") == null ? LocalDate.now().toString() : q.str("gameDate");
        Map<Long, JSONObject> byUser = new LinkedHashMap<>();
        for (JSONObject r : Backend.store().find("gameResults", r -> day.equals(r.getString("gameDate")))) {
            JSONObject user = Backend.store().get("users", r.getLongValue("userId"));
            if (user == null) {
                continue;
            }
            JSONObject row = byUser.computeIfAbsent(user.getLongValue("id"), id -> {
                JSONObject o = UserRoutes.gameRank(user);
                for (String k : new String[]{"winCount", "drawCount", "loseCount", "goldCount"}) {
                    o.put(k, 0);
                }
                return o;
            });
            int result = r.getIntValue("gameResult");
            String count = result == 2 ? "winCount" : result == 1 ? "drawCount" : "loseCount";
            row.put(count, row.getIntValue(count) + 1);
            row.put("goldCount", row.getLongValue("goldCount") + r.getLongValue("goldCount"));
        }
        List<JSONObject> list = new ArrayList<>(byUser.values());
        list.sort(Comparator.comparingLong((JSONObject o) -> -o.getLongValue("goldCount")));
        JSONObject caller = q.user();
        long userRank = 0;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("gameRank", i + 1);
            if (caller != null && list.get(i).getLongValue("id") == caller.getLongValue("id")) {
                userRank = i + 1;
            }
        }
        JSONObject answer = new JSONObject(true);
        answer.put("userRank", userRank);
        answer.put("intradayList", pageByRank(list, q));
        return answer;
    }

    /** Up to a page of rows; with baseId, the rows after the row of that user. */
    private static List<JSONObject> pageByRank(List<JSONObject> list, Backend.Request q) {
        long baseId = q.lng("baseId", 0);
        int from = 0;
        for (int i = 0; baseId > 0 && i < list.size(); i++) {
            if (list.get(i).getLongValue("id") == baseId) {
                from = i + 1;
            }
        }
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + Backend.PAGE_SIZE, list.size())));
    }
}
