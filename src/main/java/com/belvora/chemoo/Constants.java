/*
 * Gathers the app's fixed values in one class: server endpoint URLs built by joining a path onto
 * BASE_URL, broadcast action strings, extra key names, size limits and local cache paths on
 * external storage. No logic runs here except static initialization, which fills the storage paths
 * from Environment and the report and share URLs from HostManager, once, when the class first
 * initializes. Endpoints ending in "=", "?" or "/" are only prefixes, and callers complete them
 * with a value, query string or path. Several entries hold identical text, so choosing between
 * them changes nothing in the resulting string.
 */
package com.belvora.chemoo;

import android.os.Environment;

import com.belvora.chemoo.util.http.HostManager;

import java.io.File;

/**
 * Every member is static; the final String, int, long and boolean fields with literal or
 * BASE_URL-based initializers are compile-time constants that get copied into the classes reading
 * them, so reading them does not initialize this class, while reading an array, a storage path or
 * a HostManager-based URL does.
 */
public class Constants {

    //附近的用户
    public static final String NEARBY_PEOPLE_URL = Constants.BASE_URL + "/geo/position/nearby";

    //搜索车友
    public static final String SEARCH_CHEYOU_URL = Constants.BASE_URL + "/user/query";

    //搜索帖子
    public static final String SEARCH_TIEZI_URL = Constants.BASE_URL + "/post/find?value=";

    //上报地理位置
    public static final String UPLOAD_LOCATION_URL = Constants.BASE_URL + "/geo/position/user";

    //附近的车友会
    public static final String NEAR_CAR_CLUB_URL = Constants.BASE_URL + "/geo/position/club";

    //车友动态
    public static final String MOMENT_LIST_URL = Constants.BASE_URL + "/post/list?pageNumber=";

    //关注动态
    public static final String ATTENTION_LIST_DT = Constants.BASE_URL + "/attention/list?type=DYNAMIC&page=";

    //关注商品
    public static final String ATTENTION_LIST_GOODS = Constants.BASE_URL + "/attention/list?type=GOODS&page=";

    //关注或取消关注
    public static final String FOLLOW_URL = Constants.BASE_URL + "/attention/add";

    //朋友
    public static final String FRIEND_LIST_URL = Constants.BASE_URL + "/attention/myFriend?type=";

    //地图上的车友
    public static final String MAP_NEARBY_PEOPLE_URL = Constants.BASE_URL + "/geo/position/range";

    //车友会
    public static final String CHEYOUHUI_LIST_URL = Constants.BASE_URL + "/carClub/list";

    //车友帖子
    public static final String CLUB_POST_URL = Constants.BASE_URL + "/post/list?clubId=";

    //发布帖子
    public static final String CREATE_CLUB_POST_URL = Constants.BASE_URL + "/post";

    //创建车友会
    public static final String CREATE_CLUB_URL = Constants.BASE_URL + "/carClub/create";

    //帖子点赞
    public static final String DIAN_ZAN_URL = Constants.BASE_URL + "/post/";

    //发表评论
    public static final String COMMENT_POST = Constants.BASE_URL + "/post/reply";
    /**
     * Like the endpoints above, this names the host as Constants.BASE_URL because BASE_URL is
     * declared further down: a simple-name forward reference in a static initializer does not
     * compile, the qualified form does, and as BASE_URL is a constant its text is folded in at
     * compile time instead of being read as null.
     */
    public static final String PARTY_COMMENT_REPLY_URL = Constants.BASE_URL + "/companyActivity/reply";

