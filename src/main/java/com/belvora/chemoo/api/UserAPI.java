/*
 * Builds and sends the user-related HTTP requests: account login, registration and passwords,
 * profiles and avatars, follows and fans, posts, albums and activity lists, shop exchanges, labels
 * and daily sign-in. Each static method joins the host from HostManager.getApiHost() with a
 * relative path constant, fills a RequestParams, and passes both to the shared HttpUtil instance.
 * The caller's ResponseHandler gets the result, and nothing is returned or stored here. The only
 * shared state is the host, which is read on every call. List endpoints share one paging rule: a
 * page value above zero is sent, and any other value asks for the first page. The nested enums
 * supply extra endpoint paths and map profile option names to display text.
 */
package com.belvora.chemoo.api;

import android.content.Context;
import android.text.TextUtils;

import com.belvora.chemoo.util.ReflectUtil;
import com.belvora.chemoo.util.http.HostManager;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.OrderInfo;
import com.belvora.chemoo.vo.UsersInfo;
import com.loopj.android.http.RequestParams;

/**
 * 用户相关API管理
 *
 */
public class UserAPI {

    /**
     * Relative paths only; every request prefixes them with HostManager.getApiHost(), so they must
     * start with a slash. Several are built from URL_USER, for example URL_LOGIN is "/user/login".
     */
    public static final String URL_USER = "/user/";
    public static final String URL_SETUSERDATA = URL_USER + "i";
    public static final String URL_LOGIN = URL_USER + "login";
    public static final String URL_REGISTER = URL_USER + "register";
    public static final String URL_QUERY = "/query/";
    public static final String URL_SEARCH_USER = "/query";
    public static final String URL_RECOMMEND_USER = URL_USER + "random";
    public static final String URL_LOGOUT = URL_USER + "logout";
    public static final String URL_RESETPWD = URL_USER + "resetPassword";
    public static final String URL_MSG = "/msg/send";
    public static final String URL_POST = "/post";
    public static final String URL_GETALBUM = "/album";
    public static final String URL_ACTIVTIY = "/activity";
    public static final String URL_SETAVATAR = "/updateAvatar";
    public static final String URL_IS_USER_EXISTS = URL_USER + "hasRegistered";
    public static final String URL_UPDATE_PWD = URL_USER + "changePassword";
    public static final String URL_MALL = "/shopping";
    /**
     * Format template whose %s is filled by getMallDetailUrl with a goods id.
     */
    public static final String URL_MALL_DETAIL = URL_MALL + "/detail/%s";
    public static final String URL_MALL_EXCHANGE = URL_MALL + "/exchangeGoods";
    public static final String URL_MALL_EXCHANGE_RECORD = URL_MALL + "/queryOrderListById";
    public static final String URL_SYSTEM_MESSAGE = "/msgNotice/findList";
    public static final String URL_OAUTH_LOGIN = URL_USER + "oauthLogin";

    /**
     * Puts the id inside the path, so userId 42 gives "/user/42/follow". addFollow, delFollow and
     * getFollow all use this path.
     */
    public static String getURL_Follow(long userId) {
        return URL_USER + userId + "/follow";
    }

    /**
     * Same pattern as getURL_Follow: userId 42 gives "/user/42/fan".
     */
    public static String getURL_Fan(long userId) {
        return URL_USER + userId + "/fan";
    }

    /**
     * 登录
     *
     * @param context
     * @param username
     * @param password
     * @param responseHandler
     */
    public static void login(Context context, String username, String password,
                             ResponseHandler responseHandler) {
        // Credentials go as form fields of a POST, not in the URL.
        String url = HostManager.getApiHost() + URL_LOGIN;
        RequestParams rp = new RequestParams();
        rp.put("username", username);
        rp.put("password", password);
        HttpUtil.getInstance().post(context, url, rp, responseHandler);
    }

    /**
     * 注册用户
     *
     * @param context
     * @param username
     * @param password
     * @param vcode
     * @param deviceCode
     * @param responseHandler
     */
    public static void register(Context context, String username,
                                String password, String vcode, String deviceCode,
                                ResponseHandler responseHandler) {
        String url = HostManager.getApiHost() + URL_REGISTER;
        RequestParams rp = new RequestParams();
        rp.put("username", username);
        rp.put("password", password);
        rp.put("code", vcode);
        // "system" is always sent as 2, whatever the caller passes; only the model comes from
        // deviceCode.
        rp.put("system", 2);
        rp.put("model", deviceCode);
        HttpUtil.getInstance().post(context, url, rp, responseHandler);
    }

