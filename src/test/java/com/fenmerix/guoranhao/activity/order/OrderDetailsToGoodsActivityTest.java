/*
 * Drives the goods order detail page under Robolectric against the test server of OrderServerTest.
 * Each test logs a user in and creates a goods order on the server, paying it in some tests. It
 * then opens the page with the order code and waits for the status label before checking views,
 * started intents and toasts. Outcomes are checked on screen and also in the server-side User:
 * balance, wallet records and order status. A goodsOrder(u, "1", "") order holds two items at
 * ¥6.80, so it totals ¥13.60, and the sums below start from that figure.
 */
package com.fenmerix.guoranhao.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.PayEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import backend.User;

/** The goods order detail: what it shows by state, its actions, and paying it with the wallet. */
public class OrderDetailsToGoodsActivityTest extends OrderServerTest {

    /**
     * The detail loads after the page is set up, so open returns only once the status label reads
     * the expected state; views read earlier could still be empty.
     */
    private ActivityController<OrderDetailsToGoodsActivity> open(String orderCode, String state) {
        ActivityController<OrderDetailsToGoodsActivity> c = Robolectric.buildActivity(OrderDetailsToGoodsActivity.class,
                new Intent().putExtra("OrderCode", orderCode)).setup();
        waitFor(() -> text(c.get().getWindow().getDecorView(), R.id.tv_type).equals(state));
        return c;
    }

