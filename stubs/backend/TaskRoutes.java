// Stand-in for the app's backend (not available): task centre, gold, wallet and recharge (shared/API.md §2.11, §2.12),
// and the older My page's daily sign-in, which shares the task centre's sign records.
// Collections: tasks {id, name, integral, gold, kind, once} (seed-task.json), taskClaims {userId, taskId, day},
// signs {userId, day}, goldDetails {userId, content, gold}, walletDetails {userId, content, money},
// topUpOrders {orderNo, userId, totalFee, type, status UNPAID|PAID, sign, prepayId}.
// The balances stay on the user record (money, integral, gold), which /user/info answers.
// No payment provider is reached: an order is paid only by a /topUp/callback that returns the signed order string
// the server handed out, which the Alipay stand-in gives back only when a test made the payment succeed.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backend.Backend.Reply;
import backend.Backend.Request;

final class TaskRoutes {

    /** A logical failure in the legacy envelope (anything but 10001). */
    static final int FAIL = 10002;
    /** Points for the daily check-in (the app adds the same 5 on screen). */
    static final int SIGN_INTEGRAL = 5;
    /** The most a user may top up in one day, as RechargeActivity tells the user. */
    static final BigDecimal DAY_CAP = new BigDecimal("50000");
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private static final SecureRandom random = new SecureRandom();

    private TaskRoutes() {
    }

    static void register() {
        Backend.route("GET", "/task/list", q -> {
            JSONObject me = q.me();
            List<Map<String, Object>> tasks = new java.util.ArrayList<>();
            for (JSONObject task : Backend.store().all("tasks")) {
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("taskId", task.getLongValue("id"));
                t.put("name", task.getString("name"));
                t.put("integral", task.getIntValue("integral"));
                t.put("gold", task.getIntValue("gold"));
                t.put("status", status(me, task));
                tasks.add(t);
            }
            return Backend.legacy("signType", signedToday(me), "data", tasks);
        });
        Backend.route("GET", "/user/sign", q -> sign(q.me()) ? Backend.legacy() : fail("ALREADY_SIGNED"));
        // The older My page signs in through the same records; a second sign-in the same day is a plain 400.
        Backend.route("POST", "/user/dailySign", q -> {
            if (!sign(q.me())) {
                throw new Backend.ApiError(400, 400, "ALREADY_SIGNED");
            }
            return new JSONObject();
        });
        Backend.route("POST", "/user/signTime", q -> {
            JSONObject me = q.me();
            long last = 0;
            for (JSONObject s : Backend.store().find("signs", r -> Store.same(r.get("userId"), me.get("id")))) {
                last = Math.max(last, s.getLongValue("createTime"));
            }
            return Map.of("signTime", last);
        });
        Backend.route("GET", "/task/receive", TaskRoutes::receive);
        Backend.route("GET", "/user/goldDetail", q -> Backend.legacy("data", mine("goldDetails", q)));
        Backend.route("GET", "/user/walletDetail/{page}", q -> Backend.legacy("list", mine("walletDetails", q)));
        Backend.route("POST", "/topUp/addOrder", TaskRoutes::addOrder);
        Backend.route("POST", "/payment/aliPay", q -> {
            JSONObject order = unpaidOrder(q);
            if (order == null) {
                return fail("ORDER_NOT_PAYABLE");
            }
            order.put("sign", token());
            return Backend.legacy("data", "app_id=stand-in&out_trade_no=" + order.getString("orderNo")
                    + "&total_amount=" + order.getString("totalFee") + "&subject=钱包充值&sign=" + order.getString("sign"));
        });
        Backend.route("POST", "/payment/weChat", q -> {
            JSONObject order = unpaidOrder(q);
            if (order == null) {
                return fail("ORDER_NOT_PAYABLE");
            }
            order.put("prepayId", "wx" + token());
            JSONObject data = new JSONObject(true);
            data.put("partnerId", "stand-in");
            data.put("prepayId", order.getString("prepayId"));
            data.put("nonceStr", token());
            data.put("timeStamp", String.valueOf(Backend.now() / 1000));
            data.put("sign", token());
            return Backend.legacy("data", data);
        });
        Backend.route("POST", "/topUp/callback", TaskRoutes::callback);
        Backend.route("GET", "/web/integralRule", q -> {
            StringBuilder rows = new StringBuilder("<li>每日签到：+" + SIGN_INTEGRAL + " 积分</li>");
            for (JSONObject task : Backend.store().all("tasks")) {
                rows.append("<li>").append(task.getString("name")).append("：+").append(task.getIntValue("integral"))
                        .append(" 积分，+").append(task.getIntValue("gold")).append(" 金币")
                        .append(task.getBooleanValue("once") ? "（仅一次）" : "（每日）").append("</li>");
            }
            return html("积分规则", "<ul>" + rows + "</ul><p>完成任务后在任务中心领取奖励。</p>");
        });
        Backend.route("GET", "/web/withdrawal", q -> html("提现",
                "<p>钱包余额可提现到绑定的支付宝账户，每笔至少 10 元，1-3 个工作日到账。</p>"));
    }

