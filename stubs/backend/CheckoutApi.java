// Stand-in for the app's backend (the server behind ".../server/api.do"): the methods of the
// checkout, payment, coupons, scan-to-pay and machine pickup screens. Orders live in Orders.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static backend.ApiServer.BAD_PARAM;
import static backend.ApiServer.fail;
import static backend.ApiServer.need;
import static backend.ApiServer.ok;
import static backend.State.str;

final class CheckoutApi {

    /** No default address (address_default_show). */
    static final String NO_ADDRESS = "100201";
    private static final long DAY = 24L * 3600 * 1000;

    static void register(ApiServer s) {
        State state = s.state();
        Orders orders = Orders.of(state);

        s.on("pay_method", p -> ok(state.obj("payMethod")));
        s.on("firm_delivery_method", p ->
                ok(Integer.parseInt(Orders.firm(state, p.get("firmId")).get("deliveryMethod").getAsString())));
        s.on("address_default_show", p -> {
            User u = state.auth(p);
            JsonObject firm = Orders.firm(state, p.get("firmId"));
            for (JsonObject a : u.addresses) {
                if ("1".equals(a.has("isDefault") ? a.get("isDefault").getAsString() : "")) {
                    return ok(Orders.address(u, a.get("id").getAsString(), firm));
                }
            }
            return fail(NO_ADDRESS, "暂无默认地址");
        });

        s.on("order_submit_go_pay3", p -> {
            User u = state.auth(p);
            JsonObject firm = Orders.firm(state, p.get("firmId"));
            int pickUp = "2".equals(p.get("pickUpMethod")) ? 2 : 1;
            // The goods are priced as the checkout preview prices them; the gift the app adds is checked here.
            JsonArray lines;
            try {
                lines = new JsonParser().parse(need(p, "goodsList", "请选择商品")).getAsJsonObject().getAsJsonArray("goodsList");
            } catch (RuntimeException e) {
                return fail(BAD_PARAM, "商品列表有误");
            }
            JsonArray goods = new JsonArray();
            JsonArray gifts = new JsonArray();
            for (JsonElement e : lines) {
                (state.find("giftGoods", "id", str(e.getAsJsonObject(), "goodsId")) == null ? goods : gifts).add(e);
            }
            Map<String, String> q = new HashMap<>(p);
            q.put("goodsList", "{\"goodsList\":" + goods + "}");
            Map<String, Object> preview = ShopApi.preview(state, u, q);
            if (!ApiServer.OK.equals(preview.get("statusCode"))) {
                return preview;
            }
            JsonObject data = (JsonObject) preview.get("data");
            JsonObject order = data.getAsJsonObject("order");
            boolean machine = "1".equals(str(order, "isMachineGoods"));
            String dm = str(firm, "deliveryMethod");
            if (!machine && (pickUp == 2 && "1".equals(dm) || pickUp == 1 && "2".equals(dm))) {
                return fail(BAD_PARAM, pickUp == 2 ? "该门店仅支持自提" : "该门店仅支持配送");
            }
            String couponId = p.getOrDefault("couponId", "");
            order.addProperty("couponId", "");
            for (JsonElement e : data.getAsJsonArray("CouponInfolist")) {
                if (str(e.getAsJsonObject(), "id").equals(couponId) && "1".equals(str(e.getAsJsonObject(), "isCanUse"))) {
                    order.addProperty("couponId", couponId);
                }
            }
            BigDecimal goodsMoney = new BigDecimal(str(order, "goodsMoney"));
            for (JsonElement e : gifts) {
                JsonObject g = state.find("giftGoods", "id", str(e.getAsJsonObject(), "goodsId"));
                JsonObject spec = ShopApi.spec(g, str(e.getAsJsonObject(), "specificationId"));
                if (machine || spec == null || goodsMoney.compareTo(new BigDecimal(str(g, "minCost"))) < 0) {
                    return fail(BAD_PARAM, "该订单不能领取此赠品");
                }
                if (ShopApi.stock(spec) < 1) {
                    return fail(BAD_PARAM, "赠品已领完");
                }
                JsonObject d = new JsonObject();
                d.add("goodsName", g.get("goodsName"));
                d.add("goodsLogo", g.get("goodsLogo"));
                d.addProperty("buyNumber", "1");
                d.addProperty("takeAwayNum", "0");
                d.addProperty("lastBuyPrice", "0.00");
                d.addProperty("initialPrice", 0);
                order.getAsJsonArray("orderDetailsList").add(d);
            }
            String preSendTime = p.getOrDefault("preSendTime", "");
            if (!machine && preSendTime.isEmpty()) {
                return fail(BAD_PARAM, "请选择时间");
            }
            order.addProperty("receiveAddress", "");
            order.addProperty("customName", "");
            order.addProperty("customMobile", "");
            if (pickUp == 2 && !machine) {
                JsonObject a = Orders.address(u, p.get("addrId"), firm);
                if (a == null) {
                    return fail(BAD_PARAM, "请选择送货地址");
                }
                if ("1".equals(str(a, "overRange"))) {
                    return fail(BAD_PARAM, "收货地址超出配送范围");
                }
                receiver(order, a);
            }
            order.addProperty("userId", u.id);
            order.add("firmId", firm.get("id"));
            order.addProperty("preSendTime", preSendTime);
            order.addProperty("pickUpCode", String.format("%06d", state.random.nextInt(1000000)));
            order.addProperty("watmStatus", "");
            order.add("realPayMoney", order.get("orderMoney"));
            JsonArray logos = new JsonArray();
            int count = 0;
            for (JsonElement e : order.getAsJsonArray("orderDetailsList")) {
                logos.add(e.getAsJsonObject().get("goodsLogo"));
                count += Integer.parseInt(str(e.getAsJsonObject(), "buyNumber"));
            }
            order.add("goodsLogo", logos);
            order.addProperty("goodsNum", String.valueOf(count));
            Object reply = place(s, state, u, orders, orders.goodsOf(u), order, couponId, "G", p.get("payType"), "购买商品");
            if (reply instanceof Map && ApiServer.OK.equals(((Map<?, ?>) reply).get("statusCode"))) {
                // Sold: the stock of each line goes down.
                for (JsonElement e : lines) {
                    JsonObject c = e.getAsJsonObject();
                    JsonObject g = state.find("goods", "id", str(c, "goodsId"));
                    JsonObject spec = ShopApi.spec(g != null ? g : state.find("giftGoods", "id", str(c, "goodsId")), str(c, "specificationId"));
                    if (spec != null) {
                        spec.addProperty("saleNum", String.valueOf(Integer.parseInt(str(spec, "saleNum")) + c.get("goodsNum").getAsInt()));
                    }
                }
            }
            return reply;
        });

        s.on("shop_cart_submit_group_pay_two", p -> {
            User u = state.auth(p);
            int pickUp = "2".equals(p.get("pickUpMethod")) ? 2 : 1;
            JsonObject data = Orders.priceGroup(state, u, p.get("actId"), p.get("firmId"), pickUp,
                    p.get("addrId"), p.get("couponId"), p.get("type"));
            JsonObject order = data.getAsJsonObject("order");
            order.addProperty("receiveAddress", "");
            order.addProperty("customName", "");
            order.addProperty("customMobile", "");
            if (pickUp == 2) {
                JsonObject a = Orders.address(u, p.get("addrId"), Orders.firm(state, p.get("firmId")));
                if (a == null) {
                    return fail(BAD_PARAM, "请选择送货地址");
                }
                receiver(order, a);
            }
            return place(s, state, u, orders, orders.groupsOf(u), order, p.get("couponId"), "T", p.get("payType"), "拼团购买");
        });

        s.on("order_topay_month_pay2", p -> walletPay(state, orders, p, false));
        s.on("group_order_month_pay", p -> walletPay(state, orders, p, true));
        s.on("is_update_pwd_pop", p -> ok(Orders.pwdType(state.user(p))));

        // ---- coupons ---------------------------------------------------------------------------
        s.on("user_coupon_list", p -> {
            User u = state.user(p);
            String status = need(p, "status", "缺少红包状态");
            String now = State.time(System.currentTimeMillis());
            JsonArray out = new JsonArray();
            for (JsonObject c : u.coupons) {
                if ("1".equals(c.get("status").getAsString()) && c.get("endTime").getAsString().compareTo(now) < 0) {
                    c.addProperty("status", "-1");
                }
                if (status.equals(c.get("status").getAsString())) {
                    out.add(c);
                }
            }
            return ok(out);
        });
        s.on("get_coupon_centre_list2", p -> {
            User u = state.user(p);
            JsonArray out = new JsonArray();
            for (JsonElement e : state.list("coupons")) {
                JsonObject m = e.getAsJsonObject();
                String firmId = m.get("firmId").getAsString();
                if (m.get("userRange").getAsInt() == 1 && !firmId.equals(p.get("firmId"))) {
                    continue;
                }
                JsonObject o = m.deepCopy();
                String reason = claimRefusal(state, u, m);
                o.addProperty("isCanReceive", reason == null ? 1 : reason.isEmpty() ? 2 : 3);
                o.addProperty("reason", reason == null ? "" : reason);
                out.add(o);
            }
            return ok(out);
        });
        s.on("get_coupon", p -> {
            User u = state.user(p);
            JsonObject m = state.find("coupons", "id", need(p, "couponMouldId", "缺少红包"));
            if (m == null) {
                return fail(BAD_PARAM, "红包不存在");
            }
            String reason = claimRefusal(state, u, m);
            if (reason != null) {
                return fail(BAD_PARAM, reason.isEmpty() ? "您已领取过该红包" : reason);
            }
            long now = System.currentTimeMillis();
            JsonObject c = new JsonObject();
            c.addProperty("id", m.get("id").getAsString() + "-" + u.id + "-" + u.coupons.size());
            c.addProperty("mouldId", m.get("id").getAsString());
            c.addProperty("couponName", m.get("name").getAsString());
            c.addProperty("couponMoney", m.get("money").getAsString());
            c.addProperty("leastOrderMoney", m.get("leastOrderMoney").getAsString());
            c.addProperty("endTime", State.time(now + Long.parseLong(m.get("validDays").getAsString()) * DAY));
            c.addProperty("firmId", m.get("firmId").getAsString());
            c.addProperty("firmName", m.get("firmName").getAsString());
            c.addProperty("couponTypeRange", m.get("couponTypeRange").getAsInt());
            c.addProperty("userRange", m.get("userRange").getAsInt());
            c.addProperty("status", "1");
            u.coupons.add(c);
            m.addProperty("claimed", claimed(m) + 1);
            return ok();
        });

        // ---- scan-to-pay and machines ------------------------------------------------------------
        s.on("firm_default_decode", p -> ok(Orders.firm(state, p.get("firmId"))));
        s.on("offline_pay", p -> {
            User u = state.auth(p);
            JsonObject firm = Orders.firm(state, p.get("firmId"));
            BigDecimal amount;
            try {
                amount = new BigDecimal(need(p, "amount", "请输入金额"));
            } catch (NumberFormatException e) {
                return fail(BAD_PARAM, "金额有误");
            }
            if (amount.signum() <= 0 || amount.scale() > 2) {
                return fail(BAD_PARAM, "金额有误");
            }
            Orders.walletPay(u, p.get("payPassword"), amount, "扫码付款-" + firm.get("firmName").getAsString());
            return ok();
        });
        s.on("scan_login_pick_up", p -> {
            User u = state.auth(p);
            JsonObject machine = machine(state, p);
            for (JsonObject o : orders.goodsOf(u)) {
                if (o.get("firmId").getAsString().equals(machine.get("id").getAsString())
                        && o.get("orderStatus").getAsInt() == Orders.PAID) {
                    return ok();
                }
            }
            return fail(BAD_PARAM, "您在该售货机没有待取货的订单");
        });
        s.on("scan_confirm_pick_up", p -> {
            User u = state.auth(p);
            JsonObject machine = machine(state, p);
            JsonObject o = orders.goodsOrder(u, need(p, "orderCode", "缺少订单号"));
            if (!o.get("firmId").getAsString().equals(machine.get("id").getAsString())) {
                return fail(BAD_PARAM, "该订单不在此售货机取货");
            }
            if (o.get("orderStatus").getAsInt() != Orders.PAID) {
                return fail(BAD_PARAM, "该订单当前不能取货");
            }
            o.addProperty("orderStatus", 8);
            return ok();
        });
    }