    /**
     * 注销登录
     *
     * @param context
     * @param responseHandler
     */
    public static void logout(Context context, ResponseHandler responseHandler) {
        String url = HostManager.getApiHost() + URL_LOGOUT;
        RequestParams rp = new RequestParams();
        // Empty params: the request carries nothing besides whatever HttpUtil adds itself.
        HttpUtil.getInstance().post(context, url, rp, responseHandler);
    }

    /**
     * 获取用户详细信息
     *
     * @param context
     * @param userId
     * @param responseHandler
     */
    public static void getUserData(Context context, Long userId,
                                   ResponseHandler responseHandler) {
        // The id goes straight into the query string instead of into rp, so rp stays empty. A
        // userId of 7 gives ".../user/info?userId=7".
        String url = HostManager.getApiHost() + "/user/info?userId=" + userId;
        RequestParams rp = new RequestParams();
        HttpUtil.getInstance().get(context, url, rp, responseHandler);
    }

    /**
     * 获取用户专辑
     *
     * @param context
     * @param userId
     * @param responseHandler
     */
    public static void getAlbum(Context context, long userId,
                                ResponseHandler responseHandler) {
        // Passes -1 so the paged overload skips baseId and the server returns the first page.
        getAlbum(context, userId, -1, responseHandler);
    }

    /**
     * 获取用户专辑
     *
     * @param context
     * @param userId
     * @param pageNo
     * @param responseHandler
     */
    public static void getAlbum(Context context, long userId, long pageNo,
                                ResponseHandler responseHandler) {
        String url = HostManager.getApiHost() + URL_USER + userId + URL_GETALBUM;
        RequestParams rp = new RequestParams();
        // The value is sent under the key "baseId" even though the argument is named pageNo, and
        // only when it is positive. A pageNo of 0 or -1 sends no paging key.
        if (pageNo > 0) {
            rp.put("baseId", pageNo);
        }
        HttpUtil.getInstance().get(context, url, rp, responseHandler);
    }

    /**
     * 更新用户信息
     *
     * @param context
     * @param user
     * @param responseHandler
     */
    public static void updateUserData(Context context, UsersInfo user,
                                      ResponseHandler responseHandler) {
        String url = HostManager.getApiHost() + URL_SETUSERDATA;
        // Each field of user is read through its getter, so user must not be null. All fifteen
        // fields are sent in one POST, so the server gets the full profile each time.
        RequestParams rp = new RequestParams();
        rp.put("nickname", user.getNickname());
        rp.put("avatarFile", user.getAvatarFile());
        rp.put("gender", user.getGender());
        rp.put("birthday", user.getBirthday());
        rp.put("province", user.getProvince());
        rp.put("city", user.getCity());
        rp.put("carBrand", user.getCarBrand());
        rp.put("carModel", user.getCarModel());
        rp.put("licensingTime", user.getLicensingTime());
        rp.put("jobType", user.getJobType());
        rp.put("education", user.getEducation());
        rp.put("bloodType", user.getBloodType());
        rp.put("constellation", user.getConstellation());
        rp.put("signature", user.getSignature());
        rp.put("driveStyle", user.getDriveStyle());
        HttpUtil.getInstance().post(context, url, rp, responseHandler);
    }

    /**
     * 更新用户头像
     *
     * @param context
     * @param userId
     * @param filePath
     * @param responseHandler
     */
    public static void postAvatar(Context context, long userId,
                                  String filePath, ResponseHandler responseHandler) {
        // The userId and URL_SETAVATAR are joined into the path, giving "/user/42/updateAvatar"
        // for id 42.
        String url = HostManager.getApiHost() + URL_USER + userId
                + URL_SETAVATAR;
        RequestParams rp = new RequestParams();
        // Only the path text given by the caller is put here, under the key "avatarFile".
        rp.put("avatarFile", filePath);
        HttpUtil.getInstance().post(context, url, rp, responseHandler);
    }

    /**
     * 重置密码
     *
     * @param context
     * @param username
     * @param password
     * @param vcode
     * @param responseHandler
     */
    public static void resetPassword(Context context, String username,
                                     String password, String vcode, ResponseHandler responseHandler) {
        // Uses the same field names as register ("username", "password", "code"), so the
        // verification code from getMsgCode goes in "code".
        String url = HostManager.getApiHost() + URL_RESETPWD;
        RequestParams rp = new RequestParams();
        rp.put("username", username);
        rp.put("password", password);
        rp.put("code", vcode);
        HttpUtil.getInstance().post(context, url, rp, responseHandler);
    }

