/*
 * Drives the goods checkout the way the cart opens it. cart first asks the server for the order
 * preview with the goods list and the pickup mode, then passes that JSON and the goods list as
 * intent extras, so any server change the preview should see must be made before open or cart is
 * called. Each test checks the amounts, coupon, address and store details on screen, pays through
 * the pay sheet or another method, and then verifies the result in the buyer's server-side orders,
 * balance, coupons and wallet records. The amounts derive from CART: five units at 6.80 is 34.00.
 */
package com.fenmerix.guoranhao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.address.AddressManagerActivity;
import com.fenmerix.guoranhao.activity.coupon.CouponChooseActivity;
import com.fenmerix.guoranhao.activity.order.OrderDetailsToGoodsActivity;
import com.fenmerix.guoranhao.activity.wallet.WalletActivity;
import com.fenmerix.guoranhao.bean.AddressBean;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Orders;
import backend.User;

/** Goods checkout (提交订单): the preview, delivery or pickup, coupons, and paying the order. */
public class SubmitGoodsOrderActivityTest extends CheckoutTestBase {

    /** 5 x 红富士苹果 500g = 34.00. */
    private static final String CART = "{\"goodsList\":[{\"goodsId\":\"101\",\"specificationId\":\"1011\",\"goodsNum\":5}]}";

    /** Opens the checkout as the cart does: after its own preview call. */
    private SubmitGoodsOrderActivity open(User u, String pickUpMethod) {
        return Robolectric.buildActivity(SubmitGoodsOrderActivity.class, cart(u, pickUpMethod)).setup().get();
    }

    /** The cart's preview call and the intent it opens the checkout with. */
    private Intent cart(User u, String pickUpMethod) {
        return cart(u, pickUpMethod, CART);
    }

    private Intent cart(User u, String pickUpMethod, String cart) {
        // pickUpMethod must be a numeric string. It is parsed for the preference and sent
        // unchanged to the server, where "2" means delivery with its post cost and "1" means
        // pickup.
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.orderPickUpMethod, Integer.parseInt(pickUpMethod)); // the last order's mode
        JsonObject preview = api("method", "shop_cart_submit_nine", "userId", u.id, "tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId),
                "firmId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.firmId), "goodsList", cart, "couponId", "",
                "activityType", "1", "pickUpMethod", pickUpMethod);
        // The preview is passed as its JSON text under "result", next to the same goods list.
        return new Intent().putExtra("result", preview.toString()).putExtra("goodsList", cart);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private List<JsonObject> orders(User u) {
        // Holds the lock on the server state while fetching the buyer's goods orders.
        synchronized (server.state()) {
            return Orders.of(server.state()).goodsOf(u);
        }
    }

