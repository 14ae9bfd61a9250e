/*
 * Adapts the text-based async HTTP callbacks into a two-method contract for subclasses: a success
 * callback with the raw body, and a failure callback with the body plus a Chinese user-facing
 * message. On failure the body is parsed as an ErrorModel. Its business status is mapped to a
 * message first, and the HTTP status code is consulted only if that yields nothing. Some
 * expired-login and disabled-account cases show a toast, clear cookies, close open activities and
 * open the login screen. On success the body is handed on before a token field in it is used to
 * extend the login cookie.
 */
package com.belvora.chemoo.util.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.ActivityManager;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.ui.user.LoginActivity;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.T;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandler extends TextHttpResponseHandler {

    /**
     * Used three ways here: as the JSON field checked in success bodies, as the cookie whose
     * expiry is refreshed, and as the text searched for in HTTP 400 error messages.
     */
    public static final String KEY_RESPONSE_TOKEN = "X-Access-Auth-Token";

	/**
	 * 获取response包含的头信息
	 */
	private Header[] headers;
	
	/**
	 * 请求成功回调方法
	 * 
	 * @param responsText
	 *            回调response.body内容
	 */
	public abstract void onSuccess(String responsText);

	/**
	 * 请求出错回调方法
	 * 
	 * @param errorMsg
	 *            响应内容
	 * @param errorType
	 *			  错误提示信息
	 */
	public abstract void onFailure(String errorMsg, String errorType);

	/**
	 * Extra success hook with an empty default, so subclasses override it only when needed; the
	 * overrides in this class call the single-string version instead.
	 */
	public void onSuccess(ArrayList<String> listResponse) {
	}
	
	/**
	 * Both library callbacks store the headers before calling the subclass, so reading them inside
	 * onSuccess or onFailure gives the current response's headers.
	 */
	public Header[] getHeaders() {
		return headers;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}


    // handler 生命周期
    @Override
    public void onStart() {
        super.onStart();
    }

    // 请求失败调用
	@Override
	public void onFailure(int statusCode,Header[] headers,String responseString ,Throwable e) {

        setHeaders(headers);

        // Logging happens before parsing, so the raw response is recorded even when the body
        // cannot be parsed.
        printResponse(statusCode, headers, responseString, e);

		// Stays null if the body cannot be parsed as an ErrorModel; parse exceptions are only
		// printed, so non-JSON bodies fall to the fallback branch below.
		ErrorModel errMsgBean = null;
		try {
            errMsgBean = JSON.parseObject(responseString, ErrorModel.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		String errMsg = "";
		// Without a usable error body, the subclass receives a synthetic ErrorModel serialized to
		// JSON instead of the raw response; the HTTP status and Throwable are not examined on this
		// path.
		if (errMsgBean == null) {
			errMsgBean = new ErrorModel("网络异常", "网络异常", "网络异常", "/", 0, System.currentTimeMillis());
			onFailure(JSON.toJSONString(errMsgBean),"网络异常");
		}else{

            int status = -1;
            if (errMsgBean != null) {
                status = errMsgBean.getStatus();
            }

			// First pass: only body codes of 1000 and above are matched here; an unmatched status,
			// including 0, leaves errMsg empty and hands over to the HTTP status switch below.
			switch (status) {
			    case ERR_CODE.USER_NOT_FOUND:
				    errMsg = "用户不存在";
				    break;
			    case ERR_CODE.USER_IS_EXIST:
				    errMsg = "用户已存在";
				    break;
			    case ERR_CODE.INVALID_PASSWORD:
				    errMsg = "用户名或密码错误";
				    break;
			    case ERR_CODE.INVALID_MSG_CODE:
				    errMsg = "验证码错误";
				    break;
			    case ERR_CODE.INVALIDE_INVALIDATE_CODE:
				    errMsg = "校验码错误";
				    break;
                // For 1006, 1007 and 1000 the session is cleared and the login screen opened;
                // because errMsg is then non-empty, the subclass's onFailure is still called
                // afterwards with the same message.
                case ERR_CODE.INVALID_TOKEN:// 登录过期-验证失败
                    errMsg = "登录信息已过期，请重新登录";
                    T.showMsgS(CheMaHeApp.applicationContext,errMsg);
                    // 清除登录session及跳转至登录页面
                    logout();
                    break;
                case ERR_CODE.EXPIRED_TOKEN:// 登录过期-token过期
                    errMsg = "登录信息已过期，请重新登录";
                    T.showMsgS(CheMaHeApp.applicationContext,errMsg);
                    // 清除登录session及跳转至登录页面
                    logout();
                    break;
                case ERR_CODE.USER_DELETED://用户已删除
                    errMsg = "用户已禁用";
                    T.showMsgS(CheMaHeApp.applicationContext,"你的账号已被禁用");
                    // 清除登录session及跳转至登录页面
                    logout();
                    break;
                case ERR_CODE.SEND_MSG_CODE_FAIL:// 发送短信验证码失败
                    errMsg = "发送短信验证码失败";
                    break;
			    case ERR_CODE.POST_NOT_FOUND:
				    errMsg = "帖子不存在";
				    break;
			    case ERR_CODE.POST_DELETED:
				    errMsg = "帖子已删除";
				    break;
			    case ERR_CODE.ACTIVITY_NOT_FOUND: // 活动不存在
				    errMsg = "活动不存在";
				    break;
			    case ERR_CODE.ACTIVITY_DELETED:// 活动已删除
				    errMsg = "活动已删除";
				    break;
                case ERR_CODE.ACTIVITY_CANCELED: // 活动已取消
                    errMsg = "活动已取消";
                    break;
                case ERR_CODE.ACTIVITY_FINISHED: // 活动已结束
                    errMsg = "活动已结束";
                    break;
                case ERR_CODE.ACTIVITY_REG_STOPPED: // 报名已截止
                    errMsg = "报名已截止";
                    break;
                case ERR_CODE.ACTIVITY_REG_LIMIT: // 报名人数已达上限
                    errMsg = "报名人数到达上限";
                    break;
                case ERR_CODE.ACTIVITY_HAS_REG: // 活动已报名
                    errMsg = "活动已报名";
                    break;
                // Uses the server's own text; if that text is empty, errMsg stays empty and
                // handling moves on to the HTTP status switch.
                case ERR_CODE.MALL_NO_ENOUGH_RESERVE: // 商品库存不足
                    errMsg = errMsgBean.getMessage();
                    break;
			}

            // Any business-code message wins over the HTTP status, and the raw body is what the
            // subclass receives.
            if (!TextUtils.isEmpty(errMsg)) {
                onFailure(responseString, errMsg);
            } else {
                // The server message becomes the default, but several HTTP cases below overwrite
                // it with fixed text.
                if (errMsgBean != null) {
                    errMsg = errMsgBean.getMessage();
                }
                // Second pass on the HTTP status code, using the 0–500 constants; codes not
                // listed, such as 403, reach the default case.
                switch (statusCode) {
                    case ERR_CODE.INVALID_PARAMS: // 请求参数异常
                        // Example: HTTP 400 with body status 0 and message "Missing
                        // X-Access-Auth-Token" matches nothing in the first switch, then contains
                        // the token name here, so the user is logged out; this branch does not
                        // call the subclass's onFailure.
                        if (!TextUtils.isEmpty(errMsg) && errMsg.contains(KEY_RESPONSE_TOKEN)) {
                            errMsg = "登录信息已过期，请重新登录";
                            T.showMsgS(CheMaHeApp.applicationContext, errMsg);
                            // 清除登录session及跳转至登录页面
                            logout();
                        } else if (!TextUtils.isEmpty(errMsg)) {
                            onFailure(responseString, errMsg);
                        } else {
                            onFailure(responseString, "请求参数异常");
                        }
                        break;
                    case ERR_CODE.AUTHEN_FAILED:// 登录过期-未登录
                        // 判断是否为图片上传
                        if (getRequestURI().toString().equalsIgnoreCase(HostManager.getUploadUrl())) {
                            onFailure(responseString, "上传图片token无效");
                        } else {
                            errMsg = "登录信息已过期，请重新登录";
                            T.showMsgS(CheMaHeApp.applicationContext,errMsg);
                            // 清除登录session及跳转至登录页面
                            logout();
                        }
                        break;
                    case ERR_CODE.INVALID_URL: // 资源不存在
                        errMsg = "资源不存在";
                        onFailure(responseString, errMsg);
                        break;
                    case ERR_CODE.NOT_MODIFIED: // 资源没变化
                        errMsg = "文件无更新";
                        onFailure(responseString, errMsg);
                        break;
                    case ERR_CODE.DUPLICATED://用户名重复
                        errMsg = "用户名已存在";
                        onFailure(responseString, errMsg);
                        break;
                    case ERR_CODE.UNKNOW: // 网络不给力
                        errMsg = "网络不给力";
                        onFailure(responseString, errMsg);
                        break;
                    case ERR_CODE.INVALID_INTERNAL: // 服务端异常
                        errMsg = "服务端异常";
                        onFailure(responseString, errMsg);
                        break;
                    default:
                        // Falls back to the Throwable's message, which may be null, so the
                        // subclass can receive a null error text here.
                        errMsg = e==null?null:e.getMessage();
                        onFailure(responseString, errMsg);
                        break;
                }
            }
		}
	}

    // 清除登录session及跳转至登录页面
    private void logout() {
        // Cookies are cleared first so the login session is gone before the login screen opens.
        CookieUtils.clear();
        final Context context = CheMaHeApp.applicationContext;
        // 关闭所有activity
        ActivityManager.getInstance().finishAllActivity();

        Intent intent = new Intent(context, LoginActivity.class);
        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 请求成功调用
     *
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String result) {

		setHeaders(headers);

        printResponse(statusCode, headers, result, null);

        // The subclass callback runs before the cookie refresh, so it sees the response even when
        // the body is not JSON.
        onSuccess(result);

        // 刷新cookie，延长登录信息
        if (!TextUtils.isEmpty(result)) {
            // Only bodies beginning with '{' are treated as JSON objects; arrays and plain text
            // skip the refresh, and a malformed object only prints the exception.
            if (result.startsWith("{")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj != null) {
                        // optString yields an empty string when the field is missing, so only a
                        // non-empty token field extends the cookie; the token value itself is not
                        // stored, only the existing cookie's expiry is refreshed.
                        String token = jsonObj.optString(KEY_RESPONSE_TOKEN);
                        if (!TextUtils.isEmpty(token)) {
                            CookieUtils.refreshExpire(KEY_RESPONSE_TOKEN);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
	}

    /**
     * Writes one debug line per item: outcome, error message, request URI when known, status code,
     * headers and body; a null error selects the success wording.
     */
    private void printResponse(int statusCode, Header[] headers, String result, Throwable error) {
        if (error == null) {
            log("------http请求成功------");
        } else {
            log("------http请求失败------");
            log("异常描述：" + error.getMessage());
        }
        if (getRequestURI() != null) {
            log("请求地址：" + getRequestURI().toString());
        }
        log("响应状态码：" + statusCode);

        // Headers are joined as name=value; pairs, e.g. two headers give "A=1;B=2;", and null
        // headers log an empty string.
        StringBuffer headerSb = new StringBuffer();
        if (headers != null) {
            for (Header header : headers) {
                headerSb.append(header.getName()).append("=").append(header.getValue()).append(";");
            }
        }
        log("响应头：" + headerSb);
        log("响应数据：" + result);
    }

    private void log(String msg){
        L.d(ResponseHandler.class, msg);
    }

	/**
	 * The constants are matched against two sources: those from 0 to 500 against the HTTP status
	 * code in onFailure's second pass, and those of 1000 and above against the error body's status
	 * field in its first pass.
	 */
	public class ERR_CODE {
		// Success
		public final static int SUCCESS = 200; //成功
		public final static int SUCCESS_WITH_DATA = 201; //成功且有bean返回
		public final static int SUCCESS_WITHOUT_DATA = 204;

		// Invalid params
		public final static int UNKNOW = 0; //网络不给力
		public final static int INVALID_PARAMS = 400; // 请求参数异常
		public final static int FORBIDDEN = 403; // 禁止访问
		public final static int AUTHEN_FAILED = 401; // 登录过期-未登录
		public final static int NOT_MODIFIED = 304; // 资源没变化
		public final static int DUPLICATED = 409; // 资源重复
		public final static int INVALID_URL = 404; // 资源不存在
		public final static int INVALID_INTERNAL = 500; // 服务端异常

		// user
		public final static int USER_IS_EXIST = 1002; //用户已存在
		public final static int USER_NOT_FOUND = 1001; //用户不存在
		public final static int USER_DELETED = 1000; //用户已删除
		public final static int INVALID_PASSWORD = 1003; //用户名密码错误
		public final static int INVALID_MSG_CODE = 1004; //验证码错误
		public final static int INVALIDE_INVALIDATE_CODE = 1005; //校验码错误
		public final static int EXPIRED_TOKEN = 1007;   // 登录过期
		public final static int INVALID_TOKEN = 1006;  // 登录过期

		// sms
		public final static int SEND_MSG_CODE_FAIL = 2000;

		// post
		public final static int POST_NOT_FOUND = 3000;
		public final static int POST_DELETED = 3001;

		// Activity
		public final static int ACTIVITY_NOT_FOUND = 4000;
		public final static int ACTIVITY_REG_STOPPED = 4001;
		public final static int ACTIVITY_CANCELED = 4002;
		public final static int ACTIVITY_FINISHED = 4003;
		public final static int ACTIVITY_DELETED = 4004;
		public final static int ACTIVITY_REG_LIMIT = 4005;
		public final static int ACTIVITY_HAS_REG = 4006;

		// Mall
		public final static int MALL_NO_ENOUGH_RESERVE = 5001;
	}
}
