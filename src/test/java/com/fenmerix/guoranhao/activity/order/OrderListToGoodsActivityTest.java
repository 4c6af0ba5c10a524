/*
 * Exercises the goods order list screen under Robolectric: its tabs, paging and the actions on
 * each row. Tests create orders for a fresh user on the test server, open the list and find rows
 * by the text they show. They then click row buttons and check both the screen and the server-side
 * order status, coupons and balance. The last test runs the pay sheet through WeChat, Alipay and
 * Lakala and checks that none of them pays the order.
 */
package com.fenmerix.guoranhao.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.LklWebViewActivity;
import com.fenmerix.guoranhao.activity.ScanCodeActivity;
import com.fenmerix.guoranhao.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import backend.State;
import backend.User;

/** The goods order list: its tabs and pages, each row's actions by state, paying an unpaid order. */
public class OrderListToGoodsActivityTest extends OrderServerTest {

    private OrderListToGoodsActivity open() {
        return Robolectric.buildActivity(OrderListToGoodsActivity.class).setup().get();
    }

    private static RecyclerView rows(OrderListToGoodsActivity a) {
        return a.findViewById(R.id.rv_data);
    }

    /** The row on screen that shows this text. */
    private static View row(OrderListToGoodsActivity a, String text) {
        // Rows load asynchronously, so this waits until a matching row exists and then searches
        // again to return its current view.
        waitFor(() -> find(a, text) != null);
        return find(a, text);
    }

