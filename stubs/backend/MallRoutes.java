// Stand-in for the app's backend (not available): the mall and its orders (API.md §2.5, /attention/goods, /payment/*).
// Collections: goodsCategories {name, picture}, goods {categoryId, topic, presentPrice, originalPrice, goldPrice,
// courierFees, skuCount, saleCount, wp, link, picture:[url], paramList:[{id,name}]}, goodsFollows {goodsId, userId},
// goodsComments {goodsId, orderId, userId, replyContent, goodsColor, picture:[url]},
// addresses {userId, linkman, phone, province, city, supAddress, status 1 = default},
// orders {orderNo, userId, goodsId, paramId, param, addressId, number, totalFee, type, status, companyName,
// waybillNumber, shipTime}, afterSales {orderId, userId, content, type, number, picture, status 1..5, describe, time,
// province, city, supAddress, phone, remark}.
// Order status: 1 unpaid, 2 paid (to ship), 3 shipped, 4 received, 5 after-sale, 6 reviewed, 7 after-sale after a
// review. Shipping and after-sale review are the merchant's side: seed-mall.json holds orders in those states.
// Balance and gold payments are the server's own; Alipay/WeChat orders stay unpaid here (TaskRoutes hands out the
// order strings, and no provider ever reports a payment back).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import backend.Backend.ApiError;
import backend.Backend.Request;

final class MallRoutes {

