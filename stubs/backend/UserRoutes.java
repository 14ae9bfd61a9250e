// Stand-in for the app's backend (not available): accounts, sign-in tokens and profiles (API.md §2.1).
// Collections: users, sessions {token, userId, expireTime}, smsCodes {cellnumber, purpose, code}, follows {userId, followId}.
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

    /** With userId: that user's profile (UsersInfo). Without: the caller's own, with money, integral and gold. */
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
        return profile(user, q.user());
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
