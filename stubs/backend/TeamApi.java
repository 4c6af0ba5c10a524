// Stand-in for the app's backend (the server behind ".../server/api.do"): the methods of the
// team, rebates and the word campaign screens.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.ApiServer.BAD_PARAM;
import static backend.ApiServer.fail;
import static backend.ApiServer.need;
import static backend.ApiServer.ok;

/**
 * Team: a user's members are the users whose inviterId is the user. Rebates: User.rebate is what
 * can still be moved out; a member's paid order (goods or group) credits the inviter with
 * orderMoney x systemConfig "vip_rebate_scale" once, when the rebate summary is next asked for.
 * <p>
 * Word campaign (seed "wordCampaign"): a user who opens the campaign while it runs starts a group;
 * friends join it through the poster's link (method "new_activity_join", which no app screen
 * calls), each lighting one character of the word. When the group is full, its creator and each
 * member get an exchange code, valid "exchangeDays" days, to claim the reward at one of the
 * campaign's stores (initiate_change). A claim waits for staff to approve it ({@link #approve}),
 * then it can be picked up until the pickup end.
 */
public final class TeamApi {

    /** Wrong amount, no rebate, or an unknown payout account. */
    public static final String REBATE_REFUSED = "100601";
    /** The campaign does not allow this now (not running, group full, code used or expired...). */
    public static final String WORD_REFUSED = "100611";

    private static final long DAY = 24L * 3600 * 1000;

    /** A user's rebate book. */
    public static final class Rebates {
        /** DetailsBean rows: rebateTypeName, createTime, detailMoney; newest first. */
        public final List<JsonObject> details = new ArrayList<>();
        public BigDecimal goWallet = BigDecimal.ZERO;
        public BigDecimal withdrawn = BigDecimal.ZERO;
        /** Payout accounts: id, cuserId, account, offlinePayType ("1" WeChat, "2" Alipay), createTime. */
        public final List<JsonObject> accounts = new ArrayList<>();
        /** Withdrawal requests: id, accountId, money, createTime, status "0" waiting. */
        public final List<JsonObject> withdrawals = new ArrayList<>();
        final Set<String> credited = new HashSet<>();
        int nextAccount = 1;
    }

    /** A word group: its creator, the members who joined, and when it became full. */
    public static final class Group {
        public final String id;
        public final String creatorId;
        public final List<String> memberIds = new ArrayList<>();
        /** 0 while members are missing. */
        public long fullAt;
        /** userId -> exchange code, once full. */
        public final Map<String, String> codes = new LinkedHashMap<>();

        Group(String id, String creatorId) {
            this.id = id;
            this.creatorId = creatorId;
        }
    }

    /** The campaign's state. */
    public static final class Word {
        public final Map<String, Group> groups = new LinkedHashMap<>();
        /**
         * Exchange claims: id, userId, groupId, firmId, createTime, status int (0 waiting for
         * review, 1 to pick up, 2 picked up, 3 timed out, -1 refused), pickUpStatTime, pickUpEndTime.
         */
        public final List<JsonObject> exchanges = new ArrayList<>();
        int next = 1;
    }

    private final ApiServer server;
    private final State state;

    private TeamApi(ApiServer server) {
        this.server = server;
        this.state = server.state();
    }

    public static Rebates rebates(State state, User u) {
        Map<String, Rebates> all = state.area("rebates", LinkedHashMap::new);
        return all.computeIfAbsent(u.id, k -> new Rebates());
    }

    public static Word word(State state) {
        return state.area("word", Word::new);
    }

    static void register(ApiServer s) {
        TeamApi a = new TeamApi(s);
        s.on("invited_qr_code", p -> ok(s.qrUrl(AccountApi.inviteLink(a.state.auth(p)))));
        s.on("vip_member_list_size", a::members);
        s.on("rebate_detail_list_account", a::rebateSummary);
        s.on("rebate_to_wallet", a::rebateToWallet);
        s.on("rebate_to_rebate_account", a::rebateToAccount);
        s.on("rebate_account_list", p -> ok(rebates(a.state, a.state.auth(p)).accounts));
        s.on("rebate_account_add", a::accountAdd);
        s.on("rebate_account_del", a::accountDel);
        s.on("new_activity_status", a::wordStatus);
        s.on("new_activity_info", a::wordInfo);
        s.on("new_activity_join", a::wordJoin);
        s.on("new_activity_invited_qr_code_poster", a::wordPoster);
        s.on("new_activity_firms", a::wordFirms);
        s.on("initiate_change", a::initiateChange);
        s.on("new_exchange_list", a::exchangeList);
        s.on("new_exchange_rcd_details", a::exchangeDetails);
        s.on("new_activity_group_order_pick_up_qr_code", a::pickUpQr);
    }

