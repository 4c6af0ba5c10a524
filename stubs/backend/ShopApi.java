// Stand-in for the app's backend (the server behind ".../server/api.do"): the methods of the
// shopping tab, search, goods detail and cart screens.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.State.str;

final class ShopApi {
    /** Some goods of a submitted cart can't be bought (stock, or not sold at the store). */
    static final String GOODS_INVALID = "100613";

    static void register(ApiServer s) {
        State st = s.state();
        // First-level categories that have goods at the store.
        s.on("goods_first_type_two", p -> {
            JsonObject firm = firm(st, p);
            JsonArray out = new JsonArray();
            for (JsonElement e : st.list("categories")) {
                JsonObject c = e.getAsJsonObject();
                if (!goodsOf(st, firm, "firstTypeCode", c.get("typeCode").getAsString()).isEmpty()) {
                    JsonObject o = new JsonObject();
                    o.add("typeCode", c.get("typeCode"));
                    o.add("typeName", c.get("typeName"));
                    o.add("adInfoVo", c.get("adInfoVo"));
                    out.add(o);
                }
            }
            return ApiServer.ok(out);
        });
        // The groups of a first-level category with their goods at the store.
        s.on("goods_all_list2", p -> {
            JsonObject firm = firm(st, p);
            JsonObject cat = st.find("categories", "typeCode", ApiServer.need(p, "firstTypeId", "缺少分类"));
            JsonArray groups = new JsonArray();
            if (cat != null) {
                for (JsonElement e : cat.getAsJsonArray("goodsTypeSecondVO")) {
                    List<JsonObject> goods = goodsOf(st, firm, "secondTypeId", e.getAsJsonObject().get("id").getAsString());
                    if (!goods.isEmpty()) {
                        JsonObject g = e.getAsJsonObject().deepCopy();
                        JsonArray list = new JsonArray();
                        goods.forEach(list::add);
                        g.add("goodsInfoVOList", list);
                        groups.add(g);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("goodsTypeSecondVO", groups);
            return ApiServer.ok(data);
        });
        // The tiers are the same at every store.
        s.on("full_to_sub_list", p -> {
            List<JsonObject> tiers = new ArrayList<>();
            st.list("fullReduction").forEach(e -> tiers.add(e.getAsJsonObject()));
            tiers.sort((a, b) -> num(a, "minCost").compareTo(num(b, "minCost")));
            return ApiServer.ok(tiers);
        });
        s.on("goods_show3", p -> {
            JsonObject firm = firm(st, p);
            JsonObject goods = st.find("goods", "id", ApiServer.need(p, "goodsId", "缺少商品"));
            if (goods == null || !soldAt(goods, firm)) {
                return ApiServer.fail(ApiServer.BAD_PARAM, "该门店暂无此商品");
            }
            JsonObject data = new JsonObject();
            data.add("goodsInfo", goods);
            return ApiServer.ok(data);
        });
        s.on("search_goods2", p -> {
            JsonObject firm = firm(st, p);
            String key = ApiServer.need(p, "keyWord", "请输入要搜索的关键字");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : st.list("goods")) {
                JsonObject g = e.getAsJsonObject();
                if (soldAt(g, firm) && g.get("goodsName").getAsString().contains(key)) {
                    found.add(g);
                }
            }
            return ApiServer.ok(State.page(found, p));
        });
        // The QR code of the goods' page in the mini program, as an image.
        s.on("get_wxacode_unlimit", p -> Png.qr("pages/goods/details?goodsId=" + ApiServer.need(p, "goodsId", "缺少商品")
                + "&firmId=" + ApiServer.need(p, "firmId", "请先选择门店"), 300));
        s.on("shop_cart_submit_nine", p -> preview(st, st.auth(p), p));
    }

    /**
     * The order preview of a cart ("goodsList" {"goodsList":[{goodsId,specificationId,goodsNum}]})
     * at the store "firmId", with the coupon "couponId" and "pickUpMethod" (1 pickup, 2 delivery;
     * default 1): the GoodsSubmitBean fields. Goods not sold at the store or short of stock make a
     * GOODS_INVALID reply listing them.
     */
    static Map<String, Object> preview(State st, User u, Map<String, String> p) {
        JsonObject firm = firm(st, p);
        JsonArray lines;
        try {
            lines = new JsonParser().parse(ApiServer.need(p, "goodsList", "请先选择商品"))
                    .getAsJsonObject().getAsJsonArray("goodsList");
        } catch (RuntimeException e) {
            throw new ApiServer.ApiError(ApiServer.BAD_PARAM, "商品列表有误");
        }
        if (lines == null || lines.size() == 0) {
            throw new ApiServer.ApiError(ApiServer.BAD_PARAM, "请先选择商品");
        }
        JsonArray invalid = new JsonArray();
        JsonArray details = new JsonArray();
        BigDecimal goodsMoney = BigDecimal.ZERO;
        boolean machine = true;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            String goodsId = str(line, "goodsId");
            String specId = str(line, "specificationId");
            int count = line.has("goodsNum") ? line.get("goodsNum").getAsInt() : 0;
            JsonObject goods = st.find("goods", "id", goodsId);
            JsonObject spec = spec(goods, specId);
            boolean watm = goods != null && "WATM".equals(str(goods, "goodsTypeType"));
            if (goods == null || !soldAt(goods, firm) || (!watm && spec == null) || count <= 0
                    || count > (watm ? Integer.parseInt(str(goods, "packageNum")) : stock(spec))) {
                JsonObject bad = new JsonObject();
                bad.addProperty("goodsId", goodsId);
                bad.addProperty("specificationId", specId);
                invalid.add(bad);
                continue;
            }
            machine &= watm;
            BigDecimal money = lineMoney(goods, spec, count, u.isVip());
            goodsMoney = goodsMoney.add(money);
            BigDecimal unit = money.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP);
            BigDecimal price = watm ? num(goods, "nomalPrice") : num(spec, "nowPrice");
            JsonObject d = new JsonObject();
            d.add("goodsName", goods.get("goodsName"));
            d.add("goodsLogo", goods.get("goodsLogo"));
            d.addProperty("buyNumber", String.valueOf(count));
            d.addProperty("takeAwayNum", "0");
            d.addProperty("lastBuyPrice", User.money(unit));
            d.addProperty("initialPrice", price.compareTo(unit) > 0 ? price.doubleValue() : 0);
            details.add(d);
        }
        if (invalid.size() > 0) {
            Map<String, Object> reply = ApiServer.fail(GOODS_INVALID, "部分商品库存不足或已下架，请重新选择");
            reply.put("data", invalid);
            return reply;
        }
        // The full-reduction tier the goods money reaches, as the cart shows it.
        BigDecimal reduction = BigDecimal.ZERO;
        for (JsonElement e : st.list("fullReduction")) {
            JsonObject t = e.getAsJsonObject();
            if (goodsMoney.compareTo(num(t, "minCost")) >= 0 && num(t, "freeMoney").compareTo(reduction) > 0) {
                reduction = num(t, "freeMoney");
            }
        }
        // Coupons: unused, not run out, for goods orders, at this store, the least money reached.
        String now = State.time(System.currentTimeMillis());
        String couponId = p.getOrDefault("couponId", "");
        BigDecimal couponMoney = BigDecimal.ZERO;
        JsonArray coupons = new JsonArray();
        int canUse = 0;
        for (JsonObject c : u.coupons) {
            if (!"1".equals(str(c, "status")) || str(c, "endTime").compareTo(now) < 0) {
                continue;
            }
            boolean ok = !machine && c.get("couponTypeRange").getAsInt() != 1
                    && (c.get("userRange").getAsInt() != 1 || str(c, "firmName").equals(str(firm, "firmName")))
                    && goodsMoney.compareTo(num(c, "leastOrderMoney")) >= 0;
            JsonObject o = c.deepCopy();
            o.addProperty("isCanUse", ok ? "1" : "0");
            coupons.add(o);
            if (ok) {
                canUse++;
                if (str(c, "id").equals(couponId)) {
                    couponMoney = num(c, "couponMoney");
                }
            }
        }
        boolean delivery = !machine && "2".equals(p.get("pickUpMethod"));
        BigDecimal freePost = num(firm, "freePostMoney");
        BigDecimal postCost = delivery && (freePost.signum() == 0 || goodsMoney.compareTo(freePost) < 0)
                ? num(firm, "postCost") : BigDecimal.ZERO;
        BigDecimal orderMoney = goodsMoney.subtract(reduction).subtract(couponMoney).max(BigDecimal.ZERO).add(postCost);

        JsonObject order = new JsonObject();
        order.add("firmName", firm.get("firmName"));
        order.addProperty("pickUpMethod", delivery ? 2 : 1);
        order.addProperty("isMachineGoods", machine ? "1" : "0");
        order.addProperty("goodsMoney", User.money(goodsMoney));
        order.addProperty("couponMoney", User.money(couponMoney));
        order.addProperty("postCost", User.money(postCost));
        order.addProperty("orderMoney", User.money(orderMoney));
        order.addProperty("isCanPay", u.balance.compareTo(orderMoney) >= 0 ? 1 : 0);
        order.add("orderDetailsList", details);
        JsonArray gifts = new JsonArray();
        if (!machine) {
            for (JsonElement e : st.list("giftGoods")) {
                if (goodsMoney.compareTo(num(e.getAsJsonObject(), "minCost")) >= 0) {
                    gifts.add(e);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("systemTime", now);
        data.add("order", order);
        data.addProperty("couponCanUseCount", canUse);
        data.add("CouponInfolist", coupons);
        data.add("giftItemList", gifts);
        return ApiServer.ok(data);
    }

    /**
     * The money of a cart line, by the rules of the app's cart: machine goods nowPrice; a combo
     * its comboPrice; a discount its price for the quota left (maxDisBuyNum less buyNum; 0 = no
     * limit), nowPrice beyond; a gift its giftmoney; else vipPrice for a VIP, nowPrice otherwise.
     */
    static BigDecimal lineMoney(JsonObject goods, JsonObject spec, int count, boolean vip) {
        BigDecimal n = BigDecimal.valueOf(count);
        if ("WATM".equals(str(goods, "goodsTypeType"))) {
            return num(goods, "nowPrice").multiply(n);
        }
        if ("1".equals(str(goods, "isCombo"))) {
            return num(goods, "comboPrice").multiply(n);
        }
        if ("1".equals(str(goods, "isDis"))) {
            int max = num(spec, "maxDisBuyNum").intValue();
            int cheap = max <= 0 ? count : Math.min(count, Math.max(0, max - num(spec, "buyNum").intValue()));
            return num(goods, "discount").multiply(BigDecimal.valueOf(cheap))
                    .add(num(spec, "nowPrice").multiply(BigDecimal.valueOf(count - cheap)));
        }
        if ("1".equals(str(goods, "isGift"))) {
            return num(goods, "giftmoney").multiply(n);
        }
        return num(spec, vip ? "vipPrice" : "nowPrice").multiply(n);
    }

    /** The store named by "firmId"; else an ApiError. */
    static JsonObject firm(State st, Map<String, String> p) {
        JsonObject firm = st.find("firms", "id", ApiServer.need(p, "firmId", "请先选择门店"));
        if (firm == null) {
            throw new ApiServer.ApiError(ApiServer.BAD_PARAM, "门店不存在，请重新选择门店");
        }
        return firm;
    }

    /** Goods with "firmIds" are sold at those stores only; the others at every shop (firmType 1). */
    static boolean soldAt(JsonObject goods, JsonObject firm) {
        JsonArray ids = goods.getAsJsonArray("firmIds");
        if (ids == null) {
            return "1".equals(str(firm, "firmType"));
        }
        return ids.contains(firm.get("id"));
    }

    /** Stock left of a specification: initNum ("0" = 9999) less saleNum, as the app counts it. */
    static int stock(JsonObject spec) {
        int init = num(spec, "initNum").intValue();
        return (init == 0 ? 9999 : init) - num(spec, "saleNum").intValue();
    }

    private static List<JsonObject> goodsOf(State st, JsonObject firm, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.list("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (value.equals(str(g, field)) && soldAt(g, firm)) {
                out.add(g);
            }
        }
        return out;
    }

    /** The goods' specification with this id, or null (also when there are no goods). */
    static JsonObject spec(JsonObject goods, String specId) {
        if (goods != null) {
            for (JsonElement e : goods.getAsJsonArray("specificationList")) {
                if (str(e.getAsJsonObject(), "id").equals(specId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static BigDecimal num(JsonObject o, String field) {
        String v = str(o, field);
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }
}
