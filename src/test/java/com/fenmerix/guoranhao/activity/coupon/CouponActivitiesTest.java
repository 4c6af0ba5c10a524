/*
 * Drives the coupon centre and the my-coupons screen under Robolectric against the test server,
 * and checks the rows each screen lists against the user's coupon records held in server state.
 * The first test claims a coupon from the centre. It then claims a second coupon directly on the
 * server, so the screen's tap on that row is refused, and reopens the centre to see the claimed
 * rows labelled. The second test claims three coupons, marks one used and expires another, then
 * steps through the state tabs. The edits to shared server state are made while holding the state
 * object's monitor.
 */
package com.fenmerix.guoranhao.activity.coupon;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.CheckoutTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.State;
import backend.User;

/** The coupon centre (领劵中心) and my coupons by state (红包卡劵). */
public class CouponActivitiesTest extends CheckoutTestBase {

    @Test
    public void claimFromTheCouponCentreAndTheServersRefusal() {
        User u = buyer();
        CouponGetActivity a = Robolectric.buildActivity(CouponGetActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_coupon);
        // 新人红包, 文三路店专享 (store 1), 拼团立减
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("新人红包", text(row(rv, 0), R.id.tv_title));
        assertEquals("仅限鲜果铺·文三路店使用", text(row(rv, 1), R.id.tv_user_range));

        row(rv, 0).findViewById(R.id.tv_status).performClick();
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful claim drops the claimed row from the centre, taking it from 3 rows to 2,
        // and the coupon becomes the user's first record.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("新人红包", u.coupons.get(0).get("couponName").getAsString());

        // claimed meanwhile elsewhere (one per user): the server refuses, the row stays
        claim(u, "402");
        row(rv, 0).findViewById(R.id.tv_status).performClick();
        waitFor(() -> "您已领取过该红包".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal nothing changes: the screen still has 2 rows and the user still holds
        // 2 records (the one claimed here and the one claimed on the server).
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(2, u.coupons.size());

        // coming back: claimed ones say so
        CouponGetActivity b = Robolectric.buildActivity(CouponGetActivity.class).setup().get();
        RecyclerView rv2 = b.findViewById(R.id.rv_coupon);
        waitFor(() -> rv2.getAdapter().getItemCount() == 3);
        // A fresh screen lists all three coupons again, with the claimed ones marked and the
        // unclaimed third row still offering 领取.
        assertEquals("已领取", text(row(rv2, 0), R.id.tv_status));
        assertEquals("领取", text(row(rv2, 2), R.id.tv_status));
    }

    @Test
    public void myCouponsByState() {
        User u = buyer();
        claim(u, "401");
        claim(u, "402");
        claim(u, "403");
        // Coupon 1 gets status 2 and coupon 2 an end time one second in the past, leaving only the
        // first one valid.
        synchronized (server.state()) {
            u.coupons.get(1).addProperty("status", "2");
            u.coupons.get(2).addProperty("endTime", State.time(System.currentTimeMillis() - 1000));
        }
        CouponTypeActivity a = Robolectric.buildActivity(CouponTypeActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_coupon);
        // The default tab lists only the one still-valid coupon.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("新人红包", text(row(rv, 0), R.id.tv_title));
        a.findViewById(R.id.ll2).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && text(row(rv, 0), R.id.tv_title).equals("文三路店专享"));
        a.findViewById(R.id.ll3).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && text(row(rv, 0), R.id.tv_title).equals("拼团立减"));
        // The third record's status is now -1, although the test only moved its end time back.
        assertEquals("-1", u.coupons.get(2).get("status").getAsString());

        // none used: the empty text
        u.coupons.get(1).addProperty("status", "1");
        // Status 1 returns coupon 1 to unused, so the second tab has no rows and its empty text
        // shows.
        a.findViewById(R.id.ll2).performClick();
        waitFor(() -> a.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
    }
}
