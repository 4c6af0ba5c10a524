package com.fenmerix.guoranhao.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;

import backend.User;

/** Common setup of the checkout and payment tests: a buyer at store 1, server calls, the pay keypad. */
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
        assertEquals("100000", call("method=get_coupon&userId=" + u.id + "&couponMouldId=" + mouldId).get("statusCode").getAsString());
    }

    /** Posts a form to the server as the app does; the reply as JSON. */
    protected JsonObject call(String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "server/api.do").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The auth parameters the app sends. */
    protected static String auth(User u) {
        return "userId=" + u.id + "&tokenId=" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The pay password sheet, once shown. */
    protected static Dialog paySheet() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.Keyboard_pay) != null ? d : null;
    }

    /** Taps the keys of the pay sheet's keypad ("<<" back, "完成" done). */
    protected static void press(Dialog sheet, String... keys) {
        ViewGroup keyboard = sheet.findViewById(R.id.Keyboard_pay);
        for (String key : keys) {
            for (int r = 0; r < keyboard.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
                for (int i = 0; i < row.getChildCount(); i++) {
                    if (((TextView) row.getChildAt(i)).getText().toString().equals(key)) {
                        row.getChildAt(i).performClick();
                    }
                }
            }
        }
    }

    /** Types digits on the pay sheet's keypad. */
    protected static void type(Dialog sheet, String digits) {
        for (char ch : digits.toCharArray()) {
            press(sheet, String.valueOf(ch));
        }
    }
}