    /**
     * Stores a new unpaid order and answers by pay type: 1 wallet ({type, orderCode}, paid at
     * once when the user pays without a password), 2 WeChat (WXPayBean), 3 Alipay ({orderCode,
     * orderMoney}), 4 Lakala ({orderCode, channelType, url}). Online payments leave it unpaid.
     */
    private static Object place(ApiServer s, State state, User u, Orders orders, List<JsonObject> list,
                                JsonObject order, String couponId, String prefix, String payType, String what) throws Exception {
        if (!List.of("1", "2", "3", "4").contains(payType)) {
            return fail(BAD_PARAM, "请选择支付方式");
        }
        if (!order.get("couponId").getAsString().equals(Objects.toString(couponId, ""))) {
            return fail(BAD_PARAM, "该红包不可用");
        }
        BigDecimal money = new BigDecimal(order.get("orderMoney").getAsString());
        if ("1".equals(payType) && u.balance.compareTo(money) < 0) {
            return fail(Orders.PAY_REFUSED, "余额不足，请先充值");
        }
        String code = orders.newCode(prefix);
        order.addProperty("orderCode", code);
        order.addProperty("orderStatus", Orders.UNPAID);
        order.addProperty("createTime", State.time(System.currentTimeMillis()));
        order.addProperty("payTime", "");
        order.addProperty("payMethod", "");
        order.addProperty("payType", payType);
        list.add(order);
        if (!order.get("couponId").getAsString().isEmpty()) {
            Orders.useCoupon(u, order.get("couponId").getAsString());
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderCode", code);
        data.put("orderMoney", order.get("orderMoney").getAsString());
        switch (payType) {
            case "1":
                String type = Orders.pwdType(u);
                if ("0".equals(type)) {
                    orders.payOrder(u, order, "", what);
                    type = "";
                    data.put("orderInfo", order);
                }
                data.put("type", type);
                break;
            case "2":
                OrderApi.wxPay(state, order).entrySet().forEach(e -> data.put(e.getKey(), e.getValue()));
                break;
            case "4":
                OrderApi.lklPay(s, order).entrySet().forEach(e -> data.put(e.getKey(), e.getValue()));
                break;
            default:
                break;
        }
        return ok(data);
    }

    /** The delivery address on the order. */
    private static void receiver(JsonObject order, JsonObject a) {
        order.addProperty("receiveAddress", str(a, "provinceName") + str(a, "cityName") + str(a, "countyName")
                + str(a, "address") + str(a, "street"));
        order.addProperty("customName", str(a, "consignee"));
        order.addProperty("customMobile", str(a, "mobile"));
    }

    /** order_topay_month_pay2 / group_order_month_pay: the app sends only the code and the password. */
    private static Object walletPay(State state, Orders orders, Map<String, String> p, boolean group) {
        String code = need(p, "orderCode", "缺少订单号");
        JsonObject order = orders.anyOrder(code);
        if (order == null || order.has("actId") != group) {
            return fail(BAD_PARAM, "订单不存在");
        }
        User u = state.userById(order.get("userId").getAsString());
        if (u == null) {
            return fail(State.NO_USER, "用户不存在，请重新登录");
        }
        orders.payOrder(u, order, p.get("payPassword"), group ? "拼团购买" : "购买商品");
        return ok();
    }

    /** null: the user can claim the coupon; "": already claimed as often as allowed; else why not. */
    private static String claimRefusal(State state, User u, JsonObject mould) {
        int mine = 0;
        for (JsonObject c : u.coupons) {
            mine += mould.get("id").getAsString().equals(c.has("mouldId") ? c.get("mouldId").getAsString() : "") ? 1 : 0;
        }
        if (mine >= mould.get("perUser").getAsInt()) {
            return "";
        }
        if (claimed(mould) >= mould.get("total").getAsInt()) {
            return "已抢光";
        }
        return null;
    }

    private static int claimed(JsonObject mould) {
        return mould.has("claimed") ? mould.get("claimed").getAsInt() : 0;
    }

    /** The vending machine (a firm of type 2) named by the scanned uniqueCode; randomCode must be sent. */
    private static JsonObject machine(State state, Map<String, String> p) {
        JsonObject m = state.find("firms", "uniqueCode", need(p, "uniqueCode", "无效的售货机二维码"));
        need(p, "randomCode", "无效的售货机二维码");
        if (m == null || !"2".equals(m.get("firmType").getAsString())) {
            throw new ApiServer.ApiError(BAD_PARAM, "无效的售货机二维码");
        }
        return m;
    }
}
