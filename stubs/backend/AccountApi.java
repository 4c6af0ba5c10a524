// Stand-in for the app's backend: the start and account methods (version, configuration and
// texts, image and SMS codes, register, log in, tokens, passwords, pay password, WeChat mobile
// binding, account cancellation, VIP and user info).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static backend.ApiServer.BAD_PARAM;
import static backend.ApiServer.fail;
import static backend.ApiServer.need;
import static backend.ApiServer.ok;

public class AccountApi {

    /** No active account for the mobile (never registered, or cancelled). */
    public static final String NOT_REGISTERED = "100200";
    /** The mobile already has an active account. */
    public static final String REGISTERED = "100201";
    /** Wrong login password, or none set. */
    public static final String WRONG_PASSWORD = "100202";
    /** The account can't be cancelled now. */
    public static final String CANNOT_CANCEL = "100210";
    /** Wrong or run-out image code. */
    public static final String WRONG_IMAGE_CODE = "100300";
    /** The mobile is bound to another account (the app then offers to move it). */
    public static final String MOBILE_BOUND = "100521";

    private static final long STEP_VALID = 10 * 60 * 1000L;

    private final ApiServer server;
    private final State state;

    private AccountApi(ApiServer server) {
        this.server = server;
        this.state = server.state();
    }

    public static void register(ApiServer s) {
        AccountApi a = new AccountApi(s);
        s.on("version_check", a::version);
        s.on("system_config_constant", a::systemConfig);
        s.on("grh_desc", p -> a.text(p, "code", "descs", "缺少说明编码", "未找到该说明"));
        s.on("grh_safety_desc", p -> a.text(p, "descType", "safetyDescs", "缺少协议类型", "未找到该协议"));
        s.on("verification", a::verification);
        s.on("send_sms", a::sendSms);
        s.on("login2", a::login);
        s.on("dynamic_login2", a::dynamicLogin);
        s.on("auto_login2", p -> ok(a.loginData(a.state.auth(p), p.get("tokenId"))));
        s.on("check_user_mobile", a::checkUserMobile);
        s.on("regist2", a::register);
        s.on("logout", a::logout);
        s.on("update_pwd_by_smscode", a::updatePassword);
        s.on("pay_update_send_sms", a::paySendSms);
        s.on("pay_update_sms_verify", a::paySmsVerify);
        s.on("pay_password_update", a::payPasswordUpdate);
        s.on("cancel_pwd_pop", a::cancelPwdPop);
        s.on("user_cancellation", a::cancellation);
        s.on("user_cancellation_sms", a::cancellationSms);
        s.on("user_cancellation_sms_check", a::cancellationSmsCheck);
        s.on("send_new_mobile", a::sendNewMobile);
        s.on("binding_new_mobile", a::bindNewMobile);
        s.on("bind_update_mobile", a::bindUpdateMobile);
        s.on("scan_qrcode_login", a::weChatLogin);
        s.on("userScoCouMon_two", a::userInfo);
        s.on("vip_equity_explain", a::vipExplain);
        s.on("invited_qr_code_poster", a::invitePoster);
    }

    // ---- start: configuration and texts ----------------------------------------------------

    /** The newest version; its update file is announced on this server. */
    private Object version(Map<String, String> p) {
        JsonObject version = state.obj("version").deepCopy();
        version.addProperty("appUrl", server.url() + version.get("appUrl").getAsString());
        return ok(version);
    }

    private Object systemConfig(Map<String, String> p) {
        JsonObject config = state.obj("systemConfig").deepCopy();
        config.addProperty("system_current_time", State.time(System.currentTimeMillis()));
        return ok(config);
    }

    /** The text stored under the key parameter in the seed table, answered with that key and "desc". */
    private Object text(Map<String, String> p, String key, String table, String missing, String notFound) {
        String value = need(p, key, missing);
        JsonElement text = state.obj(table).get(value);
        if (text == null) {
            return fail(BAD_PARAM, notFound);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, value);
        data.put("desc", text.getAsString());
        return ok(data);
    }

