// Stand-in for the app's backend (not available): the gold (gift) mall and exchanges (shared/API.md §5).
// Collections: gifts {name, goldCount, originPrice, store, pictures:[url], description} (seed-gift.json),
// giftOrders {userId, giftId, giftName, goldCount, receiveName, receiveCellnumber, provinceId, province, cityId, city,
// areaId, area, address}. The mall and detail are plain HTML pages whose links call the app's JavaScript bridges
// (ShoppingStore.goodDetail, GoodsDetail.browsePictures). Gifts are paid with the user's game gold, the
// usableGoldCount on the user record that /game/userRank answers and the app checks before it exchanges.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import backend.Backend.ApiError;
import backend.Backend.Reply;
import backend.Backend.Request;

final class GiftRoutes {

    /** The user-record field the mall takes its price from. */
    static final String BALANCE = "usableGoldCount";
    /** Business code the app shows with the server's message (ResponseHandler MALL_NO_ENOUGH_RESERVE). */
    static final int NO_STORE = 5001;
    static final int NO_GOLD = 5002;

    private GiftRoutes() {
    }

    static void register() {
        Backend.route("GET", "/shopping", q -> {
            StringBuilder rows = new StringBuilder();
            for (JSONObject g : Backend.store().all("gifts")) {
                rows.append("<li><a href=\"javascript:void(0)\" onclick=\"ShoppingStore.goodDetail('")
                        .append(g.getLongValue("id")).append("','").append(g.getLongValue("goldCount")).append("','")
                        .append(g.getLongValue("store")).append("')\">").append(g.getString("name")).append("</a> ")
                        .append(g.getLongValue("goldCount")).append(" 金币（原价 ¥").append(g.getLongValue("originPrice"))
                        .append("，库存 ").append(g.getLongValue("store")).append("）</li>");
            }
            return html(200, "金币商城", "<p>我的金币：<span id=\"gold\">" + q.lng("gameGoldCount", 0) + "</span></p><ul>"
                    + rows + "</ul><script>function updateGoldCount(n){document.getElementById('gold').innerText=n;}</script>");
        });
        Backend.route("GET", "/shopping/detail/{id}", q -> {
            JSONObject g = Backend.store().get("gifts", q.lng("id", 0));
            if (g == null) {
                return html(404, "礼品不存在", "<p>礼品不存在</p>");
            }
            List<String> pictures = g.getJSONArray("pictures") == null ? List.of() : g.getJSONArray("pictures").toJavaList(String.class);
            StringBuilder imgs = new StringBuilder();
            for (int i = 0; i < pictures.size(); i++) {
                JSONObject banner = new JSONObject(true);
                banner.put("imgPaths", pictures);
                banner.put("position", i);
                imgs.append("<img src=\"").append(pictures.get(i)).append("\" width=\"100\" onclick='GoodsDetail.browsePictures(JSON.stringify(")
                        .append(JSON.toJSONString(banner)).append("))'/>");
            }
            return html(200, g.getString("name"), "<div>" + imgs + "</div><p>" + g.getLongValue("goldCount") + " 金币（原价 ¥"
                    + g.getLongValue("originPrice") + "）</p><p>库存 " + g.getLongValue("store") + "</p><p>"
                    + g.getString("description") + "</p>");
        });
        Backend.route("POST", "/shopping/exchangeGoods", GiftRoutes::exchange);
        Backend.route("GET", "/shopping/queryOrderListById", q -> {
            JSONObject me = q.me();
            return Backend.page(Backend.newestFirst(Backend.store().find("giftOrders",
                    o -> Store.same(o.get("userId"), me.get("id")))), q);
        });
    }

    /** Takes the gift's gold from the caller and one from its store, and keeps the order; refuses when either is short. */
    private static Object exchange(Request q) {
        JSONObject me = q.me();
        JSONObject gift = Backend.store().get("gifts", q.lng("giftId", 0));
        if (gift == null) {
            throw new ApiError(404, 404, "GIFT_NOT_FOUND");
        }
        for (String field : new String[]{"receiveName", "receiveCellnumber", "province", "address"}) {
            if (q.str(field) == null || q.str(field).trim().isEmpty()) {
                throw new ApiError(400, 400, "收货信息不完整");
            }
        }
        synchronized (GiftRoutes.class) {
            if (gift.getLongValue("store") <= 0) {
                throw new ApiError(400, NO_STORE, "礼品库存不足");
            }
            long price = gift.getLongValue("goldCount");
            if (me.getLongValue(BALANCE) < price) {
                throw new ApiError(400, NO_GOLD, "金币不足，兑换失败");
            }
            me.put(BALANCE, me.getLongValue(BALANCE) - price);
            gift.put("store", gift.getLongValue("store") - 1);
            JSONObject order = new JSONObject(true);
            order.put("userId", me.getLongValue("id"));
            order.put("giftId", gift.getLongValue("id"));
            order.put("giftName", gift.getString("name"));
            order.put("goldCount", price);
            for (String field : new String[]{"receiveName", "receiveCellnumber", "province", "city", "area", "address"}) {
                order.put(field, q.str(field));
            }
            for (String field : new String[]{"provinceId", "cityId", "areaId"}) {
                order.put(field, q.lng(field, 0));
            }
            Backend.store().insert("giftOrders", order);
            return Backend.legacy("data", order.getLongValue("id"));
        }
    }

    private static Reply html(int status, String title, String body) {
        Reply r = new Reply(status, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3>" + body + "</body></html>");
        r.headers.put("Content-Type", "text/html;charset=UTF-8");
        return r;
    }
}
