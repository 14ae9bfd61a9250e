/*
 * Calls the party ("activity") endpoints for listing, details, creation, deletion, registration,
 * comments and stopping registration. Each method builds a RequestParams and hands it, with a URL,
 * to HttpUtil.getInstance(). URLs come from UrlInterface: its constants hold relative paths, and
 * getUrl() prepends HostManager.getApiHost() when called. Its private helpers then append an id
 * and a sub-path. Most methods take a PartyType that chooses between the user-activity and
 * company-activity path families, falling back to USER when it is null. Nothing is stored between
 * calls.
 */
package com.belvora.chemoo.api;

import android.content.Context;

import com.belvora.chemoo.util.http.HostManager;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Party;
import com.loopj.android.http.RequestParams;

/**
 * 聚会接口API
 */
public class PartyAPI {

    /**
     * Chooses the path family: USER maps to /activity and COMPNY to /companyActivity. Most methods
     * compare the two by name().
     */
    public enum PartyType {
        USER,
        COMPNY
    }
    
    public enum PartyStatus {
        DELETED, 
    	NORMAL, 
    	REG_STOPPED, 
    	FINISHED, 
    	CANCELED
    }
    
    
    /**
     * Each constant stores a relative path, and the static helpers build per-id URLs from
     * getUrl(). For example, getActivityRegisterUrl(42) gives host + "/activity/42/participant".
     */
    public enum UrlInterface {
    	URL_ACTIVITY("/activity"),
    	URL_COMPANY_ACTIVITY("/companyActivity"),
    	URL_COMPANY_ACTIVITY_DETAIL("/activity/showActivityDetail/");
        
    	
        private static String getActivityUrl(long activityId) {
        	return URL_ACTIVITY.getUrl()+ "/" + activityId;
        }
        
        private static String getCompanyActivityUrl(long activityId) {
        	return URL_COMPANY_ACTIVITY.getUrl() + "/" + activityId;
        }
        
        private static String getActivityRegisterUrl(long activityId) {
        	return URL_ACTIVITY.getUrl() + "/" + activityId + "/participant";
        }
        
        private static String getCompanyActivityRegisterUrl(long activityId) {
        	return URL_COMPANY_ACTIVITY.getUrl() + "/" + activityId + "/participant";
        }
        
        /**
         * Produces the same path as getActivityUrl. What makes it a deletion is the HTTP DELETE
         * that delete() issues.
         */
        private static String deleteActivityUrl(long id) {
        	return URL_ACTIVITY.getUrl() + "/" + id;
        }
        
        private static String commentActivityUrl(long id) {
        	return URL_ACTIVITY.getUrl() + "/" + id + "/reply";
        }
        
        private static String commentCompanyActivityUrl(long id) {
        	return URL_COMPANY_ACTIVITY.getUrl() + "/" + id + "/reply";
        }
        
        private static String stopRegUrl(long id) {
        	return URL_ACTIVITY.getUrl() + "/" + id + "/stopReg";
        }
        
        /**
         * Appends the id with no slash, because this constant's path already ends in one; id 7
         * gives host + "/activity/showActivityDetail/7".
         */
        public static String getCompanyDetailUrl(long id) {
        	return URL_COMPANY_ACTIVITY_DETAIL.getUrl() + id;
        }
        
        private String url;
        
        private UrlInterface(String url) {
        	this.url = url;
        }
				
		/**
		 * Joins the host returned by HostManager.getApiHost() at call time with the stored path.
		 */
		public String getUrl() {
			return HostManager.getApiHost() +  url;
		}
        
    }

    /**
     * 获取聚会详情
     *
     * @param context
     * @param partyId
     * @param type    USER或者COMPANY
     * @param handler
     */
    public static void getActivity(Context context, long partyId, PartyType type, ResponseHandler handler) {

        RequestParams params = new RequestParams();
        // Defaulting null to USER guarantees that exactly one of the branches below matches.
        if (type == null) {
            type = PartyType.USER;
        }
        
        if (type.name().equalsIgnoreCase(PartyType.COMPNY.name())) {
        	HttpUtil.getInstance().get(context, UrlInterface.getCompanyActivityUrl(partyId), params, handler);
        } else if (type.name().equalsIgnoreCase(PartyType.USER.name())) {
        	HttpUtil.getInstance().get(context, UrlInterface.getActivityUrl(partyId), params, handler);
        }
    }

