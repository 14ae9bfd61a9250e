// Stand-in for the app's backend (not available): positions and people nearby (API.md §2.7), and the people search
// of find friends (POST /user/query, API.md §2.1).
// A reported position is kept on the user record (latitude, longitude, positionTime).
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import backend.Backend.Request;

final class GeoRoutes {

    private GeoRoutes() {
    }

    static void register() {
        // A guest's report (no token) is taken and dropped: the app sends it on every start (HttpUtil.excludeUrls).
        Backend.route("POST", "/geo/position/user", q -> {
            if (q.token.isEmpty()) {
                return new JSONObject();
            }
            JSONObject position = new JSONObject();
            position.put("latitude", q.dbl("latitude", 0));
            position.put("longitude", q.dbl("longitude", 0));
            position.put("positionTime", Backend.now());
            Backend.store().update("users", q.me().getLongValue("id"), position);
            return new JSONObject();
        });
        // People near a point, nearest first, filtered by gender and age: a bare [CheyouBean] page.
        Backend.route("POST", "/geo/position/nearby", q -> {
            double lat = q.dbl("latitude", 0);
            double lon = q.dbl("longitude", 0);
            List<JSONObject> near = new ArrayList<>();
            for (JSONObject u : located(q)) {
                JSONObject p = UserRoutes.profile(u, q.user());
                p.put("distance", Math.round(distance(lat, lon, u.getDoubleValue("latitude"), u.getDoubleValue("longitude"))));
                near.add(p);
            }
            near.sort(Comparator.comparingLong(p -> p.getLongValue("distance")));
            return Backend.page(near, q);
        });
        // People inside the map's visible box: a bare [NearbyPoi] list.
        Backend.route("POST", "/geo/position/range", q -> {
            List<JSONObject> inside = new ArrayList<>();
            for (JSONObject u : located(q)) {
                double lat = u.getDoubleValue("latitude");
                double lon = u.getDoubleValue("longitude");
                if (lat >= q.dbl("minLatitude", -90) && lat <= q.dbl("maxLatitude", 90)
                        && lon >= q.dbl("minLongitude", -180) && lon <= q.dbl("maxLongitude", 180)) {
                    inside.add(UserRoutes.profile(u, q.user()));
                }
            }
            return Backend.page(inside, q);
        });
        // Find friends: by keyword (nickname or phone number) or by condition (gender, age, province, city, car),
        // a bare [UsersInfo] page.
        Backend.route("POST", "/user/query", q -> {
            String key = q.str("keyWord") == null ? "" : q.str("keyWord").trim();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject u : Backend.store().all("users")) {
                if (u.getBooleanValue("deleted") || !passes(q, u) || !(key.isEmpty()
                        || String.valueOf(u.getString("nickname")).contains(key) || key.equals(u.getString("username")))) {
                    continue;
                }
                boolean same = true;
                for (String field : new String[]{"province", "city", "carModel"}) {
                    String want = q.str(field);
                    same &= want == null || want.isEmpty() || want.equals(u.getString(field));
                }
                // The brand picker answers the maker's line (一汽丰田) as the brand: it matches when it names the user's.
                String brand = q.str("carBrand");
                String own = u.getString("carBrand");
                same &= brand == null || brand.isEmpty() || own != null && !own.isEmpty() && brand.contains(own);
                if (same) {
                    found.add(UserRoutes.profile(u, q.user()));
                }
            }
            return Backend.page(found, q);
        });
    }

    /** Users other than the caller that have a position and pass the gender and age filters of the request. */
    private static List<JSONObject> located(Request q) {
        JSONObject me = q.user();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : Backend.store().all("users")) {
            if (u.get("latitude") != null && (me == null || !Store.same(me.get("id"), u.get("id"))) && passes(q, u)) {
                found.add(u);
            }
        }
        return found;
    }

    /** Whether the user passes the gender ("ALL", "M", "F") and age (minAge, maxAge; empty = open) filters. */
    private static boolean passes(Request q, JSONObject u) {
        String gender = q.str("gender");
        if (gender != null && !gender.isEmpty() && !gender.equals("ALL") && !gender.equals(u.getString("gender"))) {
            return false;
        }
        int age = age(u.getLongValue("birthday"));
        long minAge = q.lng("minAge", -1);
        long maxAge = q.lng("maxAge", -1);
        return !(minAge >= 0 && age < minAge) && !(maxAge >= 0 && age > maxAge);
    }

    static int age(long birthday) {
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        return now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
