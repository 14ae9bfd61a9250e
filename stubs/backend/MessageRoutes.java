// Stand-in for the app's backend (not available): messages: system messages, contacts (shared/API.md).
// Collections: msgNotices {msgTitle, msgContent, userId?} (no userId = for everyone); reads
// follows {userId, followId} (userId follows followId), which FollowRoutes writes.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend.Request;

final class MessageRoutes {

    /** How many users one "recommend" answer holds. */
    static final int RECOMMENDED = 10;

    private MessageRoutes() {
    }

    static void register() {
        // System notices for the caller, newest first, paged by baseId: a bare [SystemMessage].
        Backend.route("GET", "/msgNotice/findList", q -> {
            JSONObject me = q.me();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject n : Backend.page(Backend.newestFirst(Backend.store().find("msgNotices",
                    n -> n.get("userId") == null || Store.same(n.get("userId"), me.get("id")))), q)) {
                JSONObject m = new JSONObject(true);
                for (String key : new String[]{"id", "msgTitle", "msgContent", "createTime"}) {
                    m.put(key, n.get(key));
                }
                out.add(m);
            }
            return out;
        });
        // The users one user follows, or the fans they have: [UsersInfo], each with baseId = the follow record's
        // id, newest follow first; the next page holds the follows older than baseId.
        Backend.route("GET", "/user/{uid}/follow", q -> followList(q, "userId", "followId"));
        Backend.route("GET", "/user/{uid}/fan", q -> followList(q, "followId", "userId"));
        // Some other users, in random order (a new set each time when there are enough).
        Backend.route("GET", "/user/random", q -> {
            JSONObject me = q.user();
            List<JSONObject> others = Backend.store().find("users", u -> !u.getBooleanValue("deleted")
                    && (me == null || !Store.same(u.get("id"), me.get("id"))));
            Collections.shuffle(others);
            return profiles(others.subList(0, Math.min(RECOMMENDED, others.size())), me);
        });
    }

    private static List<JSONObject> followList(Request q, String whoField, String otherField) {
        JSONObject viewer = q.user();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : Backend.page(Backend.newestFirst(Backend.store().find("follows",
                f -> Store.same(f.get(whoField), q.str("uid")))), q)) {
            JSONObject user = Backend.store().get("users", f.getLongValue(otherField));
            if (user != null) {
                JSONObject p = UserRoutes.profile(user, viewer);
                p.put("baseId", f.getLongValue("id"));
                out.add(p);
            }
        }
        return out;
    }

    private static List<JSONObject> profiles(List<JSONObject> users, JSONObject viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : users) {
            out.add(UserRoutes.profile(u, viewer));
        }
        return out;
    }

    static boolean follows(Object userId, Object followId) {
        return Backend.store().count("follows",
                f -> Store.same(f.get("userId"), userId) && Store.same(f.get("followId"), followId)) > 0;
    }
}
