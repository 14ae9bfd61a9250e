// Stand-in for the app's backend (not available): the My tab and profile (shared/API.md).
// The profile edit keeps every field the app sends in the user record (GET /user/info then returns them) with the ids
// of the place and car names it sends (ids()); the album
// is the pictures of the user's posts; labels {userId, content}; the upload signature for the upload screens (§4).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import backend.Backend.Request;

final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register() {
        Backend.route("GET", "/user/{uid}/album", ProfileRoutes::album);
        Backend.route("GET", "/user/labels", q -> {
            JSONObject me = q.user();
            List<String> labels = new ArrayList<>();
            for (JSONObject l : Backend.store().find("labels", l -> me != null && Store.same(l.get("userId"), me.get("id")))) {
                labels.add(l.getString("content"));
            }
            return labels;
        });
        Backend.route("POST", "/user/addLabel", q -> {
            JSONObject label = new JSONObject(true);
            label.put("userId", q.me().getLongValue("id"));
            label.put("content", q.str("content"));
            Backend.store().insert("labels", label);
            return new JSONObject();
        });
    }

    /**
     * The ids the profile screen reads back (provinceId, cityId, carBrandId, carModelId; 0 when a name is unknown)
     * for the names that POST /user/i sends: from the region database and the car list that the app ships. The
     * district is not sent, so a new city drops the stored areaId.
     */
    static void ids(JSONObject me, Request q, JSONObject fields) {
        if (q.body.containsKey("province") || q.body.containsKey("city")) {
            long provinceId = RegionDb.id(q.str("province"), 0);
            long cityId = RegionDb.id(q.str("city"), provinceId);
            fields.put("provinceId", provinceId);
            fields.put("cityId", cityId);
            if (cityId != me.getLongValue("cityId")) {
                fields.put("areaId", 0L);
            }
        }
        if (q.body.containsKey("carBrand") || q.body.containsKey("carModel")) {
            long brandId = 0;
            long modelId = 0;
            try {
                for (Object b : JSON.parseArray(Files.readString(Paths.get("src/main/assets/car_brand.json")))) {
                    JSONObject brand = (JSONObject) b;
                    if (Store.same(brand.get("name"), q.str("carBrand"))) {
                        brandId = brand.getLongValue("id");
                        for (Object m : brand.getJSONArray("models")) {
                            modelId = Store.same(((JSONObject) m).get("name"), q.str("carModel"))
                                    ? ((JSONObject) m).getLongValue("id") : modelId;
                        }
                    }
                }
            } catch (IOException e) {
                throw new Backend.ApiError(500, 500, "no car list: " + e);
            }
            fields.put("carBrandId", brandId);
            fields.put("carModelId", modelId);
        }
    }

    /**
     * A bare [Album] page, never null: the pictures of the user's posts, newest post first. A picture's id is
     * postId * 100 + (99 - its index), so ids fall in the shown order and ?baseId= pages on from the last one.
     */
    private static List<JSONObject> album(Request q) {
        List<JSONObject> pictures = new ArrayList<>();
        for (JSONObject post : Backend.store().find("posts", p -> !p.getBooleanValue("deleted")
                && Store.same(p.get("posterId"), q.str("uid")))) {
            JSONArray pics = post.getJSONArray("pics");
            for (int i = 0; pics != null && i < pics.size() && i < 100; i++) {
                JSONObject picture = new JSONObject(true);
                picture.put("id", post.getLongValue("id") * 100 + 99 - i);
                picture.put("path", pics.getString(i));
                pictures.add(picture);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : Backend.page(Backend.newestFirst(pictures), q)) {
            JSONObject album = new JSONObject(true);
            album.put("pictureId", p.getLongValue("id"));
            album.put("path", p.getString("path"));
            out.add(album);
        }
        return out;
    }
}
