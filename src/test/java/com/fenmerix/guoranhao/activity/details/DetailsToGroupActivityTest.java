/*
 * Opens the group-buy detail screen for an activity id and checks, against the test server, the
 * group and its timing, the pickup rules, the join dialog, the checks made when starting a group,
 * and the share poster. open waits until the sale count text starts with 销量, which marks the
 * detail as loaded. Activity 301 is running and 303 has ended; one test sets 302 to not started,
 * and 999 does not exist. Tests edit server state in place to make the server refuse or to change
 * a status. The checkout intent's JSON result is decoded with Gson to check what the server
 * returned.
 */
package com.fenmerix.guoranhao.activity.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.activity.LoginActivity;
import com.fenmerix.guoranhao.activity.SubmitGroupOrderActivity;
import com.fenmerix.guoranhao.bean.GroupSubmitBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.User;

/** The group-buy detail: goods, status, pickup rules, join dialog, share poster, start a group. */
public class DetailsToGroupActivityTest extends ServerTest {

    private DetailsToGroupActivity open(String actId) {
        Intent intent = new Intent().putExtra("actId", actId);
        DetailsToGroupActivity a = Robolectric.buildActivity(DetailsToGroupActivity.class, intent).setup().get();
        waitFor(() -> text(a, R.id.tv_sale_count).startsWith("销量"));
        return a;
    }