    /**
     * Ends with a slash, so it is only a prefix and the rest of the path comes from the caller;
     * ADD_CAR_CLUB_URL and PARTY_BAOMING_URL follow the same pattern.
     */
    public static final String COMMENT_LIST_URL = Constants.BASE_URL + "/post/replyList/";
    public static final String ADD_CAR_CLUB_URL = Constants.BASE_URL + "/carClub/addClub/";
    public static final String PARTY_BAOMING_URL = Constants.BASE_URL + "/companyActivity/";
    /**
     * Same text as CHEYOUHUI_QUERY, both resolving to "/carClub/query".
     */
    public static final String CHEYOUHUI_CONDITION = Constants.BASE_URL + "/carClub/query";
    //城市车友会排名
    public static final String GETCYHPH = Constants.BASE_URL + "/carClub/rank?";
    //车友会搜索
    public static final String CHEYOUHUI_QUERY = Constants.BASE_URL + "/carClub/query";
    //用户信息
    public static final String CREUSERINFO = Constants.BASE_URL + "/user/info?";
    //车友会主页
    public static final String CYH_INDEX = Constants.BASE_URL + "/carClub/index?city=";

    //成员列表
    public static final String CAR_CLUB_MEMBERLIST = Constants.BASE_URL + "/carClub/memberList";

    //用户退出
    public static final String LOGOUT_URL = Constants.BASE_URL + "/user/logout";

    //我的车友会
    public static final String ADD_GROUPS_URL = Constants.BASE_URL + "/carClub/myClub?";

    //车友会活动列表
    public static final String HD_LIST = Constants.BASE_URL + "/activity?pageNumber=";
    /**
     * Targets the companyActivity path, unlike HD_LIST and HD_URL, which page through "/activity".
     */
    public static final String CREATE_HD_URL = Constants.BASE_URL + "/companyActivity/create";

    //推荐车友达人
    public static final String CHEYOUDAREN = Constants.BASE_URL + "/user/RecommendTalent?";
    //达人榜列表
    public static final String DARENBANG_LIST_URL = Constants.BASE_URL + "/user/talentList/";
    public static final String HOT_INDEX_URL = Constants.BASE_URL + "/popular/index";

    //积分中心
    public static final String TASK_CENTER = Constants.BASE_URL + "/task/list";
    //积分规则
    public static final String JIFEN_GUIZE = Constants.BASE_URL + "/web/integralRule";
    //领取积分
    public static final String GET_JIFEN = Constants.BASE_URL + "/task/receive?taskId=";

    //车友帖子评论列表
    public static final String MOMENT_COMMENT_LIST_URL = Constants.BASE_URL + "/post/revertList/";
    /**
     * Same text as CREATE_CLUB_POST_URL, both resolving to "/post".
     */
    public static final String CREATE_MOMENT = Constants.BASE_URL + "/post";
    /**
     * Same text as HD_LIST; a page number appended after "pageNumber=" completes it, e.g. 3 gives
     * BASE_URL + "/activity?pageNumber=3".
     */
    public static final String HD_URL = Constants.BASE_URL + "/activity?pageNumber=";

    /**
     * Single host prefix for every constant built from it; changing it moves all of those
     * together, but not REPORT_URL and the share URLs, which take their host from HostManager, nor
     * QCST, TX_TIXIAN, DEFALUT_AVATAR and the ad URLs, which spell out other hosts.
     */
    public static final String BASE_URL = "http://api.carclub.example";
    public static final String REGISTER_PHONENUM_URL = BASE_URL + "/user/register";
    public static final String COMPLETE_PERSON_INFO_URL = BASE_URL + "/user/i";
    public static final String OAUTH_LOGIN_URL = BASE_URL + "/user/oauthLogin";

