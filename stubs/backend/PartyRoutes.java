// Stand-in for the app's backend (not available): activities/parties (API.md §2.4). The app lists /activity and
// then joins the same ids under /companyActivity, so both paths share one collection.
// Collections: parties {topic, picture, remark, beginTime, endTime, regDeadline, founderId, status, clubId, ...},
// partyParticipants {activityId, participantId}, partyReplies {activityId, ...}.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.Backend.Request;

final class PartyRoutes {

    private PartyRoutes() {
    }

    static void register() {
        // ?pageNumber= (and ?clubId= for a club's events) or the activityBaseId cursor: a bare [Party] page.
        Backend.route("GET", "/activity", PartyRoutes::list);
        Backend.route("GET", "/companyActivity", PartyRoutes::list);
    }

    private static List<JSONObject> list(Request q) {
        String clubId = q.str("clubId");
        List<JSONObject> parties = Backend.store().find("parties", p -> !"DELETED".equals(p.getString("status"))
                && (clubId == null || clubId.isEmpty() || Store.same(p.get("clubId"), clubId)));
        JSONObject me = q.user();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : Backend.page(Backend.newestFirst(parties), q, "activityBaseId")) {
            out.add(view(p, me));
        }
        return out;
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
        Object id = party.get("id");
        v.put("currentParticipantsCount", Backend.store().count("partyParticipants", p -> Store.same(p.get("activityId"), id)));
        v.put("replyCount", Backend.store().count("partyReplies", r -> Store.same(r.get("activityId"), id)));
        v.put("hasParticipant", viewer != null && Backend.store().count("partyParticipants",
                p -> Store.same(p.get("activityId"), id) && Store.same(p.get("participantId"), viewer.get("id"))) > 0);
        return v;
    }
}
