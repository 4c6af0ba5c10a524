// Stand-in for the app's backend (the server behind ".../server/api.do"): the methods of the
// addresses and stores screens.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static backend.ApiServer.BAD_PARAM;
import static backend.ApiServer.fail;
import static backend.ApiServer.need;
import static backend.ApiServer.ok;

/**
 * Addresses live in {@link User#addresses}, each with the AddressBean fields; overRange depends
 * on the store and is computed per request. Stores come from the seed "firms".
 */
public final class AddressApi {

    /** The address does not exist (or is not the user's). */
    public static final String NO_ADDRESS = "100600";

    private static final String[] FIELDS = {"consignee", "mobile", "sex", "isDefault", "provinceName",
            "cityName", "countyName", "street", "addName", "address", "longitude", "latitude"};
    private static final String[] FIRM_FIELDS = {"id", "firmName", "address", "linkMan", "linkTel",
            "pickUpTime", "faceImgUrl", "latitude", "longitude"};

    static void register(ApiServer s) {
        State st = s.state();
        s.on("address_manager", p -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : st.user(p).addresses) {
                list.add(withRange(st, a, p.get("firmId")));
            }
            return ok(list);
        });
        s.on("address_add_three", p -> {
            User u = st.user(p);
            JsonObject a = new JsonObject();
            a.addProperty("id", String.valueOf(st.area("address.nextId", () -> new AtomicInteger(1)).getAndIncrement()));
            fill(u, a, p);
            u.addresses.add(a);
            return ok(a);
        });
        s.on("address_update_three", p -> {
            User u = st.user(p);
            JsonObject a = find(u, p.get("addrId"));
            fill(u, a, p);
            return ok(a);
        });
        s.on("address_delete", p -> {
            String id = need(p, "addrId", "缺少地址");
            for (User u : st.users.values()) {
                if (u.addresses.removeIf(a -> a.get("id").getAsString().equals(id))) {
                    return ok();
                }
            }
            return fail(NO_ADDRESS, "地址不存在");
        });
        s.on("choose_firm_list_and_atm", p -> firms(st, p));
    }

    /**
     * A copy of the address with overRange: "1" when it lies beyond the store's deliveryRange
     * (the checkout's rule, {@link Orders#overRange}), "0" when within or when no store (firmId)
     * is given.
     */
    private static JsonObject withRange(State st, JsonObject address, String firmId) {
        JsonObject a = address.deepCopy();
        JsonObject firm = firmId == null || firmId.isEmpty() ? null : st.find("firms", "id", firmId);
        a.addProperty("overRange", firm != null && Orders.overRange(a, firm) ? "1" : "0");
        return a;
    }

    private static JsonObject find(User u, String id) {
        for (JsonObject a : u.addresses) {
            if (a.get("id").getAsString().equals(id)) {
                return a;
            }
        }
        throw new ApiServer.ApiError(NO_ADDRESS, "地址不存在");
    }

    private static void fill(User u, JsonObject a, Map<String, String> p) {
        need(p, "consignee", "请填写收货人姓名");
        need(p, "mobile", "请填写收货人手机号");
        need(p, "street", "请填写门牌号");
        try {
            Double.parseDouble(need(p, "longitude", "请先添加收货地址"));
            Double.parseDouble(need(p, "latitude", "请先添加收货地址"));
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiError(BAD_PARAM, "请先添加收货地址");
        }
        for (String f : FIELDS) {
            String v = p.get(f);
            a.addProperty(f, v == null || v.equals("null") ? "" : v.trim());
        }
        if (!"1".equals(a.get("isDefault").getAsString())) {
            a.addProperty("isDefault", "0");
        } else {
            // 只有一个默认地址
            for (JsonObject other : u.addresses) {
                if (other != a) {
                    other.addProperty("isDefault", "0");
                }
            }
        }
    }

    /** The stores with their distance (metres) from the sent point, nearest first, paged. */
    private static Object firms(State st, Map<String, String> p) {
        double lat = parse(p.get("latitude"));
        double lng = parse(p.get("longitude"));
        boolean located = lat != 0 || lng != 0;
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : st.list("firms")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : FIRM_FIELDS) {
                o.add(k, f.get(k));
            }
            // 没有定位时不给距离
            o.addProperty("distance", located
                    ? String.valueOf(Math.round(State.metres(lat, lng, num(f, "latitude"), num(f, "longitude")))) : "");
            all.add(o);
        }
        if (located) {
            all.sort((a, b) -> Long.compare(Long.parseLong(a.get("distance").getAsString()),
                    Long.parseLong(b.get("distance").getAsString())));
        }
        int no = Math.max(1, (int) parse(p.get("pageNo")));
        int size = Math.max(1, (int) parse(p.get("pageSize")));
        List<JsonObject> page = all.subList(Math.min(all.size(), (no - 1) * size), Math.min(all.size(), no * size));
        JsonObject hasPage = new JsonObject();
        hasPage.add("objects", new com.google.gson.Gson().toJsonTree(page));
        JsonObject data = new JsonObject();
        data.add("hasPage", hasPage);
        return ok(data);
    }

    private static double parse(String v) {
        try {
            return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiError(BAD_PARAM, "参数错误：" + v);
        }
    }

    private static double num(JsonObject o, String field) {
        return Double.parseDouble(o.get(field).getAsString());
    }
}
