/*
 * Posts and lists carpool orders for drivers and passengers by building RequestParams and URLs and
 * handing them to the shared HttpUtil. The user type picks between the driver and passenger order
 * paths. Optional fields are added only when they carry a positive number or non-empty text, so
 * the short post overload, which passes zero coordinates and no seat limit, sends just the
 * descriptive fields. Per-order actions (listing or joining passengers, taking an order) address
 * one order by id through URL helpers that append it to the driver or passenger path.
 */
package com.belvora.chemoo.api;

import android.content.Context;
import android.text.TextUtils;

import com.belvora.chemoo.util.http.HostManager;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.loopj.android.http.RequestParams;

public class FreeRideAPI {
    /**
     * Integer codes compared against userType in post and getOrder; any other value makes those
     * methods send no request.
     */
    public class USER_TYPE {
        public static final int DRIVER = 0;
        public static final int PASSENGER = 1;
    }

    /**
     * Address-only overload: coordinates of 0.0 and a maxPassenger of 0 fail the positive checks,
     * so neither location nor seat limit is sent.
     */
    public static void post(Context context, int userType, Long BeginTime, String originAddr, String destAddr, String rewardType,
                            String rewardContent, String remark, ResponseHandler responseHandler) {
        post(context, userType, BeginTime, originAddr, 0.0, 0.0, destAddr, 0.0, 0.0, rewardType, rewardContent, 0, remark, responseHandler);
    }

    public static void post(Context context, int userType, Long beginTime, String originAddr, Double oLat, Double oLng, String destAddr, Double dLat, Double dLng,
                            String rewardType, String rewardContent, Integer maxPassenger, String remark, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("beginTime", beginTime);
        params.put("originDesc", originAddr);
        // Only positive coordinate values are added; zero stands for "no coordinate" here.
        if (oLat > 0)
            params.put("originLatitude", oLat);
        if (oLng > 0)
            params.put("originLongitude", oLng);
        params.put("destDesc", destAddr);
        if (dLat > 0)
            params.put("destLatitude", dLat);
        if (dLng > 0)
            params.put("destLongitude", dLng);
        // rewardType is always sent; rewardContent and remark are sent only when non-empty.
        params.put("rewardType", rewardType);
        if (!TextUtils.isEmpty(rewardContent))
            params.put("rewardContent", rewardContent);
        // A seat limit of zero or less leaves maxParticipants out.
        if (maxPassenger > 0)
            params.put("maxParticipants", maxPassenger);
        if (!TextUtils.isEmpty(remark))
            params.put("remark", remark);

        // The same params go to the driver or passenger order collection, whose paths end in "/".
        if (userType == USER_TYPE.DRIVER) {
            HttpUtil.getInstance().post(context, UrlInterface.URL_CARPOOL_ORDER_DRIVER.getUrl(), params, responseHandler);
        } else if (userType == USER_TYPE.PASSENGER) {
            HttpUtil.getInstance().post(context, UrlInterface.URL_CARPOOL_ORDER_PASSENGER.getUrl(), params, responseHandler);
        }
    }

    /**
     * Passing -1 fails the positive check, so baseId is left out.
     */
    public static void get(Context context, ResponseHandler responseHandler) {
        get(context, -1, responseHandler);
    }

    public static void get(Context context, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (baseId > 0)
            params.put("baseId", baseId);

        HttpUtil.getInstance().get(context, UrlInterface.URL_CARPOOL_ORDER.getUrl(), params, responseHandler);
    }

    public static void getOrder(Context context, int userType, long userId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();

        if (userType == USER_TYPE.DRIVER) {
            // The path already ends in "/", so userId 7 gives host + "/carpool/driver/order/7".
            HttpUtil.getInstance().get(context, UrlInterface.URL_CARPOOL_ORDER_DRIVER.getUrl() + userId, params, responseHandler);
        } else if (userType == USER_TYPE.PASSENGER) {
            HttpUtil.getInstance().get(context, UrlInterface.URL_CARPOOL_ORDER_PASSENGER.getUrl() + userId, params, responseHandler);
        }
    }

    public static void getPassenger(Context context, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Same URL as join: the GET here reads the order's passenger list, and join POSTs to it.
        HttpUtil.getInstance().get(context, UrlInterface.getCarpoolRegisterUrl(baseId), params, responseHandler);
    }

    public static void join(Context context, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        HttpUtil.getInstance().post(context, UrlInterface.getCarpoolRegisterUrl(baseId), params, responseHandler);
    }

    public static void takeOrder(Context context, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Example: baseId 5 gives host + "/carpool/passenger/order/5/driver".
        HttpUtil.getInstance().post(context, UrlInterface.getCarpoolTakeOrderUrl(baseId), params, responseHandler);
    }

    /**
     * Path suffixes joined to the API host at call time by getUrl.
     */
    public enum UrlInterface {
        URL_CARPOOL_ORDER("/carpool/all/order"), URL_CARPOOL_ORDER_DRIVER("/carpool/driver/order/"), URL_CARPOOL_ORDER_PASSENGER("/carpool/passenger/order/");

        private String url;

        UrlInterface(String url) {
            this.url = url;
        }

        /**
         * Example: baseId 5 gives host + "/carpool/driver/order/5/passenger"; these private
         * helpers are still callable from the enclosing class.
         */
        private static String getCarpoolRegisterUrl(long baseId) {
            return URL_CARPOOL_ORDER_DRIVER.getUrl() + baseId + "/passenger";
        }

        private static String getCarpoolTakeOrderUrl(long baseId) {
            return URL_CARPOOL_ORDER_PASSENGER.getUrl() + baseId + "/driver";
        }

        public String getUrl() {
            return HostManager.getApiHost() + url;
        }
    }
}