    static final int UNPAID = 1;
    static final int TO_SHIP = 2;
    static final int SHIPPED = 3;
    static final int RECEIVED = 4;
    static final int AFTER_SALE = 5;
    static final int REVIEWED = 6;
    static final int REVIEWED_AFTER_SALE = 7;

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
        Backend.route("GET", "/goods/content", q -> {
            JSONObject goods = Backend.store().get("goods", q.lng("id", 0));
            return goods == null ? fail("NO_SUCH_GOODS") : Backend.legacy("data", view(goods, q.user()));
        });
        Backend.route("GET", "/goods/commentList", q -> {
            List<JSONObject> all = Backend.newestFirst(Backend.store().find("goodsComments",
                    c -> Store.same(c.get("goodsId"), q.str("id"))));
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject c : Backend.page(all, q)) {
                JSONObject v = Backend.copy(c);
                JSONObject user = Backend.store().get("users", c.getLongValue("userId"));
                v.put("nickname", user == null ? "" : user.getString("nickname"));
                v.put("avatarFile", user == null ? "" : user.getString("avatarFile"));
                page.add(v);
            }
            return Backend.legacy("count", all.size(), "data", page);
        });
        Backend.route("GET", "/goods/list", q -> {
            JSONObject me = q.user();
            List<JSONObject> goods = new ArrayList<>();
            for (JSONObject g : Backend.page(Backend.newestFirst(Backend.store().find("goods",
                    g -> Store.same(g.get("categoryId"), q.str("id")))), q)) {
                goods.add(view(g, me));
            }
            return Backend.legacy("data", goods);
        });
        Backend.route("POST", "/attention/goods", q -> {
            JSONObject me = q.me();
            JSONObject goods = Backend.store().get("goods", q.lng("id", 0));
            if (goods == null) {
                return fail("NO_SUCH_GOODS");
            }
            boolean followed = followed(goods, me);
            if ("ATTENTION".equals(q.str("type")) && !followed) {
                JSONObject f = new JSONObject(true);
                f.put("goodsId", goods.getLongValue("id"));
                f.put("userId", me.getLongValue("id"));
                Backend.store().insert("goodsFollows", f);
            } else if ("CANCEL".equals(q.str("type")) && followed) {
                for (JSONObject f : Backend.store().find("goodsFollows", f -> Store.same(f.get("goodsId"), goods.get("id"))
                        && Store.same(f.get("userId"), me.get("id")))) {
                    Backend.store().delete("goodsFollows", f.getLongValue("id"));
                }
            }
            return Backend.legacy();
        });

        Backend.route("GET", "/goods/addressList", q -> Backend.legacy("data", Backend.newestFirst(mine("addresses", q.me()))));
        Backend.route("GET", "/goods/defaultAddress", q -> {
            for (JSONObject a : mine("addresses", q.me())) {
                if (a.getIntValue("status") == 1) {
                    return Backend.legacy("data", a);
                }
            }
            return Backend.legacy("data", null);
        });
        Backend.route("POST", "/goods/address", MallRoutes::saveAddress);
        Backend.route("GET", "/goods/delAddress", q -> {
            JSONObject address = own("addresses", q.lng("addressId", 0), q.me());
            if (address == null) {
                return fail("NO_SUCH_ADDRESS");
            }
            Backend.store().delete("addresses", address.getLongValue("id"));
            return Backend.legacy();
        });

        Backend.route("POST", "/goods/addOrder", MallRoutes::addOrder);
        Backend.route("POST", "/payment/balance", q -> pay(q, "money"));
        Backend.route("POST", "/payment/gold", q -> pay(q, "gold"));
        Backend.route("GET", "/goods/orderList", q -> {
            List<JSONObject> orders = new ArrayList<>();
            for (JSONObject o : Backend.page(Backend.newestFirst(Backend.store().find("orders",
                    o -> Store.same(o.get("userId"), q.me().get("id")) && o.getIntValue("status") > UNPAID)), q)) {
                orders.add(orderView(o));
            }
            return Backend.legacy("data", orders);
        });
        Backend.route("POST", "/goods/confirmReceipt", q -> {
            JSONObject order = own("orders", q.lng("orderId", 0), q.me());
            if (order == null || order.getIntValue("status") != SHIPPED) {
                return fail("ORDER_NOT_SHIPPED");
            }
            order.put("status", RECEIVED);
            return Backend.legacy();
        });
        Backend.route("GET", "/goods/orderInfo", q -> {
            JSONObject order = own("orders", q.lng("orderId", 0), q.me());
            if (order == null || order.getString("waybillNumber") == null) {
                return Backend.legacy("data", null);
            }
            JSONObject data = new JSONObject(true);
            data.put("companyName", order.getString("companyName"));
            data.put("waybillNumber", order.getString("waybillNumber"));
            data.put("createTime", order.getLongValue("shipTime"));
            return Backend.legacy("data", data);
        });
        Backend.route("POST", "/goods/comment", q -> {
            JSONObject me = q.me();
            JSONObject order = own("orders", q.lng("orderId", 0), me);
            if (order == null || order.getIntValue("status") != RECEIVED) {
                throw new ApiError(400, 400, "order not received or already reviewed");
            }
            JSONObject comment = new JSONObject(true);
            comment.put("goodsId", order.getLongValue("goodsId"));
            comment.put("orderId", order.getLongValue("id"));
            comment.put("userId", me.getLongValue("id"));
            comment.put("replyContent", q.str("content"));
            comment.put("goodsColor", order.getString("param"));
            comment.put("picture", pictures(q));
            Backend.store().insert("goodsComments", comment);
            order.put("status", REVIEWED);
            return Backend.legacy();
        });
        Backend.route("POST", "/goods/statement", MallRoutes::statement);
        Backend.route("GET", "/goods/afterSaleInfo", q -> {
            JSONObject order = own("orders", q.lng("orderId", 0), q.me());
            JSONObject sale = order == null ? null : Backend.store().first("afterSales", "orderId", order.get("id"));
            return sale == null ? fail("NO_AFTER_SALE") : Backend.legacy("data", sale);
        });
    }

    /** The goods as GoodsDetail data: picture always a list, followed = the viewer follows it. */
    static JSONObject view(JSONObject goods, JSONObject viewer) {
        JSONObject v = Backend.copy(goods);
        if (!v.containsKey("picture")) {
            v.put("picture", new JSONArray());
        }
        if (!v.containsKey("paramList")) {
            v.put("paramList", new JSONArray());
        }
        v.put("followed", viewer != null && followed(goods, viewer));
        return v;
    }

    private static boolean followed(JSONObject goods, JSONObject user) {
        return Backend.store().count("goodsFollows", f -> Store.same(f.get("goodsId"), goods.get("id"))
                && Store.same(f.get("userId"), user.get("id"))) > 0;
    }

    private static List<JSONObject> mine(String collection, JSONObject me) {
        return Backend.store().find(collection, r -> Store.same(r.get("userId"), me.get("id")));
    }

    /** The record with that id when it belongs to the user, else null. */
    private static JSONObject own(String collection, long id, JSONObject me) {
        JSONObject r = Backend.store().get(collection, id);
        return r != null && Store.same(r.get("userId"), me.get("id")) ? r : null;
    }

    /** id 0 adds an address, another id edits the caller's own; status 1 makes it the only default. */
    private static Object saveAddress(Request q) {
        JSONObject me = q.me();
        JSONObject fields = new JSONObject(true);
        for (String key : new String[]{"linkman", "phone", "province", "city", "supAddress"}) {
            String value = q.str(key);
            if (value == null || value.trim().isEmpty()) {
                return fail("MISSING_" + key.toUpperCase());
            }
            fields.put(key, value.trim());
        }
        fields.put("status", (int) q.lng("status", 0));
        JSONObject address;
        if (q.lng("id", 0) == 0) {
            fields.put("userId", me.getLongValue("id"));
            address = Backend.store().insert("addresses", fields);
        } else {
            address = own("addresses", q.lng("id", 0), me);
            if (address == null) {
                return fail("NO_SUCH_ADDRESS");
            }
            address.putAll(fields);
        }
        if (address.getIntValue("status") == 1) {
            for (JSONObject other : mine("addresses", me)) {
                if (other != address) {
                    other.put("status", 0);
                }
            }
        }
        return Backend.legacy("data", address.getLongValue("id"));
    }

    private static Object addOrder(Request q) {
        JSONObject me = q.me();
        JSONObject goods = Backend.store().get("goods", q.lng("goodsId", 0));
        JSONObject address = own("addresses", q.lng("addressId", 0), me);
        long number = q.lng("number", 0);
        String type = q.str("type");
        if (goods == null || address == null) {
            return fail(goods == null ? "NO_SUCH_GOODS" : "NO_SUCH_ADDRESS");
        }
        if (number < 1 || number > goods.getLongValue("skuCount")) {
            return fail("OUT_OF_STOCK");
        }
        if (!List.of("ALIPAY", "WECHAT", "BALANCE", "GOLD").contains(type)) {
            return fail("INVALID_PAY_TYPE");
        }
        String param = null;
        JSONArray params = goods.getJSONArray("paramList");
        if (params != null && !params.isEmpty()) {
            for (int i = 0; i < params.size(); i++) {
                if (Store.same(params.getJSONObject(i).get("id"), q.str("paramId"))) {
                    param = params.getJSONObject(i).getString("name");
                }
            }
            if (param == null) {
                return fail("NO_SUCH_PARAM");
            }
        }
        BigDecimal fee = goods.getBigDecimal("presentPrice").multiply(BigDecimal.valueOf(number))
                .add(goods.getBigDecimal("courierFees"));
        JSONObject order = new JSONObject(true);
        order.put("userId", me.getLongValue("id"));
        order.put("goodsId", goods.getLongValue("id"));
        order.put("paramId", q.lng("paramId", 0));
        order.put("param", param);
        order.put("addressId", address.getLongValue("id"));
        order.put("number", number);
        order.put("totalFee", fee.toPlainString());
        order.put("type", type);
        order.put("status", UNPAID);
        Backend.store().insert("orders", order);
        order.put("orderNo", "G" + order.getLongValue("createTime") + order.getLongValue("id"));
        return Backend.legacy("data", order.getString("orderNo"));
    }

    /** Pays the caller's unpaid order from the balance ("money": the order's total) or gold (goldPrice x number). */
    private static Object pay(Request q, String purse) {
        JSONObject me = q.me();
        JSONObject order = unpaidOrder(q);
        String type = "money".equals(purse) ? "BALANCE" : "GOLD";
        if (order == null || !type.equals(order.getString("type"))) {
            return fail("ORDER_NOT_PAYABLE");
        }
        JSONObject goods = Backend.store().get("goods", order.getLongValue("goodsId"));
        BigDecimal price = "money".equals(purse) ? order.getBigDecimal("totalFee")
                : BigDecimal.valueOf(goods.getLongValue("goldPrice") * order.getLongValue("number"));
        if (goods.getLongValue("skuCount") < order.getLongValue("number")) {
            return fail("OUT_OF_STOCK");
        }
        if ("gold".equals(purse) && (goods.getIntValue("wp") == 1 || price.signum() <= 0)) {
            return fail("NO_GOLD_PRICE");
        }
        BigDecimal held = BigDecimal.valueOf(me.getDoubleValue(purse));
        if (held.compareTo(price) < 0) {
            return fail("money".equals(purse) ? "BALANCE_NOT_ENOUGH" : "GOLD_NOT_ENOUGH");
        }
        if ("money".equals(purse)) {
            me.put("money", held.subtract(price).doubleValue());
        } else {
            me.put("gold", held.subtract(price).longValue());
        }
        JSONObject detail = new JSONObject(true);
        detail.put("userId", me.getLongValue("id"));
        detail.put("content", "商城购物：" + goods.getString("topic"));
        detail.put("money".equals(purse) ? "money" : "gold",
                "money".equals(purse) ? price.negate().doubleValue() : -price.longValue());
        Backend.store().insert("money".equals(purse) ? "walletDetails" : "goldDetails", detail);
        goods.put("skuCount", goods.getLongValue("skuCount") - order.getLongValue("number"));
        goods.put("saleCount", goods.getLongValue("saleCount") + order.getLongValue("number"));
        order.put("status", TO_SHIP);
        order.put("paidTime", Backend.now());
        return Backend.legacy();
    }

    /** The caller's unpaid mall order named by orderNo, or null; TaskRoutes' /payment/aliPay and /weChat use it too. */
    static JSONObject unpaidOrder(Request q) {
        JSONObject order = Backend.store().first("orders", "orderNo", q.str("orderNo"));
        return order != null && Store.same(order.get("userId"), q.me().get("id")) && order.getIntValue("status") == UNPAID
                ? order : null;
    }

    /** A return or exchange of a received order (reviewed or not), at most the number bought. */
    private static Object statement(Request q) {
        JSONObject me = q.me();
        JSONObject order = own("orders", q.lng("orderId", 0), me);
        long number = q.lng("number", 0);
        if (order == null || (order.getIntValue("status") != RECEIVED && order.getIntValue("status") != REVIEWED)
                || number < 1 || number > order.getLongValue("number")
                || !("RETURN".equals(q.str("type")) || "EXCHANGE".equals(q.str("type")))) {
            return fail("STATEMENT_REFUSED");
        }
        JSONObject sale = new JSONObject(true);
        sale.put("orderId", order.getLongValue("id"));
        sale.put("userId", me.getLongValue("id"));
        sale.put("content", q.str("content"));
        sale.put("type", q.str("type"));
        sale.put("number", number);
        sale.put("picture", pictures(q));
        sale.put("status", 1);
        sale.put("describe", ("RETURN".equals(q.str("type")) ? "退货" : "换货") + "申请已提交，等待商家审核");
        sale.put("time", Backend.now());
        Backend.store().insert("afterSales", sale);
        order.put("status", order.getIntValue("status") == RECEIVED ? AFTER_SALE : REVIEWED_AFTER_SALE);
        return Backend.legacy();
    }

    private static JSONObject fail(String message) {
        JSONObject o = Backend.legacy("message", message);
        o.put("statuses_code", TaskRoutes.FAIL);
        return o;
    }

    private static JSONArray pictures(Request q) {
        JSONArray pictures = q.body.getJSONArray("picture");
        return pictures == null ? new JSONArray() : pictures;
    }

    /** An order as MyOrderBean.Data. */
    private static JSONObject orderView(JSONObject order) {
        JSONObject goods = Backend.store().get("goods", order.getLongValue("goodsId"));
        JSONObject v = new JSONObject(true);
        v.put("orderId", order.getLongValue("id"));
        v.put("goodsId", order.getLongValue("goodsId"));
        JSONArray pictures = goods == null ? null : goods.getJSONArray("picture");
        v.put("picture", pictures == null || pictures.isEmpty() ? null : pictures.getString(0));
        v.put("topic", goods == null ? "" : goods.getString("topic"));
        v.put("param", order.getString("param"));
        v.put("number", order.getLongValue("number"));
        v.put("price", order.getBigDecimal("totalFee").doubleValue());
        v.put("status", order.getIntValue("status"));
        return v;
    }
}
