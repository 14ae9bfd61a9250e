// Stand-in for the app's backend (not available): activities/parties (API.md §2.4, §5). The app lists /activity and
// then joins the same ids under /companyActivity, so both paths share one collection.
// Collections: parties {topic, picture, remark, beginTime, endTime, regDeadline, founderId, status, clubId, type, ...},
// partyParticipants {activityId, participantId}, partyReplies {activityId, replierId, replyContent, targetReplyId,
// targetReplierId}. The detail page /activity/showActivityDetail/{id} is plain HTML whose links call the app's
// JavaScript bridge (CompayPartyDetail.*); the upload screens' sign line /tools/result.ashx is answered here too.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import backend.Backend.ApiError;
import backend.Backend.Reply;
import backend.Backend.Request;

final class PartyRoutes {

    /** The host the app's PartyAPI uses (HostManager, development); the detail page lives there. */
    static final String PAGE_HOST = "http://api-dev.example";

    private PartyRoutes() {
    }

    static void register() {
        // ?pageNumber= (and ?clubId= for a club's events) or the activityBaseId cursor: a bare [Party] page.
        Backend.route("GET", "/activity", PartyRoutes::list);
        Backend.route("GET", "/companyActivity", PartyRoutes::list);
        Backend.route("POST", "/activity", PartyRoutes::create);
        Backend.route("POST", "/companyActivity/create", PartyRoutes::createCompany);
        for (String base : new String[]{"/activity", "/companyActivity"}) {
            Backend.route("GET", base + "/{id}", q -> view(party(q), q.user()));
            Backend.route("GET", base + "/{id}/participant", PartyRoutes::participants);
            Backend.route("POST", base + "/{id}/participant", PartyRoutes::signUp);
            Backend.route("GET", base + "/{id}/reply", PartyRoutes::replies);
            // PartyAPI.comment: {content, targetReplyId, targetReplierId}.
            Backend.route("POST", base + "/{id}/reply", q -> reply(q, q.lng("id", 0), q.lng("targetReplyId", -1)));
        }
        // PartyCommentsPublishActivity: {id, content, targetId (the reply answered, or -1), repliedPersonId}.
        Backend.route("POST", "/companyActivity/reply", q -> reply(q, q.lng("id", 0), q.lng("targetId", -1)));
        Backend.route("DELETE", "/activity/{id}", q -> founderSets(q, "DELETED"));
        Backend.route("POST", "/activity/{id}/stopReg", q -> founderSets(q, "REG_STOPPED"));
        Backend.route("GET", "/user/{uid}/activity", PartyRoutes::ofUser);
        Backend.route("GET", "/activity/showActivityDetail/{id}", q -> page(q, false));
        Backend.route("GET", "/activity/showActivityDetail/{id}/isShare", q -> page(q, true));
        // Constants.SHARE_URL_USER / SHARE_URL_COMPANY: the share links of PartyDetailActivity.
        Backend.route("GET", "/activity/share/{id}", q -> page(q, true));
        Backend.route("GET", "/companyActivity/share/{id}", q -> page(q, true));
    }

    private static List<JSONObject> list(Request q) {
        String clubId = q.str("clubId");
        List<JSONObject> parties = Backend.store().find("parties", p -> !"DELETED".equals(p.getString("status"))
                && (clubId == null || clubId.isEmpty() || Store.same(p.get("clubId"), clubId)));
        return views(parties, q, "activityBaseId");
    }

    /** The parties a user founded or signed up for, newest first. */
    private static List<JSONObject> ofUser(Request q) {
        String uid = q.str("uid");
        List<JSONObject> parties = Backend.store().find("parties", p -> !"DELETED".equals(p.getString("status"))
                && (Store.same(p.get("founderId"), uid) || Backend.store().count("partyParticipants",
                r -> Store.same(r.get("activityId"), p.get("id")) && Store.same(r.get("participantId"), uid)) > 0));
        return views(parties, q, "baseId");
    }

