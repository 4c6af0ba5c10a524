/*
 * Checks the group-buy pages: the pay-success page shown after paying, the group order detail in
 * its forming and formed states, and the share card that saves an image. Orders are created and
 * wallet-paid on the test server through OrderServerTest helpers, then each page is opened with an
 * OrderCode extra and read once its status or result label fills in. Whether a group is formed
 * depends on which users have paid into the same product before: 302 forms with two members and
 * 301 needs three.
 */
package com.fenmerix.guoranhao.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.fenmerix.guoranhao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.User;

/** The group "pay success" page, the group order detail and its share card. */
public class OrderDetailsToGroupActivityTest extends OrderServerTest {

    private static Intent of(String orderCode) {
        return new Intent().putExtra("OrderCode", orderCode);
    }

    private static View root(android.app.Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * The detail fills in after setup, so detail waits until the status label shows the expected
     * status before handing the activity back.
     */
    private OrderDetailsToGroupActivity detail(String orderCode, String status) {
        OrderDetailsToGroupActivity d = Robolectric.buildActivity(OrderDetailsToGroupActivity.class, of(orderCode)).setup().get();
        waitFor(() -> text(root(d), R.id.tv_status).equals(status));
        return d;
    }

    private OrderDetailsToGroup0Activity paySuccess(String orderCode) {
        OrderDetailsToGroup0Activity p = Robolectric.buildActivity(OrderDetailsToGroup0Activity.class, of(orderCode)).setup().get();
        // The pay-success page counts as loaded once its group result text is non-empty; it has no
        // status label to wait on.
        waitFor(() -> !text(root(p), R.id.tv_group_result).isEmpty());
        return p;
    }

    @Test
    public void paySuccessPageThenDetailsWhileFormingAndFormed() {
        // Another user pays into 302 first, so u's 302 order completes that two-member group and
        // becomes formed. u's 301 order is alone in a three-member group, leaving 3 − 1 = 2 to
        // join.
        User other = loginAs("13800000631");
        payByWallet(other, groupOrder(other, "302", ""), true);
        User u = loginAs("13800000632");
        String formed = groupOrder(u, "302", "");
        payByWallet(u, formed, true);
        String forming = groupOrder(u, "301", "");
        payByWallet(u, forming, true);

        OrderDetailsToGroup0Activity p = paySuccess(forming);
        assertEquals("还剩2人拼成", text(root(p), R.id.tv_group_result));
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_invite_friends).getVisibility());
        assertEquals("3人团", text(root(p), R.id.tv_group_count));
        assertTrue(text(root(p), R.id.tv_group_name).endsWith("阳光玫瑰葡萄 2串装"));
        assertEquals("¥39.90", text(root(p), R.id.tv_group_now_price));
        p.findViewById(R.id.tv_show_details).performClick();
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(OrderDetailsToGroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(forming, next.getStringExtra("OrderCode"));
        // Opening the details starts the detail page with the same order code and finishes the
        // pay-success page.
        assertTrue(p.isFinishing());

        OrderDetailsToGroupActivity d = detail(forming, "待成团");
        // The hour field of the countdown may have any number of digits, so the pattern uses \d+
        // for it.
        waitFor(() -> text(root(d), R.id.tv_status_countdown).matches("\\d+:\\d\\d:\\d\\d后如未拼成自动取消"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_invite_friends).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.tv_del_order).getVisibility());

        OrderDetailsToGroupActivity f = detail(formed, "待自提");
        assertEquals("请出示下方自提码取货", text(root(f), R.id.tv_status_countdown));
        assertEquals(View.VISIBLE, f.findViewById(R.id.iv_pickup_ercode).getVisibility());
        assertEquals("已拼成", text(root(f), R.id.tv_group_result));
        assertEquals("浙江省杭州市西湖区文三路100号", text(root(f), R.id.tv_customer_address));
        assertEquals("2024年01月01日~2031年01月10日", text(root(f), R.id.tv_sendTime));
        assertEquals("总计：¥22.90", text(root(f), R.id.tv_order_money));
        assertEquals("余额支付", text(root(f), R.id.tv_order_pay_method));
        assertEquals(formed, text(root(f), R.id.tv_order_code));
    }

    @Test
    public void shareCardIsSavedOnceStorageIsAllowed() {
        User u = loginAs("13800000633");
        String code = groupOrder(u, "301", "");
        payByWallet(u, code, true);
        OrderDetailsToGroup0Activity p = paySuccess(code);

        p.findViewById(R.id.tv_invite_friends).performClick();
        Dialog card = dialogAfter(null);
        assertEquals("截止时间：2030-12-31 22:00:00", text(card.getWindow().getDecorView(), R.id.tv_group_date));
        assertEquals("3人团", text(card.getWindow().getDecorView(), R.id.tv_group_count));
        // With no storage permission the first tap only asks for it, under request code 103, and
        // saves nothing. After the grant, the second tap writes exactly one non-empty *_share.jpg
        // into the crm folder of external storage.
        card.findViewById(R.id.tv_save).performClick();
        assertEquals(103, shadowOf(p).getLastRequestedPermission().requestCode);
        shadowOf(p.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int toasts = ShadowToast.shownToastCount();
        card.findViewById(R.id.tv_save).performClick();
        assertEquals("保存成功，请前往图库查看", toastAfter(toasts));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "crm").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_share.jpg") && saved[0].length() > 0);
    }

    @Test
    public void detailCallsTheStoreOnDeliveryAndOpensThisAppsSettings() {
        User u = loginAs("13800000634");
        // The delivery order shows the receiver block in place of the pickup block ll_1; the
        // pickup order is kept for the location check.
        String delivery = groupOrder(u, "301", address(u));
        payByWallet(u, delivery, true);
        String pickup = groupOrder(u, "301", "");
        payByWallet(u, pickup, true);

        OrderDetailsToGroupActivity d = detail(delivery, "待成团");
        assertEquals(View.GONE, d.findViewById(R.id.ll_1).getVisibility());
        assertEquals("送货上门", text(root(d), R.id.tv_pickUpMethod2));
        assertEquals("李四", text(root(d), R.id.tv_customer_name2));
        d.findViewById(R.id.tv_call_firm2).performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057188880001", dial.getDataString());

        // the location is refused: the next tap offers this app's settings
        OrderDetailsToGroupActivity p = detail(pickup, "待成团");
        // Error code 12 passed through a system property makes the location lookup fail with the
        // permission-refused toast, and the finally block clears the property.
        System.setProperty("location.error", "12");
        try {
            int toasts = ShadowToast.shownToastCount();
            p.findViewById(R.id.tv_customer_address).performClick();
            assertEquals("权限不足，服务请求被拒绝，请开启权限", toastAfter(toasts));
        } finally {
            System.clearProperty("location.error");
        }
        // This second tap runs with the error property cleared and gets the settings prompt
        // instead of a toast.
        p.findViewById(R.id.tv_customer_address).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("定位权限已经关闭，请到设置界面开启", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings intent starts after the button click, so the test peeks until it appears
        // and only then takes it.
        waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
        Intent settings = shadowOf(p).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.fenmerix.guoranhao", settings.getDataString());
    }
}