    /**
     * Passes baseId -1, so no paging parameter is sent, and a null type, which becomes USER.
     */
    public static void get(Context context, ResponseHandler handler) {
        get(context, -1, null, handler);
    }

    /**
     * 获取聚会列表
     *
     * @param context
     * @param baseId  比该ID小
     * @param type    USER或者COMPANY
     * @param handler
     */
    public static void get(Context context, long baseId, PartyType type, ResponseHandler handler) {

        RequestParams params = new RequestParams();
        if (type == null) {
            type = PartyType.USER;
        }
        
        // The same number is sent under a different name per family. For USER it is
        // activityBaseId, which the doc describes as an upper bound on ids. For COMPNY it is
        // pageNumber. Values of 0 or below send neither.
        if (baseId > 0) {
        	if (PartyType.USER.name().equals(type.name())) {
        		params.put("activityBaseId", baseId);
        	} else if (PartyType.COMPNY.name().equals(type.name())) {
        		params.put("pageNumber", baseId);
        	}
        }
        // type is non-null here because of the default above, so the enum comparison selects the
        // company path only for COMPNY.
        HttpUtil.getInstance().get(context, PartyType.COMPNY.equals(type) ? UrlInterface.URL_COMPANY_ACTIVITY.getUrl() : UrlInterface.URL_ACTIVITY.getUrl(), params, handler);
    }

    /**
     * 发布一个聚会
     *
     * @param context
     * @param party   聚会内容，包含主题，费用，觅食地点，男女比例限制，聚会备注等
     * @param handler
     */
    public static void post(Context context, Party party, ResponseHandler handler) {

        // A null party sends no request, and the handler is never invoked.
        if (party != null) {
            RequestParams params = new RequestParams();

            params.put("topic", party.getTopic());
            params.put("beginTime", party.getBeginTime());
            params.put("destDesc", party.getDestDesc());
            params.put("targetGender", party.getTargetGender());
            params.put("feeType", party.getFeeType());

            params.put("destLatitude", party.getDestLatitude());
            params.put("destLongitude", party.getDestLongitude());

            params.put("remark", party.getRemark());

            // Always posts to the user-activity path, because this method has no company variant.
            HttpUtil.getInstance().post(context, UrlInterface.URL_ACTIVITY.getUrl(), params, handler);
        }
    }

    /**
     * 删除聚会
     *
     * @param context
     * @param id      目标聚会的ID
     * @param handler
     */
    public static void delete(Context context, long id, ResponseHandler handler) {

        // An HTTP DELETE on /activity/{id} with no parameters. Only the user-activity path is
        // used.
        HttpUtil.getInstance().delete(context, UrlInterface.deleteActivityUrl(id), handler);
    }

    /**
     * 报名聚会
     *
     * @param context
     * @param partyId 目标聚会的ID
     * @param handler
     */
    public static void register(Context context, long partyId, PartyType type, ResponseHandler handler) {

        // The POST body is empty, and the party is identified only by the id in the path.
        RequestParams params = new RequestParams();
        if (type == null) {
            type = PartyType.USER;
        }
        if (type.name().equalsIgnoreCase(PartyType.COMPNY.name())) {
        	HttpUtil.getInstance().post(context, UrlInterface.getCompanyActivityRegisterUrl(partyId), params, handler);
        } else if (type.name().equalsIgnoreCase(PartyType.USER.name())) {
        	HttpUtil.getInstance().post(context, UrlInterface.getActivityRegisterUrl(partyId), params, handler);
        }
    }

    /**
     * 获取报名者列表
     *
     * @param context
     * @param id      目标聚会的ID
     * @param handler
     */
    public static void getRegisters(Context context, long id, PartyType type, ResponseHandler handler) {

        // baseId -1 means no baseId parameter is sent.
        getRegisters(context, id, -1, type, handler);
    }

