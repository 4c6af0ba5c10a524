// Stand-in for the app's backend (the server behind ".../server/api.do"): the methods of the
// home tab and group buying screens (current store, theme and banner ads, home sections, group
// activities and their detail, share QR code, red envelope check, group checkout preview).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.ApiServer.BAD_PARAM;
import static backend.ApiServer.fail;
import static backend.ApiServer.need;
import static backend.ApiServer.ok;

final class HomeApi {

    static void register(ApiServer s) {
        State state = s.state();

        // The store asked for, or the first store when none (or an unknown one) is stored yet.
        s.on("firm_default", p -> {
            JsonObject firm = p.get("firmId") == null ? null : state.find("firms", "id", p.get("firmId"));
            return ok(firm != null ? firm : state.list("firms").get(0));
        });

        // "theme" gives theme_bg and theme_top.
        s.on("theme_ad_list", p -> {
            String pos = need(p, "adPositions", "缺少广告位置");
            JsonArray out = new JsonArray();
            for (JsonElement e : home(state).getAsJsonArray("themeAds")) {
                if (e.getAsJsonObject().get("adPositions").getAsString().startsWith(pos)) {
                    out.add(e);
                }
            }
            return ok(out);
        });

        // Banner ads, and per category the goods the store sells (goods with "firmIds" only there).
        s.on("main_page_goods_info3", p -> {
            String firmId = Orders.firm(state, p.get("firmId")).get("id").getAsString();
            JsonArray sections = new JsonArray();
            for (JsonElement c : state.list("categories")) {
                String code = c.getAsJsonObject().get("typeCode").getAsString();
                JsonArray goods = new JsonArray();
                for (JsonElement g : state.list("goods")) {
                    JsonObject o = g.getAsJsonObject();
                    if (o.get("firstTypeCode").getAsString().equals(code)
                            && (!o.has("firmIds") || o.getAsJsonArray("firmIds").contains(new JsonPrimitive(firmId)))) {
                        goods.add(o);
                    }
                }
                if (goods.size() > 0) {
                    JsonObject section = new JsonObject();
                    section.addProperty("code", code);
                    section.addProperty("name", c.getAsJsonObject().get("typeName").getAsString());
                    section.add("goodsInfoVOList", goods);
                    sections.add(section);
                }
            }
            JsonObject data = new JsonObject();
            data.add("adInfoList", home(state).get("banners"));
            data.add("mainPageGoodsDetails", sections);
            return ok(data);
        });

        s.on("entrance_center_title", p -> {
            Orders.firm(state, p.get("firmId"));
            JsonObject data = new JsonObject();
            data.add("centerTitleList", home(state).get("centerTitles"));
            data.add("entranceList", home(state).get("entrances"));
            return ok(data);
        });

        // The home section and the word campaign: activities not ended, by their sort.
        s.on("group_act_index_list", p -> page(state, p, false));
        // The group tab: running first, then not started, then ended.
        s.on("group_act_list", p -> page(state, p, true));

        s.on("group_act_goods_detail", p -> {
            JsonObject act = activity(state, p.get("actId"));
            JsonObject goods = new JsonObject();
            goods.addProperty("goodsName", act.get("goodsName").getAsString());
            goods.addProperty("goodsLogo", act.get("groupGoodsLogo").getAsString());
            goods.addProperty("goodsPics", act.get("goodsPics").getAsString());
            goods.addProperty("goodsDetailPics", act.get("goodsDetailPics").getAsString());
            goods.addProperty("groupPrice", act.get("groupPrice").getAsString());
            goods.addProperty("normalPrice", act.get("normalPrice").getAsString());
            goods.addProperty("sellNum", String.valueOf(act.get("sellNum").getAsInt() + paidOrders(state, act)));
            JsonObject data = new JsonObject();
            data.add("groupActivity", act);
            data.add("groupGoods", goods);
            data.addProperty("serverTime", State.time(System.currentTimeMillis()));
            return ok(data);
        });

        // Avatars of registered users in random order; "no" (the app's placeholder) fills the rest.
        s.on("get_random_user_logo", p -> {
            int size;
            try {
                size = Integer.parseInt(need(p, "size", "缺少数量"));
            } catch (NumberFormatException e) {
                return fail(BAD_PARAM, "数量有误");
            }
            List<String> logos = new ArrayList<>();
            for (User u : state.users.values()) {
                if (!u.cancelled && !u.faceImg.isEmpty()) {
                    logos.add(u.faceImg);
                }
            }
            Collections.shuffle(logos, state.random);
            List<String> out = new ArrayList<>(logos.subList(0, Math.min(size, logos.size())));
            while (out.size() < size) {
                out.add("no");
            }
            return ok(out);
        });

        // True when a coupon of the seed can still be claimed by this user at this store.
        s.on("coupon_is_get2", p -> {
            User u = state.user(p);
            String firmId = p.get("firmId");
            for (JsonElement e : state.list("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("userRange").getAsInt() == 1 && !c.get("firmId").getAsString().equals(firmId)) {
                    continue;
                }
                String name = c.get("name").getAsString();
                int mine = 0;
                int all = 0;
                for (User other : state.users.values()) {
                    for (JsonObject held : other.coupons) {
                        if (name.equals(held.get("couponName").getAsString())) {
                            all++;
                            mine += other == u ? 1 : 0;
                        }
                    }
                }
                if (mine < c.get("perUser").getAsInt() && all < c.get("total").getAsInt()) {
                    return ok(true);
                }
            }
            return ok(false);
        });

        // The QR code image of the share poster: a link to the activity (and the team, if given).
        s.on("group_share_qr_code", p -> {
            JsonObject act = activity(state, p.get("actId"));
            String text = state.config("grh_api_http") + "group/share?actId=" + act.get("id").getAsString();
            String groupId = p.get("groupId");
            if (groupId != null && !groupId.isEmpty()) {
                JsonObject team = Orders.of(state).teams.get(groupId);
                if (team == null || !team.get("actId").getAsString().equals(act.get("id").getAsString())) {
                    return fail(BAD_PARAM, "拼团不存在");
                }
                text += "&groupId=" + groupId;
            }
            return ok(s.qrUrl(text));
        });

        // The group checkout preview (not stored): GroupSubmitBean, priced by Orders.priceGroup.
        s.on("shop_cart_submit_group", p -> {
            User u = state.auth(p);
            int pickUpMethod = "2".equals(p.get("pickUpMethod")) ? 2 : 1;
            return ok(Orders.priceGroup(state, u, p.get("actId"), p.get("firmId"), pickUpMethod,
                    p.get("addrId"), "", p.get("type")));
        });
    }