    // ---- team and rebates ------------------------------------------------------------------

    private List<User> membersOf(User u) {
        List<User> list = new ArrayList<>();
        for (User each : state.users.values()) {
            if (!each.cancelled && u.id.equals(each.inviterId)) {
                list.add(each);
            }
        }
        return list;
    }

    private Object members(Map<String, String> p) {
        User u = state.auth(p);
        List<Map<String, String>> rows = new ArrayList<>();
        for (User m : membersOf(u)) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("petName", m.petName);
            row.put("faceImg", m.faceImg);
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("size", String.valueOf(rows.size()));
        data.put("members", rows);
        return ok(data);
    }

    /** Credits the user with the rebate of members' paid orders not credited yet. */
    private void settle(User u, Rebates r) {
        BigDecimal scale = new BigDecimal(state.config("vip_rebate_scale"));
        Orders orders = Orders.of(state);
        for (User m : membersOf(u)) {
            List<JsonObject> all = new ArrayList<>(orders.goodsOf(m));
            all.addAll(orders.groupsOf(m));
            for (JsonObject o : all) {
                String code = o.get("orderCode").getAsString();
                if (o.get("orderStatus").getAsInt() >= Orders.PAID && r.credited.add(code)) {
                    BigDecimal credit = new BigDecimal(o.get("orderMoney").getAsString()).multiply(scale)
                            .setScale(2, RoundingMode.DOWN);
                    if (credit.signum() > 0) {
                        u.rebate = u.rebate.add(credit);
                        detail(r, "团队返利（" + m.petName + "）", "+" + User.money(credit));
                    }
                }
            }
        }
    }

    private static void detail(Rebates r, String name, String money) {
        JsonObject d = new JsonObject();
        d.addProperty("rebateTypeName", name);
        d.addProperty("createTime", State.time(System.currentTimeMillis()));
        d.addProperty("detailMoney", money);
        r.details.add(0, d);
    }

    private Object rebateSummary(Map<String, String> p) {
        User u = state.auth(p);
        Rebates r = rebates(state, u);
        settle(u, r);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("money", u.rebate.doubleValue());
        data.put("goWalletMoney", r.goWallet.doubleValue());
        data.put("withdrawMoney", r.withdrawn.doubleValue());
        data.put("details", r.details);
        return ok(data);
    }

    /** Checks the pay password (MD5 as the app sends it, "" when none is set) and the amount. */
    private BigDecimal checkMove(User u, Map<String, String> p) {
        String sent = p.getOrDefault("payPassword", "");
        if (!u.payPassword.equals(sent)) {
            throw new ApiServer.ApiError(Orders.PAY_REFUSED, u.payPassword.isEmpty() ? "请先设置支付密码" : "支付密码错误");
        }
        BigDecimal money;
        try {
            money = new BigDecimal(need(p, "money", "请输入提现金额"));
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiError(BAD_PARAM, "请输入正确的金额");
        }
        if (money.signum() <= 0 || money.scale() > 2) {
            throw new ApiServer.ApiError(BAD_PARAM, "请输入正确的金额");
        }
        if (money.compareTo(u.rebate) > 0) {
            throw new ApiServer.ApiError(REBATE_REFUSED, "本次最多可转出" + User.money(u.rebate) + "元");
        }
        return money;
    }

    private Object rebateToWallet(Map<String, String> p) {
        User u = state.auth(p);
        Rebates r = rebates(state, u);
        BigDecimal money = checkMove(u, p);
        u.rebate = u.rebate.subtract(money);
        u.balance = u.balance.add(money);
        r.goWallet = r.goWallet.add(money);
        detail(r, "转入钱包", "-" + User.money(money));
        WalletApi.record(u, WalletApi.RECHARGE, "返利转入", money);
        return ok();
    }