    @Test
    public void walletPayWithCouponAddressAndKeypadChecks() {
        User u = buyer();
        claim(u, "401"); // 新人红包 5.00 off from 29.00
        // Opens the checkout with delivery.
        SubmitGoodsOrderActivity a = open(u, "2");
        // auto-chosen coupon, delivery 5.00 (below 39.00), the default address
        waitFor(() -> text(root(a), R.id.tv_goto_pay).equals("需支付¥34.00") && text(root(a), R.id.tv_customer_name).equals("张三"));
        assertEquals("新人红包", text(root(a), R.id.tv_red_money));
        assertEquals("¥5.00", text(root(a), R.id.tv_post_cost));
        // Goods 34.00, less the 5.00 coupon, plus 5.00 delivery, comes to 34.00 due.
        assertEquals("¥34.00", text(root(a), R.id.tv_goods_money));

        // Choosing the wallet makes the pay tap open the keypad sheet.
        a.findViewById(R.id.iv_choose_wallet).performClick();
        tapLater(a.findViewById(R.id.tv_goto_pay));
        waitFor(() -> paySheet() != null);
        Dialog sheet = paySheet();
        // The keypad checks run in order: 完成 on an empty entry asks for six digits, 完成 on three
        // digits says too short, and three presses of "<<" clear those digits before the next
        // entry.
        press(sheet, "完成");
        waitFor(() -> "请输入6位数字密码".equals(ShadowToast.getTextOfLatestToast()));
        type(sheet, "123");
        press(sheet, "完成");
        waitFor(() -> "密码不能少于6位".equals(ShadowToast.getTextOfLatestToast()));
        press(sheet, "<<", "<<", "<<");
        type(sheet, "654321");
        // A wrong six-digit password leaves the server order unpaid. The correct one on the same
        // sheet pays and opens the order details.
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Orders.UNPAID, orders(u).get(0).get("orderStatus").getAsInt());
        type(sheet, "123456");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailsToGoodsActivity.class.getName(), next.getComponent().getClassName());
        JsonObject order = orders(u).get(0);
        // The details screen receives the new order's code under "OrderCode".
        assertEquals(order.get("orderCode").getAsString(), next.getStringExtra("OrderCode"));
        assertEquals(Orders.PAID, order.get("orderStatus").getAsInt());
        assertEquals("34.00", order.get("orderMoney").getAsString());
        assertEquals("浙江省杭州市西湖区文三路120号2幢301", order.get("receiveAddress").getAsString());
        // preSendTime holds a date followed by a from-to time range.
        assertTrue(order.get("preSendTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d-\\d\\d:\\d\\d"));
        // 100.00 less 34.00 leaves 66.00, the coupon's status becomes "2" (used), and the last
        // wallet record carries the 34.00.
        assertEquals("66.00", u.balance.toPlainString());
        assertEquals("2", u.coupons.get(0).get("status").getAsString());
        assertEquals("34.00", u.walletRecords.get(u.walletRecords.size() - 1).get("money").getAsString());
    }

    @Test
    public void noPayPasswordPromptsAndPaysWithoutOne() {
        User u = buyer();
        // An empty pay password makes the wallet pay show the set-password prompt instead of the
        // keypad.
        u.payPassword = "";
        SubmitGoodsOrderActivity a = open(u, "1");
        waitFor(() -> text(root(a), R.id.tv_goto_pay).equals("需支付¥34.00"));
        a.findViewById(R.id.iv_choose_wallet).performClick();
        tapLater(a.findViewById(R.id.tv_goto_pay));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(text(prompt.findViewById(R.id.tv_content).getRootView(), R.id.tv_content).startsWith("为了保证账户安全"));
        prompt.findViewById(R.id.tv_cancel).performClick(); // 暂不设置
        // Declining to set a password still pays without one, and payPwdPrompt ends false.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(OrderDetailsToGoodsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Orders.PAID, orders(u).get(0).get("orderStatus").getAsInt());
        assertEquals("66.00", u.balance.toPlainString());
        assertFalse(u.payPwdPrompt);
    }

    @Test
    public void onlinePaymentsLeaveTheOrderUnpaid() {
        User u = buyer();
        // WeChat (the default with wx 1 / ali 1): the pay result screen answers unpaid and opens the order
        SubmitGoodsOrderActivity a = open(u, "1");
        waitFor(() -> text(root(a), R.id.tv_goto_pay).equals("需支付¥34.00"));
        tapLater(a.findViewById(R.id.tv_goto_pay));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Robolectric does not start activities by itself, so the result screen is built from the
        // started intent.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(OrderDetailsToGoodsActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        // Alipay: fails, to the order
        SubmitGoodsOrderActivity b = open(u, "1");
        waitFor(() -> text(root(b), R.id.tv_goto_pay).equals("需支付¥34.00"));
        // This method fails on the checkout itself, shows the failure toast and opens the order,
        // with no result screen in between.
        b.findViewById(R.id.iv_choose_ali).performClick();
        tapLater(b.findViewById(R.id.tv_goto_pay));
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderDetailsToGoodsActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());

        // Lakala (pay method wx 2 / ali 1: Lakala is the default): its page, unpaid
        synchronized (server.state()) {
            // Changing the server's pay-method setting before the preview swaps which methods the
            // checkout shows.
            server.state().obj("payMethod").addProperty("wx", 2);
        }
        SubmitGoodsOrderActivity c = open(u, "1");
        waitFor(() -> c.findViewById(R.id.ll_lakala).getVisibility() == View.VISIBLE
                && c.findViewById(R.id.ll_weixin).getVisibility() == View.GONE);
        tapLater(c.findViewById(R.id.tv_goto_pay));
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent lkl = shadowOf(c).getNextStartedActivity();
        assertEquals(LklWebViewActivity.class.getName(), lkl.getComponent().getClassName());
        assertEquals("goods", lkl.getStringExtra("orderType"));
        // The page URL carries the lkl_page method and the order code, and the web view loads
        // exactly that URL.
        assertTrue(lkl.getStringExtra("url").contains("method=lkl_page&orderCode=" + lkl.getStringExtra("orderCode")));
        LklWebViewActivity page = Robolectric.buildActivity(LklWebViewActivity.class, lkl).setup().get();
        assertEquals(lkl.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The three attempts left three unpaid orders and an untouched 100.00 balance.
        assertEquals(3, orders(u).size());
        for (JsonObject o : orders(u)) {
            assertEquals(Orders.UNPAID, o.get("orderStatus").getAsInt());
        }
        assertEquals("100.00", u.balance.toPlainString());
    }

    @Test
    public void deliveryNeedsAnAddressAndStoreModes() {
        User u = buyer();
        u.addresses.clear();
        ActivityController<SubmitGoodsOrderActivity> checkout = Robolectric.buildActivity(SubmitGoodsOrderActivity.class, cart(u, "2")).setup();
        SubmitGoodsOrderActivity a = checkout.get();
        // With no addresses, delivery shows the choose-address link. Due is 34.00 plus 5.00
        // delivery, 39.00, with no coupon claimed.
        waitFor(() -> a.findViewById(R.id.tv_choose_customer_address).getVisibility() == View.VISIBLE
                && text(root(a), R.id.tv_goto_pay).equals("需支付¥39.00"));
        // Paying without an address only toasts and creates no order.
        tapLater(a.findViewById(R.id.tv_goto_pay));
        waitFor(() -> "请选择送货地址".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(orders(u).isEmpty());

        // the address from the address list, which closes on the pick
        a.findViewById(R.id.tv_choose_customer_address).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressManagerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("submitGoods", pick.getStringExtra("isFrom"));
        // The checkout is paused while the list is open. The picked address is then delivered to
        // it as an activity result before it resumes, as a real return would do.
        checkout.pause();
        ActivityController<AddressManagerActivity> addresses = Robolectric.buildActivity(AddressManagerActivity.class, pick).setup();
        AddressBean addr = new Gson().fromJson("{\"id\":\"a9\",\"consignee\":\"李四\",\"mobile\":\"13900000009\",\"address\":\"文三路1号\",\"street\":\"1室\",\"overRange\":\"0\"}", AddressBean.class);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("addrBean", addr));
        checkout.resume();
        // The list is destroyed before the dialog checks below, which must find the checkout as
        // the owner.
        addresses.pause().stop().destroy();
        assertEquals("李四", text(root(a), R.id.tv_customer_name));

        // pickup: no post cost; its time picker belongs to the checkout, not to the closed list
        a.findViewById(R.id.ll_pickup).performClick();
        // Pickup drops the 5.00 delivery and shows the store block.
        waitFor(() -> text(root(a), R.id.tv_goto_pay).equals("需支付¥34.00"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_firm_info).getVisibility());
        a.findViewById(R.id.ll_choose_time).performClick();
        assertSame(a, owner(ShadowDialog.getLatestDialog()));

        // call the store
        a.findViewById(R.id.tv_call_firm).performClick();
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        assertSame(a, owner(call));
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Confirming the call dialog starts a dial with the store's number as a tel: URI.
        assertEquals("tel:057188880001", shadowOf(a).getNextStartedActivity().getData().toString());
        // Destroying the checkout must unregister its cart observer.
        checkout.pause().stop().destroy();
        assertEquals(0, cartObservers());

        // a store that only offers pickup hides delivery
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmId, "2");
        // The preference now names store 2, which only offers pickup, so delivery is hidden.
        SubmitGoodsOrderActivity b = open(u, "1");
        waitFor(() -> b.findViewById(R.id.ll_delivery).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, b.findViewById(R.id.ll_firm_info).getVisibility());
    }

    @Test
    public void couponChangedOrDroppedOrNoLongerUsable() {
        User u = buyer();
        claim(u, "401");
        SubmitGoodsOrderActivity a = open(u, "1");
        // With pickup and the coupon, 34.00 less 5.00 is 29.00 due.
        waitFor(() -> text(root(a), R.id.tv_goto_pay).equals("需支付¥29.00"));
        a.findViewById(R.id.ll_red_envelope).performClick();
        Intent choose = shadowOf(a).getNextStartedActivity();
        assertEquals(CouponChooseActivity.class.getName(), choose.getComponent().getClassName());
        CouponChooseActivity c = Robolectric.buildActivity(CouponChooseActivity.class, choose).setup().get();
        c.findViewById(R.id.iv_not_choose).performClick(); // no coupon
        // Feeds the chooser's own result code and intent back to the checkout.
        shadowOf(a).receiveResult(choose, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // With no coupon chosen the due rises to 34.00, and the label still counts the one usable
        // coupon.
        waitFor(() -> text(root(a), R.id.tv_goto_pay).equals("需支付¥34.00"));
        assertEquals("1张可用红包", text(root(a), R.id.tv_red_money));

        // The coupon gets used elsewhere after the cart's preview: the checkout drops it and the order goes through.
        Intent intent = cart(u, "1");
        synchronized (server.state()) {
            u.coupons.get(0).addProperty("status", "2");
        }
        SubmitGoodsOrderActivity d = Robolectric.buildActivity(SubmitGoodsOrderActivity.class, intent).setup().get();
        waitFor(() -> text(root(d), R.id.tv_red_money).equals("无可用红包") && text(root(d), R.id.tv_goto_pay).equals("需支付¥34.00"));
        d.findViewById(R.id.iv_choose_wallet).performClick();
        tapLater(d.findViewById(R.id.tv_goto_pay));
        waitFor(() -> paySheet() != null);
        type(paySheet(), "123456");
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        // The order is saved without a coupon, and the 66.00 balance shows the full 34.00 was
        // charged.
        assertEquals("", orders(u).get(0).get("couponId").getAsString());
        assertEquals("66.00", u.balance.toPlainString());
    }

    @Test
    public void giftTimeSlotAndRecharge() {
        User u = buyer();
        // 10 x 6.80 = 68.00 less 3.00 (from 39.00): the gift 圣女果 (from 59.00) is offered
        Intent intent = cart(u, "1", CART.replace(":5}", ":10}"));
        SubmitGoodsOrderActivity a = Robolectric.buildActivity(SubmitGoodsOrderActivity.class, intent).setup().get();
        RecyclerView gifts = a.findViewById(R.id.rv_gift);
        // 68.00 less 3.00 is 65.00 due, and exactly one gift is offered.
        waitFor(() -> text(root(a), R.id.tv_goto_pay).equals("需支付¥65.00") && gifts.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list by hand creates the view holder for position 0, so its
        // choose button can be tapped.
        gifts.measure(0, 0);
        gifts.layout(0, 0, 1000, 1000);
        gifts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_choose_goods).performClick();

        // the time: tomorrow's second slot
        a.findViewById(R.id.ll_choose_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's content root holds the two lists as its second child, days first and slots
        // second.
        ViewGroup lists = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        ListView day = (ListView) lists.getChildAt(0);
        // Taps the last day, which the test takes as tomorrow, then the second slot. The expected
        // text joins 明天 and that slot.
        day.performItemClick(null, day.getCount() - 1, 0);
        ListView slot = (ListView) lists.getChildAt(1);
        slot.performItemClick(null, 1, 0);
        String chosen = "明天" + slot.getItemAtPosition(1);
        find(picker.getWindow().getDecorView(), "确定").performClick();
        assertEquals(chosen, text(root(a), R.id.tv_choose_time));

        a.findViewById(R.id.iv_choose_wallet).performClick();
        tapLater(a.findViewById(R.id.tv_goto_pay));
        waitFor(() -> paySheet() != null);
        type(paySheet(), "123456");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        JsonObject order = orders(u).get(0);
        // The gift is the second order line and adds nothing to the 65.00.
        assertEquals("65.00", order.get("orderMoney").getAsString());
        assertEquals("圣女果（赠品）", order.getAsJsonArray("orderDetailsList").get(1).getAsJsonObject().get("goodsName").getAsString());
        assertTrue(order.get("preSendTime").getAsString().endsWith(" " + slot.getItemAtPosition(1)));

        // not a VIP: the recharge link to the wallet
        SubmitGoodsOrderActivity b = open(u, "1");
        // Opened again with the five-unit cart, the checkout shows a VIP saving of 3.40 on the
        // 34.00 goods.
        waitFor(() -> text(root(b), R.id.tv_cut_money).equals("成为VIP此单可省¥3.40"));
        b.findViewById(R.id.tv_goto_recharge).performClick();
        assertEquals(WalletActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

}
