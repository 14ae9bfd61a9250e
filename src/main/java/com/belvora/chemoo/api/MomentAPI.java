/*
 * Sends requests for posts in the moments feed through the shared HttpUtil: creating, reposting,
 * deleting and listing posts, liking and unliking, and adding, listing and deleting replies. All
 * URLs derive from the single "/post" path, with UrlInterface helpers appending a post id plus
 * "/like" or "/reply", and a reply id for deletion. Create and repost calls either build form
 * parameters that skip empty or non-positive values, or pass a prebuilt StringEntity body
 * unchanged. Reply creation normalises the target type before sending, while replay2 sends its
 * arguments as given.
 */
package com.belvora.chemoo.api;

import android.content.Context;
import android.text.TextUtils;

import com.belvora.chemoo.util.http.HostManager;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PostLikeInfo;
import com.belvora.chemoo.vo.PostReplyInfo;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.StringEntity;

public class MomentAPI {
    public enum UrlInterface {
        URL_POST("/post");

        private String url;

        UrlInterface(String url) {
            this.url = url;
        }

        /**
         * Example: postId 9 gives host + "/post/9/like"; the same URL serves POST, GET and DELETE
         * of likes.
         */
        private static String URL_POST_LIKE(long postId) {
            return URL_POST.getUrl() + "/" + postId + "/like";
        }

        /**
         * Example: postId 9 gives host + "/post/9/reply".
         */
        private static String getPostReplyUrl(long postId) {
            return URL_POST.getUrl() + "/" + postId + "/reply";
        }

        /**
         * Example: postId 9 and replyId 3 give host + "/post/9/reply/3".
         */
        private static String getPostReplyDeleteUrl(long postId, long replyId) {
            return URL_POST.getUrl() + "/" + postId + "/reply/" + replyId;
        }

        public String getUrl() {
            return HostManager.getApiHost() + url;
        }
    }

    /**
     * Plain post with pictures: -1 keeps repostId out of the request.
     */
    public static void post(Context context, String content, String pics, ResponseHandler responseHandler) {
        post(context, content, -1, pics, responseHandler);
    }

    /**
     * Repost without pictures: the null pics fails the non-empty check.
     */
    public static void post(Context context, String content, long repostId, ResponseHandler responseHandler) {
        post(context, content, repostId, null, responseHandler);
    }

    public static void post(Context context, String content, long repostId, String pics, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Each field is optional, so a call with empty content, a non-positive repostId and empty
        // pics posts an empty parameter set.
        if (!TextUtils.isEmpty(content))
            params.put("content", content);
        if (repostId > 0)
            params.put("repostId", repostId);
        if (!TextUtils.isEmpty(pics))
            params.put("pics", pics);
        HttpUtil.getInstance().post(context, UrlInterface.URL_POST.getUrl(), params, responseHandler);
    }

    /**
     * Sends a prebuilt body to the post endpoint; addPost does the same for any URL the caller
     * chooses.
     */
    public static void post(Context context, StringEntity entity, ResponseHandler responseHandler) {
        HttpUtil.getInstance().post(context, UrlInterface.URL_POST.getUrl(), entity, responseHandler);
    }

    public static void addPost(Context context, String url, StringEntity entity, ResponseHandler responseHandler) {
        HttpUtil.getInstance().post(context, url, entity, responseHandler);
    }

    public static void delete(Context context, long postId, ResponseHandler responseHandler) {
        // Deletion addresses the post by id, e.g. host + "/post/9".
        HttpUtil.getInstance().delete(context, UrlInterface.URL_POST.getUrl() + "/" + postId, responseHandler);
    }


    public static void get(Context context, ResponseHandler responseHandler) {
        get(context, -1, responseHandler);
    }

    /**
     * A positive id goes out under the pageNumber key, rather than baseId as in the like and reply
     * lists.
     */
    public static void get(Context context, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (baseId > 0)
            params.put("pageNumber", baseId);

        HttpUtil.getInstance().get(context, UrlInterface.URL_POST.getUrl(), params, responseHandler);
    }