    /**
     * 获取用户微博
     *
     * @param context
     * @param userId
     * @param responseHandler
     */
    public static void getPost(Context context, long userId,
                               ResponseHandler responseHandler) {
        // Passes -1 so the paged overload sends no paging key.
        getPost(context, userId, -1, responseHandler);
    }

    /**
     * 获取用户微博
     *
     * @param context
     * @param userId
     * @param pageNo
     * @param responseHandler
     */
    public static void getPost(Context context, long userId, long pageNo,
                               ResponseHandler responseHandler) {
        String url = HostManager.getApiHost() + URL_USER + userId + URL_POST;
        RequestParams rp = new RequestParams();
        // Unlike the other list calls, this endpoint pages with "pageNumber" rather than "baseId".
        // The key is still only sent for positive values.
        if (pageNo > 0) {
            rp.put("pageNumber", pageNo);
        }
        HttpUtil.getInstance().get(context, url, rp, responseHandler);
    }

    /**
     * 获取验证码
     *
     * @param context
     * @param phonenum
     * @param purpose
     * @param responseHandler
     */
    public static void getMsgCode(Context context, String phonenum, String purpose,
                                  ResponseHandler responseHandler) {
        // Sends a verification-code request for the phone number in "cellnumber". purpose is
        // passed through as text, so the caller chooses its value.
        String url = HostManager.getApiHost() + URL_MSG;
        RequestParams rp = new RequestParams();
        rp.put("cellnumber", phonenum);
        rp.put("purpose", purpose);
        HttpUtil.getInstance().post(context, url, rp, responseHandler);
    }

    /**
     * Follows userId: the id is both part of the path (see getURL_Follow) and sent again as the
     * "followId" form field.
     */
    public static void addFollow(Context context, long userId,
                                 ResponseHandler responseHandler) {
        String url = HostManager.getApiHost() + getURL_Follow(userId);
        RequestParams rp = new RequestParams();
        rp.put("followId", userId);
        HttpUtil.getInstance().post(context, url, rp, responseHandler);
    }

    /**
     * Targets the same "/user/{id}/follow" path as addFollow but issues an HTTP DELETE through
     * HttpUtil.delete, which is given only the URL and the handler.
     */
    public static void delFollow(Context context, long userId,
                                 ResponseHandler responseHandler) {
        String url = HostManager.getApiHost() + getURL_Follow(userId);
        RequestParams rp = new RequestParams();
        rp.put("followId", userId);
        HttpUtil.getInstance().delete(context, url, responseHandler);
    }

    /**
     * Lists the users that userId follows. The id is in the path and also in the "userId"
     * parameter.
     */
    public static void getFollow(Context context, long userId, long pageNo,
                                 ResponseHandler responseHandler) {
        String url = HostManager.getApiHost() + getURL_Follow(userId);
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        // For example, pageNo 3 adds baseId=3, while 0 or -1 leaves it out so the first page is
        // returned.
        if (pageNo > 0) {// 第一页参数不要组合
            rp.put("baseId", pageNo);
        }
        HttpUtil.getInstance().get(context, url, rp, responseHandler);
    }

    public static void getFollow(Context context, long userId,
                                 ResponseHandler responseHandler) {
        // First-page shortcut; -1 keeps baseId out of the request.
        getFollow(context, userId, -1, responseHandler);
    }

    /**
     * Same request shape as getFollow but on the "/fan" path from getURL_Fan.
     */
    public static void getFan(Context context, long userId, long pageNo,
                              ResponseHandler responseHandler) {
        String url = HostManager.getApiHost() + getURL_Fan(userId);
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        if (pageNo > 0) {// 第一页参数不要组合
            rp.put("baseId", pageNo);
        }
        HttpUtil.getInstance().get(context, url, rp, responseHandler);
    }

    public static void getFan(Context context, long userId,
                              ResponseHandler responseHandler) {
        // First-page shortcut; -1 keeps baseId out of the request.
        getFan(context, userId, -1, responseHandler);
    }

    /**
     * Builds "/user/{id}/activity" and sends userId again as a parameter, using the same baseId
     * paging rule as getFollow.
     */
    public static void getActivity(Context context, long userId, long pageNo,
                                   ResponseHandler responseHandler) {
        String url = HostManager.getApiHost() + URL_USER + userId + URL_ACTIVTIY;
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        if (pageNo > 0) {// 第一页参数不要组合
            rp.put("baseId", pageNo);
        }
        HttpUtil.getInstance().get(context, url, rp, responseHandler);
    }

    public static void getActivity(Context context, long userId,
                                   ResponseHandler responseHandler) {
        // First-page shortcut; -1 keeps baseId out of the request.
        getActivity(context, userId, -1, responseHandler);
    }

