/*
 * Keeps the signed-in user's session state in key/value storage reached through CookieUtils. This
 * covers the login and profile-completion flags, the raw JSON of the login response and full
 * profile, and cached game, order, message-path and sign-in values. Typed getters read stored JSON
 * back through parse, which gives null for missing or unparsable text. The uid, nick and avatar
 * accessors merge the login record with the fuller profile. refreshUserLoginCache is the write
 * path after a login response: it updates the stored profile, stores the login JSON, raises the
 * login flag and saves the auth and IM tokens.
 */
package com.belvora.chemoo.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.util.http.CookieUtils;
import com.belvora.chemoo.vo.GameCategory;
import com.belvora.chemoo.vo.GameRankInfo;
import com.belvora.chemoo.vo.OrderInfo;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.vo.UsersInfo;

public class UserManager {

    /**
     * Storage keys are matched by their string values, not the constant names. KEY_HAS_FILL_INFO,
     * for instance, stores under should_complete_info.
     */
    public static final String KEY_IM_PREFIX = "im_user_prefix";
    private static final String KEY_LOGIN_FLAG = "login_flag";
    public static final String KEY_USER_INFO = "user_info";
    public static final String KEY_USER_LOGIN = "user_login";
    public static final String KEY_GAME_RANK_INFO = "game_rank_info";
    public static final String KEY_MESSAGE_PATH = "message_path";
    public static final String KEY_GAME_ICON_CLICK_TIME = "game_icon_click_time";
    public static final String KEY_GAME_CATEGORY = "game_category";
    public static final String KEY_ORDER_INFO = "order_info";
    public static final String KEY_SIGN_TIME="sign_time";
    public static final String KEY_HAS_FILL_INFO="should_complete_info";

    private static UserManager instance;

    private UserManager() {

    }

    /**
     * Methods keep no per-object fields and work only on storage reached through the Context
     * argument, so any returned object reads and writes the same stored values.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            return new UserManager();
        }
        return instance;
    }

    /**
     * Both flag enums are stored by name() and compared ignoring case. An absent or unrecognised
     * value reads as false.
     */
    public static enum LoginFlag {
        TRUE, FALSE
    }

    public static enum FillInfoFlag{
    	TRUE,FALSE
    }
    
	public boolean isLogin(Context context) {
        String loginFlag = CookieUtils.get(KEY_LOGIN_FLAG, context);
        return !TextUtils.isEmpty(loginFlag)
                && LoginFlag.TRUE.name().equalsIgnoreCase(loginFlag);
    }

    public void setLoginFlag(LoginFlag loginFlag, Context context) {
        CookieUtils.set(KEY_LOGIN_FLAG, loginFlag.name(), context);
    }

    public boolean hasFillInfo(Context context) {
        String flag = CookieUtils.get(KEY_HAS_FILL_INFO, context);
        return !TextUtils.isEmpty(flag) && FillInfoFlag.TRUE.name().equalsIgnoreCase(flag);
    }
    
    public void setFillInfo(FillInfoFlag fillFlag,Context context){
    	CookieUtils.set(KEY_HAS_FILL_INFO,fillFlag.name(),context);
    }
    
    public void cacheUserInfo(String userInfoJson, Context context) {
        cache(KEY_USER_INFO, userInfoJson, context);
    }

    public void cacheUserLogin(String userLoginJson, Context context) {
        cache(KEY_USER_LOGIN, userLoginJson, context);
    }

    /**
     * Null or empty JSON is ignored, so an empty response never erases a value cached earlier.
     */
    public void cache(String key, String json, Context context) {
        if (!TextUtils.isEmpty(json)) {
            CookieUtils.set(key, json, context);
        }
    }

    public String getUserInfo(Context context) {
        return CookieUtils.get(KEY_USER_INFO, context);
    }

    public String getUserLogin(Context context) {
        return CookieUtils.get(KEY_USER_LOGIN, context);
    }

    public UsersInfo parseUserInfo(Context context) {
        return parse(getUserInfo(context), UsersInfo.class);
    }

