// Stand-in for the app's backend (not available): accounts, sign-in tokens and profiles (API.md §2.1).
// Collections: users, sessions {token, userId, expireTime}, smsCodes {cellnumber, purpose, code}, follows {userId, followId}.
// Social accounts are users with oauthName + oauthUid (no username or password); game results live on the user
// (winCount, drawCount, loseCount, goldCount, usableGoldCount).
package backend;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

import backend.Backend.ApiError;
import backend.Backend.Reply;
import backend.Backend.Request;

final class UserRoutes {

    /** A token lives 15 days, as long as the app keeps it (CookieUtils.refreshExpire). */
    static final long TOKEN_LIFE = 15L * 24 * 3600 * 1000;
    /** Prefix of the chat (TIM) account names, handed out with every login. */
    static final String IM_PREFIX = "chemoo_";

    private static final SecureRandom random = new SecureRandom();

    private UserRoutes() {
    }

    static void register() {
        // Always an error (API.md §1.6): 1002 when the account exists, 1001 when it does not.
        Backend.route("GET", "/user/hasRegistered", q -> {
            if (account(q.str("username")) != null) {
                throw new ApiError(409, 1002, "USER_IS_EXIST");
            }
            throw new ApiError(400, 1001, "USER_NOT_FOUND");
        });
        Backend.route("POST", "/msg/send", UserRoutes::sendCode);
        Backend.route("POST", "/user/register", UserRoutes::register);
        Backend.route("POST", "/user/login", UserRoutes::login);
        Backend.route("POST", "/user/logout", q -> {
            JSONObject session = Backend.store().first("sessions", "token", q.token);
            if (session != null) {
                Backend.store().delete("sessions", session.getLongValue("id"));
            }
            return new JSONObject();
        });
        Backend.route("GET", "/user/info", UserRoutes::info);
        Backend.route("POST", "/user/resetPassword", UserRoutes::resetPassword);
        Backend.route("POST", "/user/oauthLogin", UserRoutes::oauthLogin);
        Backend.route("POST", "/user/i", UserRoutes::updateMe);
        Backend.route("GET", "/game/userRank/{id}", q -> {
            JSONObject user = Backend.store().get("users", q.lng("id", 0));
            if (user == null) {
                throw new ApiError(404, 1001, "USER_NOT_FOUND");
            }
            return gameRank(user);
        });
        // The upload signature: the upload stand-in takes any sign; the app reads the last line.
        Backend.route("GET", "/tools/result.ashx", q -> {
            JSONObject sign = new JSONObject();
            sign.put("sign", "standin-sign-" + Backend.now());
            return sign;
        });
    }

    /** Sets a new password with the FIND_PWD code last sent to the phone. */
    private static Object resetPassword(Request q) {
        JSONObject user = account(q.str("username"));
        String password = q.str("password");
        if (user == null) {
            throw new ApiError(400, 1001, "USER_NOT_FOUND");
        }
        if (password == null || password.isEmpty()) {
            throw new ApiError(400, 400, "password is required");
        }
        if (!validCode(user.getString("username"), "FIND_PWD", q.str("code"))) {
            throw new ApiError(400, 1004, "INVALID_MSG_CODE");
        }
        JSONObject fields = new JSONObject();
        fields.put("password", password);
        Backend.store().update("users", user.getLongValue("id"), fields);
        return new JSONObject();
    }

    /** Signs in the social account (oauthName + oauthUid), making a user for it on its first sign-in. */
    private static Object oauthLogin(Request q) {
        String name = q.str("oauthName");
        String uid = q.str("oauthUid");
        if (uid == null || uid.isEmpty()) {
            throw new ApiError(400, 400, "oauthUid is required");
        }
        JSONObject user = null;
        for (JSONObject u : Backend.store().find("users", u -> Store.same(u.get("oauthUid"), uid))) {
            if (Store.same(u.get("oauthName"), name)) {
                user = u;
            }
        }
        if (user == null) {
            user = new JSONObject(true);
            user.put("oauthName", name);
            user.put("oauthUid", uid);
            user.put("nickname", q.str("nickname") == null ? "" : q.str("nickname"));
            user.put("avatarFile", q.str("headpic") == null ? "" : q.str("headpic"));
            user.put("gender", q.str("gender"));
            user.put("money", 0);
            user.put("integral", 0);
            user.put("gold", 0);
            user = Backend.store().insert("users", user);
        }
        if (user.getBooleanValue("deleted")) {
            throw new ApiError(400, 1000, "USER_DELETED");
        }
        return signIn(user);
    }

