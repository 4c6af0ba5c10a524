package com.fenmerix.guoranhao.activity.order;

import android.app.Dialog;

import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import backend.Orders;
import backend.User;

/** Orders for the order screens' tests, made through the checkout's own server methods. */
public abstract class OrderServerTest extends ServerTest {

    private String[] who(User u) {
        return new String[]{"userId", u.id, "tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId)};
    }

    /** A delivery address of the user near store 1; returns its id. */
    protected String address(User u) {
        return api("method", "address_add_three", "userId", u.id, "consignee", "李四", "mobile", "13900000000",
                "provinceName", "浙江省", "cityName", "杭州市", "countyName", "西湖区", "address", "文三路",
                "street", "8号", "longitude", "120.132", "latitude", "30.279")
                .getAsJsonObject("data").get("id").getAsString();
    }

    /**
     * A new goods order of 2 x 红富士苹果 500g (6.80) at store "1", or of 1 x 鲜切西瓜盒 at the vending machine "3",
     * submitted with WeChat pay, so it stays unpaid. addrId "" means self pickup.
     */
    protected String goodsOrder(User u, String firmId, String addrId) {
        return goodsOrder(u, firmId, addrId, "3".equals(firmId) ? "109\",\"specificationId\":\"\",\"goodsNum\":1"
                : "101\",\"specificationId\":\"1011\",\"goodsNum\":2", "");
    }

    /** The new coupon 401 (5.00 off from 29.00) of the user, and an order of 5 x 红富士苹果 500g using it. */
    protected String goodsOrderWithCoupon(User u) {
        api("method", "get_coupon", "userId", u.id, "couponMouldId", "401");
        String couponId = u.coupons.get(u.coupons.size() - 1).get("id").getAsString();
        return goodsOrder(u, "1", "", "101\",\"specificationId\":\"1011\",\"goodsNum\":5", couponId);
    }

    private String goodsOrder(User u, String firmId, String addrId, String line, String couponId) {
        String[] who = who(u);
        return api("method", "order_submit_go_pay3", who[0], who[1], who[2], who[3], "firmId", firmId,
                "goodsList", "{\"goodsList\":[{\"goodsId\":\"" + line + "}]}",
                "couponId", couponId, "addrId", addrId, "pickUpMethod", addrId.isEmpty() ? "1" : "2", "payType", "2",
                "preSendTime", "2030-01-01 09:00-10:00", "orderFrom", "APP_Android")
                .getAsJsonObject("data").get("orderCode").getAsString();
    }

    /**
     * A new group order of the activity (301 grapes, 3 members; 302 oranges, 2 members) at store 1,
     * submitted with WeChat pay, so unpaid. addrId "" means self pickup.
     */
    protected String groupOrder(User u, String actId, String addrId) {
        String[] who = who(u);
        return api("method", "shop_cart_submit_group_pay_two", who[0], who[1], who[2], who[3], "actId", actId,
                "firmId", "1", "pickUpMethod", addrId.isEmpty() ? "1" : "2", "addrId", addrId, "couponId", "",
                "type", "1", "payType", "2")
                .getAsJsonObject("data").get("orderCode").getAsString();
    }

    /** Pays the order from the user's wallet (with enough money put in first), as the checkout does. */
    protected void payByWallet(User u, String orderCode, boolean group) {
        u.balance = u.balance.add(new BigDecimal(order(u, orderCode).get("orderMoney").getAsString()));
        api("method", group ? "group_order_month_pay" : "order_topay_month_pay2", "orderCode", orderCode,
                "payPassword", u.payPassword);
    }

    protected JsonObject order(User u, String orderCode) {
        synchronized (server.state()) {
            return Orders.of(server.state()).anyOrder(orderCode);
        }
    }

    protected int status(User u, String orderCode) {
        return order(u, orderCode).get("orderStatus").getAsInt();
    }

    /** Waits for a new dialog and returns it. */
    protected static Dialog dialogAfter(Dialog before) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

}
