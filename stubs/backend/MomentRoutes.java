// Stand-in for the app's backend (not available): writing moments, likes, comments, search, the following feed,
// reports and the upload signature (API.md §2.2). Registered from PostRoutes.register().
// Collections: posts, postLikes {postId, submitterId}, postReplies {postId, replierId, replyType POST|REPLY,
// replyContent, targetId, repliedPersonId}, reports {reporterId, postId, reason, content}; reads follows and goodsFollows.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import backend.Backend.ApiError;
import backend.Backend.Reply;
import backend.Backend.Request;

final class MomentRoutes {

    private MomentRoutes() {
    }

    static void register() {
        Backend.route("POST", "/post", MomentRoutes::publish);
        Backend.route("DELETE", "/post/{id}", q -> {
            JSONObject post = post(q.lng("id", 0));
            if (!Store.same(post.get("posterId"), q.me().get("id"))) {
                throw new ApiError(403, 403, "not your post");
            }
            post.put("deleted", true);
            return new JSONObject();
        });
        Backend.route("POST", "/post/{id}/like", q -> {
            JSONObject me = q.me();
            JSONObject post = post(q.lng("id", 0));
            if (like(post, me) == null) {
                JSONObject like = new JSONObject(true);
                like.put("postId", post.getLongValue("id"));
                like.put("submitterId", me.getLongValue("id"));
                like.put("targetType", q.str("targetType"));
                Backend.store().insert("postLikes", like);
            }
            return new JSONObject();
        });
        Backend.route("DELETE", "/post/{id}/like", q -> {
            JSONObject like = like(post(q.lng("id", 0)), q.me());
            if (like != null) {
                Backend.store().delete("postLikes", like.getLongValue("id"));
            }
            return new JSONObject();
        });
        // The like list: bare [PostLikeInfo].
        Backend.route("GET", "/post/{id}/like", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject l : Backend.page(Backend.newestFirst(Backend.store().find("postLikes",
                    l -> Store.same(l.get("postId"), q.str("id")))), q)) {
                JSONObject u = user(l.get("submitterId"));
                JSONObject v = new JSONObject(true);
                v.put("id", l.get("id"));
                v.put("submitterId", l.get("submitterId"));
                v.put("submitterName", u.getString("nickname"));
                v.put("submitterAvatar", u.getString("avatarFile"));
                v.put("submitterGender", u.getString("gender"));
                v.put("submitterBirthday", u.getLongValue("birthday"));
                v.put("createTime", l.get("createTime"));
                out.add(v);
            }
            return out;
        });
        // Comment on a post (targetTypeId POST) or answer a comment (REPLY, targetId = the comment).
        Backend.route("POST", "/post/reply", q -> reply(q, q.str("postId")));
        Backend.route("POST", "/post/{id}/reply", q -> reply(q, q.str("id")));
        // All replies of a post, bare [PostReplyInfo].
        Backend.route("GET", "/post/{id}/reply", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : Backend.page(Backend.newestFirst(Backend.store().find("postReplies",
                    r -> Store.same(r.get("postId"), q.str("id")))), q)) {
                out.add(replyInfo(r));
            }
            return out;
        });
        // The comments of a post, each with its answers (bare [PostComment]); the answers of one comment.
        Backend.route("GET", "/post/replyList/{id}", q -> comments(q, "postId", q.str("id"), "POST"));
        Backend.route("GET", "/post/revertList/{id}", q -> comments(q, "targetId", q.str("id"), "REPLY"));
        // Search: posts whose text holds the value.
        Backend.route("GET", "/post/find", q -> {
            String value = q.str("value") == null ? "" : q.str("value").trim();
            List<JSONObject> posts = Backend.store().find("posts", p -> !p.getBooleanValue("deleted")
                    && !value.isEmpty() && String.valueOf(p.getString("content")).contains(value));
            JSONObject me = q.user();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : Backend.page(Backend.newestFirst(posts), q)) {
                out.add(PostRoutes.view(p, me, true));
            }
            return out;
        });
        // The following feed: posts of the users I follow (key "dynamic"), or the goods I follow (key "data").
        Backend.route("GET", "/attention/list", q -> {
            JSONObject me = q.me();
            if ("GOODS".equals(q.str("type"))) {
                List<JSONObject> goods = Backend.store().find("goods", g -> Backend.store().count("goodsFollows",
                        f -> Store.same(f.get("userId"), me.get("id")) && Store.same(f.get("goodsId"), g.get("id"))) > 0);
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject g : Backend.page(Backend.newestFirst(goods), q)) {
                    out.add(MallRoutes.view(g, me));
                }
                return Backend.legacy("data", out);
            }
            List<JSONObject> posts = Backend.store().find("posts", p -> !p.getBooleanValue("deleted")
                    && Backend.store().count("follows", f -> Store.same(f.get("userId"), me.get("id"))
                    && Store.same(f.get("followId"), p.get("posterId"))) > 0);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : Backend.page(Backend.newestFirst(posts), q)) {
                out.add(PostRoutes.view(p, me, true));
            }
            return Backend.legacy("dynamic", out);
        });
        Backend.route("POST", "/report/reportInfo", MomentRoutes::report);
        Backend.route("POST", "/report", MomentRoutes::report);
    }

    /** A new post {content, type, groupId?, pics[]} or a repost {content, repostId}: 201 with its Location. */
    private static Object publish(Request q) {
        JSONObject me = q.me();
        String content = q.str("content") == null ? "" : q.str("content").trim();
        JSONArray pics = q.body.getJSONArray("pics");
        long repostId = q.lng("repostId", 0);
        if (content.isEmpty() && (pics == null || pics.isEmpty()) && repostId <= 0) {
            throw new ApiError(400, 400, "content or pics required");
        }
        if (repostId > 0) {
            JSONObject root = post(repostId);
            repostId = root.getLongValue("repostId") > 0 ? root.getLongValue("repostId") : repostId;
        }
        JSONObject post = new JSONObject(true);
        post.put("posterId", me.getLongValue("id"));
        post.put("content", content);
        post.put("pics", pics == null ? new JSONArray() : pics);
        post.put("category", 1);
        post.put("stickFlag", 0);
        String groupId = q.str("groupId");
        if (groupId != null && !groupId.isEmpty()) {
            post.put("clubId", groupId);
        }
        if (repostId > 0) {
            post.put("repostId", repostId);
        }
        Backend.store().insert("posts", post);
        return Reply.created("/post", PostRoutes.view(post, me, true));
    }

    private static Object reply(Request q, String postId) {
        JSONObject me = q.me();
        String content = q.str("content") == null ? "" : q.str("content").trim();
        if (content.isEmpty()) {
            throw new ApiError(400, 400, "content required");
        }
        String type = "REPLY".equals(q.str("targetTypeId")) ? "REPLY" : "POST";
        JSONObject r = new JSONObject(true);
        if ("REPLY".equals(type)) {
            JSONObject target = Backend.store().get("postReplies", q.lng("targetId", 0));
            if (target == null) {
                throw new ApiError(404, 404, "no such reply");
            }
            // An answer to an answer belongs to the same comment.
            r.put("targetId", target.getLongValue("targetId") > 0 ? target.getLongValue("targetId") : target.getLongValue("id"));
            r.put("repliedPersonId", target.get("replierId"));
            postId = target.getString("postId");
        }
        JSONObject post = post(postId == null ? 0 : Long.parseLong(postId));
        r.put("postId", post.getLongValue("id"));
        r.put("replierId", me.getLongValue("id"));
        r.put("replyType", type);
        r.put("replyContent", content);
        Backend.store().insert("postReplies", r);
        return Reply.created("/post/reply", replyInfo(r));
    }

    /** PostComment items: the replies whose field equals the id, with their answers (childrenList). */
    private static List<JSONObject> comments(Request q, String field, String id, String type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : Backend.page(Backend.newestFirst(Backend.store().find("postReplies",
                r -> Store.same(r.get(field), id) && type.equals(r.getString("replyType")))), q)) {
            JSONObject c = replyInfo(r);
            List<JSONObject> answers = Backend.newestFirst(Backend.store().find("postReplies",
                    a -> "REPLY".equals(a.getString("replyType")) && Store.same(a.get("targetId"), r.get("id"))));
            List<JSONObject> children = new ArrayList<>();
            for (JSONObject a : answers) {
                JSONObject child = new JSONObject(true);
                child.put("replierNickname", user(a.get("replierId")).getString("nickname"));
                child.put("replyContent", a.getString("replyContent"));
                children.add(child);
            }
            c.put("childrenCount", children.size());
            c.put("childrenList", children);
            out.add(c);
        }
        return out;
    }

    /** PostReplyInfo: the reply with the replier's (and the replied person's) name, avatar, gender, birthday. */
    private static JSONObject replyInfo(JSONObject r) {
        JSONObject v = Backend.copy(r);
        JSONObject u = user(r.get("replierId"));
        v.put("replierNickname", u.getString("nickname"));
        v.put("replierAvatar", u.getString("avatarFile"));
        v.put("replierGender", u.getString("gender"));
        v.put("replierBirthday", u.getLongValue("birthday"));
        if (r.get("repliedPersonId") != null) {
            v.put("repliedPersonNickname", user(r.get("repliedPersonId")).getString("nickname"));
        }
        return v;
    }

    /** Users whose nickname or phone holds keyWord, filtered by the profile fields given: bare [UsersInfo]. */
    /** Clubs by name (key or keyWord), city, brand or model: {statuses_code, groupList}. */
    private static Object report(Request q) {
        String reason = q.str("reason");
        if (reason == null || reason.trim().isEmpty()) {
            throw new ApiError(400, 400, "reason required");
        }
        JSONObject me = q.user();
        JSONObject report = new JSONObject(true);
        report.put("reporterId", me == null ? null : me.get("id"));
        report.put("postId", q.lng("postId", 0));
        report.put("reason", reason);
        report.put("content", q.str("content"));
        Backend.store().insert("reports", report);
        return new JSONObject();
    }

    private static JSONObject like(JSONObject post, JSONObject me) {
        List<JSONObject> likes = Backend.store().find("postLikes", l -> Store.same(l.get("postId"), post.get("id"))
                && Store.same(l.get("submitterId"), me.get("id")));
        return likes.isEmpty() ? null : likes.get(0);
    }

    private static JSONObject post(long id) {
        JSONObject post = Backend.store().get("posts", id);
        if (post == null) {
            throw new ApiError(404, 3000, "POST_NOT_FOUND");
        }
        if (post.getBooleanValue("deleted")) {
            throw new ApiError(404, 3001, "POST_DELETED");
        }
        return post;
    }

    private static JSONObject user(Object id) {
        JSONObject u = id == null ? null : Backend.store().first("users", "id", id);
        return u == null ? new JSONObject() : u;
    }
}