    /** Profile fields the app may change with POST /user/i (API.md #10). */
    private static final String[] PROFILE_FIELDS = {"nickname", "avatarFile", "gender", "birthday", "province", "city",
            "carBrand", "carModel", "licensingTime", "jobType", "education", "bloodType", "constellation", "signature",
            "driveStyle"};

    /**
     * Changes the caller's profile with the fields sent, and the ids of its place and car names; dates arrive as
     * text and are kept as numbers.
     */
    private static Object updateMe(Request q) {
        JSONObject me = q.me();
        JSONObject fields = new JSONObject(true);
        for (String key : PROFILE_FIELDS) {
            if (q.body.containsKey(key)) {
                boolean date = key.equals("birthday") || key.equals("licensingTime");
                fields.put(key, date ? (Object) q.lng(key, 0) : q.str(key));
            }
        }
        ProfileRoutes.ids(me, q, fields);
        Backend.store().update("users", me.getLongValue("id"), fields);
        return new JSONObject();
    }

    /**
     * The user's GameRankInfo: results and coins, and the place among the users who have played, by coins won
     * (0 = not ranked yet).
     */
    static JSONObject gameRank(JSONObject user) {
        JSONObject r = new JSONObject(true);
        r.put("id", user.getLongValue("id"));
        r.put("username", user.getString("username"));
        r.put("nickname", user.getString("nickname"));
        r.put("avatarFile", user.getString("avatarFile"));
        long gold = user.getLongValue("goldCount");
        long rank = 0;
        if (games(user) > 0) {
            rank = 1 + Backend.store().count("users", u -> games(u) > 0 && u.getLongValue("goldCount") > gold);
        }
        r.put("gameRank", rank);
        r.put("winCount", user.getIntValue("winCount"));
        r.put("drawCount", user.getIntValue("drawCount"));
        r.put("loseCount", user.getIntValue("loseCount"));
        r.put("goldCount", gold);
        r.put("usableGoldCount", user.getLongValue("usableGoldCount"));
        return r;
    }

    private static int games(JSONObject user) {
        return user.getIntValue("winCount") + user.getIntValue("drawCount") + user.getIntValue("loseCount");
    }

    /** The SMS code (not sent anywhere; tests read it from the smsCodes collection). */
    private static Object sendCode(Request q) {
        String phone = q.str("cellnumber");
        String purpose = q.str("purpose");
        if (phone == null || phone.isEmpty()) {
            throw new ApiError(400, 2000, "SEND_MSG_CODE_FAIL");
        }
        boolean exists = account(phone) != null;
        if ("ADD_USER".equals(purpose) && exists) {
            throw new ApiError(409, 1002, "USER_IS_EXIST");
        }
        if ("FIND_PWD".equals(purpose) && !exists) {
            throw new ApiError(400, 1001, "USER_NOT_FOUND");
        }
        JSONObject sms = new JSONObject(true);
        sms.put("cellnumber", phone);
        sms.put("purpose", purpose);
        sms.put("code", String.format("%06d", random.nextInt(1000000)));
        Backend.store().insert("smsCodes", sms);
        return new JSONObject();
    }

    /** True when the code is the last one sent to the phone for that purpose. */
    static boolean validCode(String phone, String purpose, String code) {
        JSONObject last = null;
        for (JSONObject sms : Backend.store().all("smsCodes")) {
            if (Store.same(sms.get("cellnumber"), phone) && Store.same(sms.get("purpose"), purpose)) {
                last = sms;
            }
        }
        return last != null && Store.same(last.get("code"), code);
    }

