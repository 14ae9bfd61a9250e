// Stand-in for the app's backend (not available): settings: change password, feedback (API.md §2.1).
// Log out is in UserRoutes. Collection: feedbacks {userId, content, createTime}.
package backend;

import com.alibaba.fastjson.JSONObject;

import backend.Backend.ApiError;

final class SettingRoutes {

    private SettingRoutes() {
    }

    static void register() {
        // The old password must match; the new one replaces it, the user's sessions end, and a fresh UserLogin
        // (with accessAuthToken) is answered, which the app stores as its login (API.md §1.5).
        Backend.route("POST", "/user/changePassword", q -> {
            JSONObject me = q.me();
            if (!Store.same(me.get("password"), q.str("oldPassword"))) {
                throw new ApiError(400, 1003, "INVALID_PASSWORD");
            }
            String password = q.str("newPassword");
            if (password == null || password.isEmpty()) {
                throw new ApiError(400, 400, "newPassword is required");
            }
            me.put("password", password);
            for (JSONObject session : Backend.store().find("sessions", s -> Store.same(s.get("userId"), me.get("id")))) {
                Backend.store().delete("sessions", session.getLongValue("id"));
            }
            return UserRoutes.signIn(me);
        });
        // Kept for the operators; the answer is ignored by the app.
        Backend.route("POST", "/user/{uid}/feedback", q -> {
            JSONObject me = q.me();
            if (q.lng("uid", 0) != me.getLongValue("id")) {
                throw new ApiError(400, 400, "feedback for another user");
            }
            String content = q.str("content");
            if (content == null || content.trim().isEmpty()) {
                throw new ApiError(400, 400, "content is required");
            }
            JSONObject feedback = new JSONObject(true);
            feedback.put("userId", me.getLongValue("id"));
            feedback.put("content", content);
            feedback.put("createTime", Backend.now());
            Backend.store().insert("feedbacks", feedback);
            return new JSONObject();
        });
    }
}