    /**
     * 检验用户名是否可用
     *
     * @param context
     * @param username
     * @param responseHandler
     */
    public static void isExists(Context context, String username,
                                ResponseHandler responseHandler) {
        // Sends the name as a GET parameter to URL_IS_USER_EXISTS ("/user/hasRegistered"). How the
        // answer is read is left to the handler.
        final RequestParams requestParams = new RequestParams();
        requestParams.put("username", username);
        HttpUtil.getInstance().get(context,
                HostManager.getApiHost() + URL_IS_USER_EXISTS, requestParams,
                responseHandler);
    }

    /**
     * 更改用户密码
     *
     * @param context
     * @param oldPwd
     * @param newPwd
     * @param responseHandler
     */
    public static void updatePwd(Context context, String oldPwd, String newPwd,
                                 ResponseHandler responseHandler) {
        // The old and new passwords are sent together in one POST, so the server can check the old
        // one before storing the new one.
        final RequestParams requestParams = new RequestParams();
        requestParams.put("oldPassword", oldPwd);
        requestParams.put("newPassword", newPwd);
        HttpUtil.getInstance().post(context,
                HostManager.getApiHost() + URL_UPDATE_PWD, requestParams,
                responseHandler);
    }

    /**
     * Returns a full URL instead of sending a request, so the caller decides how to load it.
     */
    public static String getMallUrl() {
        return HostManager.getApiHost() + URL_MALL;
    }

    public static String getMallDetailUrl(long goodId) {
        // String.format turns the long into text, so goodId 7 gives "{host}/shopping/detail/7".
        return HostManager.getApiHost() + String.format(URL_MALL_DETAIL, goodId);
    }

    public static void exchangeGood(Context context, OrderInfo orderInfo,
                                    ResponseHandler responseHandler) {
        // A null orderInfo sends nothing, and the handler is never called in that case, so callers
        // must not wait on it.
        if (orderInfo != null) {
            String url = HostManager.getApiHost() + URL_MALL_EXCHANGE;
            // The form fields come from ReflectUtil.objToParams applied to orderInfo instead of
            // being listed here, so the field set follows that conversion.
            RequestParams rp = ReflectUtil.objToParams(orderInfo);
            HttpUtil.getInstance().post(context, url, rp, responseHandler);
        }
    }

    public static void getExchangeRecord(Context context, long pageNo,
                                         ResponseHandler responseHandler) {
        final RequestParams requestParams = new RequestParams();
        // Same first-page rule: baseId is sent only for a positive pageNo.
        if (pageNo > 0) {
            requestParams.put("baseId", pageNo);
        }
        HttpUtil.getInstance().get(context,
                HostManager.getApiHost() + URL_MALL_EXCHANGE_RECORD, requestParams,
                responseHandler);
    }

    public static void getSystemMessage(Context context, long pageNo,
                                        ResponseHandler handler) {
        final RequestParams requestParams = new RequestParams();
        // Same first-page rule: baseId is sent only for a positive pageNo.
        if (pageNo > 0) {// 第一页参数不要组合
            requestParams.put("baseId", pageNo);
        }
        HttpUtil.getInstance().get(context,
                HostManager.getApiHost() + URL_SYSTEM_MESSAGE, requestParams, handler);
    }

    public static void getUserLabels(Context mContext, ResponseHandler handler) {
        // The URL comes from UrlInterface.LABELS ("/user/labels") and null is passed as the
        // parameter object.
        HttpUtil.getInstance().get(mContext, UrlInterface.LABELS.getUrl(), null,
                handler);
    }

    /**
     * 发现用户
     *
     * @param mContext
     * @param keyWord
     * @param pageNo
     * @param handler
     */
    public static void searchUser(Context mContext, String keyWord, long pageNo,
                                  ResponseHandler handler) {
        // The keyword is always sent, and baseId is added only for a positive pageNo. The POST
        // goes to UrlInterface.SEARCH_USER, which is "/user/query".
        RequestParams params = new RequestParams();
        params.put("keyWord", keyWord);
        if (pageNo > 0) {
            params.put("baseId", pageNo);
        }
        HttpUtil.getInstance().post(mContext, UrlInterface.SEARCH_USER.getUrl(),
                params, handler);
    }

    /**
     * 随机用户
     */
    public static void recommendUser(Context context, ResponseHandler handler) {
        // GET to "/user/random" with a null parameter object, so no query fields are added here.
        String url = HostManager.getApiHost() + URL_RECOMMEND_USER;
        HttpUtil.getInstance().get(context, url, null, handler);
    }

