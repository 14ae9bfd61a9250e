/*
 * Issues game requests through the shared HttpUtil: rankings, a user's rank, applying for a game
 * or question set, reporting results, share info and the category list. Every endpoint path is
 * nested under "/game", because UrlInterface.getUrl joins the API host, the URL_GAME_BASE segment
 * and the entry's own segment. Overloads without a paging id pass -1, which the positive checks
 * turn into an omitted baseId. The daily ranking defaults to yesterday's date when none is given.
 */
package com.belvora.chemoo.api;

import android.content.Context;
import android.text.TextUtils;

import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.util.http.HostManager;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

public class GameAPI {

    public static void getGameRankTotal(Context context, ResponseHandler responseHandler) {
        // -1 fails the baseId > 0 check, so no baseId is sent.
        getGameRankTotal(context, -1, responseHandler);
    }

    public static void getGameRankTotal(Context context, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (baseId > 0)
            params.put("baseId", baseId);

        HttpUtil.getInstance().get(context, UrlInterface.URL_RANK_TOTAL.getUrl(), params, responseHandler);
    }

    public static void getGameRankDaily(Context context, ResponseHandler responseHandler) {
        getGameRankDaily(context, -1, responseHandler);
    }

    public static void getGameRankDaily(Context context, long baseId, ResponseHandler responseHandler) {
        // A null date makes the three-argument version fall back to yesterday.
        getGameRankDaily(context, null, baseId, responseHandler);
    }

    public static void getGameRankDaily(Context context, String date, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (baseId > 0)
            params.put("baseId", baseId);
        // For a null or empty date, the calendar is moved back one day from now and formatted as
        // yyyy-MM-dd; on the first of a month, Calendar rolls this back to the previous month's
        // last day.
        if (TextUtils.isEmpty(date)) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            params.put("gameDate", TimeFormater.format("yyyy-MM-dd", cal.getTime()));
        } else {
            params.put("gameDate", date);
        }
        HttpUtil.getInstance().get(context, UrlInterface.URL_RANK_DAILY.getUrl(), params, responseHandler);
    }

    public static void getUserGameInfo(Context context, long userId, ResponseHandler responseHandler) {
        // A non-positive id returns at once: nothing is sent and the handler receives no callback.
        if (userId <= 0) return;
        RequestParams params = new RequestParams();
        // Example: userId 12 gives host + "/game/userRank/12".
        HttpUtil.getInstance().get(context, UrlInterface.URL_USER_GAME_INFO.getUrl() + "/" + userId, params, responseHandler);
    }

    public static void applyGame(Context context, ResponseHandler responseHandler) {
        applyGame(context, -1, responseHandler);
    }

    /**
     * categoryId is sent only when positive; otherwise the POST carries no parameters.
     */
    public static void applyGame(Context context, long catetoryId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (catetoryId > 0)
            params.put("categoryId", catetoryId);
        HttpUtil.getInstance().post(context, UrlInterface.URL_APPLY.getUrl(), params, responseHandler);
    }

    /**
     * Same positive check as applyGame, but posts to the orientation question endpoint.
     */
    public static void applyQuestions(Context context, long categoryId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (categoryId > 0)
            params.put("categoryId", categoryId);
        HttpUtil.getInstance().post(context, UrlInterface.URL_APPLY_QUESTIONS.getUrl(), params, responseHandler);
    }

    public static void postGameResult(Context context, long score, long goldNum, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Score and gold count go out under the field names gameResult and goldCount.
        params.put("gameResult", score);
        params.put("goldCount", goldNum);
        HttpUtil.getInstance().post(context, UrlInterface.URL_REPORT.getUrl(), params, responseHandler);
    }

    /**
     * Only builds the share URL and does not send it, e.g. score 80, total 100 and standard 60
     * give host + "/game/shareGameConfigInfo/80/100/60".
     */
    public static String shareGame(long score, long total, long firendStandard) {
        return UrlInterface.URL_GAME_SHARE.getUrl() + "/" + score + "/" + total + "/" + firendStandard;
    }

    /**
     * GETs the same URL that the String-returning overload builds.
     */
    public static void shareGame(Context context, long score, long total, long firendStandard, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        HttpUtil.getInstance().get(context, UrlInterface.URL_GAME_SHARE.getUrl() + "/" + score + "/" + total + "/" + firendStandard
                , params, responseHandler);
    }

    public static void getGameCategory(Context context, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        HttpUtil.getInstance().get(context, UrlInterface.URL_GAME_CATEGORY.getUrl(), params, responseHandler);
    }

    /**
     * URL_GAME_BASE serves as the prefix of all entries; calling getUrl on it would give host +
     * "/game/game".
     */
    public enum UrlInterface {
        URL_GAME_BASE("/game"), URL_APPLY("/apply"), URL_APPLY_QUESTIONS("/applyForOrientation"), URL_REPORT("/report"),
        URL_RANK_TOTAL("/rank"),URL_RANK_DAILY("/intradayRank"),
        URL_USER_GAME_INFO("/userRank"), URL_GAME_SHARE("/shareGameConfigInfo"), URL_GAME_CATEGORY("/categoryList");
        private String url;

        UrlInterface(String url) {
            this.url = url;
        }

        public String getUrl() {
            return HostManager.getApiHost() + URL_GAME_BASE.url + url;
        }
    }

    /**
     * Maps each game user kind to the numeric code returned by getType: 1 and 2 respectively.
     */
    public static enum GameUserType {
        Noamal(1), Robot(2);
        private int typeCode;

        GameUserType(int typeCode) {
            this.typeCode = typeCode;
        }

        public int getType() {
            return typeCode;
        }
    }
}