    private Object rebateToAccount(Map<String, String> p) {
        User u = state.auth(p);
        Rebates r = rebates(state, u);
        JsonObject account = account(r, p.get("accountId"));
        if (account == null) {
            return fail(REBATE_REFUSED, "请选择提现账户");
        }
        BigDecimal money = checkMove(u, p);
        u.rebate = u.rebate.subtract(money);
        r.withdrawn = r.withdrawn.add(money);
        detail(r, "提现", "-" + User.money(money));
        JsonObject w = new JsonObject();
        w.addProperty("id", "RW" + (r.withdrawals.size() + 1));
        w.addProperty("accountId", account.get("id").getAsString());
        w.addProperty("money", User.money(money));
        w.addProperty("createTime", State.time(System.currentTimeMillis()));
        w.addProperty("status", "0");
        r.withdrawals.add(w);
        return ok();
    }

    private static JsonObject account(Rebates r, String id) {
        for (JsonObject a : r.accounts) {
            if (a.get("id").getAsString().equals(id)) {
                return a;
            }
        }
        return null;
    }

    private Object accountAdd(Map<String, String> p) {
        User u = state.auth(p);
        Rebates r = rebates(state, u);
        String accountText = need(p, "account", "请输入提现账户");
        String payType = p.getOrDefault("payType", "");
        if (!"1".equals(payType) && !"2".equals(payType)) {
            return fail(BAD_PARAM, "请选择账户类型");
        }
        String id = p.getOrDefault("accountId", "");
        JsonObject a;
        if (id.isEmpty()) {
            a = new JsonObject();
            a.addProperty("id", u.id + "-" + (r.nextAccount++));
            a.addProperty("cuserId", u.id);
            a.addProperty("createTime", State.time(System.currentTimeMillis()));
            r.accounts.add(a);
        } else if ((a = account(r, id)) == null) {
            return fail(REBATE_REFUSED, "账户不存在");
        }
        a.addProperty("account", accountText);
        a.addProperty("offlinePayType", payType);
        return ok();
    }

    private Object accountDel(Map<String, String> p) {
        User u = state.auth(p);
        JsonObject a = account(rebates(state, u), p.get("accountId"));
        if (a == null) {
            return fail(REBATE_REFUSED, "账户不存在");
        }
        rebates(state, u).accounts.remove(a);
        return ok();
    }

    // ---- word campaign ---------------------------------------------------------------------

    private JsonObject campaign() {
        return state.obj("wordCampaign");
    }

    /** 0 not started, 1 running, 2 ended. */
    private int actStatus() {
        String now = State.time(System.currentTimeMillis());
        if (now.compareTo(campaign().get("startTime").getAsString()) < 0) {
            return 0;
        }
        return now.compareTo(campaign().get("endTime").getAsString()) <= 0 ? 1 : 2;
    }

    private Object wordStatus(Map<String, String> p) {
        JsonObject c = campaign();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("actPic", c.get("actPic").getAsString());
        data.put("startTime", c.get("startTime").getAsString());
        data.put("endTime", c.get("endTime").getAsString());
        return ok(data);
    }