    private static Object register(Request q) {
        String username = q.str("username");
        String password = q.str("password");
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new ApiError(400, 400, "username and password are required");
        }
        if (account(username) != null) {
            throw new ApiError(409, 1002, "USER_IS_EXIST");
        }
        if (!validCode(username, "ADD_USER", q.str("code"))) {
            throw new ApiError(400, 1004, "INVALID_MSG_CODE");
        }
        JSONObject user = new JSONObject(true);
        user.put("username", username);
        user.put("password", password);
        user.put("nickname", "");
        user.put("avatarFile", "");
        user.put("system", q.str("system"));
        user.put("model", q.str("model"));
        user.put("money", 0);
        user.put("integral", 0);
        user.put("gold", 0);
        Backend.store().insert("users", user);
        return Reply.created("/user", idOnly(user));
    }

    /** The UserLogin object (API.md §1.5): the profile plus accessAuthToken, imToken and imPrefix. */
    private static Object login(Request q) {
        JSONObject user = account(q.str("username"));
        if (user == null) {
            throw new ApiError(400, 1001, "USER_NOT_FOUND");
        }
        if (!Store.same(user.get("password"), q.str("password"))) {
            throw new ApiError(400, 1003, "INVALID_PASSWORD");
        }
        if (user.getBooleanValue("deleted")) {
            throw new ApiError(400, 1000, "USER_DELETED");
        }
        return signIn(user);
    }

    /** Opens a session for the user and answers the UserLogin object. */
    static JSONObject signIn(JSONObject user) {
        JSONObject session = new JSONObject(true);
        session.put("token", UUID.randomUUID().toString().replace("-", ""));
        session.put("userId", user.getLongValue("id"));
        session.put("expireTime", Backend.now() + TOKEN_LIFE);
        Backend.store().insert("sessions", session);
        if (user.getString("imToken") == null) {
            user.put("imToken", UUID.randomUUID().toString().replace("-", ""));
        }
        JSONObject login = profile(user, user);
        login.put("accessAuthToken", session.getString("token"));
        login.put("imToken", user.getString("imToken"));
        login.put("imPrefix", IM_PREFIX);
        // Makes the app extend its local token expiry (API.md §1.4).
        login.put(Backend.TOKEN_HEADER, session.getString("token"));
        return login;
    }

    /**
     * With userId: that user's profile (UsersInfo), for anyone. Without: the caller's own, with money, integral and
     * gold.
     */
    private static Object info(Request q) {
        String userId = q.str("userId");
        if (userId == null || userId.isEmpty() || userId.equals("null")) {
            JSONObject me = q.me();
            return profile(me, me);
        }
        JSONObject user = Backend.store().get("users", q.lng("userId", 0));
        if (user == null) {
            throw new ApiError(404, 1001, "USER_NOT_FOUND");
        }
        // A request that carries a token must carry a live one: an expired or unknown session is refused.
        return profile(user, q.token.isEmpty() ? null : q.me());
    }

    /**
     * The user as others see it (UsersInfo/CheyouBean fields): no password or chat token, the wallet only for
     * the user themself, and "followed" = whether the viewer follows them.
     */
    static JSONObject profile(JSONObject user, JSONObject viewer) {
        JSONObject p = Backend.copy(user);
        p.remove("password");
        p.remove("imToken");
        boolean self = viewer != null && viewer.getLongValue("id") == user.getLongValue("id");
        if (!self) {
            p.remove("money");
        }
        p.put("followed", viewer != null && Backend.store().count("follows",
                f -> Store.same(f.get("userId"), viewer.get("id")) && Store.same(f.get("followId"), user.get("id"))) > 0);
        return p;
    }

    static JSONObject account(String username) {
        return username == null ? null : Backend.store().first("users", "username", username);
    }

    private static JSONObject idOnly(JSONObject record) {
        JSONObject o = new JSONObject();
        o.put("id", record.getLongValue("id"));
        return o;
    }
}
