// Stand-in for the app's backend (not available): car clubs (API.md §2.3) and the car catalogue of the
// www.carclub.example / www.carbrands.example hosts (#41, #42).
// Collections: clubs {name, picture, content, province, city, carBrand, carModel, founderId, ...},
// clubMembers {clubId, userId, status ADMIN|THROUGH|AUDIT}, carBrands {infoid, name, icon_url},
// carSeries {brandInfoid, title, infoid, name, icon_url, price}.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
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

    /** The club as CarClubBean: count = members admitted (ADMIN or THROUGH). */
    static JSONObject view(JSONObject club) {
        JSONObject v = Backend.copy(club);
        v.put("count", Backend.store().count("clubMembers", m -> Store.same(m.get("clubId"), club.get("id"))
                && ("ADMIN".equals(m.getString("status")) || "THROUGH".equals(m.getString("status")))));
        return v;
    }
}
