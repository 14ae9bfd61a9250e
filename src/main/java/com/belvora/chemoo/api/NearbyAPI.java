/*
 * Sends location queries and position uploads as HTTP requests through HttpUtil.getInstance().
 * Each URL is formed by adding one of three relative path constants to HostManager.getApiHost().
 * The full getNearby, with an explicit radius and a type string, builds the nearby query. The
 * shorter overloads fill in defaults (radius 0, pageNum 0, type USER) and delegate to it.
 * Likewise, the getNearByRange overload without a type delegates to the TYPE version with USER.
 * Calls are independent, and no state is kept between them.
 */
package com.belvora.chemoo.api;

import android.content.Context;

import com.belvora.chemoo.util.http.HostManager;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 附近通用API，包括用户，食物，医院等POI的附近查询以及个人位置信息上传
 */
public class NearbyAPI {

    /**
     * Its name() strings are sent as the type parameter. The query methods also compare against
     * them to decide whether the age and gender filters are added.
     */
    public enum TYPE {
        USER,
        FOOD,
        HOSPITAL
    }

    /**
     * Paths are relative. Each method prepends HostManager.getApiHost() when it runs, so the host
     * is looked up per request rather than fixed here.
     */
    public static final String URL_GETNEARBY = "/geo/position/nearby";

    public static final String URL_NEARBY_RANGE = "/geo/position/range";

    public static final String URL_POSITION = "/geo/position/user";

    /**
     * @param context
     * @param latitude  个人位置信息
     * @param longitude
     * @param handler   结果接收处理类
     */
    public static void postPosition(Context context, double latitude, double longitude, ResponseHandler handler) {
        // Sent as a POST carrying only latitude and longitude. The outcome goes to the handler.
        String url = HostManager.getApiHost() + URL_POSITION;
        RequestParams params = new RequestParams();

        params.put("latitude", latitude);
        params.put("longitude", longitude);
        HttpUtil.getInstance().post(context, url, params, handler);
    }

    /**
     * 获取附近的内容
     *
     * @param context
     * @param radius    半径
     * @param latitude  哪一个纬度位置
     * @param longitude 哪一个精度位置
     * @param type      类型，USER，FOOD，HOSPITAL等
     * @param minAge    最小年龄限制
     * @param maxAge    最大年龄限制
     * @param gender    限制用户性别
     * @param pageNum   页码，从1开始
     * @param handler   结果接收处理类
     */
    public static void getNearby(Context context, double radius, double latitude, double longitude,
                                  String type, String minAge, String maxAge, String gender, int pageNum,
                                  ResponseHandler handler) {
        // Starts with the nearby path, and a positive radius swaps in the range path. With radius
        // 0 or below, as the shorter overloads pass, no radius parameter is sent. For example,
        // radius 2.5 sends a GET to host + "/geo/position/range" with radius=2.5 plus the
        // coordinates.
        String url = HostManager.getApiHost() + URL_GETNEARBY;
        RequestParams params = new RequestParams();

        if (radius > 0) {
            url = HostManager.getApiHost() + URL_NEARBY_RANGE;
            params.put("radius", radius);
        }
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("type", type);
        // The age and gender filters are added only when type is exactly "USER", which is
        // case-sensitive. For "FOOD" or "HOSPITAL" they are left out even when they are non-null.
        if (TYPE.USER.name().equals(type)) {
            params.put("minAge", minAge);
            params.put("maxAge", maxAge);
            params.put("gender", gender);
        }
        // Pages are numbered from 1. A pageNum of 0 or below leaves the parameter out entirely.
        if (pageNum > 0) {
            params.put("pageNum", pageNum);
        }
        HttpUtil.getInstance().get(context, url, params, handler);
    }

    /**
     * Passes pageNum 0, so no page parameter is sent.
     */
    public static void getNearby(Context context, double latitude, double longitude, String minAge,
                                 String maxAge, String gender, ResponseHandler handler) {
        getNearby(context, latitude, longitude, minAge, maxAge, gender, 0, handler);
    }

    public static void getNearby(Context context, double latitude, double longitude, String minAge,
                                 String maxAge, String gender, int pageNum, ResponseHandler handler) {
        // Radius 0 keeps the nearby path and sends no radius.
        getNearby(context, latitude, longitude, 0, minAge, maxAge, gender, pageNum, handler);
    }

    public static void getNearby(Context context, double latitude, double longitude, double radius, String minAge,
                                 String maxAge, String gender, int pageNum, ResponseHandler handler) {
        // Reorders the arguments into the full form, where radius moves ahead of latitude, and
        // fixes type to USER.
        getNearby(context, radius, latitude, longitude, TYPE.USER.name(), minAge, maxAge, gender, pageNum, handler);
    }

    /**
     * 获取一个区域内的内容
     *
     * @param context
     * @param maxLatitude  最大纬度
     * @param minLatitude  最小纬度
     * @param maxLongitude 最大经度
     * @param minLongitude 最小经度
     * @param type         类型，USER，FOOD，HOSPITAL等
     * @param minAge       最小年龄限制
     * @param maxAge       最大年龄限制
     * @param gender       限制用户性别
     * @param pageNum      页码，从1开始
     * @param handler      结果接收处理类
     */
    public static void getNearByRange(Context context, double maxLatitude, double minLatitude,
                                      double maxLongitude, double minLongitude, TYPE type, String minAge,
                                      String maxAge, String gender, int pageNum, ResponseHandler handler) {
        // Always uses the range path and sends the bounding box as four separate bounds. type must
        // be non-null, because name() is called on it for both the parameter and the USER check.
        RequestParams params = new RequestParams();
        String url = HostManager.getApiHost() + URL_NEARBY_RANGE;

        params.put("maxLatitude", maxLatitude);
        params.put("minLatitude", minLatitude);
        params.put("maxLongitude", maxLongitude);
        params.put("minLongitude", minLongitude);
        params.put("type", type.name());
        if (TYPE.USER.name().equals(type.name())) {
            params.put("minAge", minAge);
            params.put("maxAge", maxAge);
            params.put("gender", gender);
        }
        if (pageNum > 0) {
            params.put("pageNum", pageNum);
        }
        HttpUtil.getInstance().get(context, url, params, handler);
    }

    public static void getNearByRange(Context context, double maxLatitude, double minLatitude,
                                      double maxLongitude, double minLongitude, String minAge,
                                      String maxAge, String gender, int pageNum, ResponseHandler handler) {
        // Fixes type to USER, so the age and gender filters are always included.
        getNearByRange(context, maxLatitude, minLatitude, maxLongitude, minLongitude, TYPE.USER, minAge, maxAge, gender, pageNum, handler);
    }

}