    public UsersInfo parseUserInfo(String json) {
        return parse(json, UsersInfo.class);
    }

    public UserLogin parseUserLogin(Context context) {
        return parse(getUserLogin(context), UserLogin.class);
    }

    public UserLogin parseUserLogin(String json) {
        return parse(json, UserLogin.class);
    }

    /**
     * Prefers the login record's id and falls back to the full profile only when no login JSON
     * parses. A result of -1 means neither record is available.
     */
    public long getUid(Context context) {
        long uid = -1;
        UserLogin userLogin = parseUserLogin(context);
        if (userLogin == null) {
            UsersInfo usersInfo = parseUserInfo(context);
            uid = usersInfo == null ? -1 : usersInfo.getId();
        } else {
            uid = userLogin.getId();
        }
        return uid;
    }

    /**
     * Unlike getAvatar, when the profile exists but its nickname is empty, the login nickname is
     * not used and null is returned. The login nickname is used only when no profile parses.
     */
    public String getNick(Context context) {
        String nick = null;
        UserLogin login = parseUserLogin(context);
        UsersInfo info = parseUserInfo(context);
        if (login != null || info != null) {
            if (info == null) {
                if (login != null) {
                    nick = login.getNickname();
                }
            } else {
                // only use the UsersInfo nick when it is not empty
                if (!TextUtils.isEmpty(info.getNickname())) {
                    nick = info.getNickname();
                }
            }
        }
        return nick;
    }

    /**
     * 先获取登录信息中的用户头像信息。如果登录信息中没有，那么去获取完整用户信息中的头像
     * 如果登录用户信息中有头像，那么去完整用户信息中获取头像信息。
     * 如果完整用户信息中的头像信息为空，那么采用登录信息中的头像。
     */
    public String getAvatar(Context context) {
        String avatar = null;
        UserLogin login = parseUserLogin(context);
        UsersInfo info = parseUserInfo(context);
        // When only one record parses, its avatar is returned as is, even if empty. When neither
        // parses, the result is null.
        if (info == null || login == null) {
            if (info == null && login != null) {
                avatar = login.getAvatarFile();
            } else if (info != null && login == null) {
                avatar = info.getAvatarFile();
            }
        } else {
            // 应该尽量使用完整用户信息中的头像
            if (!TextUtils.isEmpty(info.getAvatarFile())) {
                avatar = info.getAvatarFile();
            } else {
                avatar = login.getAvatarFile();
            }
        }
        return avatar;
    }

    /**
     * A missing or empty prefix becomes the empty string, so getImId never starts with the text
     * null. A non-empty value is read from storage a second time.
     */
    public String getImPrefix(Context context) {
        String cached = CookieUtils.get(KEY_IM_PREFIX, context);
        return TextUtils.isEmpty(cached) ? "" : CookieUtils.get(KEY_IM_PREFIX, context);
    }

    /**
     * Concatenates prefix and uid, so prefix u_ with uid 42 gives u_42. With no cached user it
     * yields the prefix followed by -1.
     */
    public String getImId(Context context) {
        return getImPrefix(context) + getUid(context);
    }

    public String getImId(Context context, long userId) {
        return getImPrefix(context) + userId;
    }

    public GameRankInfo getGameRankInfo(Context context) {
        final String rankInfoJson = CookieUtils.get(KEY_GAME_RANK_INFO, context);
        return parse(rankInfoJson, GameRankInfo.class);
    }

    /**
     * Empty JSON is ignored. The overload below serializes with fastjson and ignores a null
     * object.
     */
    public void setGameRankInfo(Context context, String rankInfoJson) {
        if (!TextUtils.isEmpty(rankInfoJson)) {
            CookieUtils.set(KEY_GAME_RANK_INFO, rankInfoJson, context);
        }
    }

    public void setGameRankInfo(Context context,
                                GameRankInfo rankInfo) {
        if (rankInfo != null) {
            setGameRankInfo(context, JSON.toJSONString(rankInfo));
        }
    }

