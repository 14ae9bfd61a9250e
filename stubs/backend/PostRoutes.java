// Stand-in for the app's backend (not available): moments/posts (API.md §2.2).
// Collections: posts {posterId, content, pics, category, stickFlag, clubId, repostId}, postLikes {postId, submitterId},
// postReplies {postId, ...}. Poster fields and counts are filled in from those when a post is answered.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.Backend.Request;

final class PostRoutes {

    private PostRoutes() {
    }

    static void register() {
        // The feed; ?clubId= a club's posts, ?userId= one user's posts. A bare [PostInfo] page.
        Backend.route("GET", "/post/list", q -> list(q, q.str("clubId"), q.str("userId")));
        Backend.route("GET", "/user/{uid}/post", q -> list(q, null, q.str("uid")));
        MomentRoutes.register();
    }

    private static List<JSONObject> list(Request q, String clubId, String posterId) {
        List<JSONObject> posts = Backend.store().find("posts", p -> !p.getBooleanValue("deleted")
                && (clubId == null || clubId.isEmpty() || Store.same(p.get("clubId"), clubId))
                && (posterId == null || posterId.isEmpty() || Store.same(p.get("posterId"), posterId)));
        JSONObject me = q.user();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : Backend.page(Backend.newestFirst(posts), q)) {
            out.add(view(p, me, true));
        }
        return out;
    }

    /** The post as PostInfo: poster name/avatar/gender/birthday, like and reply counts, liked, rootPost. */
    static JSONObject view(JSONObject post, JSONObject viewer, boolean withRoot) {
        JSONObject v = Backend.copy(post);
        JSONObject poster = Backend.store().get("users", post.getLongValue("posterId"));
        if (poster != null) {
            v.put("posterName", poster.getString("nickname"));
            v.put("posterAvatar", poster.getString("avatarFile"));
            v.put("posterGender", poster.getString("gender"));
            v.put("posterBirthday", poster.getLongValue("birthday"));
        }
        if (!v.containsKey("pics")) {
            v.put("pics", new JSONArray());
        }
        Object id = post.get("id");
        v.put("likeCount", Backend.store().count("postLikes", l -> Store.same(l.get("postId"), id)));
        v.put("replyCount", Backend.store().count("postReplies", r -> Store.same(r.get("postId"), id)));
        v.put("liked", viewer != null && Backend.store().count("postLikes",
                l -> Store.same(l.get("postId"), id) && Store.same(l.get("submitterId"), viewer.get("id"))) > 0);
        JSONObject root = post.getLongValue("repostId") > 0 ? Backend.store().get("posts", post.getLongValue("repostId")) : null;
        v.put("rootPost", withRoot && root != null ? view(root, viewer, false) : null);
        return v;
    }
}
