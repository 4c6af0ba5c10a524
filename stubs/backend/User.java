// Stand-in for the app's backend: one user account as the stand-in server keeps it in memory.
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/** A user account. Fields are public so that every area's handlers can read and change them. */
public class User {

    private static final long DAY = 24L * 3600 * 1000;

    public final String id;
    public final String createTime;
    /** "" for a WeChat account not yet bound to a mobile. */
    public String mobile = "";
    /** Login password as the app sends it (already hashed by the app); "" = none set. */
    public String password = "";
    /** Pay password as the app sends it (already hashed by the app); "" = none set. */
    public String payPassword = "";
    public String petName = "";
    public String faceImg = "";
    /** "1" male, "2" female, "0" unknown. */
    public String gender = "0";
    public String userGrade = "1";
    public String openId = "";
    public String unionid = "";
    /** Sent back at login; the app sends it as "sign". */
    public String secretKey;
    /** Set by the account cancellation; a cancelled account can't log in and its mobile is free. */
    public boolean cancelled;
    /** End of the VIP membership in ms since the epoch; 0 = never a VIP. */
    public long vipEnd;
    /** Wallet balance (shown as "userMonthCard"). */
    public BigDecimal balance = BigDecimal.ZERO;
    /** Team rebate not yet moved out (shown as "inviteAccount"). */
    public BigDecimal rebate = BigDecimal.ZERO;
    /** Id of the user who invited this one; "" = none. */
    public String inviterId = "";
    /** False once the user declined to set a pay password (cancel_pwd_pop). */
    public boolean payPwdPrompt = true;
    /**
     * Coupons held, each with the CouponBean fields (id, couponName, couponMoney, leastOrderMoney,
     * endTime "yyyy-MM-dd HH:mm:ss", firmName, couponTypeRange, userRange) and "status": "1"
     * unused, "2" used, "-1" expired.
     */
    public final List<JsonObject> coupons = new ArrayList<>();
    /** Delivery addresses, each with the AddressBean fields (address area). */
    public final List<JsonObject> addresses = new ArrayList<>();
    /**
     * Wallet records, one per balance change (recharge, gift card, wallet pay, refund, rebate
     * moved in), with the WalletTransactionBean fields (wallet area); newest last.
     */
    public final List<JsonObject> walletRecords = new ArrayList<>();

    // Steps in progress: a verified SMS code that a later call without a code relies on.
    long payVerifiedUntil;
    boolean cancelRequested;
    String bindMobile;
    long bindUntil;

    User(String id, String createTime) {
        this.id = id;
        this.createTime = createTime;
    }

    public boolean isVip() {
        return vipEnd > System.currentTimeMillis();
    }

    /** "1" when VIP now, else "0". */
    public String vipFlag() {
        return isVip() ? "1" : "0";
    }

    /** "1" when the user was a VIP and the membership has run out, else "0". */
    public String beforeVipFlag() {
        return vipEnd != 0 && !isVip() ? "1" : "0";
    }

    public String remainingDays() {
        long left = vipEnd - System.currentTimeMillis();
        return left > 0 ? String.valueOf((left + DAY - 1) / DAY) : "0";
    }

    public String vipEndTime() {
        return vipEnd == 0 ? "" : State.day(vipEnd);
    }

    /** The number of unused coupons that have not run out. */
    public int usableCoupons() {
        String now = State.time(System.currentTimeMillis());
        int n = 0;
        for (JsonObject c : coupons) {
            if ("1".equals(c.get("status").getAsString()) && c.get("endTime").getAsString().compareTo(now) >= 0) {
                n++;
            }
        }
        return n;
    }

    /** The "cuserInfo" object of the login, VIP and user-info replies. */
    public JsonObject cuserInfo() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("mobile", mobile);
        o.addProperty("petName", petName);
        o.addProperty("faceImg", faceImg);
        o.addProperty("gender", gender);
        o.addProperty("userGrade", userGrade);
        o.addProperty("isVip", vipFlag());
        o.addProperty("beforeIsVip", beforeVipFlag());
        o.addProperty("remainingDays", remainingDays());
        o.addProperty("vipEndTime", vipEndTime());
        o.addProperty("payPassword", payPassword);
        o.addProperty("password", password);
        o.addProperty("createTime", createTime);
        return o;
    }

    public static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
