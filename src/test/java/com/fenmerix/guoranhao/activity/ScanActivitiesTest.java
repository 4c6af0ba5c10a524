/*
 * Drives the scanner, the store scan-to-pay screen and the machine pickup screen against the test
 * server that CheckoutTestBase provides. The scan helper hands a code to the scanner through the
 * "scan.code" system property, waits for ScanCodeActivity to finish, and returns the intent it
 * started, so each routing case is checked by target class and extras. machineOrder places and
 * wallet-pays an order straight through the API, which creates the server state that the machine
 * login and pickup cases need. Each test relies on the property being cleared afterwards so that
 * no stale code reaches the next test.
 */
package com.fenmerix.guoranhao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.order.OrderDetailsToGoodsActivity;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Orders;
import backend.User;

/** The scanner's routing, scan-to-pay a store from the wallet, and machine pickup. */
public class ScanActivitiesTest extends CheckoutTestBase {

    /**
     * Runs after every test. Without it, the property set by scan would still be set for later
     * tests in the same JVM.
     */
    @After
    public void noCode() {
        System.clearProperty("scan.code");
    }

    /**
     * Sets the code the scanner will read and builds ScanCodeActivity, adding orderCode as an
     * extra only when it is given. It then waits for the activity to finish, so the routing
     * decision has been made, and returns the next started intent. The result is null if the scan
     * started nothing; callers that expect only a toast ignore it.
     */
    private Intent scan(String code, String orderCode) {
        System.setProperty("scan.code", code);
        Intent intent = new Intent();
        if (orderCode != null) {
            intent.putExtra("orderCode", orderCode);
        }
        ScanCodeActivity a = Robolectric.buildActivity(ScanCodeActivity.class, intent).setup().get();
        waitFor(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }

    /** A paid machine order (鲜切西瓜盒 at the store's machine WATM0003), placed and paid as the app does. */
    private String machineOrder(User u) {
        // Submits one unit of goods 109 at store 3 with pickUpMethod 1 and payType 1, using the
        // logged-in buyer's stored token. goodsList is itself a JSON string nested inside the
        // request.
        JsonObject placed = api("method", "order_submit_go_pay3", "userId", u.id, "tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId),
                "firmId", "3", "pickUpMethod", "1", "payType", "1", "couponId", "", "addrId", "", "preSendTime", "",
                "goodsList", "{\"goodsList\":[{\"goodsId\":\"109\",\"specificationId\":\"\",\"goodsNum\":1}]}");
        // The new order's code comes back under data.orderCode, and both the pay call and the
        // pickup screens key on it.
        String code = placed.getAsJsonObject("data").get("orderCode").getAsString();
        // Pays with the hash of "123456", the pay password the wallet tests type. The order has to
        // be paid before a machine accepts a login for it.
        api("method", "order_topay_month_pay2", "orderCode", code, "payPassword", Md5Util.md5to("123456"));
        return code;
    }

    @Test
    public void scannerRoutesStoreAndMachineCodes() {
        User u = buyer();
        // A store pay code routes to ScanPayActivity and is passed on unchanged as scanResult.
        Intent pay = scan("https://api.fruitshop.example/pay?firmId=1", null);
        assertEquals(ScanPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("https://api.fruitshop.example/pay?firmId=1", pay.getStringExtra("scanResult"));

        // A machine code scanned together with an order code opens the pickup screen. Its
        // uniqueCode and randomCode query parameters are split into separate extras, and the order
        // code is passed through.
        Intent pickup = scan("https://api.fruitstore.example/watm?uniqueCode=WATM0003&randomCode=5531", "G1");
        assertEquals(ScanMachinePickupActivity.class.getName(), pickup.getComponent().getClassName());
        assertEquals("WATM0003", pickup.getStringExtra("uniqueCode"));
        assertEquals("5531", pickup.getStringExtra("randomCode"));
        assertEquals("G1", pickup.getStringExtra("orderCode"));

        // a machine code without an order: log in at the machine, which needs a paid order there
        scan("https://api.fruitstore.example/watm?uniqueCode=WATM0003&randomCode=5531", null);
        // The buyer has no paid order at WATM0003 yet, so this first login attempt only shows the
        // no-pending-order toast.
        waitFor(() -> "您在该售货机没有待取货的订单".equals(ShadowToast.getTextOfLatestToast()));
        // Creates the paid order that the retry needs.
        machineOrder(u);
        scan("https://api.fruitstore.example/watm?uniqueCode=WATM0003&randomCode=5532", null);
        waitFor(() -> "扫码成功，请在售货机上取货".equals(ShadowToast.getTextOfLatestToast()));

        // A code that is neither a store nor a machine URL ends in the unrecognised-code toast.
        scan("hello", null);
        waitFor(() -> "无法识别该二维码".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scanToPayAStoreFromTheWallet() {
        User u = buyer();
        Intent intent = new Intent().putExtra("scanResult", "https://api.fruitshop.example/pay?firmId=1");
        // no address yet: the gate
        JsonObject address = u.addresses.remove(0);
        // The buyer's address list is empty here, so the screen shows the address-rule dialog
        // instead of the pay form.
        ScanPayActivity gated = Robolectric.buildActivity(ScanPayActivity.class, intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals("应互联网行业政策，用户订单需正确填写收货地址信息。", text(gate.findViewById(R.id.tv_content).getRootView(), R.id.tv_content));
        // Cancelling the dialog closes the screen, so there is no way to pay without an address.
        gate.findViewById(R.id.tv_cancel).performClick();
        assertTrue(gated.isFinishing());

        // Puts the removed address back so that the second screen passes the gate.
        u.addresses.add(address);
        ScanPayActivity a = Robolectric.buildActivity(ScanPayActivity.class, intent).setup().get();
        // The store name appears once the lookup for firmId 1 has answered, which means the form
        // is ready.
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_firm_name).equals("鲜果铺·文三路店"));
        EditText money = a.findViewById(R.id.et_input_money);
        View submit = a.findViewById(R.id.tv_submit);
        submit.performClick();
        assertEquals("请输入金额", latestToast());
        // Empty, "0" and "0.00" all get the same prompt, so the check is on the amount's value,
        // not just on non-empty text.
        money.setText("0");
        submit.performClick();
        assertEquals("请输入金额", latestToast());
        money.setText("0.00");
        assertEquals("请输入金额", toastOf(submit));
        // 500 is more than the buyer's 100.00 balance. The sheet still opens, and the correct
        // password ends in the insufficient-balance toast.
        money.setText("500");
        submit.performClick();
        waitFor(() -> paySheet() != null);
        type(paySheet(), "123456");
        waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));

        // Changes the amount while the old sheet is still up, closes that sheet and submits again,
        // so a fresh sheet carries 12.50.
        money.setText("12.50");
        paySheet().findViewById(R.id.tv_close).performClick();
        submit.performClick();
        waitFor(() -> paySheet() != null);
        // A wrong password only toasts. Typing the correct one into the current sheet then pays
        // and finishes the screen.
        type(paySheet(), "000000");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(paySheet(), "123456");
        waitFor(a::isFinishing);
        assertEquals("付款成功", latestToast());
        // 100.00 less 12.50 leaves 87.50, and the first wallet record carries the paid 12.50.
        assertEquals("87.50", u.balance.toPlainString());
        assertEquals("12.50", u.walletRecords.get(0).get("money").getAsString());
    }

    @Test
    public void machinePickupConfirmAndTheServersAnswer() {
        User u = buyer();
        // The pickup screen acts only on an order that has already been paid, which machineOrder
        // provides.
        String code = machineOrder(u);
        Intent intent = new Intent().putExtra("uniqueCode", "WATM0003").putExtra("randomCode", "7310").putExtra("orderCode", code);
        ScanMachinePickupActivity a = Robolectric.buildActivity(ScanMachinePickupActivity.class, intent).setup().get();
        // Confirming finishes the screen with the dispensing toast, and the server moves the order
        // to status 8.
        a.findViewById(R.id.tv_pickup).performClick();
        waitFor(a::isFinishing);
        assertEquals("即将出货，请稍后......", latestToast());
        synchronized (server.state()) {
            assertEquals(8, Orders.of(server.state()).goodsOrder(u, code).get("orderStatus").getAsInt());
        }
        // The details screen reads the order code from "OrderCode", with a capital O, unlike the
        // pickup screen's "orderCode" extra.
        View details = Robolectric.buildActivity(OrderDetailsToGoodsActivity.class, new Intent().putExtra("OrderCode", code))
                .setup().get().getWindow().getDecorView();
        waitFor(() -> "取货中!".equals(text(details, R.id.mac_code2)));
        assertEquals("1件鲜切西瓜盒", text(details, R.id.mac_code1)); // none taken yet

        // again: the order is picking up already; the screen stays
        ScanMachinePickupActivity b = Robolectric.buildActivity(ScanMachinePickupActivity.class, intent).setup().get();
        b.findViewById(R.id.tv_pickup).performClick();
        waitFor(() -> "该订单当前不能取货".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(b.isFinishing());
        // another machine's code
        intent.putExtra("uniqueCode", "WATM9999");
        ScanMachinePickupActivity c = Robolectric.buildActivity(ScanMachinePickupActivity.class, intent).setup().get();
        c.findViewById(R.id.tv_pickup).performClick();
        waitFor(() -> "无效的售货机二维码".equals(ShadowToast.getTextOfLatestToast()));
        // Cancel closes the screen.
        c.findViewById(R.id.tv_cancel).performClick();
        assertTrue(c.isFinishing());
    }

}