    private Object wordInfo(Map<String, String> p) {
        User u = state.user(p);
        Word w = word(state);
        Group created = null;
        Group joined = null;
        for (Group g : w.groups.values()) {
            if (g.creatorId.equals(u.id)) {
                created = g;
            } else if (g.memberIds.contains(u.id)) {
                joined = g;
            }
        }
        int actStatus = actStatus();
        if (created == null && actStatus == 1) {
            created = new Group("WG" + (w.next++), u.id);
            w.groups.put(created.id, created);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, Object> act = new LinkedHashMap<>();
        act.put("actStatus", actStatus);
        data.put("newActivity", act);
        data.put("goodsLibrary", campaign().get("goodsLibrary"));
        data.put("create", created == null ? "" : card(created, u));
        data.put("notCreate", joined == null ? "" : card(joined, u));
        return ok(data);
    }

    /** The CreateBean of a group as the user (its creator or a member) sees it. */
    private Map<String, Object> card(Group g, User u) {
        JsonObject rcd = exchangeOf(g, u);
        String end = g.fullAt == 0 ? "" : State.time(codeEnd(g));
        int status = g.fullAt == 0 ? 0 : rcd == null && end.compareTo(State.time(System.currentTimeMillis())) < 0 ? -1 : 1;
        List<Map<String, String>> members = new ArrayList<>();
        for (String id : g.memberIds) {
            User m = state.userById(id);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("faceImgApp", m == null ? "" : m.faceImg);
            row.put("petName", m == null ? "" : m.petName);
            members.add(row);
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("status", status);
        c.put("exchangeCodeStatus", rcd == null ? 1 : 2);
        c.put("cuserId", u.id);
        c.put("groupId", g.id);
        c.put("activityId", campaign().get("id").getAsString());
        c.put("word", campaign().get("word").getAsString());
        c.put("exchangeCode", g.codes.getOrDefault(u.id, ""));
        c.put("endTime", end);
        c.put("groupNewMemberList", members);
        if (rcd == null) {
            c.put("newExchangeRcd", "");
        } else {
            Map<String, Object> r = new LinkedHashMap<>();
            for (String key : new String[]{"id", "status", "pickUpStatTime", "pickUpEndTime"}) {
                r.put(key, rcd.get(key));
            }
            c.put("newExchangeRcd", r);
        }
        return c;
    }

    private long codeEnd(Group g) {
        return g.fullAt + campaign().get("exchangeDays").getAsLong() * DAY;
    }

    private JsonObject exchangeOf(Group g, User u) {
        for (JsonObject e : word(state).exchanges) {
            if (e.get("groupId").getAsString().equals(g.id) && e.get("userId").getAsString().equals(u.id)
                    && e.get("status").getAsInt() != -1) {
                return e;
            }
        }
        return null;
    }

    /** A friend joins a group from the poster's link: cuserId (the friend), groupId. */
    private Object wordJoin(Map<String, String> p) {
        User u = state.user(p);
        Word w = word(state);
        Group g = w.groups.get(need(p, "groupId", "缺少团编号"));
        if (g == null) {
            return fail(BAD_PARAM, "集字团不存在");
        }
        if (actStatus() != 1) {
            return fail(WORD_REFUSED, "活动未在进行中");
        }
        if (g.creatorId.equals(u.id)) {
            return fail(WORD_REFUSED, "不能助力自己发起的集字");
        }
        for (Group each : w.groups.values()) {
            if (each.memberIds.contains(u.id)) {
                return fail(WORD_REFUSED, "您已参与过集字");
            }
        }
        int limit = campaign().get("word").getAsString().length();
        if (g.memberIds.size() >= limit) {
            return fail(WORD_REFUSED, "该集字已集齐");
        }
        g.memberIds.add(u.id);
        if (g.memberIds.size() == limit) {
            g.fullAt = System.currentTimeMillis();
            g.codes.put(g.creatorId, newCode());
            for (String id : g.memberIds) {
                g.codes.put(id, newCode());
            }
        }
        return ok();
    }

    private String newCode() {
        return String.format("%08d", state.random.nextInt(100000000));
    }

    private Object wordPoster(Map<String, String> p) throws Exception {
        Group g = word(state).groups.get(p.get("groupId"));
        if (g == null || !g.creatorId.equals(p.get("userId"))
                || !campaign().get("id").getAsString().equals(p.get("activityId"))) {
            return fail(BAD_PARAM, "集字团不存在");
        }
        return Png.qr("https://api.fruitshop.example/word/join?groupId=" + g.id + "&shareCode=" + g.creatorId, 300);
    }

    private Object wordFirms(Map<String, String> p) {
        state.user(p);
        double lat = parse(p.get("latitude"));
        double lng = parse(p.get("longitude"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement id : campaign().getAsJsonArray("firmIds")) {
            JsonObject f = state.find("firms", "id", id.getAsString()).deepCopy();
            if (lat != 0 || lng != 0) {
                f.addProperty("distance", String.valueOf(Math.round(State.metres(lat, lng,
                        f.get("latitude").getAsDouble(), f.get("longitude").getAsDouble()))));
            }
            rows.add(f);
        }
        if (lat != 0 || lng != 0) {
            rows.sort((x, y) -> Long.compare(x.get("distance").getAsLong(), y.get("distance").getAsLong()));
        }
        return ok(rows);
    }

    private static double parse(String v) {
        try {
            return v == null ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Claims the reward of a full group at a store: cuserId, groupId, activityId, firmId. */
    private Object initiateChange(Map<String, String> p) {
        User u = state.user(p);
        Word w = word(state);
        Group g = w.groups.get(p.get("groupId"));
        if (g == null || !campaign().get("id").getAsString().equals(p.get("activityId"))
                || !g.codes.containsKey(u.id)) {
            return fail(WORD_REFUSED, "暂无可兑换的奖励");
        }
        if (exchangeOf(g, u) != null) {
            return fail(WORD_REFUSED, "已提交过兑换申请");
        }
        if (codeEnd(g) < System.currentTimeMillis()) {
            return fail(WORD_REFUSED, "兑换码已过期");
        }
        String firmId = need(p, "firmId", "请先选择门店");
        boolean inCampaign = false;
        for (JsonElement id : campaign().getAsJsonArray("firmIds")) {
            inCampaign |= id.getAsString().equals(firmId);
        }
        if (!inCampaign) {
            return fail(WORD_REFUSED, "该门店不参与本活动");
        }
        JsonObject e = new JsonObject();
        e.addProperty("id", "EX" + (w.next++));
        e.addProperty("userId", u.id);
        e.addProperty("groupId", g.id);
        e.addProperty("firmId", firmId);
        e.addProperty("createTime", State.time(System.currentTimeMillis()));
        e.addProperty("status", 0);
        e.addProperty("pickUpStatTime", "");
        e.addProperty("pickUpEndTime", "");
        w.exchanges.add(e);
        return ok();
    }

    /** Staff approve a claim (outside the app): it can be picked up from now for exchangeDays days. */
    public static void approve(State state, String exchangeId) {
        synchronized (state) {
            for (JsonObject e : word(state).exchanges) {
                if (e.get("id").getAsString().equals(exchangeId)) {
                    long now = System.currentTimeMillis();
                    e.addProperty("status", 1);
                    e.addProperty("pickUpStatTime", State.time(now));
                    e.addProperty("pickUpEndTime", State.time(now
                            + state.obj("wordCampaign").get("exchangeDays").getAsLong() * DAY));
                }
            }
        }
    }

    private Object exchangeList(Map<String, String> p) {
        User u = state.user(p);
        String status = p.getOrDefault("status", "4");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject e : word(state).exchanges) {
            if (e.get("userId").getAsString().equals(u.id)
                    && ("4".equals(status) || e.get("status").getAsString().equals(status))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", e.get("id").getAsString());
                row.put("goodsName", campaign().getAsJsonObject("goodsLibrary").get("goodsName").getAsString());
                row.put("createTime", e.get("createTime").getAsString());
                row.put("groupNewMemberIsCreate",
                        word(state).groups.get(e.get("groupId").getAsString()).creatorId.equals(u.id) ? 1 : 0);
                row.put("status", e.get("status").getAsInt());
                rows.add(0, row);
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("objects", rows);
        page.put("lastPage", true);
        return ok(page);
    }

    private JsonObject exchange(String id) {
        for (JsonObject e : word(state).exchanges) {
            if (e.get("id").getAsString().equals(id)) {
                return e;
            }
        }
        throw new ApiServer.ApiError(BAD_PARAM, "兑换记录不存在");
    }

    private Object exchangeDetails(Map<String, String> p) {
        JsonObject e = exchange(p.get("exchangeRcdId"));
        JsonObject f = state.find("firms", "id", e.get("firmId").getAsString());
        Map<String, Object> firm = new LinkedHashMap<>();
        for (String key : new String[]{"linkTel", "address", "latitude", "longitude", "pickUpTime"}) {
            firm.put(key, f.get(key).getAsString());
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        for (String key : new String[]{"id", "status", "pickUpStatTime", "pickUpEndTime"}) {
            detail.put(key, e.get(key));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("firmInfo", firm);
        data.put("newExchangeRcdDetail", detail);
        data.put("goodsLibrary", campaign().get("goodsLibrary"));
        return ok(data);
    }

    private Object pickUpQr(Map<String, String> p) throws Exception {
        JsonObject e = exchange(p.get("newExchangeId"));
        if (e.get("status").getAsInt() != 1) {
            return fail(WORD_REFUSED, "当前不可提货");
        }
        return Png.qr("WORD-PICKUP:" + e.get("id").getAsString(), 300);
    }
}
