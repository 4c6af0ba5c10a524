/*
 * Tests the transaction list. Records are written straight into the user with WalletApi.record:
 * type "1" records appear under the recharge tab and type "2" records under the consumption tab.
 * The screen loads them 20 per page, newest first, and shows a refund as money in. With no
 * records, ll_no_data shows and the list is hidden.
 */
package com.fenmerix.guoranhao.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import backend.User;
import backend.WalletApi;

/** Wallet transactions: the consumption and recharge tabs, paged 20 at a time. */
public class WalletTransactionActivityTest extends ServerTest {

    @Test
    public void tabsPagesAndRows() {
        User user = loginAs("13800000011");
        // 26 records in all: one recharge, then 24 payments and a refund, so 25 belong to the
        // consumption tab.
        WalletApi.record(user, "1", "礼品卡充值", new BigDecimal("100"));
        for (int i = 1; i <= 24; i++) {
            WalletApi.record(user, "2", "余额支付" + i, new BigDecimal(i));
        }
        WalletApi.record(user, "2", "退款", new BigDecimal("8"));

        WalletTransactionActivity t = Robolectric.buildActivity(WalletTransactionActivity.class).setup().get();
        RecyclerView rows = t.findViewById(R.id.rv_data);
        // The first page holds 20 of those 25.
        waitFor(() -> rows.getAdapter().getItemCount() == 20);
        // newest first; a refund is money in
        String first = screenText(rows.getChildAt(0));
        // The refund was written last, so it comes first, and it is signed +8.00 even though it is
        // type "2".
        assertTrue(first, first.startsWith("退款\n") && first.contains("\n交易流水") && first.endsWith("\n+8.00\n"));
        String second = screenText(rows.getChildAt(1));
        assertTrue(second, second.startsWith("余额支付24\n") && second.endsWith("\n-24.00\n"));

        // scrolled to the end: the next page, then no more
        rows.scrollToPosition(19);
        waitFor(() -> true);
        // The idle scroll state is fired by hand at the end of the list, which triggers the load
        // of the remaining 5 rows, 25 in total.
        rows.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> rows.getAdapter().getItemCount() == 25);
        rows.scrollToPosition(24);
        waitFor(() -> true);
        int toasts = ShadowToast.shownToastCount();
        // A third load finds nothing, shows a toast and keeps the 25 rows.
        rows.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("当前已经没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(25, rows.getAdapter().getItemCount());

        // The recharge tab reloads and shows only the single type "1" record.
        t.findViewById(R.id.ll_recharge).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertTrue(screenText(rows.getChildAt(0)).startsWith("礼品卡充值\n"));
        assertTrue(screenText(rows.getChildAt(0)).endsWith("\n+100.00\n"));
    }

    @Test
    public void noRecordsShowsTheEmptyView() {
        loginAs("13800000012");
        WalletTransactionActivity t = Robolectric.buildActivity(WalletTransactionActivity.class).setup().get();
        waitFor(() -> t.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, t.findViewById(R.id.rv_data).getVisibility());
    }
}
