/*
 * Tests of the group tab run MainActivity against the local ApiServer held in server, whose state
 * they edit before the activity loads. The list loads 10 activities a page: scrolling to the end
 * asks for the next page, a page with nothing more brings a toast, a failed request is asked again
 * on the next end scroll, and a pull at the top reloads page 1. Rows are read after scrolling to
 * them, since only bound rows have views.
 */
package com.fenmerix.guoranhao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.activity.MainActivity;
import com.fenmerix.guoranhao.activity.details.DetailsToGroupActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.ApiServer;

/** The group tab: the paged group-buy list, pull to refresh, load more. */
public class GroupFragmentTest extends ServerTest {

    /**
     * Set by groupTab; its shadow yields the activities started by row clicks.
     */
    private MainActivity main;

    /** 12 more running activities (sort 11..22) and 302 not started: 15 in all, 10 a page. */
    private static void moreActivities(ApiServer s) {
        JsonObject grape = s.state().find("groupActivities", "id", "301");
        for (int i = 11; i <= 22; i++) {
            // A deep copy per entry, so each gets its own id, name and sort instead of all sharing
            // one object.
            JsonObject a = grape.deepCopy();
            // Ids 311 to 322.
            a.addProperty("id", "3" + i);
            a.addProperty("goodsName", "拼团商品" + i);
            a.addProperty("sort", i);
            s.state().list("groupActivities").add(a);
        }
        s.state().find("groupActivities", "id", "302").addProperty("actStatus", 0);
    }

    private RecyclerView groupTab() {
        // A fresh activity on each call, so server state must be edited before calling this.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) main.findViewById(R.id.iv_group).getParent()).performClick(); // the tab, not the home section
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.rv_group);
        // Waits for the first page from the server.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static View rowScrolledTo(RecyclerView list, int position) {
        // Scrolling first lays the row out, so it has a view holder to read.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrolledToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Calls the scroll listeners with the idle state by hand, since scrollToPosition jumps
        // without any scroll state change; the next page is asked for on that state.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void pagesLoadOnScrollingToTheEndAndAPullReloadsTheFirst() {
        moreActivities(server);
        RecyclerView list = groupTab();
        // First page: 10 of the 15.
        assertEquals(10, list.getAdapter().getItemCount());
        String first = screenText(rowScrolledTo(list, 0));
        assertTrue(first, first.contains("截止时间: 2030-12-31 22:00:00") && first.contains("去拼团")
                && first.contains("VIP享1人成团") && first.contains("3人团") && first.contains("39.90"));

        scrolledToEnd(list);
        // The second page brings the other 5.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertTrue(screenText(rowScrolledTo(list, 13)).contains("未开始"));
        assertTrue(screenText(rowScrolledTo(list, 13)).contains("开始时间: 2024-01-01 10:00:00"));
        assertTrue(screenText(rowScrolledTo(list, 14)).contains("已结束"));
        // A third end scroll finds nothing more and shows the toast.
        scrolledToEnd(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前已经没有更多数据了", ShadowToast.getTextOfLatestToast());

        // an ended activity does not open; a not started one does
        rowScrolledTo(list, 14).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        rowScrolledTo(list, 13).findViewById(R.id.tv_goto_join).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsToGroupActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the activity id as actId.
        assertEquals("302", detail.getStringExtra("actId"));

        // pull down at the top: page 1 again
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // 200 dp converted to pixels for the pull.
        float pull = 200 * main.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, then up 300 ms later and lower by the pull distance, with no move events between.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 10 + pull, 0));
        // Page 1 again: the count drops back to 10.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        moreActivities(server);
        RecyclerView list = groupTab();
        // Kept so the restarted server listens where the app already sends its requests.
        int port = server.port();
        server.stop();
        scrolledToEnd(list);
        long refused = System.currentTimeMillis() + 1000; // the request fails while the server is down
        waitFor(() -> System.currentTimeMillis() > refused);
        // The extra activities are added to the restarted server too.
        server = ApiServer.start(port);
        moreActivities(server);
        waitFor(() -> {
            // Each poll triggers the load more again until a retry succeeds.
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            return list.getAdapter().getItemCount() > 10;
        });
        // Exactly 15, with activity 20 at row 10: the retry fetched page 2 itself, not the page
        // after it.
        assertEquals(15, list.getAdapter().getItemCount());
        assertTrue(screenText(rowScrolledTo(list, 10)).contains("拼团商品20"));
    }

    @Test
    public void noActivityShowsTheEmptyView() {
        for (com.google.gson.JsonElement a : server.state().list("groupActivities")) {
            // onStatus 0 on every activity leaves the server with none to list.
            a.getAsJsonObject().addProperty("onStatus", 0);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) main.findViewById(R.id.iv_group).getParent()).performClick(); // the tab, not the home section
        // The no-data view may not exist until the tab is inflated, hence the null check.
        waitFor(() -> main.findViewById(R.id.ll_no_data) != null
                && main.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        // The list hides while the empty view shows.
        assertEquals(View.GONE, main.findViewById(R.id.rv_group).getVisibility());
    }
}
