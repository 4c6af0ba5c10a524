// Stand-in for the app's backend: its order store. Goods orders and group orders, kept in memory
// per user, with the fields the app's order beans read; shared by the checkout area (creates and
// pays orders) and the orders area (lists, details, cancel, refund, ...).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A goods order is one JsonObject with the OrderInfoBean fields (orderCode, orderStatus int,
 * pickUpMethod int, createTime, payTime, payMethod, goodsMoney, couponMoney, postCost, orderMoney,
 * firmName, preSendTime, receiveAddress, customName, customMobile, pickUpCode, isMachineGoods,
 * watmStatus, isCanPay int, orderDetailsList [{goodsId, specificationId, goodsName, goodsLogo,
 * buyNumber, takeAwayNum, lastBuyPrice, initialPrice double}]) plus the list fields (firmId,
 * goodsNum, realPayMoney, goodsLogo [urls]) and the server's own: userId, couponId, payType.
 * <p>
 * A group order is one JsonObject with the group beans' orderInfo fields (orderCode, orderStatus,
 * pickUpMethod, createTime, payTime, payMethod, orderLogo, allGoodsName, allGoodsCount,
 * goodsMoney, couponMoney, orderMoney, realPayMoney, receiveAddress, customName, customMobile,
 * orderDetailsList [{goodsName, goodsLogo, nowPrice, nomalPrice, buyNumber}]) plus userId,
 * firmId, actId, groupType, couponId, payType and groupId (the team it joined once paid, "" before).
 * A team ({@link #teams}) is {id, actId, status int (0 grouping, 1 formed, 2 failed),
 * memberLimit int, members [{userId, logo}]}.
 * <p>
 * orderStatus: 1 unpaid, 3 paid (to pick up / to receive), 4 delivered, 5/6/7 done, 8 WATM
 * picking up, -1 voided, -2 refunding, -3 refunded, -4 timed out. payMethod: "1" wallet,
 * "2" WeChat, "3" Alipay, "4" Lakala.
 */
public final class Orders {

    public static final int UNPAID = 1;
    public static final int PAID = 3;
    /** Wrong pay password, or no money: the wallet pay is refused. */
    public static final String PAY_REFUSED = "100401";

    /** userId -> goods orders, oldest first. */
    public final Map<String, List<JsonObject>> goods = new LinkedHashMap<>();
    /** userId -> group orders, oldest first. */
    public final Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
    /** teamId -> team. */
    public final Map<String, JsonObject> teams = new LinkedHashMap<>();
    private int next = 1;

    public static Orders of(State state) {
        return state.area("orders", Orders::new);
    }

    public List<JsonObject> goodsOf(User u) {
        return goods.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    public List<JsonObject> groupsOf(User u) {
        return groups.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    /** The user's goods order with this code, or an ApiError. */
    public JsonObject goodsOrder(User u, String code) {
        return find(goodsOf(u), code);
    }

    /** The user's group order with this code, or an ApiError. */
    public JsonObject groupOrder(User u, String code) {
        return find(groupsOf(u), code);
    }

    /** Any user's order (goods or group) with this code, or null. */
    public JsonObject anyOrder(String code) {
        for (Map<String, List<JsonObject>> m : List.of(goods, groups)) {
            for (List<JsonObject> l : m.values()) {
                for (JsonObject o : l) {
                    if (o.get("orderCode").getAsString().equals(code)) {
                        return o;
                    }
                }
            }
        }
        return null;
    }

    private static JsonObject find(List<JsonObject> list, String code) {
        for (JsonObject o : list) {
            if (o.get("orderCode").getAsString().equals(code)) {
                return o;
            }
        }
        throw new ApiServer.ApiError(ApiServer.BAD_PARAM, "订单不存在");
    }

    /** A new order code: prefix "G" goods, "T" group, then time and a counter. */
    public String newCode(String prefix) {
        return prefix + System.currentTimeMillis() + String.format("%03d", next++ % 1000);
    }

    /**
     * What the wallet pay asks of this user, the "type" / "data" of the app's pay calls:
     * "1" no pay password yet (ask to set one), "2" enter the pay password, "0" pay without one
     * (the user declined to set one).
     */
    public static String pwdType(User u) {
        if (!u.payPassword.isEmpty()) {
            return "2";
        }
        return u.payPwdPrompt ? "1" : "0";
    }

    /**
     * Pays money from the wallet: checks the pay password as the app sends it (MD5, or "" when
     * none is set) and the balance, deducts and records it. ApiError PAY_REFUSED otherwise.
     */
    public static void walletPay(User u, String payPassword, BigDecimal money, String what) {
        String sent = payPassword == null ? "" : payPassword;
        if (!u.payPassword.equals(sent)) {
            throw new ApiServer.ApiError(PAY_REFUSED, u.payPassword.isEmpty() ? "请先设置支付密码" : "支付密码错误");
        }
        if (u.balance.compareTo(money) < 0) {
            throw new ApiServer.ApiError(PAY_REFUSED, "余额不足，请先充值");
        }
        u.balance = u.balance.subtract(money);
        WalletApi.record(u, WalletApi.CONSUME, what, money);
    }

    /** Pays an unpaid order (goods or group) from the wallet and marks it paid. */
    public void payOrder(User u, JsonObject order, String payPassword, String what) {
        if (order.get("orderStatus").getAsInt() != UNPAID) {
            throw new ApiServer.ApiError(PAY_REFUSED, "订单已支付或已取消");
        }
        walletPay(u, payPassword, new BigDecimal(order.get("orderMoney").getAsString()), what);
        markPaid(order, "1");
    }

    /** Marks an order paid by the pay method; a group order joins a team. */
    public void markPaid(JsonObject order, String payMethod) {
        order.addProperty("orderStatus", PAID);
        order.addProperty("payMethod", payMethod);
        order.addProperty("payTime", State.time(System.currentTimeMillis()));
        order.addProperty("isCanPay", 0);
        if (order.has("actId")) {
            joinTeam(order);
        }
    }

    /** A paid group order joins the open team of its activity, or starts one; VIP orders form at once. */
    private void joinTeam(JsonObject order) {
        String actId = order.get("actId").getAsString();
        int limit = order.get("memberLimit").getAsInt();
        JsonObject team = null;
        if (!"2".equals(order.get("groupType").getAsString())) {
            for (JsonObject t : teams.values()) {
                if (t.get("actId").getAsString().equals(actId) && t.get("status").getAsInt() == 0) {
                    team = t;
                    break;
                }
            }
        }
        if (team == null) {
            team = new JsonObject();
            team.addProperty("id", "TM" + (next++));
            team.addProperty("actId", actId);
            team.addProperty("status", 0);
            team.addProperty("memberLimit", limit);
            team.add("members", new JsonArray());
            teams.put(team.get("id").getAsString(), team);
        }
        JsonObject m = new JsonObject();
        m.addProperty("userId", order.get("userId").getAsString());
        m.addProperty("logo", order.has("userLogo") ? order.get("userLogo").getAsString() : "");
        JsonArray members = team.getAsJsonArray("members");
        members.add(m);
        if (members.size() >= limit || "2".equals(order.get("groupType").getAsString())) {
            team.addProperty("status", 1);
        }
        order.addProperty("groupId", team.get("id").getAsString());
    }

    /** The team of a group order, or null when it has none (unpaid). */
    public JsonObject teamOf(JsonObject groupOrder) {
        JsonElement id = groupOrder.get("groupId");
        return id == null ? null : teams.get(id.getAsString());
    }

    // ---- money: the same computation for the group checkout preview and the order ----------
    // (a goods order takes its money from the goods preview, ShopApi.preview)

    /** A money string of the seed or a request as a number; "" or null is 0. */
    public static BigDecimal num(JsonElement e) {
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? BigDecimal.ZERO : new BigDecimal(e.getAsString());
    }

    /** The seed firm with this id, or an ApiError. */
    public static JsonObject firm(State state, String firmId) {
        JsonObject f = firmId == null ? null : state.find("firms", "id", firmId);
        if (f == null) {
            throw new ApiServer.ApiError(ApiServer.BAD_PARAM, "门店不存在");
        }
        return f;
    }

    /** The user's address with this id, with "overRange" set for the firm ("1" = beyond its delivery range), or null. */
    public static JsonObject address(User u, String addrId, JsonObject firm) {
        for (JsonObject a : u.addresses) {
            if (a.get("id").getAsString().equals(addrId)) {
                a.addProperty("overRange", overRange(a, firm) ? "1" : "0");
                return a;
            }
        }
        return null;
    }

    /** Whether the address lies beyond the firm's delivery range (metres, straight line). */
    public static boolean overRange(JsonObject addr, JsonObject firm) {
        double range = num(firm.get("deliveryRange")).doubleValue();
        if (!addr.has("latitude") || num(addr.get("latitude")).signum() == 0) {
            return false;
        }
        return State.metres(num(addr.get("latitude")).doubleValue(), num(addr.get("longitude")).doubleValue(),
                num(firm.get("latitude")).doubleValue(), num(firm.get("longitude")).doubleValue()) > range;
    }

    /**
     * The user's coupons as the checkout lists them (CouponBean fields), each with isCanUse "1"
     * when it can take off money of this order: unused, not run out, the order money reaches its
     * least money, the goods kind fits (group = couponTypeRange 1), the store fits (userRange 1).
     */
    public static JsonArray coupons(User u, BigDecimal money, boolean group, String firmId) {
        String now = State.time(System.currentTimeMillis());
        JsonArray out = new JsonArray();
        for (JsonObject c : u.coupons) {
            if (!"1".equals(c.get("status").getAsString()) || c.get("endTime").getAsString().compareTo(now) < 0) {
                continue;
            }
            boolean can = money.compareTo(num(c.get("leastOrderMoney"))) >= 0
                    && (c.get("couponTypeRange").getAsInt() == 1) == group
                    && (c.get("userRange").getAsInt() != 1 || (c.has("firmId") && c.get("firmId").getAsString().equals(firmId)));
            JsonObject o = c.deepCopy();
            o.addProperty("isCanUse", can ? "1" : "0");
            out.add(o);
        }
        return out;
    }

    /** The usable coupon with this id among the listed ones, or null (none chosen, or not usable: no discount). */
    private static JsonObject chosenCoupon(JsonArray coupons, String couponId) {
        if (couponId == null || couponId.isEmpty()) {
            return null;
        }
        for (JsonElement e : coupons) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(couponId) && "1".equals(c.get("isCanUse").getAsString())) {
                return c;
            }
        }
        return null;
    }

    private static int countUsable(JsonArray coupons) {
        int n = 0;
        for (JsonElement e : coupons) {
            n += "1".equals(e.getAsJsonObject().get("isCanUse").getAsString()) ? 1 : 0;
        }
        return n;
    }

    /**
     * Prices a group order (not stored): the data of the group checkout (GroupSubmitBean:
     * groupActivity, order, isVip, couponCanUseCount, couponInfolist). type 2 is the VIP group,
     * for VIPs only. Delivery (pickUpMethod 2) needs the address and costs the firm's postCost.
     */
    public static JsonObject priceGroup(State state, User u, String actId, String firmId, int pickUpMethod,
                                        String addrId, String couponId, String type) {
        JsonObject act = actId == null ? null : state.find("groupActivities", "id", actId);
        if (act == null || act.get("actStatus").getAsInt() != 1) {
            throw new ApiServer.ApiError(ApiServer.BAD_PARAM, "拼团活动已结束");
        }
        if (act.get("stock").getAsInt() <= 0) {
            throw new ApiServer.ApiError(ApiServer.BAD_PARAM, "库存不足");
        }
        if ("2".equals(type) && !u.isVip()) {
            throw new ApiServer.ApiError(ApiServer.BAD_PARAM, "VIP会员才能开VIP团");
        }
        JsonObject firm = firm(state, firmId);
        BigDecimal price = num(act.get("groupPrice"));
        BigDecimal post = pickUpMethod == 2 ? num(firm.get("postCost")) : BigDecimal.ZERO;
        JsonArray coupons = coupons(u, price, true, firmId);
        JsonObject coupon = chosenCoupon(coupons, couponId);
        BigDecimal off = coupon == null ? BigDecimal.ZERO : num(coupon.get("couponMoney"));
        BigDecimal money = price.add(post).subtract(off).max(BigDecimal.ZERO);

        JsonObject line = new JsonObject();
        line.addProperty("goodsName", act.get("goodsName").getAsString());
        line.addProperty("goodsLogo", act.get("groupGoodsLogo").getAsString());
        line.addProperty("nowPrice", act.get("groupPrice").getAsString());
        line.addProperty("nomalPrice", act.get("normalPrice").getAsString());
        line.addProperty("buyNumber", "1");
        line.addProperty("lastBuyPrice", act.get("groupPrice").getAsString());
        line.addProperty("initialPrice", 0);
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject order = new JsonObject();
        order.addProperty("userId", u.id);
        order.addProperty("firmId", firmId);
        order.addProperty("actId", actId);
        order.addProperty("groupType", "2".equals(type) ? "2" : "1");
        order.addProperty("memberLimit", act.get("memberLimit").getAsInt());
        order.addProperty("userLogo", u.faceImg);
        order.addProperty("pickUpMethod", pickUpMethod);
        order.addProperty("orderLogo", act.get("groupGoodsLogo").getAsString());
        order.addProperty("allGoodsName", act.get("goodsName").getAsString());
        order.addProperty("allGoodsCount", "1");
        order.addProperty("goodsMoney", User.money(price));
        order.addProperty("postCost", User.money(post));
        order.addProperty("couponId", coupon == null ? "" : couponId);
        order.addProperty("couponMoney", User.money(off));
        order.addProperty("orderMoney", User.money(money));
        order.addProperty("realPayMoney", User.money(money));
        order.addProperty("isCanPay", u.balance.compareTo(money) >= 0 ? 1 : 0);
        order.add("orderDetailsList", lines);

        JsonObject data = new JsonObject();
        data.add("groupActivity", act);
        data.add("order", order);
        data.addProperty("isVip", u.isVip() ? 1 : 0);
        data.addProperty("couponCanUseCount", countUsable(coupons));
        data.add("couponInfolist", coupons);
        return data;
    }

    /** Marks the coupon of a new order used. */
    public static void useCoupon(User u, String couponId) {
        for (JsonObject c : u.coupons) {
            if (c.get("id").getAsString().equals(couponId)) {
                c.addProperty("status", "2");
            }
        }
    }
}