    // ---- codes -------------------------------------------------------------------------------

    private Object verification(Map<String, String> p) throws Exception {
        String[] keyCode = state.newCaptcha();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("key", keyCode[0]);
        data.put("code", Base64.getEncoder().encodeToString(Png.digits(keyCode[1], state.random).bytes));
        return ok(data);
    }

    private Object sendSms(Map<String, String> p) {
        String mobile = mobile(p);
        String code = state.captcha(p.get("key"));
        if (code == null) {
            return fail(WRONG_IMAGE_CODE, "图片验证码已失效，请点击图片刷新");
        }
        if (!code.equals(need(p, "authcode", "请输入图片验证码"))) {
            return fail(WRONG_IMAGE_CODE, "图片验证码错误");
        }
        String type = need(p, "type", "缺少验证码类型");
        if ("1".equals(type)) {
            if (state.userByMobile(mobile) != null) {
                return fail(REGISTERED, "该手机号已注册，请直接登录");
            }
        } else if ("5".equals(type)) {
            if (state.userByMobile(mobile) == null) {
                return fail(NOT_REGISTERED, "该手机号尚未注册");
            }
        } else {
            return fail(BAD_PARAM, "验证码类型错误");
        }
        state.sendSms(mobile, type);
        return ok();
    }

    // ---- register and log in -----------------------------------------------------------------

    private Object login(Map<String, String> p) {
        String mobile = need(p, "mobile", "请输入手机号");
        String password = need(p, "password", "请输入密码");
        User u = activeUser(mobile);
        if (u.password.isEmpty()) {
            return fail(WRONG_PASSWORD, "尚未设置登录密码，请使用验证码登录");
        }
        if (!u.password.equals(password)) {
            return fail(WRONG_PASSWORD, "账号或密码错误");
        }
        return ok(loginData(u, state.issueToken(u)));
    }

    private Object dynamicLogin(Map<String, String> p) {
        String mobile = need(p, "mobile", "请输入手机号");
        String smsCode = need(p, "smsCode", "请输入短信验证码");
        User u = activeUser(mobile);
        state.checkSms(mobile, "5", smsCode);
        return ok(loginData(u, state.issueToken(u)));
    }

    private Object checkUserMobile(Map<String, String> p) {
        String mobile = mobile(p);
        if (state.userByMobile(mobile) != null) {
            return fail(REGISTERED, "该手机号已注册，请直接登录");
        }
        if (state.hasCancelled(mobile)) {
            return fail(NOT_REGISTERED, "当前手机号以前注册过，并且已经完成注销");
        }
        return ok();
    }

    private Object register(Map<String, String> p) {
        String mobile = mobile(p);
        String smsCode = need(p, "smsCode", "请输入短信验证码");
        String pwd = need(p, "pwd", "请输入密码");
        if (!pwd.equals(p.get("confirmPwd"))) {
            return fail(BAD_PARAM, "两次输入的密码不一致");
        }
        if (state.userByMobile(mobile) != null) {
            return fail(REGISTERED, "该手机号已注册，请直接登录");
        }
        state.checkSms(mobile, "1", smsCode);
        User u = state.newUser();
        u.mobile = mobile;
        u.password = pwd;
        u.petName = "用户" + mobile.substring(mobile.length() - 4);
        return ok();
    }

    private Object logout(Map<String, String> p) {
        state.dropToken(need(p, "tokenId", "缺少登录信息"));
        return ok();
    }