    /** 0 = not done yet (go), 1 = done and the reward waits (claim), 2 = claimed (today, or ever for a one-off task). */
    static int status(JSONObject me, JSONObject task) {
        boolean once = task.getBooleanValue("once");
        if (Backend.store().count("taskClaims", c -> Store.same(c.get("userId"), me.get("id"))
                && Store.same(c.get("taskId"), task.get("id")) && (once || today().equals(c.getString("day")))) > 0) {
            return 2;
        }
        return done(me, task.getString("kind")) ? 1 : 0;
    }

    /** Whether the user did what the task asks, read from what the other families keep. */
    private static boolean done(JSONObject me, String kind) {
        Object id = me.get("id");
        switch (String.valueOf(kind)) {
            case "profile":
                for (String field : new String[]{"nickname", "avatarFile", "birthday", "carBrand", "signature"}) {
                    if (me.get(field) == null || String.valueOf(me.get(field)).isEmpty()) {
                        return false;
                    }
                }
                return true;
            case "sign":
                return signedToday(me);
            case "like":
                return today("postLikes", r -> Store.same(r.get("submitterId"), id));
            case "reply":
                return today("postReplies", r -> Store.same(r.get("replierId"), id));
            case "post":
                return today("posts", r -> Store.same(r.get("posterId"), id));
            default:
                return false;
        }
    }

    private static Object receive(Request q) {
        JSONObject me = q.me();
        JSONObject task = Backend.store().get("tasks", q.lng("taskId", 0));
        if (task == null || status(me, task) != 1) {
            return fail("TASK_NOT_CLAIMABLE");
        }
        JSONObject claim = new JSONObject(true);
        claim.put("userId", me.getLongValue("id"));
        claim.put("taskId", task.getLongValue("id"));
        claim.put("day", today());
        Backend.store().insert("taskClaims", claim);
        me.put("integral", me.getIntValue("integral") + task.getIntValue("integral"));
        me.put("gold", me.getIntValue("gold") + task.getIntValue("gold"));
        JSONObject detail = new JSONObject(true);
        detail.put("userId", me.getLongValue("id"));
        detail.put("content", "任务奖励：" + task.getString("name"));
        detail.put("gold", task.getIntValue("gold"));
        Backend.store().insert("goldDetails", detail);
        return Backend.legacy();
    }

    private static Object addOrder(Request q) {
        JSONObject me = q.me();
        String type = q.str("type");
        BigDecimal fee;
        try {
            fee = new BigDecimal(String.valueOf(q.str("totalFee")).trim());
        } catch (NumberFormatException e) {
            return fail("INVALID_TOTAL_FEE");
        }
        if (fee.signum() <= 0 || !("ALIPAY".equals(type) || "WECHAT".equals(type))) {
            return fail("INVALID_ORDER");
        }
        BigDecimal paidToday = BigDecimal.ZERO;
        for (JSONObject o : Backend.store().find("topUpOrders", o -> Store.same(o.get("userId"), me.get("id"))
                && "PAID".equals(o.getString("status")) && today().equals(day(o.getLongValue("paidTime"))))) {
            paidToday = paidToday.add(o.getBigDecimal("totalFee"));
        }
        if (paidToday.add(fee).compareTo(DAY_CAP) > 0) {
            return fail("DAY_CAP_EXCEEDED");
        }
        JSONObject order = new JSONObject(true);
        order.put("userId", me.getLongValue("id"));
        order.put("totalFee", fee.toPlainString());
        order.put("type", type);
        order.put("status", "UNPAID");
        Backend.store().insert("topUpOrders", order);
        order.put("orderNo", "T" + order.getLongValue("createTime") + order.getLongValue("id"));
        return Backend.legacy("data", order.getString("orderNo"));
    }