    //刷新点赞
    public static final String ACTION_REFRESH_PRAISE = "com.belvora.chemahe.action.REFRESH_PRAISE";
    //刷新完成
    public static final String ACTION_REFRESH_COMPLETE = "com.belvora.chemahe.action.REFRESH_COMPLETE";
    /**
     * Most action strings share the "com.belvora.chemahe.action." prefix; ACTION_MESSAGE_CLICKED,
     * MAIN_INDEX and ADDRESS_UPDATE use other prefixes.
     */
    public static final String ACTION_COMMENT_COMPLETE = "com.belvora.chemahe.action.MOMENT_COMMENT";
    public static final String ACTION_PRAISE_COMPLETE = "com.belvora.chemahe.action.PRAISE_COMPLETE";
    //刷新评论
    public static final String ACTION_REFRESH_COMMENT = "com.belvora.chemahe.action.REFRESH_COMMENT";
    //转发成功
    public static final String ACTION_FORWARD_SUCCESS = "com.belvora.chemahe.action.FORWARD_SUCCESS";
    //发布成功
    public static final String ACTION_MOMENT_PUBLISH_SUCCESS = "com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS";
    public static final String ACTION_PARTY_PUBLISH_SUCCESS = "com.belvora.chemahe.action.PARTY_PUBLISH_SUCCESS";
    //删除成功
    public static final String ACTION_MOMENT_DELETE = "com.belvora.chemahe.action.MOMENT_DELETE";
    public static final String ACTION_LOGOUT = "com.belvora.chemahe.action.LOGOUT";
    public static final String ACTION_PARTY_DELETE = "com.belvora.chemahe.action.PARTY_DELETE";

