// Stand-in for the app's backend (the server behind ".../server/api.do"): the methods of the
// wallet screens (recharge amounts and gift cards, online recharge orders, gift-card recharge,
// wallet transactions).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.ApiServer.BAD_PARAM;
import static backend.ApiServer.fail;
import static backend.ApiServer.need;
import static backend.ApiServer.ok;

public final class WalletApi {

    /** The gift card's number or code is wrong. */
    static final String WRONG_CARD = "100601";
    /** The gift card has been used. */
    static final String CARD_USED = "100602";

    /** Wallet record types ("type" of user_consume_rcd): money in, money out. */
    public static final String RECHARGE = "1";
    public static final String CONSUME = "2";

    private static int serial;

    /**
     * Appends a wallet record (WalletTransactionBean fields plus its type) for a balance change:
     * type RECHARGE or CONSUME, name as the app shows it (a refund on the consume side is named
     * "退款"), money the amount without sign. Other areas call it when they change the balance.
     */
    public static JsonObject record(User u, String type, String name, BigDecimal money) {
        long now = System.currentTimeMillis();
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("name", name);
        r.addProperty("time", State.time(now));
        r.addProperty("serialNum", State.time(now).replaceAll("\\D", "") + String.format("%04d", ++serial % 10000));
        r.addProperty("money", User.money(money));
        u.walletRecords.add(r);
        return r;
    }

    static void register(ApiServer s) {
        State state = s.state();
        // Online recharge orders: orderCode -> {userId, money, status "0" unpaid}.
        Map<String, JsonObject> orders = state.area("walletRecharges", LinkedHashMap::new);

        s.on("recharge_strategy_list_two", p -> {
            state.auth(p);
            String type = need(p, "type", "缺少充值类型");
            if ("1".equals(type)) {
                return ok(state.obj("rechargeStrategies"));
            }
            if ("2".equals(type)) {
                return ok(state.list("giftCardTypes"));
            }
            return fail(BAD_PARAM, "充值类型有误");
        });

        // The three online payments make an unpaid recharge order; the billing stand-ins never pay it.
        s.on("month_card_wx_pay_app", p -> {
            return ok(OrderApi.wxPay(state, newOrder(state, orders, p)));
        });
        s.on("month_card_ali_pay2", p -> {
            JsonObject order = newOrder(state, orders, p);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("note", order.get("orderCode").getAsString());
            data.put("payMoney", order.get("money").getAsString());
            return ok(data);
        });
        s.on("month_card_lkl_pay", p -> {
            JsonObject order = newOrder(state, orders, p);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("channelType", "lkl");
            data.put("url", s.lklUrl(order.get("orderCode").getAsString(), "recharge", order.get("money").getAsString()));
            return ok(data);
        });

        s.on("card_pay_wallet", p -> {
            User u = state.auth(p);
            String cardNum = need(p, "cardNum", "请输入卡号");
            String cardPwd = need(p, "cardPwd", "请输入兑换码");
            JsonObject card = state.find("giftCards", "cardNum", cardNum);
            if (card == null || !cardPwd.equals(card.get("cardPwd").getAsString())) {
                return fail(WRONG_CARD, "卡号或兑换码错误");
            }
            if (!"0".equals(card.get("status").getAsString())) {
                return fail(CARD_USED, "该礼品卡已使用");
            }
            BigDecimal money = new BigDecimal(card.get("money").getAsString());
            card.addProperty("status", "1");
            card.addProperty("userId", u.id);
            u.balance = u.balance.add(money);
            record(u, RECHARGE, "礼品卡充值", money);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("systemMoney", User.money(u.balance));
            return ok(data);
        });

        s.on("user_consume_rcd", p -> {
            User u = state.user(p);
            String type = need(p, "type", "缺少记录类型");
            int pageNo = Math.max(1, Integer.parseInt(need(p, "pageNo", "缺少页码")));
            int pageSize = Math.max(1, Integer.parseInt(need(p, "pageSize", "缺少每页条数")));
            List<JsonObject> rows = new ArrayList<>();
            for (int i = u.walletRecords.size() - 1; i >= 0; i--) {
                if (type.equals(u.walletRecords.get(i).get("type").getAsString())) {
                    rows.add(u.walletRecords.get(i));
                }
            }
            int from = Math.min(rows.size(), (pageNo - 1) * pageSize);
            int to = Math.min(rows.size(), from + pageSize);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("lastPage", to >= rows.size());
            data.put("list", rows.subList(from, to));
            return ok(data);
        });
    }

    /** An unpaid recharge order for the amount chosen (rechargeId of the online amounts). */
    private static JsonObject newOrder(State state, Map<String, JsonObject> orders, Map<String, String> p) {
        User u = state.auth(p);
        String rechargeId = need(p, "rechargeId", "请选择充值金额");
        JsonObject amount = null;
        for (JsonElement e : state.obj("rechargeStrategies").getAsJsonArray("rsList")) {
            if (rechargeId.equals(e.getAsJsonObject().get("id").getAsString())) {
                amount = e.getAsJsonObject();
            }
        }
        if (amount == null) {
            throw new ApiServer.ApiError(BAD_PARAM, "充值金额不存在");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderCode", "CZ" + State.time(System.currentTimeMillis()).replaceAll("\\D", "")
                + String.format("%04d", state.random.nextInt(10000)));
        order.addProperty("userId", u.id);
        order.addProperty("money", User.money(new BigDecimal(amount.get("money").getAsString())));
        order.addProperty("status", "0");
        orders.put(order.get("orderCode").getAsString(), order);
        return order;
    }
}
