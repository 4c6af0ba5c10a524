/*
 * Reads and writes one private preferences file through static typed getters and setters. The
 * public constants are the key names, each equal to its own text, grouped as startup, user, store,
 * other and WeChat pay data. Each call fetches the file from the application context, which the
 * system caches per name. A write made through any setter is therefore seen by the next getter in
 * the same process.
 */
package com.fenmerix.guoranhao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmerix.guoranhao.MainApplication;

/**
 * App-wide preferences, reached statically through the application context.
 */
public class SharedPreferencesUtil {
    /**
     * Changing this name would leave every stored value behind in the old file.
     */
    private static final String FILE_NAME = "grhao_config";

    // 启动与隐私
    public static final String isFirstStart = "isFirstStart";
    public static final String isFirstSafety = "isFirstSafety";
    // 用户
    public static final String isLogin = "isLogin";
    public static final String tokenId = "tokenId";
    public static final String userId = "userId";
    public static final String secretKey = "secretKey";
    public static final String isVip = "isVip";
    public static final String isbeforeIsVip = "isbeforeIsVip";
    public static final String loginPassword = "loginPassword";
    public static final String payPassword = "payPassword";
    public static final String userAccount = "userAccount";
    public static final String userFaceImg = "userFaceImg";
    public static final String userGrade = "userGrade";
    public static final String userName = "userName";
    public static final String source = "source";
    public static final String sign = "sign";
    // 门店
    public static final String firmId = "firmId";
    public static final String firmName = "firmName";
    public static final String firmAddress = "firmAddress";
    public static final String firmLinkMan = "firmLinkMan";
    public static final String firmLinkTel = "firmLinkTel";
    public static final String firmPickUpTime = "firmPickUpTime";
    // 其他
    public static final String historyDatas = "historyDatas";
    public static final String orderPickUpMethod = "orderPickUpMethod";
    public static final String order_nopay_cancel_time = "order_nopay_cancel_time";
    public static final String feedback_method = "feedback_method";
    public static final String AlipPrivate = "AlipPrivate";
    // 微信支付
    public static final String wxAppId = "wxAppId";
    public static final String wxGotoWhile = "wxGotoWhile";
    public static final String wxOrderCode = "wxOrderCode";

    private static SharedPreferences getSp() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return MainApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored text, or "" when the key is absent
     */
    public static String getValue(String key) {
        return getValue(key, "");
    }

    public static String getValue(String key, String defValue) {
        // A key stored with another type throws ClassCastException when read here. Each key must
        // be written and read through the same overload.
        return getSp().getString(key, defValue);
    }

    public static boolean getValue(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static int getValue(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public static void setValue(String key, String value) {
        // apply updates the in-memory copy at once, so the value is readable immediately, while
        // the disk write finishes in the background.
        getSp().edit().putString(key, value).apply();
    }

    public static void setValue(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public static void setValue(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    /**
     * 清除所有保存的数据
     */
    public static void clearData() {
        // Removes every key in the file, login token and store choice included, not only the keys
        // declared here.
        getSp().edit().clear().apply();
    }
}
