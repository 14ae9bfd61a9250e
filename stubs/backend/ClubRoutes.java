// Stand-in for the app's backend (not available): car clubs (API.md §2.3) and the car catalogue of the
// www.carclub.example / www.carbrands.example hosts.
// Collections: clubs {name, picture, content, province, city, carBrand, carModel, founderId, ...},
// clubMembers {clubId, userId, status ADMIN|THROUGH|AUDIT} (changed by the app's approvals and the IM callbacks),
// clubInterests {name}, carBrands {infoid, name, icon_url},
// carSeries {brandInfoid, title, infoid, name, icon_url, price}.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ClubRoutes {

    private ClubRoutes() {
    }

    static void register() {
        // Club home: car friends (userList) and recommended clubs (groupList), the clubs of the city first.
        Backend.route("GET", "/carClub/index", q -> {
            String city = q.str("city");
            JSONObject me = q.user();
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject u : Backend.newestFirst(Backend.store().all("users"))) {
                if (users.size() < Backend.PAGE_SIZE && (me == null || !Store.same(me.get("id"), u.get("id")))) {
                    users.add(UserRoutes.profile(u, me));
                }
            }
            List<JSONObject> local = new ArrayList<>();
            List<JSONObject> others = new ArrayList<>();
            for (JSONObject c : Backend.newestFirst(Backend.store().all("clubs"))) {
                (Store.same(c.get("city"), city) ? local : others).add(view(c));
            }
            local.addAll(others);
            return Backend.legacy("userList", users, "groupList", local.subList(0, Math.min(Backend.PAGE_SIZE, local.size())));
        });
        // Ranking: the clubs with the most members first.
        Backend.route("GET", "/carClub/rank", q -> {
            List<JSONObject> clubs = views(Backend.newestFirst(Backend.store().all("clubs")));
            clubs.sort(Comparator.comparingInt((JSONObject c) -> -c.getIntValue("count")));
            return Backend.legacy("groupList", Backend.page(clubs, q));
        });
        // Search by city, brand/model, province or keyword (key / keyWord); every given field must match.
        Backend.route("POST", "/carClub/query", q -> Backend.legacy("groupList", Backend.page(views(filtered(q)), q)));
        // Recommended clubs (GET, legacy object) and the filterable list (POST, bare array).
        Backend.route("GET", "/carClub/list", q -> Backend.legacy("groupList",
                Backend.page(views(Backend.newestFirst(Backend.store().all("clubs"))), q)));
        Backend.route("POST", "/carClub/list", q -> Backend.page(views(filtered(q)), q));
        // The caller's clubs: where they are the admin or an admitted member.
        Backend.route("GET", "/carClub/myClub", q -> {
            JSONObject me = q.me();
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject c : Backend.newestFirst(Backend.store().all("clubs"))) {
                String status = status(c, me);
                if ("ADMIN".equals(status) || "THROUGH".equals(status)) {
                    mine.add(view(c));
                }
            }
            return Backend.legacy("groupList", Backend.page(mine, q));
        });
        Backend.route("GET", "/carClub/interestList", q -> Backend.store().all("clubInterests"));
        // A new club; its creator becomes its admin. A club needs a name.
        Backend.route("POST", "/carClub/create", q -> {
            JSONObject me = q.me();
            String name = q.str("name");
            if (name == null || name.trim().isEmpty()) {
                throw new Backend.ApiError(400, 400, "车友会名称不能为空");
            }
            JSONObject club = new JSONObject(true);
            for (String key : new String[]{"name", "content", "picture", "weChat", "qq", "phone", "contact", "province",
                    "city", "carBrand", "carModel", "interest"}) {
                club.put(key, q.str(key) == null ? "" : q.str(key));
            }
            club.put("announcement", "");
            club.put("latitude", q.dbl("latitude", 0));
            club.put("longitude", q.dbl("longitude", 0));
            club.put("founderId", me.getLongValue("id"));
            Backend.store().insert("clubs", club);
            JSONObject admin = new JSONObject(true);
            admin.put("clubId", club.getLongValue("id"));
            admin.put("userId", me.getLongValue("id"));
            admin.put("status", "ADMIN");
            Backend.store().insert("clubMembers", admin);
            return Backend.legacy("data", club.getLongValue("id"));
        });
        // The admin changes the club's notice, introduction and contacts. The manage screen opens blank and posts
        // every field, so a field that arrives blank keeps its stored value.
        Backend.route("POST", "/carClub/edit", q -> {
            JSONObject club = adminsClub(q, q.lng("id", 0));
            Map<String, Object> fields = new LinkedHashMap<>();
            for (String key : new String[]{"qq", "weChat", "contact", "phone", "content", "announcement"}) {
                if (!empty(q.str(key))) {
                    fields.put(key, q.str(key));
                }
            }
            Backend.store().update("clubs", club.getLongValue("id"), fields);
            return Backend.legacy();
        });
        // The club with the caller's status in it (ADMIN, THROUGH, AUDIT; REJECT for everyone else) and the
        // avatars of its members.
        Backend.route("GET", "/carClub/detail", q -> {
            JSONObject club = Backend.store().get("clubs", q.lng("clubId", 0));
            if (club == null) {
                throw new Backend.ApiError(404, 404, "no such club");
            }
            JSONObject data = view(club);
            data.put("status", status(club, q.user()));
            List<JSONObject> riders = new ArrayList<>();
            for (JSONObject u : members(club.get("id"), "THROUGH")) {
                JSONObject r = new JSONObject(true);
                r.put("avatarFile", u.getString("avatarFile"));
                riders.add(r);
            }
            data.put("riders", riders);
            return Backend.legacy("data", data);
        });
        // Members by status (THROUGH = admitted, the admin included; AUDIT = asking to join).
        Backend.route("POST", "/carClub/memberList", q -> {
            q.me();
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject u : members(q.str("id"), q.str("status"))) {
                users.add(UserRoutes.profile(u, q.user()));
            }
            return Backend.page(users, q);
        });
        // The admin lets a user in (status CONSENT).
        Backend.route("POST", "/club/joinClub", q -> {
            JSONObject club = adminsClub(q, q.lng("id", 0));
            JSONObject member = null;
            for (JSONObject m : Backend.store().find("clubMembers", m -> Store.same(m.get("clubId"), club.get("id"))
                    && Store.same(m.get("userId"), q.str("userId")))) {
                member = m;
            }
            if (member == null) {
                member = new JSONObject(true);
                member.put("clubId", club.getLongValue("id"));
                member.put("userId", q.lng("userId", 0));
                Backend.store().insert("clubMembers", member);
            }
            if ("CONSENT".equals(q.str("status")) && !"ADMIN".equals(member.getString("status"))) {
                member.put("status", "THROUGH");
            }
            return Backend.legacy();
        });
        // The IM service's callbacks on group events (group id = club id, chat account = user id), which the app
        // sends only to the IM SDK: an application adds a member waiting for approval, a quit or a removal deletes
        // the membership, a dissolved group takes the club and its members with it. Only the admin removes and
        // dissolves. Answers {ActionStatus, ErrorCode, ErrorInfo}.
        Backend.route("POST", "/im/callback", q -> {
            JSONObject club = Backend.store().get("clubs", q.lng("GroupId", 0));
            JSONObject operator = Backend.store().get("users", q.lng("Operator_Account", 0));
            String command = String.valueOf(q.str("CallbackCommand"));
            if (club == null || operator == null) {
                return imAnswer(10010, "no such group or account");
            }
            boolean admin = "ADMIN".equals(status(club, operator));
            if (!admin && (command.equals("Group.CallbackAfterGroupDestroyed") || "Kicked".equals(q.str("ExitType")))) {
                return imAnswer(10007, "only the group's admin may do this");
            }
            if (command.equals("Group.CallbackBeforeApplyJoinGroup") && "REJECT".equals(status(club, operator))) {
                JSONObject member = new JSONObject(true);
                member.put("clubId", club.getLongValue("id"));
                member.put("userId", operator.getLongValue("id"));
                member.put("status", "AUDIT");
                Backend.store().insert("clubMembers", member);
            } else if (command.equals("Group.CallbackAfterMemberExit")) {
                for (Object m : q.body.getJSONArray("ExitMemberList")) {
                    Object account = ((JSONObject) m).get("Member_Account");
                    for (JSONObject r : Backend.store().find("clubMembers", r -> Store.same(r.get("clubId"), club.get("id"))
                            && Store.same(r.get("userId"), account))) {
                        Backend.store().delete("clubMembers", r.getLongValue("id"));
                    }
                }
            } else if (command.equals("Group.CallbackAfterGroupDestroyed")) {
                for (JSONObject r : Backend.store().find("clubMembers", r -> Store.same(r.get("clubId"), club.get("id")))) {
                    Backend.store().delete("clubMembers", r.getLongValue("id"));
                }
                Backend.store().delete("clubs", club.getLongValue("id"));
            }
            return imAnswer(0, "");
        });
        // Talents: the users with the most posts first.
        Backend.route("GET", "/user/RecommendTalent", q -> {
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject u : Backend.newestFirst(Backend.store().all("users"))) {
                JSONObject p = UserRoutes.profile(u, q.user());
                p.put("postCount", Backend.store().count("posts", r -> Store.same(r.get("posterId"), u.get("id"))));
                users.add(p);
            }
            users.sort(Comparator.comparingInt((JSONObject u) -> -u.getIntValue("postCount")));
            return Backend.legacy("userList", Backend.page(users, q));
        });
        // Clubs that have a position, nearest first.
        Backend.route("POST", "/geo/position/club", q -> {
            double lat = q.dbl("latitude", 0);
            double lng = q.dbl("longitude", 0);
            List<JSONObject> near = new ArrayList<>();
            for (JSONObject c : Backend.store().all("clubs")) {
                if (c.getDoubleValue("latitude") != 0 || c.getDoubleValue("longitude") != 0) {
                    JSONObject v = view(c);
                    v.put("distance", Math.round(GeoRoutes.distance(lat, lng, c.getDoubleValue("latitude"),
                            c.getDoubleValue("longitude"))));
                    near.add(v);
                }
            }
            near.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("distance")));
            return Backend.page(near, q);
        });
        // Car catalogue: all brands, then the series of one brand grouped by title.
        Backend.route("GET", "/choose/getnewcar", q -> {
            JSONObject o = new JSONObject(true);
            o.put("data", Backend.store().all("carBrands"));
            return o;
        });
        Backend.route("GET", "/choose/getnewcar/{infoid}", q -> {
            Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
            for (JSONObject s : Backend.store().find("carSeries", s -> Store.same(s.get("brandInfoid"), q.str("infoid")))) {
                groups.computeIfAbsent(s.getString("title"), t -> new ArrayList<>()).add(s);
            }
            List<JSONObject> info = new ArrayList<>();
            for (Map.Entry<String, List<JSONObject>> g : groups.entrySet()) {
                JSONObject group = new JSONObject(true);
                group.put("title", g.getKey());
                group.put("serieslist", g.getValue());
                info.add(group);
            }
            JSONObject o = new JSONObject(true);
            o.put("info", info);
            return o;
        });
    }

    /** Clubs (newest first) matching every search field the request gives. */
    private static List<JSONObject> filtered(Backend.Request q) {
        String key = q.str("key") != null ? q.str("key") : q.str("keyWord");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : Backend.newestFirst(Backend.store().all("clubs"))) {
            boolean match = matches(c.getString("city"), q.str("city")) && matches(c.getString("province"), q.str("province"))
                    && matches(c.getString("carModel"), q.str("carModel")) && matches(c.getString("interest"), q.str("interest"))
                    && (empty(q.str("carBrand")) || !empty(c.getString("carBrand")) && q.str("carBrand").contains(c.getString("carBrand")))
                    && (empty(key) || c.getString("name").contains(key) || String.valueOf(c.getString("content")).contains(key));
            if (match) {
                found.add(c);
            }
        }
        return found;
    }

    private static boolean matches(String value, String wanted) {
        return empty(wanted) || wanted.equals(value);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    private static List<JSONObject> views(List<JSONObject> clubs) {
        List<JSONObject> v = new ArrayList<>();
        for (JSONObject c : clubs) {
            v.add(view(c));
        }
        return v;
    }

    /** The caller's status in the club: their member status, REJECT when they have none or are a guest. */
    private static String status(JSONObject club, JSONObject user) {
        if (user == null) {
            return "REJECT";
        }
        if (Store.same(club.get("founderId"), user.get("id"))) {
            return "ADMIN";
        }
        for (JSONObject m : Backend.store().find("clubMembers", m -> Store.same(m.get("clubId"), club.get("id"))
                && Store.same(m.get("userId"), user.get("id")))) {
            return m.getString("status");
        }
        return "REJECT";
    }

    /** The club whose admin the caller is; others are refused. */
    private static JSONObject adminsClub(Backend.Request q, long clubId) {
        JSONObject club = Backend.store().get("clubs", clubId);
        if (club == null) {
            throw new Backend.ApiError(404, 404, "no such club");
        }
        if (!"ADMIN".equals(status(club, q.me()))) {
            throw new Backend.ApiError(400, 400, "only the club's admin may do this");
        }
        return club;
    }

    /** The users of a club with that member status; THROUGH includes the admin. */
    private static List<JSONObject> members(Object clubId, String status) {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject m : Backend.store().find("clubMembers", m -> Store.same(m.get("clubId"), clubId))) {
            String s = m.getString("status");
            if (s.equals(status) || "THROUGH".equals(status) && "ADMIN".equals(s)) {
                JSONObject u = Backend.store().get("users", m.getLongValue("userId"));
                if (u != null) {
                    users.add(u);
                }
            }
        }
        return users;
    }

    /** The answer to an IM callback: OK with code 0, else FAIL with the error. */
    private static JSONObject imAnswer(int code, String info) {
        JSONObject o = new JSONObject(true);
        o.put("ActionStatus", code == 0 ? "OK" : "FAIL");
        o.put("ErrorCode", code);
        o.put("ErrorInfo", info);
        return o;
    }

    /** The club as CarClubBean: count = members admitted (ADMIN or THROUGH). */
    static JSONObject view(JSONObject club) {
        JSONObject v = Backend.copy(club);
        v.put("count", Backend.store().count("clubMembers", m -> Store.same(m.get("clubId"), club.get("id"))
                && ("ADMIN".equals(m.getString("status")) || "THROUGH".equals(m.getString("status")))));
        return v;
    }
}