    private static List<JSONObject> views(List<JSONObject> parties, Request q, String cursor) {
        JSONObject me = q.user();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : Backend.page(Backend.newestFirst(parties), q, cursor)) {
            out.add(view(p, me));
        }
        return out;
    }

    /** POST /activity: a user's party; 201 with Location .../{id} (PartyPublishActivity reads it). */
    private static Object create(Request q) {
        JSONObject me = q.me();
        String topic = q.str("topic");
        if (topic == null || topic.trim().isEmpty()) {
            throw new ApiError(400, 400, "topic is required");
        }
        JSONObject p = new JSONObject(true);
        p.put("topic", topic);
        p.put("beginTime", q.lng("beginTime", 0));
        p.put("destDesc", q.str("destDesc"));
        p.put("targetGender", q.str("targetGender"));
        p.put("feeType", q.str("feeType"));
        p.put("destLatitude", q.dbl("destLatitude", 0));
        p.put("destLongitude", q.dbl("destLongitude", 0));
        p.put("remark", q.str("remark"));
        p.put("founderId", me.get("id"));
        p.put("status", "NORMAL");
        p.put("type", "USER");
        p.put("maxParticipantsCount", 99);
        // A user's party takes sign-ups until it begins and ends with its day.
        p.put("regDeadline", p.getLongValue("beginTime"));
        p.put("endTime", p.getLongValue("beginTime") + 24 * 3600 * 1000L);
        Backend.store().insert("parties", p);
        return Reply.created("/activity", p);
    }

    /** POST /companyActivity/create: a club's event (CreateHDActivity); the times come as epoch-ms strings. */
    private static Object createCompany(Request q) {
        JSONObject me = q.me();
        long begin = q.lng("beginTime", 0);
        long end = q.lng("endTime", 0);
        long deadline = q.lng("regDeadline", 0);
        if (begin <= 0 || end <= begin) {
            throw new ApiError(400, 400, "the end must be after the start");
        }
        if (deadline > begin) {
            throw new ApiError(400, 400, "registration must close before the start");
        }
        String clubId = q.str("clubId");
        JSONObject club = clubId == null ? null : Backend.store().first("clubs", "id", clubId);
        JSONObject p = new JSONObject(true);
        p.put("clubId", club == null ? null : club.get("id"));
        for (String key : new String[]{"topic", "picture", "destDesc", "remark"}) {
            p.put(key, q.str(key));
        }
        p.put("beginTime", begin);
        p.put("endTime", end);
        p.put("regDeadline", deadline);
        p.put("founderId", me.get("id"));
        p.put("status", "NORMAL");
        p.put("type", "COMPNY");
        p.put("maxParticipantsCount", 100);
        if (club != null) {
            p.put("province", club.getString("province"));
            p.put("city", club.getString("city"));
        }
        JSONArray banner = new JSONArray();
        if (p.getString("picture") != null) {
            banner.add(p.getString("picture"));
        }
        p.put("listActivityBanner", banner);
        Backend.store().insert("parties", p);
        return Reply.created("/companyActivity", p);
    }

    /** Sign-up, with the business errors of API.md §1.6 (4000-4006). */
    private static Object signUp(Request q) {
        JSONObject me = q.me();
        JSONObject p = party(q);
        long now = Backend.now();
        String status = p.getString("status");
        Object id = p.get("id");
        if ("CANCELED".equals(status)) {
            throw new ApiError(400, 4002, "CANCELED");
        }
        if ("FINISHED".equals(status) || p.getLongValue("endTime") > 0 && now > p.getLongValue("endTime")) {
            throw new ApiError(400, 4003, "FINISHED");
        }
        if ("REG_STOPPED".equals(status) || p.getLongValue("regDeadline") > 0 && now > p.getLongValue("regDeadline")) {
            throw new ApiError(400, 4001, "REG_STOPPED");
        }
        if (Backend.store().count("partyParticipants", r -> Store.same(r.get("activityId"), id)
                && Store.same(r.get("participantId"), me.get("id"))) > 0) {
            throw new ApiError(400, 4006, "HAS_REG");
        }
        int max = p.getIntValue("maxParticipantsCount");
        if (max > 0 && Backend.store().count("partyParticipants", r -> Store.same(r.get("activityId"), id)) >= max) {
            throw new ApiError(400, 4005, "REG_LIMIT");
        }
        JSONObject r = new JSONObject(true);
        r.put("activityId", id);
        r.put("participantId", me.get("id"));
        Backend.store().insert("partyParticipants", r);
        return new JSONObject();
    }

    private static List<JSONObject> participants(Request q) {
        Object id = party(q).get("id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : Backend.page(Backend.newestFirst(Backend.store().find("partyParticipants",
                x -> Store.same(x.get("activityId"), id))), q)) {
            JSONObject v = Backend.copy(r);
            JSONObject u = Backend.store().get("users", r.getLongValue("participantId"));
            if (u != null) {
                v.put("participantNickname", u.getString("nickname"));
                v.put("participantGender", u.getString("gender"));
                v.put("participantAvatar", u.getString("avatarFile"));
                v.put("age", age(u));
            }
            v.put("normal", true);
            out.add(v);
        }
        return out;
    }

    private static Object reply(Request q, long partyId, long targetReplyId) {
        JSONObject me = q.me();
        JSONObject p = Backend.store().get("parties", partyId);
        if (p == null || "DELETED".equals(p.getString("status"))) {
            throw new ApiError(404, 4000, "ACTIVITY_NOT_FOUND");
        }
        String content = q.str("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(400, 400, "content is required");
        }
        JSONObject r = new JSONObject(true);
        r.put("activityId", p.get("id"));
        r.put("replierId", me.get("id"));
        r.put("replyContent", content);
        JSONObject target = targetReplyId > 0 ? Backend.store().get("partyReplies", targetReplyId) : null;
        if (target != null) {
            r.put("targetReplyId", target.get("id"));
            r.put("targetReplierId", target.get("replierId"));
        }
        Backend.store().insert("partyReplies", r);
        return new JSONObject();
    }

    private static List<JSONObject> replies(Request q) {
        Object id = party(q).get("id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : Backend.page(Backend.newestFirst(Backend.store().find("partyReplies",
                x -> Store.same(x.get("activityId"), id))), q)) {
            out.add(replyView(r));
        }
        return out;
    }

    private static JSONObject replyView(JSONObject r) {
        JSONObject v = Backend.copy(r);
        JSONObject u = Backend.store().get("users", r.getLongValue("replierId"));
        if (u != null) {
            v.put("replierNickname", u.getString("nickname"));
            v.put("replierAvatar", u.getString("avatarFile"));
            v.put("replierGender", u.getString("gender"));
            v.put("replierBirthday", u.getLongValue("birthday"));
            v.put("replierAge", age(u));
        }
        JSONObject t = Backend.store().get("users", r.getLongValue("targetReplierId"));
        if (t != null) {
            v.put("targetReplierNickname", t.getString("nickname"));
            v.put("targetReplierAvatar", t.getString("avatarFile"));
        }
        return v;
    }

    /** Delete or stop registration: only the founder may. */
    private static Object founderSets(Request q, String status) {
        JSONObject me = q.me();
        JSONObject p = party(q);
        if (!Store.same(p.get("founderId"), me.get("id"))) {
            throw new ApiError(403, 403, "only the founder may change this activity");
        }
        p.put("status", status);
        p.put("updateTime", Backend.now());
        return new JSONObject();
    }

    /** The detail page: plain HTML; its links call the app's bridge, and the app calls setParticipant/setReply. */
    private static Reply page(Request q, boolean shared) {
        JSONObject p = party(q);
        long id = p.getLongValue("id");
        StringBuilder h = new StringBuilder();
        h.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(p.getString("topic")))
                .append("</title></head><body>\n<h1>").append(esc(p.getString("topic"))).append("</h1>\n");
        JSONArray banner = p.getJSONArray("listActivityBanner");
        for (int i = 0; banner != null && i < banner.size(); i++) {
            h.append("<a href=\"javascript:CompayPartyDetail.browsePictures('").append(i).append("')\"><img src=\"")
                    .append(esc(banner.getString(i))).append("\" width=\"100%\"></a>\n");
        }
        h.append("<p>").append(esc(p.getString("remark"))).append("</p>\n<p><a href=\"javascript:CompayPartyDetail.locationOnMap('")
                .append(js(p.getString("province"))).append("','").append(js(p.getString("city"))).append("','")
                .append(js(p.getString("destDesc"))).append("')\">").append(esc(p.getString("destDesc"))).append("</a></p>\n");
        if (!shared) {
            h.append("<p><a href=\"javascript:CompayPartyDetail.participateList()\">报名 <span id=\"participants\">")
                    .append(Backend.store().count("partyParticipants", r -> Store.same(r.get("activityId"), id)))
                    .append("</span> 人</a></p>\n<ul id=\"replies\">\n");
            for (JSONObject r : Backend.newestFirst(Backend.store().find("partyReplies", r -> Store.same(r.get("activityId"), id)))) {
                JSONObject v = replyView(r);
                h.append("<li>").append(esc(v.getString("replierNickname"))).append(": ")
                        .append(esc(v.getString("replyContent"))).append("</li>\n");
            }
            h.append("</ul>\n<p><a href=\"javascript:CompayPartyDetail.replyList()\">查看全部留言</a></p>\n")
                    .append("<script>\nCompayPartyDetail.companyPartyStatus('").append(js(p.getString("status"))).append("');\n")
                    .append("function setParticipant(json) { var n = document.getElementById('participants');")
                    .append(" n.textContent = parseInt(n.textContent) + 1; }\n")
                    .append("function setReply(json) { var r = JSON.parse(json); var li = document.createElement('li');")
                    .append(" li.textContent = r.replierNickname + ': ' + r.replyContent;")
                    .append(" var ul = document.getElementById('replies'); ul.insertBefore(li, ul.firstChild); }\n</script>\n");
        }
        h.append("</body></html>\n");
        Reply r = new Reply(200, h.toString());
        r.headers.put("Content-Type", "text/html;charset=UTF-8");
        return r;
    }

    private static JSONObject party(Request q) {
        JSONObject p = Backend.store().get("parties", q.lng("id", 0));
        if (p == null) {
            throw new ApiError(404, 4000, "ACTIVITY_NOT_FOUND");
        }
        if ("DELETED".equals(p.getString("status"))) {
            throw new ApiError(400, 4004, "DELETED");
        }
        return p;
    }

    private static int age(JSONObject user) {
        long birthday = user.getLongValue("birthday");
        if (birthday <= 0) {
            return 0;
        }
        LocalDate born = Instant.ofEpochMilli(birthday).atZone(ZoneId.systemDefault()).toLocalDate();
        return Period.between(born, LocalDate.now()).getYears();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String js(String s) {
        return s == null ? "" : esc(s.replace("\\", "\\\\").replace("'", "\\'"));
    }

    /** The party as Party: founder fields, the server time, participant and reply counts, hasParticipant. */
    static JSONObject view(JSONObject party, JSONObject viewer) {
        JSONObject v = Backend.copy(party);
        JSONObject founder = Backend.store().get("users", party.getLongValue("founderId"));
        if (founder != null) {
            v.put("founderNickname", founder.getString("nickname"));
            v.put("founderGender", founder.getString("gender"));
            v.put("founderAvatar", founder.getString("avatarFile"));
        }
        // The list shows "finished" / "registration closed" by comparing time with endTime and regDeadline.
        v.put("time", Backend.now());
        if (!v.containsKey("listActivityBanner")) {
            v.put("listActivityBanner", new JSONArray());
        }
        if (!v.containsKey("type")) {
            v.put("type", "COMPNY");
        }
        if (!v.containsKey("pic")) {
            v.put("pic", party.getString("picture"));
        }
        Object id = party.get("id");
        // HuoDongDetailActivity loads this page and appends a timestamp to it on refresh, hence the trailing "?".
        v.put("activityUrl", PAGE_HOST + "/activity/showActivityDetail/" + id + "?");
        v.put("currentParticipantsCount", Backend.store().count("partyParticipants", p -> Store.same(p.get("activityId"), id)));
        v.put("replyCount", Backend.store().count("partyReplies", r -> Store.same(r.get("activityId"), id)));
        v.put("hasParticipant", viewer != null && Backend.store().count("partyParticipants",
                p -> Store.same(p.get("activityId"), id) && Store.same(p.get("participantId"), viewer.get("id"))) > 0);
        return v;
    }
}
