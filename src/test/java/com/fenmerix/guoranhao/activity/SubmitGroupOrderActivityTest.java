/*
 * Drives the group-buy checkout screen in Robolectric against the in-process test server. It pays
 * through the wallet, and it tests that a change made after a coupon is chosen makes the buyer
 * choose the coupon again. It also tests that a failed WeChat payment leaves the order unpaid. The
 * helpers build the screen from a preview response fetched beforehand, and later reads of orders
 * and teams hold the server state's monitor. Money checks assume a buyer whose wallet starts at
 * 100.00, as the WeChat test asserts.
 */
package com.fenmerix.guoranhao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.coupon.CouponChooseActivity;
import com.fenmerix.guoranhao.activity.firm.FirmListChooseActivity;
import com.fenmerix.guoranhao.activity.order.OrderDetailsToGroup0Activity;
import com.fenmerix.guoranhao.bean.AddressBean;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Orders;
import backend.User;

/** Group checkout (拼团 提交订单): the chosen pickup store, the coupon, wallet and online payments. */
public class SubmitGroupOrderActivityTest extends CheckoutTestBase {

    /** Opens the checkout as the group buy page does: after its own preview call (pickup, no address). */
    private SubmitGroupOrderActivity open(User u) {
        // Fetches the preview the way the group page does, for store 1, pickup method "1" and an
        // empty address id; the activity gets this JSON as its starting data rather than fetching
        // it itself.
        JsonObject preview = api("method", "shop_cart_submit_group", "userId", u.id, "tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId),
                "firmId", "1", "pickUpMethod", "1", "addrId", "", "actId", "301", "type", "1");
        // The activity id and group type passed here must match the preview call above, so the
        // screen and the server price the same group.
        Intent intent = new Intent().putExtra("actId", "301").putExtra("groupType", 1).putExtra("result", preview.toString());
        return Robolectric.buildActivity(SubmitGroupOrderActivity.class, intent).setup().get();
    }

    /**
     * Reads the user's group orders straight from server state; the newest-first order is not
     * checked here, so callers only use index 0 after placing a single order.
     */
    private List<JsonObject> orders(User u) {
        // Holds the server state's monitor so the read does not interleave with the server
        // handling a request; the team check in the first test does the same.
        synchronized (server.state()) {
            return Orders.of(server.state()).groupsOf(u);
        }
    }

    /** Opens the checkout for the user holding 拼团立减 (3.00), not chosen yet. */
    private SubmitGroupOrderActivity openWithTheCoupon(User u) {
        // The coupon is claimed before the screen opens, so the preview already counts it as
        // available.
        claim(u, "403");
        SubmitGroupOrderActivity a = open(u);
        View root = a.getWindow().getDecorView();
        // With the coupon held but not chosen, the price stays at the full 39.90 and the coupon
        // row only offers one coupon.
        waitFor(() -> text(root, R.id.tv_goto_pay).equals("需支付¥39.90") && text(root, R.id.tv_red_envelope_money).equals("1张可用红包"));
        return a;
    }