    private static JsonObject home(State state) {
        return state.obj("home");
    }

    private static JsonObject activity(State state, String actId) {
        JsonObject act = actId == null ? null : state.find("groupActivities", "id", actId);
        if (act == null) {
            throw new ApiServer.ApiError(BAD_PARAM, "拼团活动不存在");
        }
        return act;
    }

    /** Paid group orders of the activity (orderStatus 3 and on). */
    private static int paidOrders(State state, JsonObject act) {
        int n = 0;
        for (List<JsonObject> orders : Orders.of(state).groups.values()) {
            for (JsonObject o : orders) {
                if (o.get("actId").getAsString().equals(act.get("id").getAsString())
                        && o.get("orderStatus").getAsInt() >= Orders.PAID) {
                    n++;
                }
            }
        }
        return n;
    }

    /** A page of group activities (ResultsListToPagination: objects, lastPage), ignoreId left out. */
    private static Object page(State state, Map<String, String> p, boolean withEnded) {
        int pageNum;
        int pageSize;
        try {
            pageNum = Integer.parseInt(need(p, "pageNum", "缺少页码"));
            pageSize = Integer.parseInt(need(p, "pageSize", "缺少每页条数"));
        } catch (NumberFormatException e) {
            return fail(BAD_PARAM, "页码有误");
        }
        if (pageNum < 1 || pageSize < 1) {
            return fail(BAD_PARAM, "页码有误");
        }
        String ignoreId = p.get("ignoreId") == null ? "" : p.get("ignoreId");
        List<JsonObject> acts = new ArrayList<>();
        for (JsonElement e : state.list("groupActivities")) {
            JsonObject a = e.getAsJsonObject();
            int status = a.get("actStatus").getAsInt();
            if (a.get("onStatus").getAsInt() == 1 && (withEnded || status != 2) && !a.get("id").getAsString().equals(ignoreId)) {
                acts.add(a);
            }
        }
        // actStatus order 1, 0, 2; then the activity's sort.
        acts.sort(Comparator.<JsonObject>comparingInt(a -> "102".indexOf(a.get("actStatus").getAsString()))
                .thenComparingInt(a -> a.get("sort").getAsInt()));
        int from = Math.min((pageNum - 1) * pageSize, acts.size());
        int to = Math.min(from + pageSize, acts.size());
        JsonArray objects = new JsonArray();
        acts.subList(from, to).forEach(objects::add);
        JsonObject data = new JsonObject();
        data.add("objects", objects);
        data.addProperty("pageNum", pageNum);
        data.addProperty("pageSize", pageSize);
        data.addProperty("totalCount", acts.size());
        data.addProperty("lastPage", to >= acts.size());
        return ok(data);
    }
}