    /**
     * 游戏图标点击时间
     *
     * @param times
     */
    public void setGameIconClickTime(Context context, String times) {
        if (!TextUtils.isEmpty(times)) {
            CookieUtils.set(KEY_GAME_ICON_CLICK_TIME, times, context);
        }
    }

    public String getGameIconClickTime(Context context) {
        return CookieUtils.get(KEY_GAME_ICON_CLICK_TIME, context);
    }

    /**
     * 从缓存的UserLogin中获取IM token
     */
    public String getIMToken(Context context) {
        UserLogin login = parseUserLogin(context);
        return login == null ? null : login.getImToken();
    }

    /**
     * 设置游戏分类
     *
     * @param category 分类信息
     */
    public void setGameCategory(Context context, GameCategory category) {
        if (category != null) {
            CookieUtils.set(KEY_GAME_CATEGORY, JSON.toJSONString(category), context);
        }
    }

    public GameCategory getGameCategory(Context context) {
        return parse(CookieUtils.get(KEY_GAME_CATEGORY, context), GameCategory.class);
    }

    public void setMessagePath(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            CookieUtils.set(KEY_MESSAGE_PATH, path, context);
        }
    }

    public String getMessagePath(Context context) {
        return CookieUtils.get(KEY_MESSAGE_PATH, context);
    }

    public void setOrderInfo(Context context, OrderInfo orderInfo) {
        if (orderInfo != null) {
            CookieUtils.set(KEY_ORDER_INFO, JSON.toJSONString(orderInfo), context);
        }
    }

    public OrderInfo getOrderInfo(Context context) {
        return parse(CookieUtils.get(KEY_ORDER_INFO, context), OrderInfo.class);
    }

    public void setSignTime(Context context, long timeInMils) {
        CookieUtils.set(KEY_SIGN_TIME, Long.toString(timeInMils), context);
    }

    public long getSignTime(Context context) {
        // Returns 0 when no sign time has been stored.
        String signTime = CookieUtils.get(KEY_SIGN_TIME, context);
        // A stored value that is not a decimal long makes Long.parseLong throw
        // NumberFormatException.
        return TextUtils.isEmpty(signTime) ? 0 : Long.parseLong(signTime);
    }

    /**
     * Every typed getter reads through this method. Empty or null input gives null, and any parse
     * exception is printed and swallowed, also giving null, so callers must check for null.
     */
    public <T> T parse(final String json, Class<T> clz) {
        T obj = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                obj = JSON.parseObject(json, clz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 刷新{@link UserLogin}的缓存信息
     */
    public void refreshUserLoginCache(Context context, String userLoginJson) {
        if (!TextUtils.isEmpty(userLoginJson)) {
            // JSON.parseObject is called directly here, so malformed text throws out of this
            // method before anything is written.
            final UserLogin userLogin = JSON.parseObject(userLoginJson,
                    UserLogin.class);
            if (userLogin != null) {
                // Starts from the cached profile, or a blank UsersInfo when none parses. It passes
                // that to CommonUtil.copyEntity with the login, then re-serializes and stores it,
                // so profile JSON exists after any refresh that gets this far.
                UsersInfo usersInfo = parseUserInfo(context);
                final boolean noUserInfo = (usersInfo == null);
                if (noUserInfo) {
                    usersInfo = new UsersInfo();
                }
                CommonUtil.copyEntity(userLogin, usersInfo);
                cacheUserInfo(JSON.toJSONString(usersInfo), context);

                // The login JSON is stored exactly as received, not re-serialized. The
                // X-Access-Auth-Token and imToken keys are plain literals rather than constants of
                // this class.
                CookieUtils.set(KEY_USER_LOGIN, userLoginJson, context);
                setLoginFlag(LoginFlag.TRUE, context);
                CookieUtils.set("X-Access-Auth-Token",
                        userLogin.getAccessAuthToken(), context);
                CookieUtils.set(KEY_IM_PREFIX,
                        userLogin.getImPrefix());
                L.d("TAG", "AccessAuthToken刷新");
                CookieUtils.set("imToken", userLogin.getImToken(),
                        context);
                L.d("TAG", "RongIMToken刷新");
            }
        }
    }
}
