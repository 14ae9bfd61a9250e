// Stand-in for the app's backend (not available): hot topics and the talent ranking (shared/API.md §2.10).
// Collection: hotItems {section (edit, live, tutorial, destination, raider, equipment), topic, summary, imgUrls,
// adUrl, coverImg, videoUrl}, seeded from seed-hot.json. The index and the ranking are read from users, parties,
// gameCategories and questions.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import backend.Backend.ApiError;
import backend.Backend.Request;

final class HotRoutes {

    static final List<String> SECTIONS = Arrays.asList("edit", "live", "tutorial", "destination", "raider", "equipment");
    /** The ranking types in the order of the radar chart's value1..value5 (专业, 魅力, 势力, 参与, 财富); ALL sums them. */
    static final List<String> TALENT_TYPES = Arrays.asList("SCHOLAR", "CHARM", "POWER", "VITALITY", "WEALTH");
    /** The index shows three of each kind (its grids show no more). */
    static final int INDEX_SIZE = 3;

    private HotRoutes() {
    }

    static void register() {
        // The Hot object: the first page of every section under its own key.
        Backend.route("GET", "/popular/hotList", q -> {
            JSONObject hot = new JSONObject(true);
            for (String section : SECTIONS) {
                hot.put(section, Backend.page(items(section), q));
            }
            return hot;
        });
        // HotIndexBean: talents, game categories, activities, video tutorials, questions.
        Backend.route("GET", "/popular/index", HotRoutes::index);
        // One section, newest first, paged by ?baseId (the items with a smaller id): a bare array.
        Backend.route("GET", "/popular/{section}", q -> {
            if (!SECTIONS.contains(q.str("section"))) {
                throw new ApiError(404, 404, "no such section");
            }
            return Backend.page(items(q.str("section")), q);
        });
        // [RankBean] by ?pageNumber, highest score first.
        Backend.route("GET", "/user/talentList/{type}", q -> Backend.page(talents(q.str("type")), q));
    }

    private static List<JSONObject> items(String section) {
        return Backend.newestFirst(Backend.store().find("hotItems", r -> section.equals(r.getString("section"))));
    }

    private static List<JSONObject> talents(String type) {
        if (!"ALL".equals(type) && !TALENT_TYPES.contains(type)) {
            throw new ApiError(404, 404, "no such ranking");
        }
        List<JSONObject> users = Backend.store().find("users", u -> !u.getBooleanValue("deleted"));
        users.sort(Comparator.comparingDouble((JSONObject u) -> score(u, type)).reversed()
                .thenComparingLong(u -> u.getLongValue("id")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : users) {
            JSONObject t = new JSONObject(true);
            t.put("id", u.get("id"));
            t.put("name", u.getString("nickname"));
            t.put("picture", u.getString("avatarFile"));
            t.put("gender", u.getString("gender"));
            t.put("birthday", u.get("birthday"));
            out.add(t);
        }
        return out;
    }

    private static double score(JSONObject user, String type) {
        double sum = 0;
        for (int i = 0; i < TALENT_TYPES.size(); i++) {
            if ("ALL".equals(type) || TALENT_TYPES.get(i).equals(type)) {
                String v = user.getString("value" + (i + 1));
                sum += v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
            }
        }
        return sum;
    }

    private static JSONObject index(Request q) {
        JSONObject me = q.user();
        JSONObject index = new JSONObject(true);
        index.put("talent", first(talents("ALL")));
        List<JSONObject> games = new ArrayList<>();
        for (JSONObject c : Backend.store().all("gameCategories")) {
            games.add(entry(c.get("id"), c.getString("parameterValue"), c.getString("imgUrl")));
        }
        index.put("game", first(games));
        List<JSONObject> activities = new ArrayList<>();
        for (JSONObject p : Backend.newestFirst(Backend.store().find("parties", p -> !"DELETED".equals(p.getString("status"))))) {
            JSONObject v = PartyRoutes.view(p, me);
            JSONObject a = entry(v.get("id"), v.getString("topic"), v.getString("picture"));
            for (String key : new String[]{"topic", "beginTime", "regDeadline", "endTime", "time", "hasParticipant"}) {
                a.put(key, v.get(key));
            }
            activities.add(a);
        }
        index.put("activity", first(activities));
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject t : items("tutorial")) {
            videos.add(entry(t.get("id"), t.getString("topic"), t.getString("coverImg")));
        }
        index.put("video", first(videos));
        List<JSONObject> questions = new ArrayList<>();
        for (JSONObject question : Backend.store().all("questions")) {
            questions.add(entry(question.get("id"), question.getString("topic"), question.getString("topicUrl")));
        }
        index.put("question", first(questions));
        return index;
    }

    private static JSONObject entry(Object id, String name, String picture) {
        JSONObject e = new JSONObject(true);
        e.put("id", id);
        e.put("name", name);
        e.put("picture", picture);
        return e;
    }

    private static List<JSONObject> first(List<JSONObject> list) {
        return new ArrayList<>(list.subList(0, Math.min(INDEX_SIZE, list.size())));
    }
}