    /**
     * A final boolean set from a literal, so its value is copied into each class that reads it and
     * a change needs those classes recompiled.
     */
    public static final boolean ISONLINE = true;
    /**
     * Same text as MOMENT_LIST_URL, completed by an appended page number.
     */
    public static final String OTHERS_DYNAMIC_URL = BASE_URL + "/post/list?pageNumber=";
    /**
     * Pages through the same "/carClub/list" path that CHEYOUHUI_LIST_URL requests without a page
     * parameter.
     */
    public static final String MORE_CAR_CLUB = BASE_URL + "/carClub/list?pageNumber=";
    /**
     * PLATFORM_LOGIN through USERICON are bare lowercase names, not URLs.
     */
    public static final String PLATFORM_LOGIN = "platform_login";
    public static final String IMTOKEN = "imtoken";
    public static final String TOKEN = "token";
    public static final String INFOID = "infoid";
    public static final String USERID = "userid";
    public static final String USERICON = "usericon";
    /**
     * CAR_BRAND_URL and CAR_MODEL_URL use "/club/" rather than "/carClub/"; CAR_MODEL_URL ends
     * with a slash, so the caller supplies the last segment.
     */
    public static final String CAR_BRAND_URL = BASE_URL + "/club/carBrand";
    public static final String CAR_MODEL_URL = BASE_URL + "/club/carModel/";
    /**
     * A full image URL on a separate media host, so it does not follow BASE_URL.
     */
    public static final String DEFALUT_AVATAR = "http://media.carclub.example/resourse/icon_xiaomishu.png";
    //获取车型
    public static final String GETNEWCAR = "choose/getnewcar";
    /**
     * MY_ORDER_LIST is completed by a page value, MY_ORDER_INFO by an order id after "orderId=".
     */
    public static final String MY_ORDER_LIST = BASE_URL + "/goods/orderList?page=";
    public static final String MY_ORDER_INFO = BASE_URL + "/goods/orderInfo?orderId=";
    //余额详情
    public static final String GOLD_DETAILS = BASE_URL + "/user/goldDetail?page=";
    //余额明细
    public static final String MONEY_MINGXI = BASE_URL + "/user/walletDetail/";
    //同意加入车友会
    public static final String AGREE_ADD_CARCLUB_URL = BASE_URL + "/club/joinClub";
    /**
     * A standalone root on another host; its trailing slash lets a path be appended directly.
     */
    public static final String QCST = "http://www.teamclub.example/";
    //车友会详情
    public static final String CAR_CLUB_DETAILS = BASE_URL + "/carClub/detail?clubId=";
    public static final String EDIT_CAR_CLUB_URL = BASE_URL + "/carClub/edit";
    public static final String INTEREST_LIST_URL = BASE_URL + "/carClub/interestList";
    /**
     * PAYMENT and PAY hold the identical "/payment/" prefix; PAY_WECHAT and PAY_ALI are fixed
     * paths under it.
     */
    public static final String PAYMENT = BASE_URL + "/payment/";
    public static final String PAY = BASE_URL + "/payment/";
    public static final String PAY_WECHAT = BASE_URL + "/payment/weChat";
    public static final String PAY_ALI = BASE_URL + "/payment/aliPay";
    //  商品列表
    public static final String GOODS_LIST = BASE_URL + "/goods/index?";
    //商品评论列表
    public static final String GOODS_COMMENT_LIST = BASE_URL + "/goods/commentList?";
    public static final String GOODS_COMMENT = BASE_URL + "/goods/comment";
    /**
     * ADDR_LIST and DEFAULT_ADDR end with "?", so the caller supplies the query; DETELE_ADDR takes
     * an address id after "addressId=".
     */
    public static final String ADDR_LIST = BASE_URL + "/goods/addressList?";
    public static final String ADD_ADDR = BASE_URL + "/goods/address";
    public static final String DEFAULT_ADDR = BASE_URL + "/goods/defaultAddress?";
    public static final String DETELE_ADDR = BASE_URL + "/goods/delAddress?addressId=";
    public static final String ADD_ORDER = BASE_URL + "/goods/addOrder";
    /**
     * Top-up requests go through "/topUp/", not the "/payment/" prefix used for goods.
     */
    public static final String CHONG_ZHI = BASE_URL + "/topUp/aliPay";
    public static final String CHONG_ZHI_WECHAT = BASE_URL + "/topUp/addOrder";
    public static final String CHONG_ZHI_HUIDIAO = BASE_URL + "/topUp/callback";
    public static final String MAIN_INDEX = "com.yichuang.qcst.action.MAIN_INDEX";
    public static final String WECHAT_APPID = "YOUR_WECHAT_APP_ID";
    public static final String AFTER_SALES_DETAIL = BASE_URL + "/goods/afterSaleInfo?orderId=";
    public static final String GOODS_DETAIL = BASE_URL + "/goods/content?id=";
    public static final String CONFIRM_SH = BASE_URL + "/goods/confirmReceipt";
    public static final String GOODS_ATTENTION = BASE_URL + "/attention/goods";
    public static final String GOODS_SHOU_HOU = BASE_URL + "/goods/statement";
    public static final String GOODS_LIST_GUANZHU = BASE_URL + "/goods/list?page=";
    public static final String QQ = "QQ";
    public static final String WECHAT = "微信";
    public static final String SINA = "新浪";
    /**
     * Hard-codes its own host instead of using BASE_URL or HostManager.
     */
    public static final String TX_TIXIAN = "http://api.teamclub.example/web/withdrawal";
    public static final String ADMIN = "ADMIN";
    public static final String AUDIT = "AUDIT";
    public static final String THROUGH = "THROUGH";
    public static final String REJECT = "REJECT";
    public static final String QIANDAO = BASE_URL + "/user/sign";
    public static final int PAGE_SIZE = 20;
    public static final int REFRESH_PULL_FROM_START = 0;
    public static final int REFRESH_PULL_FROM_END = 1;
    public static final String ACTION_COMPANY_SIGN_COMPLETE = "com.belvora.chemahe.action.COMPANY_SIGN_COMPLETE";
    public static final String ACTION_COMPANY_PARTY_COMMENT = "com.belvora.chemahe.action.COMPANY_PARTY_COMMENT";
    /**
     * Same text as ACTION_PARTY_COMMENT, so wherever the two are compared they cannot be told
     * apart.
     */
    public static final String ACTION_PARTY_COMMENT_COMPLETE = "com.belvora.chemahe.action.PARTY_COMMENT";
    public static final String ACTION_COMPANY_PARTY_REFRESH_COMMENT = "com.belvora.chemahe.action.COMPANY_PARTY_REFRESH_COMMENT";
    public static final String ACTION_CAR_CLUB_REFRESH = "com.belvora.chemahe.action.CarClub_REFRESH";
    public static final String ACTION_PARTY_COMMENT = "com.belvora.chemahe.action.PARTY_COMMENT";
    public static final String ACTION_CANCEL_PARTY = "com.belvora.chemahe.action.CANCEL_PARTY";
    /**
     * Same text as ACTION_REFRESH_COMMENT, so the two cannot be told apart.
     */
    public static final String ACTION_PARTY_REFRESH_COMMENT = "com.belvora.chemahe.action.REFRESH_COMMENT";
    public static final String ACTION_PARTY_REFRESH_SIGN = "com.belvora.chemahe.action.REFRESH_SIGN";
    public static final String ACTION_REFRESH_ALBUM = "com.belvora.chemahe.action.REFRESH_ALBUM";
    /**
     * ACTION_PARTY_SINGN_UP and ACTION_NOTICE_HEIGHT are bare words without the package-style
     * prefix of the other action values.
     */
    public static final String ACTION_PARTY_SINGN_UP = "signUp";
    public static final String ACTION_NOTICE_HEIGHT = "HEIGHT";
    public static final String ACTION_SIGN_COMPLETE = "com.belvora.chemahe.action.SIGN_COMPLETE";
    public static final String ACTION_COMPANY_PARTY_COMMENT_COMPLETE = "com.belvora.chemahe.action.COMPANY_PARTY_COMMENT_COMPLETE";
    /**
     * Uses "chemoo" in its prefix where the other action values use "chemahe".
     */
    public static final String ACTION_MESSAGE_CLICKED = "com.belvora.chemoo.action.MESSAGE_CLICKED";
    /**
     * Key values often differ from the constant names, e.g. KEY_EXTRA_FLAG holds "addOrSub" and
     * KEY_EXTRA_IS_CAR_OWNER holds "iscarz".
     */
    public static final String KEY_EXTRA_SIGN_INFO = "SignInfo";
    public static final String KEY_MY_ID = "MyId";
    public static final String KEY_IMG_PATHS = "imgPaths";
    public static final String KEY_ITEM_INDEX = "key_item_index";
    public static final String KEY_EXTRA_POST_INFO = "PostInfo";
    public static final String KEY_EXTRA_PRAISE_INFO = "PraiseInfo";
    public static final String KEY_EXTRA_PRAISE_FLAG = "Praise";
    public static final String KEY_EXTRA_REFRESH_USER_INFO = "RefreshUserInfo";
    public static final String KEY_EXTRA_PARTY_ID = "PARTY_ID";
    public static final String KEY_EXTRA_PARTY = "party";
    public static final String KEY_EXTRA_REFRESH_MODE = "refresh_mode";
    public static final String KEY_EXTRA_REPLY_TYPE = "reply_type";
    public static final String KEY_EXTRA_FLAG = "addOrSub";
    public static final String KEY_EXTRA_GAME_MESSAGE_INFO = "key_extra_game_message_info";
    public static final String KEY_EXTRA_RECEIVE_PUSH_MESSAGE = "KEY_EXTRA_RECEIVE_PUSH_MESSAGE";
    public static final String KEY_EXTRA_TARGET_ID = "TARGET_ID";
    public static final String KEY_EXTRA_TARGET_NAME = "TARGET_NAME";
    public static final String KEY_EXTRA_TARGET_REPLYER = "REPLY_ID";
    public static final String KEY_EXTRA_COMMENT_USER_AVATAR = "commentUserAvatar";
    public static final String KEY_EXTRA_COMMENT_USER_ID = "commentUserId";
    public static final String KEY_EXTRA_COMMENT_CONTENT = "commentContent";
    public static final String KEY_EXTRA_COMMENT_CREATE_TIME = "commentCreateTime";
    public static final String KEY_EXTRA_POSTID = "key_extra_postid";
    public static final String KEY_EXTRA_BASEID = "baseId";
    public static final String KEY_EXTRA_FLAG_REPLY = "FLAG_REPLY";
    public static final String KEY_EXTRA_IS_CAR_OWNER = "iscarz";
    public static final String KEY_EXTRA_ALBUM = "album";
    public static final String KEY_EXTRA_AGE_MIN = "minAge";
    public static final String KEY_EXTRA_AGE_MAX = "maxAge";
    public static final String KEY_EXTRA_SEX = "sex";
    public static final String KEY_EXTRA_DATA = "data";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, twice PIC_SIZE_PER (5,242,880); the product is computed
     * in int and widened to long, and fits well below 2,147,483,647.
     */
    public static final long PIC_SIZE_MAX = 10 * 1024 * 1024;
    //单片大小为5M
    public static final long PIC_SIZE_PER = 5 * 1024 * 1024;
    public static final String RONG_CLOUD_SYSTEM_ID = "CarMachSystemMsg";
    /**
     * ADS_RATIOS and ADS_URLS are parallel, five entries each: index i of one matches index i of
     * the other, e.g. "750*1334" at index 2 pairs with ".../AD_750_1334", so a new size goes into
     * both at the same position; the references are final but array contents can still be changed.
     */
    public static final String[] ADS_RATIOS = {"640*960", "640*1136", "750*1334", "1242*2208", "720*1080"};
    public static final String[] ADS_URLS = {"http://media.carclub.example/ad/AD_640_960",
            "http://media.carclub.example/ad/AD_640_1136",
            "http://media.carclub.example/ad/AD_750_1334",
            "http://media.carclub.example/ad/AD_1242_2208",
            "http://media.carclub.example/ad/AD_720_1080"};
    //SD卡目录
    public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * SDCARD_PICTURES and SDCARD_ROOT are read from Environment during class initialization; the
     * stored paths then stay fixed for the process.
     */
    public static final String SDCARD_PICTURES =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    //照片路径
    public static final String CACHE_PICTURE = SDCARD_PICTURES + File.separator + "CheMaHe";
    /**
     * Root for the cache paths below; e.g. with SDCARD_ROOT "/storage/emulated/0", IMAGE_PATH
     * becomes "/storage/emulated/0/CheMaHe/photos/icon".
     */
    public static final String BASE_CACHE = SDCARD_ROOT + File.separator + "CheMaHe";
    public static final String IMAGE_PATH = BASE_CACHE + File.separator + "photos" + File.separator + "icon";
    public static final String CACHE_FILE_CAR_BRAND = BASE_CACHE + File.separator + "CarBrand";
    /**
     * A file path, not a directory like IMAGE_PATH.
     */
    public static final String CACHE_FILE_AD = BASE_CACHE + File.separator + "ad.png";

    /**
     * Neither final nor constant: HostManager.getApiHost() runs once at class initialization and
     * the joined string is stored, so a later host change is not reflected unless the field is
     * reassigned.
     */
    public static String REPORT_URL = HostManager.getApiHost() + "/report/reportInfo";

    /**
     * The "%s" slot is for String.format, e.g. String.format(SHARE_URL_POST, "42") yields the host
     * + "/post/share/42".
     */
    public static String SHARE_URL_POST = HostManager.getApiHost() + "/post/share/%s";

    public static String SHARE_URL_COMPANY = HostManager.getApiHost() + "/companyActivity/share/%s";

    /**
     * Points at "/activity/share/", the same resource family as HD_LIST, not a user path.
     */
    public static String SHARE_URL_USER = HostManager.getApiHost() + "/activity/share/%s";

    /**
     * A full URL on a separate files host, distinct from CAR_BRAND_URL on BASE_URL.
     */
    public static final String URL_CAR_BRAND = "http://files.carclub.example/car_brand.json";
    /**
     * Plain text, not a parseable URL.
     */
    public static final String URL_INVALID = "This An Invalid Url";
    public static final String ADDRESS_UPDATE = "com.yichuang.qcst.action.COMPLETE";

}
