package com.fenmerix.guoranhao.activity;

import android.app.Dialog;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.LocalTime;

import backend.User;

/** Common setup of the checkout and payment tests: a buyer at store 1, a coupon, the pay sheet. */
public abstract class CheckoutTestBase extends ServerTest {

    /** A logged-in buyer at store 1 with 100.00 in the wallet, pay password 123456 and a default address. */
    protected User buyer() {
        User u = loginAs("13900000001");
        u.balance = new BigDecimal("100.00");
        u.payPassword = Md5Util.md5to("123456");
        JsonObject a = new JsonObject();
        a.addProperty("id", "a1");
        a.addProperty("consignee", "张三");
        a.addProperty("mobile", "13900000001");
        a.addProperty("isDefault", "1");
        a.addProperty("provinceName", "浙江省");
        a.addProperty("cityName", "杭州市");
        a.addProperty("countyName", "西湖区");
        a.addProperty("addName", "文三路");
        a.addProperty("address", "文三路120号");
        a.addProperty("street", "2幢301");
        a.addProperty("latitude", "30.2800");
        a.addProperty("longitude", "120.1320");
        u.addresses.add(a);
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmId, "1");
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmName, "鲜果铺·文三路店");
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmAddress, "浙江省杭州市西湖区文三路100号");
        // Store hours that leave time slots at any hour of the test: late in the day, tomorrow's only.
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmPickUpTime, LocalTime.now().getHour() < 20 ? "00:00-23:59" : "00:00-02:00");
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmLinkTel, "057188880001");
        return u;
    }

    /** Claims a coupon of the coupon centre for the user, as the app does. */
    protected void claim(User u, String mouldId) {
        api("method", "get_coupon", "userId", u.id, "couponMouldId", mouldId);
    }

    /** The pay password sheet, once shown. */
    protected static Dialog paySheet() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.Keyboard_pay) != null ? d : null;
    }
}