    /** Chooses the first coupon in the coupon list, as a user does. */
    private static void chooseTheCoupon(SubmitGroupOrderActivity a) {
        a.findViewById(R.id.ll_red_envelope).performClick();
        Intent choose = shadowOf(a).getNextStartedActivity();
        assertEquals(CouponChooseActivity.class.getName(), choose.getComponent().getClassName());
        CouponChooseActivity c = Robolectric.buildActivity(CouponChooseActivity.class, choose).setup().get();
        RecyclerView rv = c.findViewById(R.id.rv_coupon);
        // A RecyclerView built off-screen has no view holders until it is measured and laid out;
        // without this, findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_choose).performClick();
        // Hands the coupon screen's result code and intent back to the checkout, standing in for
        // the system's result delivery.
        shadowOf(a).receiveResult(choose, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    @Test
    public void chosenStoreAndCouponPaidFromTheWallet() {
        User u = buyer();
        SubmitGroupOrderActivity a = openWithTheCoupon(u);
        View root = a.getWindow().getDecorView();
        assertEquals("3人团", text(root, R.id.tv_group_count));

        // another pickup store
        a.findViewById(R.id.ll_firm_info).performClick();
        Intent firms = shadowOf(a).getNextStartedActivity();
        assertEquals(FirmListChooseActivity.class.getName(), firms.getComponent().getClassName());
        // The store screen is not run; its result is built by hand with the extras the checkout
        // reads for the new store.
        shadowOf(a).receiveResult(firms, Activity.RESULT_OK, new Intent().putExtra("chooseFirmId", "2")
                .putExtra("chooseFirmName", "鲜果铺·湖滨店").putExtra("chooseFirmAddress", "浙江省杭州市上城区湖滨路20号")
                .putExtra("chooseFirmPickUpTime", "09:00-22:00").putExtra("chooseFirmLinkTel", "057188880002"));
        assertEquals("鲜果铺·湖滨店", text(root, R.id.tv_firm_name));
        waitFor(() -> a.findViewById(R.id.ll_delivery).getVisibility() == View.GONE); // this store only has pickup

        chooseTheCoupon(a);
        // 39.90 minus the 3.00 coupon gives 36.90.
        assertEquals("需支付¥36.90", text(root, R.id.tv_goto_pay));

        // Turning on the wallet makes the pay button open the password sheet instead of an online
        // payment.
        a.findViewById(R.id.iv_choose_wallet).performClick();
        tapLater(a.findViewById(R.id.tv_goto_pay));
        waitFor(() -> paySheet() != null);
        type(paySheet(), "111111");
        // A wrong password only toasts and leaves the sheet open, so the second attempt below goes
        // through the same sheet.
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(paySheet(), "123456");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailsToGroup0Activity.class.getName(), next.getComponent().getClassName());

        JsonObject order = orders(u).get(0);
        // The order details screen is opened with the code of the order the server just stored.
        assertEquals(order.get("orderCode").getAsString(), next.getStringExtra("OrderCode"));
        assertEquals("2", order.get("firmId").getAsString());
        assertEquals("36.90", order.get("orderMoney").getAsString());
        assertEquals(Orders.PAID, order.get("orderStatus").getAsInt());
        // The wallet starts at 100.00, so 100.00 − 36.90 = 63.10.
        assertEquals("63.10", u.balance.toPlainString());
        // The used coupon's status on the server is now "2".
        assertEquals("2", u.coupons.get(0).get("status").getAsString());
        synchronized (server.state()) {
            JsonObject team = Orders.of(server.state()).teamOf(order);
            assertEquals(0, team.get("status").getAsInt()); // 1 of 3 members
            assertEquals(1, team.getAsJsonArray("members").size());
        }
    }

    @Test
    public void aChangeAfterTheCouponDropsItAndTheWalletPaysWhatTheScreenShows() {
        User u = buyer();
        SubmitGroupOrderActivity a = openWithTheCoupon(u);
        View root = a.getWindow().getDecorView();
        chooseTheCoupon(a);
        assertEquals("需支付¥36.90", text(root, R.id.tv_goto_pay));

        // the buyer's address, then delivery: priced again, the coupon to be chosen again
        a.findViewById(R.id.tv_choose_customer_address).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        JsonObject address = u.addresses.get(0).deepCopy();
        // Marks the address as in range so the checkout accepts it for delivery.
        address.addProperty("overRange", "0");
        AddressBean addr = new Gson().fromJson(address, AddressBean.class);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("addrBean", addr));
        // Any change of address reprices the order without the coupon: back to 39.90, and the
        // coupon row is offered again.
        waitFor(() -> text(root, R.id.tv_goto_pay).equals("需支付¥39.90"));
        a.findViewById(R.id.ll_delivery).performClick();
        // Switching to delivery adds 5.00: 39.90 → 44.90, still with no coupon.
        waitFor(() -> text(root, R.id.tv_goto_pay).equals("需支付¥44.90"));
        assertEquals("1张可用红包", text(root, R.id.tv_red_envelope_money));

        a.findViewById(R.id.iv_choose_wallet).performClick();
        tapLater(a.findViewById(R.id.tv_goto_pay));
        waitFor(() -> paySheet() != null);
        type(paySheet(), "123456");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The wallet is charged what the screen showed: 100.00 − 44.90 = 55.10.
        assertEquals("55.10", u.balance.toPlainString());
        assertEquals("44.90", orders(u).get(0).get("orderMoney").getAsString());
    }

    @Test
    public void weChatLeavesTheOrderUnpaid() {
        User u = buyer();
        // unpaid: the result screen closes, back on the checkout
        SubmitGroupOrderActivity a = open(u);
        // The WeChat row only appears once the screen has loaded its pay options, so the pay tap
        // waits for it.
        waitFor(() -> a.findViewById(R.id.ll_weixin).getVisibility() == View.VISIBLE);
        tapLater(a.findViewById(R.id.tv_goto_pay));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // The WeChat result screen is run with the checkout's intent; in this setup it reports
        // failure.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the result screen opens nothing and just finishes, returning to the checkout.
        assertNull(shadowOf(result).getNextStartedActivity());
        assertTrue(result.isFinishing());

        // The order was still created, but it stays unpaid and the wallet keeps its 100.00.
        assertEquals(1, orders(u).size());
        assertEquals(Orders.UNPAID, orders(u).get(0).get("orderStatus").getAsInt());
        assertEquals("100.00", u.balance.toPlainString());
    }
}
