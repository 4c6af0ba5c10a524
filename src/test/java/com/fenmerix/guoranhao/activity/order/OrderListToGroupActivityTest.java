/*
 * Checks the group order list screen against the test server: its first and second pages, the
 * pickup-code dialog, opening the detail page from a row, and the grouping, success and failed
 * tabs. Orders are set up by paying repeatedly into the two-member group 302, which yields several
 * formed groups and one still open. Rows are read as screen text and compared with the state each
 * group should be in.
 */
package com.fenmerix.guoranhao.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.User;

/** The group order list: its tabs and pages, the pickup code and the way to the detail. */
public class OrderListToGroupActivityTest extends OrderServerTest {

    private static RecyclerView rows(OrderListToGroupActivity a) {
        return a.findViewById(R.id.rv_data);
    }

    @Test
    public void tabsPagesPickupCodeAndDetail() {
        User u = loginAs("13800000621");
        // 11 paid orders of the 2-member group: 5 groups formed, the newest still open
        String first = null;
        // 302 forms a group from two members, so 11 paid orders form 5 groups from the first 10
        // and leave the 11th open with one place left. first keeps the earliest code.
        for (int i = 0; i < 11; i++) {
            String code = groupOrder(u, "302", "");
            payByWallet(u, code, true);
            first = first == null ? code : first;
        }
        // This order stays unpaid, so the 11 paid orders are the only ones listed.
        groupOrder(u, "302", ""); // unpaid: not listed
        OrderListToGroupActivity a = Robolectric.buildActivity(OrderListToGroupActivity.class).setup().get();
        waitFor(() -> rows(a).getAdapter().getItemCount() == 10);
        String open = screenText(rows(a).getChildAt(0));
        // Row 0 is the newest order, the one still forming, and it offers the invite button.
        assertTrue(open, open.contains("待成团 | 还剩1人\n") && open.contains("2人团") && open.contains("邀请好友"));

        rows(a).scrollToPosition(9);
        waitFor(() -> true);
        rows(a).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The second page adds only one row, 11 in all, and a further idle report then gives the
        // no-more-data toast.
        waitFor(() -> rows(a).getAdapter().getItemCount() == 11);
        rows(a).scrollToPosition(10);
        waitFor(() -> rows(a).findViewHolderForAdapterPosition(10) != null);
        View oldest = rows(a).findViewHolderForAdapterPosition(10).itemView;
        String formed = screenText(oldest);
        assertTrue(formed, formed.contains("拼团成功 | 待自提\n") && formed.contains("自提时间:\n"));
        int toasts = ShadowToast.shownToastCount();
        rows(a).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("当前已经没有更多数据了", toastAfter(toasts));

        // the pickup code, then the detail
        oldest.findViewById(R.id.iv_ercode).performClick();
        Dialog code = dialogAfter(null);
        assertTrue(code.findViewById(R.id.iv_pickup_ercode) != null);
        code.dismiss();
        oldest.findViewById(R.id.ll_details).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailsToGroupActivity.class.getName(), detail.getComponent().getClassName());
        // Row 10 is the oldest order, so its detail opens with the first code created.
        assertEquals(first, detail.getStringExtra("OrderCode"));

        a.findViewById(R.id.ll_grouping).performClick();
        // The test also waits for the child view because it clicks getChildAt(0) straight after.
        waitFor(() -> rows(a).getAdapter().getItemCount() == 1 && rows(a).getChildCount() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_grouping_line).getVisibility());
        rows(a).getChildAt(0).findViewById(R.id.tv_invite_friends).performClick();
        assertEquals(OrderDetailsToGroupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.ll_group_success).performClick();
        // The success tab shows the first page, 10 of the formed orders, and the failed tab has
        // none, so the empty view is shown.
        waitFor(() -> rows(a).getAdapter().getItemCount() == 10);
        a.findViewById(R.id.ll_group_fail).performClick();
        waitFor(() -> a.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
    }
}