    public static void addLabel(Context mContext, String lable,
                                ResponseHandler handler) {
        // A null or empty label sends nothing, and the handler is never called, as with
        // exchangeGood.
        if (!TextUtils.isEmpty(lable)) {
            RequestParams params = new RequestParams();
            params.put("content", lable);
            HttpUtil.getInstance().post(mContext, UrlInterface.ADD_LABEL.getUrl(),
                    params, handler);
        }
    }

    public static void dailySign(Context mContext, ResponseHandler handler) {
        // An empty RequestParams is posted; the request itself is the sign-in.
        HttpUtil.getInstance().post(mContext, UrlInterface.DAILY_SIGN.getUrl(),
                new RequestParams(), handler);
    }

    public static void getSignTime(Context mContext, ResponseHandler handler) {
        // Also a POST with empty params, sent to "/user/signTime" rather than the dailySign path.
        HttpUtil.getInstance().post(mContext, UrlInterface.SIGN_TIME.getUrl(),
                new RequestParams(), handler);
    }

    public static void oauthLogin(Context context, String oauthUid, String oauthName, String nickname, String headpic
            , String sex, ResponseHandler responseHandler) {
        // All five third-party account fields are sent as given, with no check for empty values.
        String url = HostManager.getApiHost() + URL_OAUTH_LOGIN;
        RequestParams rp = new RequestParams();
        rp.put("oauthUid", oauthUid);
        rp.put("oauthName", oauthName);
        rp.put("nickname", nickname);
        rp.put("headpic", headpic);
        rp.put("sex", sex);
        HttpUtil.getInstance().post(context, url, rp, responseHandler);
    }

    /**
     * Paths used by the label, search and sign-in calls above. Each constant stores only its
     * relative path.
     */
    public enum UrlInterface {
        SEARCH_USER(URL_USER + "query"), LABELS(URL_USER + "labels"), ADD_LABEL(
                URL_USER + "addLabel"), DAILY_SIGN(URL_USER + "dailySign"), SIGN_TIME(URL_USER + "signTime");
        private String url;

        private UrlInterface(String url) {
            this.url = url;
        }

        public String getUrl() {
            // The host is read at call time, not when the enum is created, so a change made
            // through HostManager applies to later calls.
            return HostManager.getApiHost() + url;
        }
    }

    /**
     * Maps the stored option names for profile fields to their display text. The constants cover
     * job type, education level, blood type and star sign; the blood-type group ends with E for
     * any other type. The name() is the stored form and desc is the shown form.
     */
    public enum TYPE {
        CAR("汽车相关"), COMPUTER("计算机/互联网/通信"), MANUFACTURE("生产/工艺/制造"), MEDICINE(
                "医疗/护理/制药"), FINANCIAL("金融/银行/投资/保险"), COMMERCE(
                "商业/服务业/个体经营"), CULTURE("文化/广告/传媒"), ENTERTAINMENT(
                "娱乐/艺术/体育"), LAW("律师/法务"), EDUCATION("教育/培训"), POLITICS(
                "公务员/行政/事业单位"), MIDDEL("中小学"), TECHNICAL("技校/商校"), UNIVERSITY(
                "大专/大学"), HIGHER("更高学历"), O("O型血"), A("A型血"), B("B型血"), AB(
                "AB型血"), E("其它血型"), ARIES("白羊座"), TAURUS("金牛座"), GEMINI("双子座"), CANCER(
                "巨蟹座"), LEO("狮子座"), VIRGO("处女座"), LIBRA("天秤座"), SCORPIO(
                "天蝎座"), SAGITTARIUS("射手座"), CAPRINCORN("摩羯座"), AQUARIUS(
                "水瓶座"), PISCES("双鱼座"), ;
        private String desc;

        private TYPE(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * description: 根据类型获取名称
         */
        public static String getDesc(String name) {
            // A case-insensitive linear search over all constants. For example "leo" or "LEO"
            // returns "狮子座".
            for (TYPE type : TYPE.values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type.getDesc();
                }
            }
            // Returned for an unknown name and also for null, because equalsIgnoreCase(null) is
            // false for every constant.
            return null;
        }

        /**
         * Reverse of getDesc(String): "狮子座" gives "LEO". A null or unmatched desc falls through
         * the loop and returns null.
         */
        public static String getType(String desc) {
            for (TYPE type : TYPE.values()) {
                if (type.getDesc().equalsIgnoreCase(desc)) {
                    return type.name();
                }
            }
            return null;
        }
    }

    /**
     * Names for the two verification-code uses, adding a user and finding a password.
     */
    public enum TextMessagePurpose {ADD_USER, FIND_PWD}
}
