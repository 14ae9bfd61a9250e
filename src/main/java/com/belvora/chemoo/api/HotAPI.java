/*
 * Fetches "popular" content lists with GET requests through the shared HttpUtil: the hot list and
 * the edit, live, tutorial, destination, guide and equipment sections. Each HotUrl entry stores a
 * path that already includes the "/popular" segment, and getUrl joins it to the API host at call
 * time. The section methods share one pattern: an optional baseId is sent only when it is not
 * zero.
 */
package com.belvora.chemoo.api;

import android.content.Context;

import com.belvora.chemoo.util.http.HostManager;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.loopj.android.http.RequestParams;

public class HotAPI {
    public static void getHot(Context context, ResponseHandler responseHandler) {
        // Passes null params rather than an empty RequestParams, unlike the section methods below.
        HttpUtil.getInstance().get(context, HotUrl.URL_HOT.getUrl(), null, responseHandler);
    }
    public static void getHotEdits(Context context, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Zero means no paging id; unlike the positive checks in the other API classes, a negative
        // baseId is still sent.
        if (0 != baseId)
            params.put("baseId", baseId);
        HttpUtil.getInstance().get(context, HotUrl.URL_HOT_EDIT.getUrl(), params, responseHandler);
    }

    public static void getHotLives(Context context, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (0 != baseId)
            params.put("baseId", baseId);
        HttpUtil.getInstance().get(context, HotUrl.URL_HOT_LIVE.getUrl(), params, responseHandler);
    }
    public static void getHotTutorials(Context context, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (0 != baseId)
            params.put("baseId", baseId);
        HttpUtil.getInstance().get(context, HotUrl.URL_HOT_TUTORIAL.getUrl(), params, responseHandler);
    }

    public static void getHotDestinations(Context context, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (0 != baseId)
            params.put("baseId", baseId);
        HttpUtil.getInstance().get(context, HotUrl.URL_HOT_DESTINATION.getUrl(), params, responseHandler);
    }

    public static void getHotGuides(Context context, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (0 != baseId)
            params.put("baseId", baseId);
        HttpUtil.getInstance().get(context, HotUrl.URL_HOT_GUIDE.getUrl(), params, responseHandler);
    }

    public static void getHotEquipments(Context context, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (0 != baseId)
            params.put("baseId", baseId);
        HttpUtil.getInstance().get(context, HotUrl.URL_HOT_EQUIPMENT.getUrl(), params, responseHandler);
    }

    /**
     * Constants are built in declaration order, so URL_HOT_BASE.url is already set when later
     * constants read it; e.g. URL_HOT_GUIDE holds "/popular/raider".
     */
    public static enum HotUrl {
        URL_HOT_BASE("/popular"), URL_HOT(URL_HOT_BASE.url + "/hotList"), URL_HOT_EDIT(URL_HOT_BASE.url + "/edit"), URL_HOT_LIVE(URL_HOT_BASE.url + "/live"),
        URL_HOT_TUTORIAL(URL_HOT_BASE.url + "/tutorial"),URL_HOT_DESTINATION(URL_HOT_BASE.url + "/destination")
        ,URL_HOT_GUIDE(URL_HOT_BASE.url + "/raider"),URL_HOT_EQUIPMENT(URL_HOT_BASE.url + "/equipment");
        private String url;

        HotUrl(String url) {
            this.url = url;
        }

        /**
         * Example: URL_HOT gives host + "/popular/hotList".
         */
        public String getUrl() {
            return HostManager.getApiHost() + url;
        }
    }
}