    private Object weChatLogin(Map<String, String> p) {
        String openId = p.getOrDefault("openId", "");
        String unionid = p.getOrDefault("unionid", "");
        if (openId.isEmpty() && unionid.isEmpty()) {
            return fail(BAD_PARAM, "微信授权信息缺失");
        }
        User u = null;
        for (User each : state.users.values()) {
            if (!each.cancelled && (!unionid.isEmpty() ? unionid.equals(each.unionid) : openId.equals(each.openId))) {
                u = each;
            }
        }
        if (u == null) {
            Map<String, String> info = basicInfo(p.get("basicInformation"));
            u = state.newUser();
            u.openId = openId;
            u.unionid = unionid;
            u.petName = info.getOrDefault("nickName", "微信用户");
            if (!info.getOrDefault("avatarUrl", "").isEmpty()) {
                u.faceImg = info.get("avatarUrl");
            }
            u.gender = info.getOrDefault("gender", "0");
        }
        return ok(loginData(u, state.issueToken(u)));
    }

    /** Reads the WeChat profile sent either as JSON or as "nickName=..@avatarUrl=..@gender=..". */
    private static Map<String, String> basicInfo(String text) {
        Map<String, String> info = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return info;
        }
        if (text.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    info.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else {
            for (String part : text.split("@")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    info.put(part.substring(0, eq), part.substring(eq + 1));
                }
            }
        }
        return info;
    }

    /** The LoginBean reply: tokenId, secretKey, cuserInfo. */
    private Map<String, Object> loginData(User u, String token) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tokenId", token);
        data.put("secretKey", u.secretKey);
        data.put("cuserInfo", u.cuserInfo());
        return data;
    }

    // ---- passwords -----------------------------------------------------------------------------

    private Object updatePassword(Map<String, String> p) {
        User u = state.user(p);
        String mobile = need(p, "mobile", "请输入手机号");
        if (!mobile.equals(u.mobile)) {
            return fail(BAD_PARAM, "手机号与当前账号不一致");
        }
        String smsCode = need(p, "smsCode", "请输入手机验证码");
        String newPwd = need(p, "newPwd", "新密码不能为空");
        if (!newPwd.equals(p.get("confirmPwd"))) {
            return fail(BAD_PARAM, "两次输入密码不一致");
        }
        state.checkSms(mobile, "pwd", smsCode);
        u.password = newPwd;
        return ok();
    }

    private Object paySendSms(Map<String, String> p) {
        String mobile = mobile(p);
        activeUser(mobile);
        state.sendSms(mobile, "pwd");
        return ok();
    }

    private Object paySmsVerify(Map<String, String> p) {
        String mobile = need(p, "mobile", "请输入手机号");
        User u = activeUser(mobile);
        state.checkSms(mobile, "pwd", need(p, "smsCode", "请输入手机验证码"));
        u.payVerifiedUntil = System.currentTimeMillis() + STEP_VALID;
        return ok();
    }

    private Object payPasswordUpdate(Map<String, String> p) {
        User u = state.user(p);
        String pwd = need(p, "newPassword", "请输入6位数字密码");
        if (!pwd.equals(p.get("confirmPwd"))) {
            return fail(BAD_PARAM, "两次输入的密码不一致");
        }
        if (u.payVerifiedUntil < System.currentTimeMillis()) {
            return fail(State.WRONG_SMS, "请先验证手机号");
        }
        u.payPassword = pwd;
        u.payVerifiedUntil = 0;
        return ok();
    }

    private Object cancelPwdPop(Map<String, String> p) {
        state.auth(p).payPwdPrompt = false;
        return ok();
    }

    // ---- account cancellation ----------------------------------------------------------------

    private Object cancellation(Map<String, String> p) {
        User u = state.auth(p);
        if (u.balance.signum() > 0) {
            return fail(CANNOT_CANCEL, "钱包余额未使用完，暂不能注销账号");
        }
        for (Function<User, String> check : state.cancelChecks) {
            String reason = check.apply(u);
            if (reason != null) {
                return fail(CANNOT_CANCEL, reason);
            }
        }
        u.cancelRequested = true;
        return ok();
    }

    private Object cancellationSms(Map<String, String> p) {
        String mobile = mobile(p);
        activeUser(mobile);
        state.sendSms(mobile, "cancel");
        return ok();
    }

    private Object cancellationSmsCheck(Map<String, String> p) {
        User u = state.auth(p);
        String mobile = need(p, "mobile", "请输入手机号");
        if (!mobile.equals(u.mobile)) {
            return fail(BAD_PARAM, "手机号与当前账号不一致");
        }
        if (!u.cancelRequested) {
            return fail(CANNOT_CANCEL, "请先提交注销申请");
        }
        state.checkSms(mobile, "cancel", need(p, "smsCode", "请输入短信验证码"));
        u.cancelled = true;
        state.dropTokens(u);
        return ok();
    }

    // ---- binding a mobile to a WeChat account ------------------------------------------------

    private Object sendNewMobile(Map<String, String> p) {
        state.user(p);
        state.sendSms(mobile(p), "bind");
        return ok();
    }

    private Object bindNewMobile(Map<String, String> p) {
        User u = state.user(p);
        String mobile = mobile(p);
        state.checkSms(mobile, "bind", need(p, "smsCode", "请输入短信验证码"));
        User other = state.userByMobile(mobile);
        if (other != null && other != u) {
            u.bindMobile = mobile;
            u.bindUntil = System.currentTimeMillis() + STEP_VALID;
            return fail(MOBILE_BOUND, "该手机号已经被绑定");
        }
        u.mobile = mobile;
        return ok();
    }

    private Object bindUpdateMobile(Map<String, String> p) {
        User u = state.user(p);
        String mobile = mobile(p);
        if (!mobile.equals(u.bindMobile) || u.bindUntil < System.currentTimeMillis()) {
            return fail(State.WRONG_SMS, "请先验证该手机号");
        }
        User other = state.userByMobile(mobile);
        if (other != null && other != u) {
            other.mobile = "";
            state.dropTokens(other);
        }
        u.mobile = mobile;
        u.bindMobile = null;
        return ok();
    }

    // ---- user info, VIP, invitation ------------------------------------------------------------

    private Object userInfo(Map<String, String> p) {
        User u = state.user(p);
        int invited = 0;
        for (User each : state.users.values()) {
            if (!each.cancelled && u.id.equals(each.inviterId)) {
                invited++;
            }
        }
        List<String> equities = new ArrayList<>();
        for (JsonElement e : state.obj("vip").getAsJsonArray("vipEquityList")) {
            equities.add(e.getAsJsonObject().get("name").getAsString());
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cuserInfo", u.cuserInfo());
        data.put("userMonthCard", User.money(u.balance));
        data.put("couponCount", String.valueOf(u.usableCoupons()));
        data.put("inviterNum", String.valueOf(invited));
        data.put("inviteAccount", User.money(u.rebate));
        data.put("vipEquityList", equities);
        return ok(data);
    }

    private Object vipExplain(Map<String, String> p) {
        User u = state.auth(p);
        JsonObject vip = state.obj("vip");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cuserInfo", u.cuserInfo());
        for (String key : new String[]{"vipGainMethod", "vipMemberDeadline", "vipMemberEquity"}) {
            data.put(key, vip.get(key));
        }
        data.put("vipEquityList", vip.get("vipEquityList"));
        return ok(data);
    }

    private Object invitePoster(Map<String, String> p) {
        User u = state.auth(p);
        return ok(server.qrUrl(inviteLink(u)));
    }

    /** The text of a user's invitation QR code. */
    public static String inviteLink(User u) {
        return "https://api.fruitshop.example/invite?shareCode=" + u.id;
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static String mobile(Map<String, String> p) {
        String mobile = need(p, "mobile", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiServer.ApiError(BAD_PARAM, "请输入正确的手机号");
        }
        return mobile;
    }

    /** The active account of the mobile; else NOT_REGISTERED (the login screen offers to register). */
    private User activeUser(String mobile) {
        User u = state.userByMobile(mobile);
        if (u == null) {
            throw new ApiServer.ApiError(NOT_REGISTERED, state.hasCancelled(mobile)
                    ? "该账号已注销，如需使用请重新注册" : "该手机号尚未注册，请先注册");
        }
        return u;
    }
}
