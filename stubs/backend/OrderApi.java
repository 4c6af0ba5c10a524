// Stand-in for the app's backend (the server behind ".../server/api.do"): the methods of the
// goods and group-buy orders screens.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static backend.State.page;
import static backend.State.str;

/**
 * Lists, details and state changes of the orders kept in {@link Orders}, and the online pay
 * requests of an unpaid order. WeChat, Alipay and Lakala are billing stand-ins: these methods only
 * hand out what the app needs to start them, and the order stays unpaid.
 */
final class OrderApi {

    /** The key the stores' scanners share to read a pickup QR code (ordercode_encrypt). */
    private static final byte[] PICKUP_KEY = "fruitshop-pickup".getBytes(StandardCharsets.UTF_8);

    private static final Set<Integer> DONE = Set.of(5, 6, 7);

    static void register(ApiServer s) {
        State st = s.state();

        s.on("order_list_three", p -> {
            User u = st.auth(p);
            String status = p.getOrDefault("orderStatus", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : newestFirst(Orders.of(st).goodsOf(u))) {
                expire(st, u, o);
                if (status.isEmpty() || status.equals(o.get("orderStatus").getAsString())) {
                    rows.add(pick(o, "orderCode", "firmId", "orderStatus", "pickUpMethod", "isMachineGoods",
                            "createTime", "preSendTime", "goodsNum", "realPayMoney", "goodsLogo"));
                }
            }
            return ApiServer.ok(page(rows, p));
        });

        s.on("order_details_two", p -> {
            User u = st.auth(p);
            JsonObject o = Orders.of(st).goodsOrder(u, ApiServer.need(p, "orderCode", "缺少订单号"));
            expire(st, u, o);
            JsonObject data = new JsonObject();
            data.addProperty("systemTime", State.time(System.currentTimeMillis()));
            data.add("firmInfo", firmInfo(st, o));
            data.add("orderInfo", o);
            return ApiServer.ok(data);
        });

        // 取消：只有待支付的订单；用过的红包退回
        s.on("order_cancle2", p -> {
            User u = st.auth(p);
            JsonObject o = Orders.of(st).goodsOrder(u, ApiServer.need(p, "orderCode", "缺少订单号"));
            expire(st, u, o);
            if (status(o) != Orders.UNPAID) {
                return ApiServer.fail(ApiServer.BAD_PARAM, "订单已支付或已关闭，不能取消");
            }
            o.addProperty("orderStatus", -1);
            returnCoupon(u, o);
            return ApiServer.ok();
        });

        // 删除：已结束的订单（作废、超时、已退款、已完成，拼团失败）
        s.on("order_del", p -> {
            User u = st.auth(p);
            String code = ApiServer.need(p, "orderCode", "缺少订单号");
            Orders orders = Orders.of(st);
            List<JsonObject> list = orders.goodsOf(u);
            JsonObject o = find(list, code);
            if (o == null) {
                list = orders.groupsOf(u);
                o = orders.groupOrder(u, code);
            }
            expire(st, u, o);
            int status = status(o);
            JsonObject team = orders.teamOf(o);
            boolean ended = status == -1 || status == -3 || status == -4 || DONE.contains(status)
                    || team != null && team.get("status").getAsInt() == 2;
            if (!ended) {
                return ApiServer.fail(ApiServer.BAD_PARAM, "订单未完成，不能删除");
            }
            list.remove(o);
            return ApiServer.ok();
        });

        // 确认收货：配送的订单，已付款（拼团已成团）或已送达
        s.on("order_take_delivery", p -> {
            User u = st.auth(p);
            String code = ApiServer.need(p, "orderCode", "缺少订单号");
            Orders orders = Orders.of(st);
            JsonObject o = find(orders.goodsOf(u), code);
            boolean group = o == null;
            if (group) {
                o = orders.groupOrder(u, code);
            }
            JsonObject team = orders.teamOf(o);
            if ((status(o) != Orders.PAID && status(o) != 4) || o.get("pickUpMethod").getAsInt() != 2
                    || group && (team == null || team.get("status").getAsInt() != 1)) {
                return ApiServer.fail(ApiServer.BAD_PARAM, "订单当前状态不能确认收货");
            }
            o.addProperty("orderStatus", group ? 7 : 5);
            return ApiServer.ok();
        });

        // 退款：已付款未取货的商品订单；钱退回钱包（在线支付在此不会成功付款）
        s.on("order_refund", p -> {
            User u = st.auth(p);
            JsonObject o = Orders.of(st).goodsOrder(u, ApiServer.need(p, "orderCode", "缺少订单号"));
            if (status(o) != Orders.PAID || "1".equals(str(o, "isMachineGoods"))) {
                return ApiServer.fail(ApiServer.BAD_PARAM, "订单当前状态不能申请退款");
            }
            BigDecimal money = new BigDecimal(o.get("orderMoney").getAsString());
            if ("1".equals(str(o, "payMethod"))) {
                u.balance = u.balance.add(money);
                WalletApi.record(u, WalletApi.CONSUME, "退款", money);
            }
            o.addProperty("orderStatus", -3);
            return ApiServer.ok();
        });

        // 自提二维码的内容：门店扫码后用共享密钥解出 门店号|订单号
        s.on("ordercode_encrypt", p -> {
            String code = ApiServer.need(p, "orderCode", "缺少订单号");
            String firmId = ApiServer.need(p, "firmId", "缺少门店");
            JsonObject o = Orders.of(st).anyOrder(code);
            if (o == null || !firmId.equals(str(o, "firmId")) || status(o) != Orders.PAID
                    || o.get("pickUpMethod").getAsInt() != 1) {
                return ApiServer.fail(ApiServer.BAD_PARAM, "订单不是待自提的订单");
            }
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PICKUP_KEY, "AES"));
            byte[] sealed = aes.doFinal((firmId + "|" + code).getBytes(StandardCharsets.UTF_8));
            return ApiServer.ok(Base64.getUrlEncoder().withoutPadding().encodeToString(sealed));
        });

        s.on("goto_pay_weixin_app", p -> {
            User u = st.auth(p);
            JsonObject o = userOrder(st, u, ApiServer.need(p, "orderCode", "缺少订单号"));
            return ApiServer.ok(wxPay(st, unpaid(st, u, o)));
        });

        s.on("alipay_metadata", p -> {
            JsonObject o = Orders.of(st).anyOrder(ApiServer.need(p, "orderCode", "缺少订单号"));
            if (o == null) {
                return ApiServer.fail(ApiServer.BAD_PARAM, "订单不存在");
            }
            unpaid(st, st.userById(str(o, "userId")), o);
            JsonObject data = new JsonObject();
            data.addProperty("orderCode", str(o, "orderCode"));
            data.addProperty("orderMoney", str(o, "orderMoney"));
            return ApiServer.ok(data);
        });

        s.on("lkl_pay", p -> {
            JsonObject o = Orders.of(st).anyOrder(ApiServer.need(p, "orderCode", "缺少订单号"));
            if (o == null) {
                return ApiServer.fail(ApiServer.BAD_PARAM, "订单不存在");
            }
            unpaid(st, st.userById(str(o, "userId")), o);
            return ApiServer.ok(lklPay(s, o));
        });

        s.on("group_order_list2", p -> {
            User u = st.auth(p);
            String status = p.getOrDefault("status", "4");
            Orders orders = Orders.of(st);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : newestFirst(orders.groupsOf(u))) {
                JsonObject team = orders.teamOf(o);
                if (team == null || !"4".equals(status) && !status.equals(team.get("status").getAsString())) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.add("orderInfo", pick(o, "orderCode", "orderStatus", "pickUpMethod", "createTime", "orderLogo",
                        "allGoodsName", "allGoodsCount", "goodsMoney", "realPayMoney"));
                JsonObject g = pick(team, "status", "memberLimit");
                g.addProperty("memberSize", team.getAsJsonArray("members").size());
                row.add("groupInfo", g);
                row.add("groupActivity", activity(st, o));
                rows.add(row);
            }
            return ApiServer.ok(page(rows, p));
        });

        s.on("group_order_detail", p -> {
            User u = st.auth(p);
            Orders orders = Orders.of(st);
            JsonObject o = orders.groupOrder(u, ApiServer.need(p, "orderCode", "缺少订单号"));
            JsonObject team = orders.teamOf(o);
            if (team == null) {
                return ApiServer.fail(ApiServer.BAD_PARAM, "订单未支付");
            }
            JsonObject data = new JsonObject();
            data.addProperty("systemTime", State.time(System.currentTimeMillis()));
            data.add("orderInfo", pick(o, "orderCode", "orderStatus", "pickUpMethod", "receiveAddress", "customName",
                    "customMobile", "createTime", "payTime", "payMethod", "couponMoney", "orderMoney", "orderDetailsList"));
            data.add("firmInfo", firmInfo(st, o));
            JsonObject g = pick(team, "id", "status", "memberLimit");
            JsonArray members = new JsonArray();
            for (JsonElement m : team.getAsJsonArray("members")) {
                members.add(pick(m.getAsJsonObject(), "logo"));
            }
            g.add("members", members);
            data.add("groupInfo", g);
            data.add("groupActivity", activity(st, o));
            return ApiServer.ok(data);
        });

        // 拼团自提码图片（GET）：成团后待自提的订单
        s.on("group_order_pick_up_code", p -> {
            String code = ApiServer.need(p, "orderCode", "缺少订单号");
            JsonObject o = Orders.of(st).anyOrder(code);
            JsonObject team = o == null ? null : Orders.of(st).teamOf(o);
            if (team == null || team.get("status").getAsInt() != 1 || status(o) != Orders.PAID
                    || o.get("pickUpMethod").getAsInt() != 1) {
                return ApiServer.fail(ApiServer.BAD_PARAM, "订单不是待自提的订单");
            }
            return Png.qr(code, 300);
        });
    }

    /**
     * The WeChat pay request of an unpaid order (WXPayBean fields), signed with MD5 over the sorted
     * fields as WeChat's app pay does. The order stays unpaid: WeChat answers unpaid here.
     */
    static JsonObject wxPay(State st, JsonObject order) throws Exception {
        long now = System.currentTimeMillis();
        Map<String, String> f = new TreeMap<>();
        f.put("appid", st.config("wx_app_id"));
        f.put("partnerid", st.config("wx_mch_id"));
        // The prepay id is built here from the current time and the order code, unlike WeChat Pay,
        // where an app payment's prepay id is handed out by WeChat's own order request and is not
        // made up by the merchant.
        f.put("prepayid", "wx" + now + order.get("orderCode").getAsString());
        f.put("package", "Sign=WXPay");
        f.put("noncestr", Long.toHexString(st.random.nextLong()));
        f.put("timestamp", String.valueOf(now / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("key=").append(st.config("alipay_key"));
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02X", b));
        }
        JsonObject data = new JsonObject();
        for (String k : new String[]{"appid", "partnerid", "prepayid", "noncestr", "timestamp"}) {
            data.addProperty(k, f.get(k));
        }
        data.addProperty("sign", sign.toString());
        data.addProperty("orderCode", order.get("orderCode").getAsString());
        return data;
    }

    /** The Lakala pay page of an unpaid order: {channelType, url}. The page answers unpaid. */
    static JsonObject lklPay(ApiServer s, JsonObject order) {
        JsonObject data = new JsonObject();
        data.addProperty("channelType", "lkl");
        data.addProperty("url", s.lklUrl(order.get("orderCode").getAsString(), order.has("actId") ? "group" : "goods",
                order.get("orderMoney").getAsString()));
        return data;
    }

    /**
     * An unpaid goods order older than the configured minutes (order_nopay_cancel_time) times out
     * (-4) and gets its coupon back.
     */
    private static void expire(State st, User u, JsonObject o) throws ParseException {
        long limit = Long.parseLong(st.config("order_nopay_cancel_time")) * 60_000L;
        if (status(o) == Orders.UNPAID && !o.has("actId") && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .parse(o.get("createTime").getAsString()).getTime() + limit < System.currentTimeMillis()) {
            o.addProperty("orderStatus", -4);
            returnCoupon(u, o);
        }
    }

    /** The order still waiting for its payment, or an ApiError. */
    private static JsonObject unpaid(State st, User u, JsonObject o) throws ParseException {
        if (u != null) {
            expire(st, u, o);
        }
        if (status(o) != Orders.UNPAID) {
            throw new ApiServer.ApiError(Orders.PAY_REFUSED, "订单已支付或已关闭");
        }
        return o;
    }

    private static void returnCoupon(User u, JsonObject o) {
        String couponId = str(o, "couponId");
        for (JsonObject c : u.coupons) {
            if (!couponId.isEmpty() && couponId.equals(str(c, "id")) && "2".equals(str(c, "status"))) {
                c.addProperty("status", "1");
                return;
            }
        }
    }

    /** The user's goods or group order with this code, or an ApiError. */
    private static JsonObject userOrder(State st, User u, String code) {
        JsonObject o = find(Orders.of(st).goodsOf(u), code);
        return o != null ? o : Orders.of(st).groupOrder(u, code);
    }

    private static JsonObject find(List<JsonObject> list, String code) {
        for (JsonObject o : list) {
            if (o.get("orderCode").getAsString().equals(code)) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject firmInfo(State st, JsonObject order) {
        JsonObject firm = st.find("firms", "id", str(order, "firmId"));
        return firm == null ? new JsonObject() : pick(firm, "id", "address", "linkTel", "latitude", "longitude");
    }

    /** The group activity of a group order (GroupActivityBean fields), or "" when it is gone. */
    private static JsonElement activity(State st, JsonObject order) {
        JsonObject act = st.find("groupActivities", "id", str(order, "actId"));
        if (act == null) {
            return new com.google.gson.JsonPrimitive("");
        }
        return pick(act, "id", "endTime", "pickUpSelfStartTime", "pickUpSelfEndTime");
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static JsonObject pick(JsonObject src, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            if (src.has(f)) {
                o.add(f, src.get(f));
            }
        }
        return o;
    }

    private static int status(JsonObject o) {
        return o.get("orderStatus").getAsInt();
    }
}