    private static String text(DetailsToGroupActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheGroupRulesCountdownAndJoinDialog() {
        loginAs("13800000011");
        loginAs("13800000012");
        DetailsToGroupActivity a = open("301");
        // The end time, the three-person size, the group price 39.90 against 51.60 and the pickup
        // date span all come from activity 301.
        assertEquals("截止时间: 2030-12-31 22:00:00", text(a, R.id.tv_join_group_time));
        assertEquals("3人团", text(a, R.id.tv_group_count));
        assertEquals("¥39.90", text(a, R.id.tv_group_now_price));
        assertEquals("¥51.60", text(a, R.id.tv_group_nomal_price));
        assertEquals("¥39.90", text(a, R.id.tv_goods_price));
        assertEquals("销量26件", text(a, R.id.tv_sale_count));
        assertEquals("2024年01月01日~2031年01月10日", text(a, R.id.tv_self_mention_time));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_random).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_countdown).getVisibility());
        // Idling two seconds lets the countdown tick; the row must show one place left and a time
        // of at least two-digit hours, then minutes and seconds.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        RecyclerView countdown = a.findViewById(R.id.rv_countdown);
        String row = screenText(countdown.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(row, row.contains("还剩1人拼团") && row.matches("(?s).*\\d{2,}:\\d{2}:\\d{2}.*"));

        // pickup rules, asked once from the server
        a.findViewById(R.id.iv_self_mention_notice).performClick();
        // The rules dialog appears only after the server replies.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) rules.findViewById(R.id.tv_content)).getText().toString().startsWith("1.拼团在活动时间内"));
        rules.findViewById(R.id.iv_close).performClick();
        assertFalse(rules.isShowing());

        // back to top
        a.findViewById(R.id.sv_content).scrollTo(0, 400);
        a.findViewById(R.id.tv_top).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        a.findViewById(R.id.sv_content).computeScroll(); // what the next frame's draw does
        assertEquals(0, a.findViewById(R.id.sv_content).getScrollY());

        // join dialog: the first row shows memberLimit avatars of users, "no" places for the rest
        countdown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_goto_join).performClick();
        // The join dialog is a new one, so the wait compares against the rules dialog, which is
        // still returned as latest until then.
        waitFor(() -> ShadowDialog.getLatestDialog() != rules);
        Dialog join = ShadowDialog.getLatestDialog();
        RecyclerView logos = join.findViewById(R.id.rv_user_logos);
        // Three logo slots, one per place in the three-person group.
        assertEquals(3, logos.getAdapter().getItemCount());
        assertTrue(screenText(join.getWindow().getDecorView()).contains("3人团"));
        join.findViewById(R.id.tv_close).performClick();
        assertFalse(join.isShowing());
    }

    @Test
    public void endedAndUnknownActivities() {
        DetailsToGroupActivity ended = open("303");
        // An ended activity shows 活动结束 instead of the end time and hides the countdown.
        assertEquals("活动结束", text(ended, R.id.tv_join_group_time));
        assertEquals("销量120件", text(ended, R.id.tv_sale_count));
        assertEquals(View.GONE, ended.findViewById(R.id.ll_countdown).getVisibility());

        Intent intent = new Intent().putExtra("actId", "999");
        // An unknown id never loads, so setup is called directly instead of open, which would wait
        // for a sale count that never appears.
        Robolectric.buildActivity(DetailsToGroupActivity.class, intent).setup();
        waitFor(() -> "拼团活动不存在".equals(latestToast()));
    }

    @Test
    public void startingAGroupChecksLoginVipAndStatusThenOpensTheCheckout() {
        DetailsToGroupActivity a = open("301");
        a.findViewById(R.id.tv_submit_cart).performClick();
        // Not logged in: starting a group gives a toast and opens the login screen.
        assertEquals("请先登录", latestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        User user = loginAs("13800000021");
        // With a user logged in and store 1 chosen, a non-VIP is still refused when forming a
        // group alone.
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmId, "1");
        a.findViewById(R.id.tv_vip_submit_cart).performClick();
        assertEquals("非vip不能独享成团", latestToast());

        a.findViewById(R.id.tv_submit_cart).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(a).getNextStartedActivity();
        assertEquals(SubmitGroupOrderActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("301", checkout.getStringExtra("actId"));
        assertEquals(1, checkout.getIntExtra("groupType", 0));
        // The result extra holds the server's JSON. It is decoded into ResultsData to check the
        // goods name, the order money 39.90, the non-VIP flag and that the order cannot yet be
        // paid.
        GroupSubmitBean data = new Gson().<ResultsData<GroupSubmitBean>>fromJson(checkout.getStringExtra("result"),
                new TypeToken<ResultsData<GroupSubmitBean>>() {
                }.getType()).getData();
        assertEquals("阳光玫瑰葡萄 2串装", data.getGroupActivity().getGoodsName());
        assertEquals("39.90", data.getOrder().getOrderMoney());
        assertEquals(0, data.getIsVip());
        assertEquals(0, data.getOrder().getIsCanPay());

        // a VIP may form a group alone
        user.vipEnd = System.currentTimeMillis() + 86400000L;
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isVip, "1");
        a.findViewById(R.id.tv_vip_submit_cart).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("groupType", 0));

        // the server's refusal is shown
        server.state().find("groupActivities", "id", "301").addProperty("stock", 0);
        a.findViewById(R.id.tv_submit_cart).performClick();
        waitFor(() -> "库存不足".equals(latestToast()));

        // not started yet
        server.state().find("groupActivities", "id", "302").addProperty("actStatus", 0);
        DetailsToGroupActivity later = open("302");
        assertEquals(View.VISIBLE, later.findViewById(R.id.tv_join_group_notice).getVisibility());
        later.findViewById(R.id.tv_submit_cart).performClick();
        assertEquals("活动未在进行中", latestToast());
    }

    @Test
    public void sharePosterSavesAfterTheStoragePermission() {
        DetailsToGroupActivity a = open("301");
        a.findViewById(R.id.tv_share).performClick();
        Dialog poster = ShadowDialog.getLatestDialog();
        String text = screenText(poster.getWindow().getDecorView());
        // The poster text carries the end time with a full-width colon and the group price.
        assertTrue(text, text.contains("截止时间：2030-12-31 22:00:00") && text.contains("¥39.90"));
        ImageView qr = poster.findViewById(R.id.iv_ercode);
        waitFor(() -> qr.getDrawable() != null); // the QR code image from the server

        poster.findViewById(R.id.tv_save).performClick();
        // Saving without permission only requests it, with code 103.
        assertEquals(103, shadowOf(a).getLastRequestedPermission().requestCode);

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The looper is idled after granting, before save is tapped again; the saved file must be
        // named _share.jpg and be non-empty.
        shadowOf(Looper.getMainLooper()).idle();
        poster.findViewById(R.id.tv_save).performClick();
        assertEquals("保存成功，请前往图库查看", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "crm").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith("_share.jpg") && saved[0].length() > 0);
    }
}