    @Test
    public void unpaidOrderShowsMoneyGoodsCountdownAndTheStore() {
        User u = loginAs("13800000611");
        // With a 15-minute unpaid cancel time the countdown starts near 00:15:00, and the pattern
        // below also accepts 00:14:xx because seconds pass before it is read.
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.order_nopay_cancel_time, "15");
        String code = goodsOrder(u, "1", "");
        OrderDetailsToGoodsActivity d = open(code, "待支付").get();
        View root = d.getWindow().getDecorView();
        assertTrue(text(root, R.id.tv_countdown), text(root, R.id.tv_countdown).matches("00:1[45]:\\d\\d后订单将取消"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_goto_pay).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.tv_request_refund).getVisibility());
        // ¥13.60 is 2 × ¥6.80, and with no red packet deducted (-¥0.00) the total equals the goods
        // money.
        assertEquals("¥13.60", text(root, R.id.tv_goods_money));
        assertEquals("-¥0.00", text(root, R.id.tv_red_money));
        assertEquals("总计：¥13.60", text(root, R.id.tv_order_money));
        assertEquals(code, text(root, R.id.tv_order_code));
        assertEquals("浙江省杭州市西湖区文三路100号", text(root, R.id.tv_customer_address1));
        assertEquals("2030-01-01 09:00-10:00", text(root, R.id.tv_sendTime1));
        RecyclerView goods = d.findViewById(R.id.rv_goods);
        String line = screenText(goods.getChildAt(0));
        assertTrue(line, line.contains("红富士苹果") && line.contains("X2") && line.contains("¥6.80"));

        // call the store
        d.findViewById(R.id.tv_call_firm1).performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057188880001", dial.getDataString());

        // the route to the store: located, but no map app installed
        System.setProperty("location.lat", "30.28");
        System.setProperty("location.lng", "120.13");
        try {
            // The toast count is taken first so that toastAfter reads the toast raised by this tap
            // rather than an older one.
            int toasts = ShadowToast.shownToastCount();
            d.findViewById(R.id.tv_customer_address1).performClick();
            assertEquals("未检测到地图，请安装后使用。", toastAfter(toasts));
            // With no map app installed, the page starts a market intent for a map app after the
            // toast.
            assertEquals("market://details?id=com.autonavi.minimap", shadowOf(d).getNextStartedActivity().getDataString());
        } finally {
            System.clearProperty("location.lat");
            System.clearProperty("location.lng");
        }
    }

    @Test
    public void walletPayNeedsTheRightPayPassword() {
        User u = loginAs("13800000612");
        // The stored pay password is the MD5 of 123456, and a ¥20 balance covers the ¥13.60 order
        // with ¥6.40 left over.
        u.payPassword = Md5Util.md5to("123456");
        u.balance = new BigDecimal("20");
        String code = goodsOrder(u, "1", "");
        OrderDetailsToGoodsActivity d = open(code, "待支付").get();

        tapLater(d.findViewById(R.id.tv_goto_pay));
        // Passing null picks the first dialog to appear, the pay-method sheet; choosing the wallet
        // and submitting then opens the password dialog.
        Dialog sheet = dialogAfter(null);
        sheet.findViewById(R.id.iv_choose_wallet).performClick();
        sheet.findViewById(R.id.tv_submit).performClick();
        Dialog pwd = dialogAfter(sheet);
        int toasts = ShadowToast.shownToastCount();
        // "完成" with nothing typed gives the 6-digit toast, and two digits followed by "完成" give
        // the too-short toast. The two "<<" presses delete those digits, and six wrong digits are
        // then submitted without "完成", so the sixth digit alone triggers the check.
        press(pwd, "完成");
        assertEquals("请输入6位数字密码", toastAfter(toasts));
        press(pwd, "1", "2", "完成");
        assertEquals("密码不能少于6位", toastAfter(toasts + 1));
        press(pwd, "<<", "<<", "6", "5", "4", "3", "2", "1");
        assertEquals("支付密码错误", toastAfter(toasts + 2));
        PayEditText field = pwd.findViewById(R.id.PayEditText_pay);
        // A wrong password clears the field and leaves the order unpaid at status 1, so the
        // correct digits can be typed straight away.
        assertEquals("", field.getText());
        assertEquals(1, status(u, code));

        press(pwd, "1", "2", "3", "4", "5", "6");
        waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_type).equals("待自提"));
        assertTrue(!pwd.isShowing() && !sheet.isShowing());
        // 20 − 13.60 leaves 6.40; compareTo is used because BigDecimal equals would also compare
        // scale.
        assertEquals(0, u.balance.compareTo(new BigDecimal("6.40")));
        assertEquals("余额支付", text(d.getWindow().getDecorView(), R.id.tv_order_pay_method));
        ImageView qr = d.findViewById(R.id.iv_pickup_ercode);
        // The pickup QR image is set some time after the status changes, so the test waits for a
        // bitmap instead of reading it at once.
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_request_refund).getVisibility());
    }

    @Test
    public void refundOfAPaidOrderReturnsTheMoney() {
        User u = loginAs("13800000613");
        String code = goodsOrder(u, "1", "");
        payByWallet(u, code, false);
        // Paying leaves the wallet at zero, so the ¥13.60 found afterwards can only come from the
        // refund.
        assertEquals(0, u.balance.signum());
        OrderDetailsToGoodsActivity d = open(code, "待自提").get();

        d.findViewById(R.id.tv_request_refund).performClick();
        Dialog ask = dialogAfter(null);
        assertEquals("是否申请退款?", text(ask.getWindow().getDecorView(), R.id.tv_content));
        ask.findViewById(R.id.tv_sure).performClick();
        waitFor(d::isFinishing);
        // Status -3 is the refunded order, and the refund is appended last to the wallet records
        // under the name 退款.
        assertEquals(-3, status(u, code));
        assertEquals(0, u.balance.compareTo(new BigDecimal("13.60")));
        assertEquals("退款", u.walletRecords.get(u.walletRecords.size() - 1).get("name").getAsString());

        // a refunded order offers no more actions
        d = open(code, "已退款").get();
        for (int id : new int[]{R.id.tv_cancel_order, R.id.tv_goto_pay, R.id.tv_del_order, R.id.tv_confirm_receipt,
                R.id.tv_request_refund}) {
            assertEquals(View.GONE, d.findViewById(id).getVisibility());
        }
    }

    @Test
    public void deliveryOrderShowsTheReceiverAndConfirmsReceipt() {
        User u = loginAs("13800000614");
        // Passing an address makes this a delivery order, which shows the receiver block instead
        // of the pickup block ll_1.
        String code = goodsOrder(u, "1", address(u));
        payByWallet(u, code, false);
        OrderDetailsToGoodsActivity d = open(code, "待收货").get();
        View root = d.getWindow().getDecorView();
        assertEquals(View.GONE, d.findViewById(R.id.ll_1).getVisibility());
        assertEquals("浙江省杭州市西湖区文三路8号", text(root, R.id.tv_customer_address2));
        assertEquals("李四", text(root, R.id.tv_customer_name2));
        assertEquals("13900000000", text(root, R.id.tv_customer_mobile2));
        assertEquals("¥5.00", text(root, R.id.tv_post_cost));
        // The ¥5.00 delivery fee is added to the ¥13.60 goods: 13.60 + 5.00 = 18.60.
        assertEquals("总计：¥18.60", text(root, R.id.tv_order_money));

        d.findViewById(R.id.tv_call_firm2).performClick();
        assertEquals("tel:057188880001", shadowOf(d).getNextStartedActivity().getDataString());
        d.findViewById(R.id.tv_confirm_receipt).performClick();
        waitFor(d::isFinishing);
        // Confirming receipt closes the page and moves the order to status 5, which the list shows
        // as 已完成.
        assertEquals(5, status(u, code));
    }
}
