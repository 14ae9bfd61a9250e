/*
 * Builds request URLs for app-wide endpoints and sends them through the shared HttpUtil instance,
 * mostly as thin wrappers that pair one UrlInterface path with a GET or POST. Endpoint paths are
 * stored as suffixes and joined to HostManager's API host only when getUrl is called, so a host
 * change takes effect on the next request. Cached resources such as the car-brand list and ad
 * images go through getViaEtag instead. That method reads a stored ETag under a per-resource key
 * and sends it as If-None-Match on the shared client before issuing the GET.
 */
package com.belvora.chemoo.api;

import android.content.Context;
import android.text.TextUtils;

import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.NetUtil;
import com.belvora.chemoo.util.http.CookieUtils;
import com.belvora.chemoo.util.http.HostManager;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;

public class CommonAPI {
    /**
     * Keys under which CookieUtils keeps the last ETag for ad images and for the car-brand list;
     * each cached resource passes its own key to getViaEtag.
     */
    public static final String KEY_ETAG_AD = "ETag_Ad";
    public static final String KEY_ETAG_CAR_BRAND = "ETag_Car_Brand";
    /**
     * HTTP header names: the server's validator (ETag) and the conditional request header that
     * carries it back (If-None-Match).
     */
    public static final String KEY_HEADER_ETAG = "ETag";
    public static final String KEY_HEADER_NONE_MATCH = "If-None-Match";

    /**
     * Sends a GET with an empty parameter set, so the URL is requested exactly as given.
     */
    public static void get(Context context, String url, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        HttpUtil.getInstance().get(context, url, params, responseHandler);
    }

    public static void post(Context context, String url, RequestParams params, ResponseHandler responseHandler) {
        HttpUtil.getInstance().post(context, url, params, responseHandler);
    }

    /**
     * Path suffixes of common endpoints; getUrl prefixes the current API host at call time, e.g.
     * URL_AD becomes host + "/ad".
     */
    public enum UrlInterface {
        URL_VERSION("/appVersion"), URL_AD("/ad"), URL_AD_INFO("/ad/adUrl");

        private String url;

        UrlInterface(String url) {
            this.url = url;
        }

        /**
         * The feedback path embeds the user id, e.g. userId 42 gives host + "/user/42/feedback".
         */
        public static String getURL_Feedback(long userId) {
            return HostManager.getApiHost() + "/user/" + userId + "/feedback";
        }

        public String getUrl() {
            return HostManager.getApiHost() + url;
        }
    }

    /**
     * Fetches the car-brand JSON from a fixed asset URL outside the API host, sending the ETag
     * stored under KEY_ETAG_CAR_BRAND; the text handler receives the body.
     */
    public static void getCarBrand(Context context, TextHttpResponseHandler responseHandler) {
        getViaEtag(context, "http://assets.example/brands/car_brand.json", KEY_ETAG_CAR_BRAND, responseHandler);
    }

    public static void getAds(Context context, ResponseHandler responseHandler) {
        String url = UrlInterface.URL_AD.getUrl();
        RequestParams params = new RequestParams();
        HttpUtil.getInstance().get(context, url, params, responseHandler);
    }

    /**
     * adUrl is used as given, not joined to the API host, and every ad image shares the single
     * KEY_ETAG_AD entry.
     */
    public static void getAdImg(Context context, String adUrl, BinaryHttpResponseHandler responseHandler) {
        getViaEtag(context, adUrl, KEY_ETAG_AD, responseHandler);
    }

    /**
     * Despite the get prefix, this issues a POST with no parameters to the ad-info endpoint.
     */
    public static void getAd(Context context, ResponseHandler responseHandler) {
        String url = UrlInterface.URL_AD_INFO.getUrl();
        RequestParams params = new RequestParams();
        HttpUtil.getInstance().post(context, url, params, responseHandler);
    }

    /**
     * Reads the ETag saved under key and sends it as If-None-Match on the client returned by
     * HttpUtil, so the server can tell whether the cached copy is current; nothing here stores the
     * returned ETag under key.
     */
    public static void getViaEtag(Context context, String url, String key, AsyncHttpResponseHandler responseHandler) {
        // Without a connection nothing is sent, and the handler is told at once that the request failed.
        if (NetUtil.isConnect(context)) {
            String etag = CookieUtils.get(key, context);
            AsyncHttpClient client = HttpUtil.getInstance().getHttpClient();
            if (TextUtils.isEmpty(etag)) {
                // Logging only: a missing or empty ETag is logged as "null", but the header is
                // still added with that value.
                log(key + "::null");
            } else {
                log(key + "::" + etag);
            }
            log("Url::" + url);
            // The header is set on the client object before get is called, so that this GET
            // carries it.
            client.addHeader(KEY_HEADER_NONE_MATCH, etag);
            client.get(context, url, responseHandler);
        } else {
            // Status 0 with no headers or body marks a local failure; sendFinishMessage follows so
            // the handler's finish callback still runs.
            responseHandler.sendFailureMessage(0, null, null, new IOException("no network"));
            responseHandler.sendFinishMessage();
        }
    }

    /**
     * Same conditional GET flow as the four-argument overload, including the offline failure path.
     */
    public static void getViaEtag(Context context, String url, String key, long timeout, AsyncHttpResponseHandler responseHandler) {
        if (NetUtil.isConnect(context)) {
            String etag = CookieUtils.get(key, context);
            AsyncHttpClient client = HttpUtil.getInstance().getHttpClient();
            if (TextUtils.isEmpty(etag)) {
                log(key + "::null");
            } else {
                log(key + "::" + etag);
            }
            log("Url::" + url);
            client.addHeader(KEY_HEADER_NONE_MATCH, etag);
            client.get(context, url, responseHandler);
        } else {
            responseHandler.sendFailureMessage(0, null, null, new IOException("no network"));
            responseHandler.sendFinishMessage();
        }
    }

    /**
     * Sends type and version as query parameters, e.g. version "1.2" goes out as version=1.2.
     */
    public static void getVersion(Context context, String type, String version, ResponseHandler responseHandler) {
        String url = UrlInterface.URL_VERSION.getUrl();
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("version", version);
        HttpUtil.getInstance().get(context, url, params, responseHandler);
    }

    public static void feedback(Context context, long userId, String feedback, ResponseHandler responseHandler) {
        String url = UrlInterface.getURL_Feedback(userId);
        RequestParams params = new RequestParams();
        // Concatenating with "" turns a null feedback into the text "null" rather than a null
        // parameter value.
        params.put("content", "" + feedback);
        HttpUtil.getInstance().post(context, url, params, responseHandler);
    }

    /**
     * Every log line in this class passes through here with the tag "TAG".
     */
    private static void log(String msg) {
        L.v("TAG", msg);
    }
}
