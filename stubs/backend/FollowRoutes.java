// Stand-in for the app's backend (not available): other users: follow and unfollow, and the follow lists (shared/API.md
// §2.8). Collection: follows {userId, followId} = userId follows followId, at most one record per pair; UserRoutes'
// profile answers "followed" from it.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.Backend.ApiError;
import backend.Backend.Request;

final class FollowRoutes {

    private FollowRoutes() {
    }

    static void register() {
        // OthersInfoActivity: {type: ATTENTION | CANCEL, id: <userId>}; the answer is ignored.
        Backend.route("POST", "/attention/add", q -> {
            JSONObject me = q.me();
            String type = q.str("type");
            if ("ATTENTION".equals(type)) {
                follow(me, q.lng("id", 0));
            } else if ("CANCEL".equals(type)) {
                unfollow(me, q.lng("id", 0));
            } else {
                throw new ApiError(400, 400, "type must be ATTENTION or CANCEL");
            }
            return new JSONObject();
        });
        // OthersInfoActivity2: follow / unfollow the user in the path (the DELETE carries no body).
        Backend.route("POST", "/user/{uid}/follow", q -> {
            follow(q.me(), q.lng("uid", 0));
            return new JSONObject();
        });
        Backend.route("DELETE", "/user/{uid}/follow", q -> {
            unfollow(q.me(), q.lng("uid", 0));
            return new JSONObject();
        });
        // The caller's follows (ATTENTION), fans (FANS) or both ways (FRIEND): a bare [CheyouBean] page.
        Backend.route("GET", "/attention/myFriend", q -> {
            JSONObject me = q.me();
            String type = q.str("type");
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject u : Backend.store().all("users")) {
                boolean following = follows(me.get("id"), u.get("id"));
                boolean fan = follows(u.get("id"), me.get("id"));
                if ("ATTENTION".equals(type) ? following : "FANS".equals(type) ? fan : following && fan) {
                    users.add(u);
                }
            }
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : Backend.page(Backend.newestFirst(users), q)) {
                out.add(UserRoutes.profile(u, me));
            }
            return out;
        });
    }

    /** Following twice keeps the one record. */
    private static void follow(JSONObject me, long userId) {
        if (Backend.store().get("users", userId) == null) {
            throw new ApiError(404, 1001, "USER_NOT_FOUND");
        }
        if (!follows(me.get("id"), userId)) {
            JSONObject f = new JSONObject(true);
            f.put("userId", me.getLongValue("id"));
            f.put("followId", userId);
            Backend.store().insert("follows", f);
        }
    }

    private static void unfollow(JSONObject me, long userId) {
        for (JSONObject f : Backend.store().find("follows",
                f -> Store.same(f.get("userId"), me.get("id")) && Store.same(f.get("followId"), userId))) {
            Backend.store().delete("follows", f.getLongValue("id"));
        }
    }

    static boolean follows(Object userId, Object followId) {
        return Backend.store().count("follows",
                f -> Store.same(f.get("userId"), userId) && Store.same(f.get("followId"), followId)) > 0;
    }
}
