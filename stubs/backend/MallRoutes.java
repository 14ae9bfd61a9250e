// Stand-in for the app's backend (not available): the mall (API.md §2.5).
// Collections: goodsCategories {name, picture}, goods {categoryId, topic, presentPrice, originalPrice, goldPrice,
// courierFees, skuCount, saleCount, wp, link, picture:[url], paramList:[{id,name}]}, goodsFollows {goodsId, userId}.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class MallRoutes {

    private MallRoutes() {
    }

    static void register() {
        // Mall home: {statuses_code, data:[goods]}, newest first.
        Backend.route("GET", "/goods/index", q -> {
            JSONObject me = q.user();
            List<JSONObject> goods = new ArrayList<>();
            for (JSONObject g : Backend.newestFirst(Backend.store().all("goods"))) {
                goods.add(view(g, me));
            }
            return Backend.legacy("data", goods);
        });
    }

    /** The goods as GoodsDetail data: picture always a list, followed = the viewer follows it. */
    static JSONObject view(JSONObject goods, JSONObject viewer) {
        JSONObject v = Backend.copy(goods);
        if (!v.containsKey("picture")) {
            v.put("picture", new JSONArray());
        }
        v.put("followed", viewer != null && Backend.store().count("goodsFollows", f -> Store.same(f.get("goodsId"), goods.get("id"))
                && Store.same(f.get("userId"), viewer.get("id"))) > 0);
        return v;
    }
}
