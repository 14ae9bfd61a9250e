/*
 * Wraps one shared AsyncHttpClient behind a lazily created instance and sends GET, POST, DELETE
 * and upload requests through it. Each request method except fileUpload logs the call and
 * substitutes empty parameters for null where it takes parameters. It then reads the access token
 * from CookieUtils and sets it as a header on the shared client before dispatching. Fixed headers
 * describing the platform and version are set once, when the instance is built. Requests can be
 * cancelled per Context or all at once.
 */
package com.belvora.chemoo.util.http;

import android.app.Activity;
import android.content.Context;

import com.belvora.chemoo.ActivityManager;
import com.belvora.chemoo.util.AppUtil;
import com.belvora.chemoo.util.FileUtil;
import com.belvora.chemoo.util.L;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class HttpUtil {

    public static final String KEY_IM_TOKEN = "imToken";
    public static final String KEY_HEADER_TOKEN = "X-Access-Auth-Token";
    public static final String KEY_HEADER_MOBILEOS = "MobileOS";
    public static final String KEY_HEADER_APIVERSION = "ApiVersion";
    public static final String KEY_HEADER_VERSIONCODE = "VersionCode";

    private AsyncHttpClient httpClient;

    private String[] excludeUrls = {"/geo/position/user","/user/login"};
	private static HttpUtil instance = null;

	/**
	 * 为了避免new HttpUtil(),首先屏蔽该构造方法
	 */
	private HttpUtil() {
		if(httpClient == null) {
			httpClient = new AsyncHttpClient();
		}
        httpClient.setTimeout(20000);
        httpClient.addHeader(KEY_HEADER_MOBILEOS, "android");
        // The version code needs a Context, so it is read from the current activity when one
        // exists and falls back to 1 when there is none.
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (activity == null) {
            httpClient.addHeader(KEY_HEADER_APIVERSION, "1.0.0");
            httpClient.addHeader(KEY_HEADER_VERSIONCODE, 1 + "");
        } else {
            httpClient.addHeader(KEY_HEADER_APIVERSION, "1.0.0");
            httpClient.addHeader(KEY_HEADER_VERSIONCODE, AppUtil.getVersionCode(activity) + "");
        }
	}

	public static HttpUtil getInstance() {
		if (instance == null) {
			// Created on the first call, and the constructor's header values hold from then on, so
			// a VersionCode of 1 chosen at that moment stays for the life of the process.
			instance = new HttpUtil();
		}
		return instance;
	}

    public AsyncHttpClient getHttpClient() {
	    return httpClient;
    }

	/**
	 * get请求
	 * @param url 请求地址
	 * @param params 请求参数
	 * @param responseHandler 回调
	 */
	public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        log("GET请求：" + url);
        if (params != null) {
            log("请求参数：" + params.toString());
        } else {
            log("请求参数：null");
            // A null params becomes an empty set, so the client always receives a non-null object.
            params = new RequestParams();
        }
        String token = CookieUtils.get(KEY_HEADER_TOKEN,context);
        // Only whether a token exists is logged; its value is masked as "***".
        log("缓存Token::" + (token == null ? "null" : "***"));
        // The header is set on the shared client, not on this request, so this token also goes out
        // with later requests until it is set again.
        httpClient.addHeader(KEY_HEADER_TOKEN, token);
		httpClient.get(context, url, params, responseHandler);
	}

	/**
	 * post请求
	 * @param url 请求地址
	 * @param params 请求参数
	 * @param responseHandler 回调
	 */
	public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        log("POST请求：" + url);
        if (params != null) {
            log("请求参数：" + params.toString());
        } else {
            log("请求参数：null");
            params = new RequestParams();
        }
        // Sends the parameters as a JSON body instead of form encoding.
        params.setUseJsonStreamer(true);
        String token = CookieUtils.get(KEY_HEADER_TOKEN,context);
        log("缓存Token::" + (token == null ? "null" : "***"));
        httpClient.addHeader(KEY_HEADER_TOKEN, token);
		httpClient.post(context, url, params, responseHandler);
	}

    /**
     * post请求
     * @param url 请求地址
     * @param params 请求参数
     * @param responseHandler 回调
     */
    public void post(Context context, String url, StringEntity params, AsyncHttpResponseHandler responseHandler) {
        log("POST请求：" + url);
        if (params != null) {
            try {
                log("请求参数：" + FileUtil.streamToString(params.getContent()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            log("请求参数：null");
            try {
                // With no entity given, the body becomes the empty JSON object "{}", which matches
                // the application/json content type used below.
                params = new StringEntity(new JSONObject().toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String token = CookieUtils.get(KEY_HEADER_TOKEN,context);
        log("缓存Token::" + (token == null ? "null" : "***"));
        httpClient.addHeader(KEY_HEADER_TOKEN, token);
        httpClient.post(context, url, params, "application/json",responseHandler);
    }

	/**
	 * delete请求
	 * @param url 请求地址
	 * @param responseHandler 回调
	 */
	public void delete(Context context, String url, AsyncHttpResponseHandler responseHandler) {
		log("DELETE请求：" + url);
        String token = CookieUtils.get(KEY_HEADER_TOKEN,context);
        log("缓存Token::" + (token == null ? "null" : "***"));
        httpClient.addHeader(KEY_HEADER_TOKEN, token);
		httpClient.delete(context, url, responseHandler);
	}

    /**上传文件
     * post请求
     * @param url 请求地址
     * @param params 请求参数
     * @param responseHandler 回调
     */
	public void fileUpload(Context context, String token, String url, RequestParams params, AsyncHttpResponseHandler responseHandler){
        log("POST File Upload请求：" + url);
        if (params != null) {
            log("请求参数：" + params.toString());
        } else {
            log("请求参数：null");
            params = new RequestParams();
        }
        // Uploads go as multipart form data rather than JSON, and the repeatable entity lets the
        // body be sent again if the client retries.
        params.setUseJsonStreamer(false);
        params.setHttpEntityIsRepeatable(true);
        // Uses the caller's upload token instead of the cookie token, and this header also stays
        // on the shared client afterwards.
        httpClient.addHeader("X-Upload-Auth-Token", token);
        httpClient.post(context, url, params, responseHandler);
    }
	
	/**
	 * 取消请求
	 */
	public void cancelRequest(Context context) {
		// Cancels every request started with this Context, interrupting those already running.
		httpClient.cancelRequests(context, true);
	}

	/**
	 * 取消请求
	 */
	public void cancelAllRequest() {
		httpClient.cancelAllRequests(true);
	}

	/**
	 * 输出日志
	 */
	private static void log(String msg) {
		L.v(HttpUtil.class, msg);
	}
}