    public static void praise(Context context, long postId, ResponseHandler responseHandler) {
        praise(context, postId, PostLikeInfo.TargetType.POST, responseHandler);
    }

    public static void praise(Context context, long postId, PostLikeInfo.TargetType targetType, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The enum constant's name is sent, e.g. TargetType.POST is sent as "POST".
        params.put("targetType", targetType.name());
        // Same like URL as getPraise, built by URL_POST_LIKE from the configured host.
        HttpUtil.getInstance().post(context, UrlInterface.URL_POST_LIKE(postId), params, responseHandler);
    }

    public static void getPraise(Context context, long postId, ResponseHandler responseHandler) {
        getPraise(context, postId, -1, responseHandler);
    }

    /**
     * The -1 passed by the shorter overload fails the positive check, so baseId is omitted.
     */
    public static void getPraise(Context context, long postId, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (baseId > 0)
            params.put("baseId", baseId);

        HttpUtil.getInstance().get(context, UrlInterface.URL_POST_LIKE(postId), params, responseHandler);
    }

    public static void deletePraise(Context context, long postId, ResponseHandler responseHandler) {
        // Uses the same like URL as praise.
        HttpUtil.getInstance().delete(context, UrlInterface.URL_POST_LIKE(postId), responseHandler);
    }


    public static void replay(Context context, long postId, String content, ResponseHandler responseHandler) {
        // A top-level reply: no target id, with the POST reply type.
        replay(context, postId, -1, PostReplyInfo.ReplyType.POST.name(), content, responseHandler);
    }

    public static void replay(Context context, long postId, long targetId, String targetType, String content, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (targetId > 0)
            params.put("targetId", targetId);

        // Matching ignores case and rewrites the value to the enum constant's name; null or empty
        // becomes POST, and any other text is sent unchanged.
        if (PostReplyInfo.ReplyType.REPLY.name().equalsIgnoreCase(targetType))
            targetType = PostReplyInfo.ReplyType.REPLY.name();
        else if (TextUtils.isEmpty(targetType) || PostReplyInfo.ReplyType.POST.name().equalsIgnoreCase(targetType))
            targetType = PostReplyInfo.ReplyType.POST.name();
        params.put("targetTypeId", targetType);

        // Empty content is left out rather than sent as an empty field.
        if (!TextUtils.isEmpty(content))
            params.put("content", content);

        HttpUtil.getInstance().post(context, MomentAPI.UrlInterface.getPostReplyUrl(postId), params, responseHandler);
    }

    /**
     * Unlike replay, postId is also sent as a parameter, and targetType and content go out with no
     * normalising or empty checks.
     */
    public static void replay2(Context context, long postId, long targetId, String targetType, String content, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (targetId > 0)
            params.put("targetId", targetId);
        params.put("postId", postId);
        params.put("targetTypeId", targetType);
        params.put("content", content);
        HttpUtil.getInstance().post(context, MomentAPI.UrlInterface.getPostReplyUrl(postId), params, responseHandler);
    }

    public static void getReply(Context context, long postId, ResponseHandler responseHandler) {
        getReply(context, postId, -1, responseHandler);
    }

    /**
     * baseId is sent only when positive, as in the other list calls.
     */
    public static void getReply(Context context, long postId, long baseId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        if (baseId > 0)
            params.put("baseId", baseId);
        HttpUtil.getInstance().get(context, MomentAPI.UrlInterface.getPostReplyUrl(postId), params, responseHandler);
    }

    public static void deleteReply(Context context, long postId, long replyId, ResponseHandler responseHandler) {
        // Deletes one reply, addressed by both post id and reply id; no body is sent.
        HttpUtil.getInstance().delete(context, MomentAPI.UrlInterface.getPostReplyDeleteUrl(postId, replyId), responseHandler);
    }
}