    /** The Alipay result: pays the order when it is the caller's unpaid order and carries the sign the server gave. */
    private static Object callback(Request q) {
        JSONObject me = q.me();
        Map<String, String> result = new LinkedHashMap<>();
        for (String pair : String.valueOf(q.str("result")).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        JSONObject order = Backend.store().first("topUpOrders", "orderNo", result.get("out_trade_no"));
        if (order == null || !Store.same(order.get("userId"), me.get("id")) || !"UNPAID".equals(order.getString("status"))
                || order.getString("sign") == null || !order.getString("sign").equals(result.get("sign"))) {
            return fail("PAYMENT_NOT_VERIFIED");
        }
        order.put("status", "PAID");
        order.put("paidTime", Backend.now());
        BigDecimal fee = order.getBigDecimal("totalFee");
        me.put("money", BigDecimal.valueOf(me.getDoubleValue("money")).add(fee).doubleValue());
        JSONObject detail = new JSONObject(true);
        detail.put("userId", me.getLongValue("id"));
        detail.put("content", "支付宝充值");
        detail.put("money", fee.doubleValue());
        Backend.store().insert("walletDetails", detail);
        return Backend.legacy();
    }

    private static JSONObject unpaidOrder(Request q) {
        JSONObject me = q.me();
        JSONObject order = Backend.store().first("topUpOrders", "orderNo", q.str("orderNo"));
        if (order == null) {
            return MallRoutes.unpaidOrder(q); // a mall order (OrderActivity pays through the same two paths)
        }
        return Store.same(order.get("userId"), me.get("id")) && "UNPAID".equals(order.getString("status")) ? order : null;
    }

    /** The caller's records of a detail collection, newest first, one page (page in the query or the path). */
    private static List<JSONObject> mine(String collection, Request q) {
        JSONObject me = q.me();
        return Backend.page(Backend.newestFirst(Backend.store().find(collection,
                r -> Store.same(r.get("userId"), me.get("id")))), q);
    }

    /** Today's check-in with its points; false when the user has already checked in today. */
    private static boolean sign(JSONObject me) {
        if (signedToday(me)) {
            return false;
        }
        JSONObject sign = new JSONObject(true);
        sign.put("userId", me.getLongValue("id"));
        sign.put("day", today());
        Backend.store().insert("signs", sign);
        me.put("integral", me.getIntValue("integral") + SIGN_INTEGRAL);
        return true;
    }

    private static boolean signedToday(JSONObject me) {
        return Backend.store().count("signs", s -> Store.same(s.get("userId"), me.get("id"))
                && today().equals(s.getString("day"))) > 0;
    }

    private static boolean today(String collection, Predicate<JSONObject> filter) {
        return Backend.store().count(collection, r -> filter.test(r) && today().equals(day(r.getLongValue("createTime")))) > 0;
    }

    static String today() {
        return LocalDate.now(ZONE).toString();
    }

    private static String day(long epochMs) {
        return Instant.ofEpochMilli(epochMs).atZone(ZONE).toLocalDate().toString();
    }

    private static JSONObject fail(String message) {
        JSONObject o = Backend.legacy("message", message);
        o.put("statuses_code", FAIL);
        return o;
    }

    private static String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static Reply html(String title, String body) {
        Reply r = new Reply(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3>" + body + "</body></html>");
        r.headers.put("Content-Type", "text/html;charset=UTF-8");
        return r;
    }
}