    /**
     * 获取报名者列表
     *
     * @param context
     * @param id      目标聚会的ID
     * @param handler
     */
    public static void getRegisters(Context context, long id, long baseId, PartyType type, ResponseHandler handler) {

        RequestParams params = new RequestParams();
        // The baseId cursor is sent only when it is positive, and it goes to the same participant
        // path as registration but as a GET.
        if (baseId > 0) {
            params.put("baseId", baseId);
        }
        if (type == null) {
            type = PartyType.USER;
        }
        if (type.name().equalsIgnoreCase(PartyType.COMPNY.name())) {
        	HttpUtil.getInstance().get(context, UrlInterface.getCompanyActivityRegisterUrl(id), params, handler);
        } else if (type.name().equalsIgnoreCase(PartyType.USER.name())) {
        	HttpUtil.getInstance().get(context, UrlInterface.getActivityRegisterUrl(id), params, handler);
        }
    }

    /**
     * 获取评论列表
     *
     * @param context
     * @param id      目标聚会的ID
     * @param type    USER或者COMPANY
     * @param handler
     */
    public static void getComment(Context context, long id, PartyType type, ResponseHandler handler) {

        // baseId -1 means no baseId parameter is sent.
        getComment(context, id, -1, type, handler);
    }

    /**
     * 获取评论列表
     *
     * @param context
     * @param id      目标聚会的ID
     * @param type    USER或者COMPANY
     * @param handler
     */
    public static void getComment(Context context, long id, long baseId, PartyType type, ResponseHandler handler) {

        RequestParams params = new RequestParams();
        // As with registrants, a cursor of 0 or below is left out.
        if (baseId > 0) {
            params.put("baseId", baseId);
        }
        if (type == null) {
            type = PartyType.USER;
        }
        if (type.name().equalsIgnoreCase(PartyType.COMPNY.name())) {
        	HttpUtil.getInstance().get(context, UrlInterface.commentCompanyActivityUrl(id), params, handler);
        } else if (type.name().equalsIgnoreCase(PartyType.USER.name())) {
        	HttpUtil.getInstance().get(context, UrlInterface.commentActivityUrl(id), params, handler);
        }
    }

    /**
     * 发布评论
     *
     * @param context
     * @param id      目标聚会的ID
     * @param type    USER或者COMPANY
     * @param handler
     */
    public static void comment(Context context, long id, String content, PartyType type, ResponseHandler handler) {

        // Both reply targets are -1, so the comment is posted without targetReplyId or
        // targetReplierId.
        comment(context, id, -1, -1, content, type, handler);
    }

    /**
     * 发布评论
     *
     * @param context
     * @param partyId          目标聚会的ID
     * @param targetReplyId
     * @param targetReplierId
     * @param content
     * @param type             USER或者COMPANY
     * @param handler
     */
    public static void comment(Context context, long partyId, long targetReplyId, long targetReplierId, String content, PartyType type, ResponseHandler handler) {

        RequestParams params = new RequestParams();
        params.put("content", content);
        // The two reply targets are checked independently. For example, targetReplyId 5 with
        // targetReplierId 0 sends only targetReplyId=5.
        if (targetReplyId > 0) {
            params.put("targetReplyId", targetReplyId);
        }
        if (targetReplierId > 0) {
            params.put("targetReplierId", targetReplierId);
        }
        if (type == null) {
            type = PartyType.USER;
        }
        if (type.name().equalsIgnoreCase(PartyType.COMPNY.name())) {
        	HttpUtil.getInstance().post(context, UrlInterface.commentCompanyActivityUrl(partyId), params, handler);
        } else if (type.name().equalsIgnoreCase(PartyType.USER.name())) {
        	HttpUtil.getInstance().post(context, UrlInterface.commentActivityUrl(partyId), params, handler);
        }
    }
    
    /**
     * Always uses the user-activity path. It sends an empty POST, so the path alone identifies the
     * party.
     */
    public static void stopReg(Context context, long partyId, ResponseHandler handler) {
    	RequestParams params = new RequestParams();

        HttpUtil.getInstance().post(context, UrlInterface.stopRegUrl(partyId), params, handler);
    }

}