    /**
     * RecyclerView binds holders only for rows laid out on screen, so find scrolls to each adapter
     * position and idles the main looper before asking for that holder. It returns the first row,
     * by position, whose text contains the given substring, and null when none matches or the
     * adapter is empty.
     */
    private static View find(OrderListToGoodsActivity a, String text) {
        RecyclerView rows = rows(a);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            if (row != null && screenText(row.itemView).contains(text)) {
                return row.itemView;
            }
        }
        return null;
    }

    @Test
    public void tabsAndPages() {
        User u = loginAs("13800000601");
        String paid = goodsOrder(u, "1", "");
        payByWallet(u, paid, false);
        // Twelve orders in all: one paid and eleven unpaid. A page holds 10, so the first load
        // shows 10 and the second page adds the last 2.
        for (int i = 0; i < 11; i++) {
            goodsOrder(u, "1", "");
        }
        OrderListToGoodsActivity a = open();
        waitFor(() -> rows(a).getAdapter().getItemCount() == 10);
        String first = screenText(rows(a).getChildAt(0));
        // Row 0 is an unpaid order while row 11 is the paid one created first, so the list runs
        // newest first; two items at ¥6.80 give 总价¥13.60.
        assertTrue(first, first.contains("待支付\n") && first.contains("共2件\n总价¥13.60\n取消订单\n去支付"));

        // scrolled to the end: the next page, then no more
        rows(a).scrollToPosition(9);
        // A condition that is already true lets the scroll settle before the idle scroll state is
        // reported by hand, and that report is what asks for the next page.
        waitFor(() -> true);
        rows(a).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> rows(a).getAdapter().getItemCount() == 12);
        rows(a).scrollToPosition(11);
        waitFor(() -> rows(a).findViewHolderForAdapterPosition(11) != null);
        String last = screenText(rows(a).findViewHolderForAdapterPosition(11).itemView);
        assertTrue(last, last.contains("待自提\n") && last.contains("自提时间2030-01-01 09:00-10:00"));
        int toasts = ShadowToast.shownToastCount();
        // With all 12 rows loaded, one more idle report finds no next page and shows the
        // no-more-data toast.
        rows(a).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("当前已经没有更多数据了", toastAfter(toasts));

        // The self-pickup tab holds the single paid order, and the unpaid tab shows its first 10
        // of 11. The refund tab has none, so the empty view is shown and the list is hidden.
        a.findViewById(R.id.ll_self_pickup).performClick();
        waitFor(() -> rows(a).getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_self_pickup_line).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_all_line).getVisibility());
        a.findViewById(R.id.ll_not_pay).performClick();
        waitFor(() -> rows(a).getAdapter().getItemCount() == 10);
        a.findViewById(R.id.ll_refund).performClick();
        waitFor(() -> a.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rows(a).getVisibility());
    }

    @Test
    public void cancelGivesTheCouponBackThenDelete() {
        User u = loginAs("13800000602");
        // The coupon's status is "2" while an order holds it and goes back to "1" once the order
        // is cancelled.
        String code = goodsOrderWithCoupon(u);
        assertEquals("2", u.coupons.get(0).get("status").getAsString());
        OrderListToGoodsActivity a = open();
        assertTrue(screenText(row(a, "待支付")).contains("总价¥29.00"));

        // "暂不取消" keeps it; "确定取消" voids it
        row(a, "待支付").findViewById(R.id.tv_cancel_order).performClick();
        Dialog keep = dialogAfter(null);
        assertEquals("取消订单", text(keep.getWindow().getDecorView(), R.id.tv_title));
        keep.findViewById(R.id.tv_cancel).performClick();
        assertEquals(1, status(u, code));
        row(a, "待支付").findViewById(R.id.tv_cancel_order).performClick();
        // dialogAfter(keep) waits for a new cancel dialog instead of returning the one just
        // dismissed.
        dialogAfter(keep).findViewById(R.id.tv_sure).performClick();
        View voided = row(a, "已作废");
        assertEquals(-1, status(u, code));
        assertEquals("1", u.coupons.get(0).get("status").getAsString());

        // The latest dialog is noted so that dialogAfter returns the delete prompt opened next,
        // not this cancel prompt.
        Dialog cancel = ShadowDialog.getLatestDialog();
        voided.findViewById(R.id.tv_del_order).performClick();
        Dialog del = dialogAfter(cancel);
        assertEquals("确认删除订单?", text(del.getWindow().getDecorView(), R.id.tv_title));
        del.findViewById(R.id.tv_sure).performClick();
        waitFor(() -> a.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertNull(order(u, code));
    }

    @Test
    public void anUnpaidOrderTimesOutAfterTheCancelTime() {
        User u = loginAs("13800000605");
        String code = goodsOrder(u, "1", "");
        // createTime is set 16 minutes in the past, under the state's lock, so that when the list
        // loads the order has passed its unpaid window. It then shows 订单超时 with neither pay nor
        // cancel, and its status is -4.
        synchronized (server.state()) {
            order(u, code).addProperty("createTime", State.time(System.currentTimeMillis() - 16 * 60_000L));
        }
        OrderListToGoodsActivity a = open();
        String row = screenText(row(a, "订单超时"));
        assertFalse(row, row.contains("去支付") || row.contains("取消订单"));
        assertEquals(-4, status(u, code));
    }

    @Test
    public void paidOrdersConfirmReceiptShowThePickupCodeAndScanAtTheMachine() {
        User u = loginAs("13800000603");
        String delivery = goodsOrder(u, "1", address(u));
        payByWallet(u, delivery, false);
        String pickup = goodsOrder(u, "1", "");
        payByWallet(u, pickup, false);
        // Store "3" makes a machine order, whose row is labelled WATM待自提 and carries a scan
        // button.
        String machine = goodsOrder(u, "3", "");
        payByWallet(u, machine, false);
        OrderListToGoodsActivity a = open();

        row(a, "待收货").findViewById(R.id.tv_confirm_receipt).performClick();
        row(a, "已完成");
        assertEquals(5, status(u, delivery));

        // The label is searched with newlines on both sides so it does not match the machine row,
        // whose text reads WATM待自提.
        row(a, "\n待自提\n").findViewById(R.id.iv_ercode).performClick();
        Dialog code = dialogAfter(null);
        ImageView qr = code.findViewById(R.id.iv_pickup_ercode);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        code.dismiss();

        // the camera needs its permission first
        View scan = row(a, "WATM待自提").findViewById(R.id.iv_is_MachineGoods);
        scan.performClick();
        // Without the camera permission, the first tap only requests it, which Robolectric records
        // as a started REQUEST_PERMISSIONS activity. After the grant, the same tap opens the
        // scanner.
        assertTrue(shadowOf(a).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.CAMERA));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ScanCodeActivity.class.getName(), next.getComponent().getClassName());
        // The scanner takes the code under the extra key "orderCode", not "OrderCode" as the
        // detail pages do.
        assertEquals(machine, next.getStringExtra("orderCode"));
    }

    @Test
    public void onlinePaymentsLeaveTheOrderUnpaid() {
        User u = loginAs("13800000604");
        String code = goodsOrder(u, "1", "");
        OrderListToGoodsActivity a = open();

        // WeChat (the default): its pay result comes back cancelled
        row(a, "待支付").findViewById(R.id.tv_goto_pay).performClick();
        Dialog sheet = dialogAfter(null);
        // Under the default pay settings the Lakala option is hidden and WeChat is preselected, so
        // submit goes straight to the WeChat flow.
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_lakala).getVisibility());
        sheet.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        int toasts = ShadowToast.shownToastCount();
        // Building the WeChat entry activity with the returned intent delivers its cancelled
        // result, which the app reports with the 支付失败 toast.
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        assertEquals("支付失败", toastAfter(toasts));

        // Alipay: the pay task answers "6001"
        row(a, "待支付").findViewById(R.id.tv_goto_pay).performClick();
        sheet = dialogAfter(sheet);
        sheet.findViewById(R.id.iv_choose_ali).performClick();
        toasts = ShadowToast.shownToastCount();
        sheet.findViewById(R.id.tv_submit).performClick();
        assertEquals("支付失败", toastAfter(toasts));

        // Lakala, when the payment settings offer only Lakala: its pay page
        synchronized (server.state()) {
            // Setting wx and ali to 2 hides WeChat in the sheet, and submit then opens the Lakala
            // pay page for this goods order on the test server.
            server.state().obj("payMethod").addProperty("wx", 2);
            server.state().obj("payMethod").addProperty("ali", 2);
        }
        row(a, "待支付").findViewById(R.id.tv_goto_pay).performClick();
        sheet = dialogAfter(sheet);
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_weixin).getVisibility());
        sheet.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent lkl = shadowOf(a).getNextStartedActivity();
        assertEquals(LklWebViewActivity.class.getName(), lkl.getComponent().getClassName());
        assertEquals("goods", lkl.getStringExtra("orderType"));
        assertTrue(lkl.getStringExtra("url").startsWith(server.url()) && lkl.getStringExtra("url").contains(code));
        assertFalse(sheet.isShowing());

        // None of the three attempts paid: the order is still unpaid at status 1, the wallet is
        // untouched at zero, and the order still exists.
        assertEquals(1, status(u, code));
        assertEquals(0, u.balance.compareTo(BigDecimal.ZERO));
        assertNotNull(order(u, code));
    }
}
